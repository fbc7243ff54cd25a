package com.valtetra.common.service;

import com.valtetra.common.shiro.realms.iiiIiiiIIIii;
import com.valtetra.common.shiro.realms.iiiIiiiiIiii;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the statistics request URLs for page views and events.
 */
class AccessTracker {
    static Map<String, String> cookies = new HashMap<String, String>();
    private int eventType;
    private String[] domains;
    private String pagePath;
    private final int sessionTimeout = 1800;
    private final String[][] searchEngines;
    private String siteId;
    private final int cookieExpiry = 31536000;
    private final String version = "";
    private String searchEngine;
    private String eventData;
    private String searchKeyword;

    private String getBaseUrl() {
        if (IiIIIiiiIiIi.isBlank(IiIIIiiiIiIi.long_)) {
            if (IiIIIiiiIiIi.isBlank(IiIIIiiiIiIi.try_)) {
                return iiiIiiiIIIii.true__5("") + this.domains[0];
            }
            return IiIIIiiiIiIi.try_;
        }
        return IiIIIiiiIiIi.long_;
    }

    public String trackPageView() {
        return this.trackPageView("");
    }

    private String randomNumber() {
        return Integer.toString((int) (Math.random() * 2.147483647E9));
    }

    private boolean isOwnDomain(String host) {
        for (int i = 0; i < this.domains.length; i++) {
            if (this.isDomainMatch(host, this.domains[i])) {
                return true;
            }
        }
        return false;
    }

    private String getCookie(String name) {
        String value;
        if ((value = cookies.get(name)) == null) {
            return "";
        }
        return value;
    }

    public String trackPageView(String path) {
        this.eventType = 0;
        this.eventData = "";
        String baseUrl = this.getBaseUrl();
        this.pagePath = path.indexOf(iiiIiiiiIiii.true__2("")) == 0 ? baseUrl + path : "";
        return this.buildTrackUrl();
    }

    public String trackEvent(String category, String action) {
        return this.trackEvent(category, action, "", "");
    }

    public String trackEvent(String category, String action, String label, String value) {
        this.eventType = 4;
        this.eventData = this.escapeValue(category) + iiiIiiiIIIii.true__5("") + this.escapeValue(action)
                + (!"".equals(label) ? iiiIiiiiIiii.true__2("") + this.escapeValue(label) : "")
                + (!"".equals(value) ? iiiIiiiIIIii.true__5("") + this.escapeValue(value) : "");
        this.pagePath = "";
        return this.buildTrackUrl();
    }

    private String output(String url) {
        return url;
    }

    private void setCookie(String name, String value, int maxAge) {
        cookies.put(name, value);
    }

    public AccessTracker(String siteId) {
        this.searchEngines = new String[][]{
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5("")},
                {iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5("")},
                {iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5("")},
                {iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {"", iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5("")},
                {iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")},
                {iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5("")}};
        this.siteId = "";
        this.domains = new String[0];
        this.searchEngine = "";
        this.searchKeyword = "";
        this.pagePath = "";
        this.eventType = 0;
        this.eventData = "";
        this.siteId = siteId;
    }

    private void setCookie(String name, String value) {
        this.setCookie(name, value, -1);
    }

    private String escapeValue(String value) {
        return value.replaceAll(iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""))
                .replaceAll(iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""))
                .replaceAll(iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""));
    }

    public String trackEvent(String category, String action, String label) {
        return this.trackEvent(category, action, label, "");
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setDomains(String... domains) {
        this.domains = domains;
    }

    private String buildTrackUrl() {
        String baseUrl = this.getBaseUrl();
        String referrer = "";
        long now = System.currentTimeMillis() / 1000L;
        String sessionCookie = this.getCookie(iiiIiiiiIiii.true__2("") + this.siteId);
        long lastTime = sessionCookie != "" ? Long.parseLong(sessionCookie) : 0L;
        String visitCookie = this.getCookie(iiiIiiiIIIii.true__5("") + this.siteId);
        int sourceType = this.getSourceType(baseUrl, referrer, now, lastTime);
        int newVisit = sourceType == 4 ? 0 : 1;
        this.setCookie(iiiIiiiiIiii.true__2("") + this.siteId, "" + now);
        this.setCookie(iiiIiiiIIIii.true__5("") + this.siteId, "" + now, this.cookieExpiry);
        String url = "";
        try {
            url = iiiIiiiiIiii.true__2("") + this.siteId + iiiIiiiIIIii.true__5("") + this.eventType
                    + (this.eventData != "" ? iiiIiiiiIiii.true__2("")
                            + URLEncoder.encode(this.eventData, iiiIiiiIIIii.true__5("")) : "")
                    + iiiIiiiiIiii.true__2("") + newVisit + iiiIiiiIIIii.true__5("") + sourceType
                    + (this.searchEngine != "" ? iiiIiiiiIiii.true__2("") + this.searchEngine : "")
                    + (this.searchKeyword != "" ? iiiIiiiIIIii.true__5("")
                            + URLEncoder.encode(this.searchKeyword, iiiIiiiiIiii.true__2("")) : "")
                    + (visitCookie != "" ? iiiIiiiIIIii.true__5("") + visitCookie : "")
                    + (referrer != "" ? iiiIiiiiIiii.true__2("")
                            + URLEncoder.encode(referrer, iiiIiiiIIIii.true__5("")) : "")
                    + (this.pagePath != "" ? iiiIiiiiIiii.true__2("")
                            + URLEncoder.encode(this.pagePath, iiiIiiiIIIii.true__5("")) : "")
                    + iiiIiiiiIiii.true__2("") + this.version + iiiIiiiIIIii.true__5("") + this.randomNumber();
            String[] names = new String[]{iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""),
                    iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")};
            String[] keys = new String[]{iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2(""),
                    iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2(""), iiiIiiiIIIii.true__5("")};
            for (int i = 0; i < keys.length; i++) {
                String value;
                if ((value = this.getQueryParam(baseUrl, keys[i])) != "") {
                    url = url + iiiIiiiiIiii.true__2("") + names[i] + iiiIiiiIIIii.true__5("")
                            + URLEncoder.encode(value, iiiIiiiiIiii.true__2(""));
                }
            }
        } catch (Exception exception) {
            // the URL built so far is used
        }
        return this.output(url);
    }

    private String getQueryParam(String url, String key) {
        Matcher matcher = Pattern.compile(iiiIiiiiIiii.true__2("") + key + iiiIiiiIIIii.true__5("")).matcher(url);
        return matcher.find() ? matcher.group(3) : "";
    }

    /**
     * Returns 1 for a visit after the session timeout, 2 for a search engine
     * referrer, 3 for another external referrer and 4 for the same session.
     */
    private int getSourceType(String url, String referrer, long now, long lastTime) {
        String host = "";
        String referrerHost = "";
        try {
            host = new URL(url).getHost();
            referrerHost = new URL(referrer).getHost();
        } catch (Exception exception) {
            // hosts stay empty
        }
        if (referrer != "" && (!this.isOwnDomain(host) || !this.isOwnDomain(referrerHost))) {
            for (int i = 0; i < this.searchEngines.length; i++) {
                if (Pattern.compile(iiiIiiiiIiii.true__2("")
                        + this.searchEngines[i][1].replaceAll(iiiIiiiIIIii.true__5(""), iiiIiiiiIiii.true__2("")))
                        .matcher(referrerHost).find()) {
                    this.searchKeyword = this.getQueryParam(referrer, this.searchEngines[i][2]);
                    if (this.searchKeyword != "" || this.searchEngines[i][0] == ""
                            || this.searchEngines[i][0] == "" || this.searchEngines[i][0] == "") {
                        this.searchEngine = this.searchEngines[i][0];
                        return 2;
                    }
                }
            }
            return 3;
        }
        if (now - lastTime > this.sessionTimeout) {
            return 1;
        }
        return 4;
    }

    private boolean isDomainMatch(String host, String domain) {
        String url = iiiIiiiiIiii.true__2("") + host.replaceAll(iiiIiiiIIIii.true__5(""), "");
        String part = iiiIiiiiIiii.true__2("") + domain.replaceAll(iiiIiiiIIIii.true__5(""), "");
        int start = url.indexOf(part);
        return start > -1 && start + part.length() == url.length();
    }
}
