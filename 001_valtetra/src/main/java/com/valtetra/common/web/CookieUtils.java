/*
 * Reads a request cookie by name and can expire it in the same pass.
 */
package com.valtetra.common.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 工具
 */
public class CookieUtils {

	/**
	 * 读取 Cookie 值，isRemove 为 true 时同时删除该 Cookie
	 */
	public static String getCookie(HttpServletRequest request, HttpServletResponse response, String name, boolean isRemove) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					// Removal needs a response; when the response is null, the value is still
					// returned and no removal is sent.
					if (isRemove && response != null) {
						cookie.setMaxAge(0);
						// The expiring cookie is sent for path /, so it clears only a cookie that
						// was set on that path.
						cookie.setPath("/");
						response.addCookie(cookie);
					}
					// When several cookies share the name, the first match wins.
					return cookie.getValue();
				}
			}
		}
		return null;
	}

}
