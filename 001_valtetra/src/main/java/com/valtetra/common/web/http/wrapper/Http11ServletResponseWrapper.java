/*
 * Wraps Shiro's response so that URLs are never rewritten with a session ID and the header written
 * by sendRedirect is checked before it is sent. Every setHeader call passes through
 * setHeaderWithRedirect. For that header, a value without the marker string from
 * IIiiiiiIIiii.true__2 is prefixed with getBaseUrl(). A value that contains the marker must match
 * one of the allowRedirects patterns, or it is replaced by the base URL. isEncodeable and
 * isLocalUrl decide whether a location points at this server and context.
 */
package com.valtetra.common.web.http.wrapper;

import com.valtetra.common.config.Global;
import com.valtetra.common.mybatis.mapper.provider.InsertSqlProvider;
import com.valtetra.common.shiro.realms.IIiiiiiIIiii;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.apache.shiro.web.servlet.ShiroHttpServletResponse;

/**
 * HttpServletResponse的包装类
 * @description 供shiro使用，URL中不添加会话ID
 * @see org.apache.shiro.web.servlet.ShiroHttpServletRequest
 */
public class Http11ServletResponseWrapper extends ShiroHttpServletResponse {
	
	/**
	 * Read once at class load; in getBaseUrl it enables replacing the leading part of the request
	 * URL.
	 */
	private static final Boolean schemeHttps;
	static {
		schemeHttps = Global.getPropertyToBoolean(IIiiiiiIIiii.true__2(""), "");
	}

	private ShiroHttpServletRequest request = null;

	private static final AntPathMatcher domainMatcher = new AntPathMatcher();

	// 允许重定向的地址
	private static final String[] allowRedirects = Global.getPropertyToArray(InsertSqlProvider.true_(""), ""); 

	/**
	 * 构造函数
	 * @param response 原响应对象
	 */
	public Http11ServletResponseWrapper(HttpServletResponse response, ServletContext servletContext, ShiroHttpServletRequest request) {
		super(response, servletContext, request);
		this.request = request;
	}

	@Override
	public void setHeader(String name, String value) {
		this.setHeaderWithRedirect(name, value);
	}

	public void sendRedirect(String location) throws IOException {
		// Goes through the overridden setHeader so the redirect checks apply, then sets status 302
		// without calling the wrapped response's sendRedirect.
		setHeader(InsertSqlProvider.true_(""), location);
		setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
	}

	protected boolean isEncodeable(final String location) {

		if(Boolean.FALSE.equals(request.getAttribute(ShiroHttpServletRequest.SESSION_ID_URL_REWRITING_ENABLED))){
			return false;
		}

		if (location == null) {
			return false;
		}

		if (location.startsWith(IIiiiiiIIiii.true__2(""))) {
			return false;
		}

		HttpServletRequest request = this.request;
		HttpSession session = request.getSession(false);

		if (session == null) {
			return false;
		}
		if (request.isRequestedSessionIdFromCookie()) {
			return false;

		}
		return isLocalUrl(request, session, location);
	}

	/**
	 * The URL is split into path, anchor and query and joined back in that order, which reproduces
	 * the input, so the session ID is never appended; for "/a?x=1" the result is "/a?x=1".
	 */
	protected String toEncoded(String url, String sessionId) {
		if ((url == null) || (sessionId == null)) {
			return url;
		}
		String path = url;
		String query = "";
		String anchor = "";
		int question = url.indexOf('?');
		if (question >= 0) {
			path = url.substring(0, question);
			query = url.substring(question);
		}
		int pound = path.indexOf('#');
		if (pound >= 0) {
			anchor = path.substring(pound);
			path = path.substring(0, pound);
		}
		StringBuilder sb = new StringBuilder(path);
		sb.append(anchor);
		sb.append(query);
		return sb.toString();
	}

	private boolean isLocalUrl(HttpServletRequest request, HttpSession session, String location) {

		URL url;
		// Verify that the URL is valid
		try {
			url = new URL(location);
		} catch (MalformedURLException e) {
			return false;
		}

		// Verify if the URL is from the same server
		if (request.getScheme().equalsIgnoreCase(url.getProtocol()) == false) {
			return false;
		}
		if (request.getServerName().equalsIgnoreCase(url.getHost()) == false) {
			return false;
		}

		// Verify that the URL is using the same port
		int redirectPort = url.getPort();
		int connectorPort = request.getServerPort();

		// An unknown port is replaced by the default for its scheme, so a request on port -1 and a
		// location without a port compare equal, while an explicit 8080 against the default does
		// not.
		if (connectorPort == -1) {
			if (InsertSqlProvider.true_("").equals(request.getScheme())) {
				connectorPort = 443;
			} else {
				connectorPort = 80;
			}
		}
		if (redirectPort == -1) {
			if (IIiiiiiIIiii.true__2("").equals(url.getProtocol())) {
				redirectPort = 443;
			} else {
				redirectPort = 80;
			}
		}
		if (connectorPort != redirectPort) {
			return false;
		}

		// Verify that the URL has a path
		// starting with the current context
		String contextName = Global.getCtxPath();
		// When a context path is set, the location's file part must begin with it; a null context
		// path skips this check.
		if (contextName != null) {
			String file = url.getFile();
			if ((file == null) || (!file.startsWith(contextName))) {
				return false;
			}
		}
		return true;
	}
	
	private String getBaseUrl() {
    	String url = getRequest().getRequestURL().toString();
		String urlSub = StringUtils.substringBefore(url, IIiiiiiIIiii.true__2(""));
		if (schemeHttps && StringUtils.equals(urlSub, InsertSqlProvider.true_(""))) {
			urlSub = IIiiiiiIIiii.true__2("");
		}
		String uri = StringUtils.substringAfter(url, InsertSqlProvider.true_(""));
		if (StringUtils.contains(uri, IIiiiiiIIiii.true__2(""))) {
			uri = StringUtils.substringBefore(uri, InsertSqlProvider.true_(""));
		}
		return urlSub + IIiiiiiIIiii.true__2("") + uri;
    }

	
	private void setHeaderWithRedirect(String name, String value) {
		if(StringUtils.equalsIgnoreCase(name, InsertSqlProvider.true_(""))) {
			if (!StringUtils.contains(value, IIiiiiiIIiii.true__2(""))) {
				String basePath = getBaseUrl();
				if (!StringUtils.startsWith(value, InsertSqlProvider.true_(""))) {
					basePath += IIiiiiiIIiii.true__2("");
				}
				value = basePath + value;
			}else{
				// 如果在允许重定向的地址中找不到，则将重定向头设置为本站基础地址并返回
				if(allowRedirects != null && allowRedirects.length > 0){
					boolean canmatch = false;
					for(String r : allowRedirects){
						String tempRedirect = StringUtils.trim(r);
						if(InsertSqlProvider.true_("").equals(tempRedirect)){
							tempRedirect = getBaseUrl();
						}
						canmatch = domainMatcher.match(tempRedirect + IIiiiiiIIiii.true__2(""),value);
						if(canmatch){
							break;
						}
					}

					if(!canmatch){
						// Calls super.setHeader directly, since this.setHeader would route back
						// into this method.
						super.setHeader(InsertSqlProvider.true_(""), getBaseUrl());
						return;
					}
				}
			}
		}

		super.setHeader(name, value);
	}
	
}
