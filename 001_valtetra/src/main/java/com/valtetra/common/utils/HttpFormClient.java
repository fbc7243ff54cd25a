/*
 * Sends form-encoded POST requests through Apache HttpClient and returns the response body as a
 * string. postForm hands off to postWithRetry, which calls postForm0 up to three times. postForm0
 * builds an HttpPost with one header and a URL-encoded entity, then executeRequest picks a client
 * by URI scheme, reads the entity with the given charset and closes both response and client. A
 * failed attempt is logged at debug level and followed by a three-second pause.
 */
package com.valtetra.common.utils;

import com.valtetra.common.config.Global;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.realms.IIIiiiiIIiII;
import com.valtetra.common.shiro.realms.IIIiiiiiIIIi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;

class HttpFormClient {
/**
	 * 创建用于 HTTPS 请求的 HttpClient 实例（校验证书与主机名）
	 */
	private static CloseableHttpClient createSslClient() throws Exception {
		 try {
			 // A builder given no key or trust material builds a context that falls back to the
			 // platform's default trust managers.
			 SSLContext sslContext = new SSLContextBuilder().build();

			 SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(sslContext);

			 return HttpClients.custom().setSSLSocketFactory(socketFactory).build();
		 } catch (GeneralSecurityException e) {
			 throw e;
		 }
	}


	 public static String postWithRetry(String url, Map<String, String> params) throws Exception {
	 	int retryCount = 3;
	 	int count = 0;
	 	// count is incremented before each attempt runs, so inside the body it holds 1, 2 or 3 and
	 	// there are at most three attempts.
	 	while (count++ < retryCount) {
	 		try {
	 			String response = postForm0(url, params, IIIiiiiIIiII.true_(""));
	 			// A response failing this test is turned into an exception, so the catch below
	 			// treats it as a failed attempt just like a transport error.
	 			if (StringUtils.isNotBlank(response) && (StringUtils.startsWith(response, IIIiiiiiIIIi.true__2("")) || StringUtils.startsWith(response, ""))) {
	 				return response;
	 			} else {
	 				throw new RuntimeException(StringUtils.isNotBlank(response) ? response : IIIiiiiIIiII.true_(""));
	 			}
	 		} catch (Exception e) {
	 			// The logged reason uses the exception message first, then the cause's message if
	 			// the exception has none.
	 			Global.logger.debug(IIIiiiiiIIIi.true__2("") + (e.getMessage() != null ? e.getMessage() : e.getCause() != null ? e.getCause().getMessage() : IIIiiiiIIiII.true_("")) + IIIiiiiiIIIi.true__2("")
	 					+ count + IIIiiiiIIiII.true_(""));
	 			// The pause also follows the third failure, so the final exception is thrown about
	 			// three seconds after the last attempt.
	 			Thread.sleep(3 * 1000);
	 			continue;
	 		}
	 	}
        // Reached only after every attempt has failed; the last caught exception is not attached.
        throw new RuntimeException(IIIiiiiiIIIi.true__2(""));
    }

    /**
     * 向指定 URL 发送POST方法的请求
     * @param url       发送请求的 URL
     * @param params    请求的参数集合
     * @param charset   请求与响应的字符集
     * @return          远程响应结果
     */
     private static String postForm0(String url, Map<String, String> params, String charset) throws Exception {
        HttpPost httpPost = new HttpPost(url);

         httpPost.setHeader(IIIiiiiIIiII.true_(""), IIIiiiiiIIIi.true__2(""));

        List<NameValuePair> nvps;
        try {
            // With null params no entity is set and the POST is sent without a body.
            if (params != null) {
                nvps = new ArrayList<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nvps, charset);
                formEntity.setContentEncoding(charset);
                httpPost.setEntity(formEntity);
            }
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
        return executeRequest(httpPost, charset);
    }

    public static String postForm(String url, Map<String, String> params) throws Exception {
		return postWithRetry(url, params);
	}

    /**
	 * 执行请求，返回响应字符串
	 */
    private static String executeRequest(HttpUriRequest uriRequest, String charset) throws Exception {
        CloseableHttpClient httpClient;
        // A new client is created for each request and closed in the outer finally, so no
        // connections are reused between calls.
        if (IIIiiiiIIiII.true_("").equals(uriRequest.getURI().getScheme())) {
        	httpClient = createSslClient();
        } else {
        	httpClient = HttpClients.createDefault();
        }
        String result = "";
        try {
            CloseableHttpResponse response = httpClient.execute(uriRequest);
            HttpEntity entity = null;
            try {
                entity = response.getEntity();
                result = EntityUtils.toString(entity, charset);
            } finally {
                // Consuming the entity before closing the response runs even when toString throws.
                EntityUtils.consume(entity);
                response.close();
            }
        } catch (IOException e) {
            throw e;
        } finally {
            httpClient.close();
        }
        return result;
    }
}
