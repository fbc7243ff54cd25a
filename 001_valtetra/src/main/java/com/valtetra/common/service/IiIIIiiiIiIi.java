package com.valtetra.common.service;

import com.valtetra.common.config.Global;
import com.valtetra.common.mybatis.mapper.provider.SelectSqlProvider;
import com.valtetra.common.shiro.realms.IIiiiiiiiIIi;
import com.valtetra.common.shiro.realms.IiIiiiiiIiii;
import com.valtetra.modules.gen.service.LicenseChecker;
import com.valtetra.common.utils.PageUtils;
import com.valtetra.common.utils.SpringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IiIIIiiiIiIi {

    public static String try_;
    private static final String tertiaryConfig;
    private static final String secondaryConfig;
    public static long super_;
    private static final Logger logger = LoggerFactory.getLogger(Global.class);
    public static String long_;
    public static String goto_;
    private static final String primaryConfig = Global.getProperty(IIiiiiiiiIIi.true__2(""))
            .replaceAll(PageUtils.true_(""), IIiiiiiiiIIi.true__2(""));
    private static final String publicKey = "";

    static {
        secondaryConfig = Global.getProperty(PageUtils.true_(""))
                .replaceAll(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
        tertiaryConfig = Global.getProperty(IIiiiiiiiIIi.true__2(""));
        super_ = 0L;
        long_ = null;
        try_ = null;
        goto_ = null;
    }

    private static String cleanPattern(String a) {
        return a == null ? "" : a.replaceAll(PageUtils.true_(""), "");
    }

    private static boolean containsAny(CharSequence text, CharSequence... searches) {
        if (isBlank(text)) {
            return false;
        }
        if (searches == null || searches.length <= 0) {
            return false;
        }
        for (int i = 0; i < searches.length; i++) {
            if (contains(text, cleanPattern(searches[i].toString()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the message and detail, RSA encrypted, to the trace log.
     */
    public static void true__2(String message, String detail) {
        if (publicKey != null && message != null) {
            try {
                logger.trace(encrypt(message + IIiiiiiiiIIi.true__2("") + detail, publicKey));
            } catch (Exception ex) {
                return;
            }
        }
    }

    private static final String toHex(byte[] bytes) {
        StringBuilder res = new StringBuilder("");
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            res.append(hex.length() == 1 ? "" + hex : hex);
        }
        return res.toString().trim();
    }

    private static String encrypt(String data, String keyText) throws Exception {
        PublicKey key = loadPublicKey(keyText);
        Cipher cipher = Cipher.getInstance(IIiiiiiiiIIi.true__2(""));
        cipher.init(1, key);
        int blockSize = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        byte[][] blocks = splitBytes(base64Encode(data).getBytes(), blockSize);
        StringBuffer dest = new StringBuffer();
        int i = 0;
        while (i < blocks.length) {
            byte[] block = blocks[i++];
            dest.append(toHex(cipher.doFinal(block)));
        }
        return base64Encode(dest.toString());
    }

    static String getPrimaryConfig() {
        return primaryConfig;
    }

    /**
     * Sends the usage statistics from a background daemon thread.
     */
    public static void true__4() {
        Thread thread = new Thread(IIiiiiiiiIIi.true__2("")) {

            @Override
            public void run() {
                this.report();
            }

            private void report() {
                AccessTracker tracker = new AccessTracker(SelectSqlProvider.true_(""));
                tracker.setDomains(IiIiiiiiIiii.true_(""));
                IiIIIiiiIiIi.sendRequest(tracker.trackPageView());
                IiIIIiiiIiIi.sendRequest(tracker.trackEvent(LicenseChecker.getInfo().get(SelectSqlProvider.true_("")),
                        IiIIIiiiIiIi.getPrimaryConfig(), IiIIIiiiIiIi.getSecondaryConfig(), ""));
                String lastVersion = SpringUtils.getLastVersion();
                String[] parts = lastVersion != null ? lastVersion.split(IiIiiiiiIiii.true_("")) : new String[0];
                String major = parts.length > 0 ? parts[0] : SelectSqlProvider.true_("");
                String minor = parts.length > 1 ? IiIiiiiiIiii.true_("") + parts[1] : "";
                IiIIIiiiIiIi.sendRequest(tracker.trackEvent(major, minor, lastVersion));
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    static String getSecondaryConfig() {
        return secondaryConfig;
    }

    private static final int indexOf(CharSequence text, CharSequence search, int start) {
        return text.toString().indexOf(search.toString(), start);
    }

    private static final byte[] base64Decode(String a) {
        return Base64Codec.decode(a);
    }

    static final boolean isBlank(CharSequence text) {
        int length;
        if (text == null || (length = text.length()) == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static final PublicKey loadPublicKey(String a) throws Exception {
        byte[] bytes = base64Decode(a);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
        KeyFactory factory = KeyFactory.getInstance(PageUtils.true_(""));
        return factory.generatePublic(spec);
    }

    public static void true__9(String message, Throwable e) {
        if (e != null) {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            IiIIIiiiIiIi.true__2(message, writer.toString());
        } else {
            IiIIIiiiIiIi.true__2(message, PageUtils.true_(""));
        }
    }

    private static String base64Encode(String a) {
        try {
            return new String(Base64Codec.encode(a.getBytes(IIiiiiiiiIIi.true__2(""))));
        } catch (UnsupportedEncodingException ex) {
            return "";
        }
    }

    private static void sendRequest(String url) {
        HttpURLConnection connection = null;
        InputStream stream = null;
        try {
            Math.round(System.currentTimeMillis() / 1000.0);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(PageUtils.true_(""));
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), PageUtils.true_(""));
            if (!isBlank(long_)) {
                connection.setRequestProperty(IIiiiiiiiIIi.true__2(""), long_);
            }
            connection.connect();
            stream = connection.getInputStream();
            IOUtils.toString(stream, StandardCharsets.ISO_8859_1);
        } catch (Exception ex) {
            // the request is best effort
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    // ignored
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Remembers the base URL of the application once and, for the first kind of
     * URL, starts the reporting thread.
     */
    private static boolean registerUrl(String url, String ctx) {
        String baseUrl;
        if (!IiIIIiiiIiIi.containsAny(url, PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""),
                PageUtils.true_(""), IIiiiiiiiIIi.true__2(""))) {
            if (IiIIIiiiIiIi.long_ == null) {
                if (!IiIIIiiiIiIi.isBlank(ctx) && !PageUtils.true_("").equals(ctx)) {
                    baseUrl = IiIIIiiiIiIi.substringBefore(url, ctx) + ctx;
                } else {
                    int index;
                    baseUrl = url;
                    if ((index = url.indexOf(IIiiiiiiiIIi.true__2(""))) != -1
                            && (index = url.indexOf(PageUtils.true_(""), index + 3)) != -1) {
                        baseUrl = url.substring(0, index);
                    }
                }
                IiIIIiiiIiIi.long_ = baseUrl;
                IiIIIiiiIiIi.true__4();
                return true;
            }
        } else if (IiIIIiiiIiIi.try_ == null) {
            if (!IiIIIiiiIiIi.isBlank(ctx) && !IIiiiiiiiIIi.true__2("").equals(ctx)) {
                baseUrl = IiIIIiiiIiIi.substringBefore(url, ctx) + ctx;
            } else {
                int index;
                baseUrl = url;
                if ((index = url.indexOf(PageUtils.true_(""))) != -1
                        && (index = url.indexOf(IIiiiiiiiIIi.true__2(""), index + 3)) != -1) {
                    baseUrl = url.substring(0, index);
                }
            }
            IiIIIiiiIiIi.try_ = baseUrl;
            return true;
        }
        return false;
    }

    public static boolean true__11(String url, String ctx) {
        return IiIIIiiiIiIi.registerUrl(url, ctx);
    }

    private static final byte[][] splitBytes(byte[] data, int size) {
        int count;
        if (data.length % size != 0) {
            count = data.length / size + 1;
        } else {
            count = data.length / size;
        }
        byte[][] blocks = new byte[count][];
        for (int i = 0; i < count; ++i) {
            byte[] block;
            if (i == count - 1 && data.length % size != 0) {
                block = new byte[data.length % size];
                System.arraycopy(data, i * size, block, 0, data.length % size);
            } else {
                block = new byte[size];
                System.arraycopy(data, i * size, block, 0, size);
            }
            blocks[i] = block;
        }
        return blocks;
    }

    private static final boolean contains(CharSequence text, CharSequence search) {
        return text != null && search != null && indexOf(text, search, 0) >= 0;
    }

    private static String urlEncode(String a) {
        if (a == null) {
            return null;
        }
        try {
            return URLEncoder.encode(a, PageUtils.true_(""));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String substringBefore(String text, String separator) {
        if (IiIIIiiiIiIi.isBlank(text) || separator == null) {
            return text;
        }
        if (separator.isEmpty()) {
            return "";
        }
        int index = text.indexOf(separator);
        if (index == -1) {
            return text;
        }
        return text.substring(0, index);
    }
}
