/*
 * Returns the client address. It prefers the first comma-separated X-Forwarded-For entry, then
 * X-Real-IP, then the socket address. A header that is blank or the literal unknown is skipped.
 */
package com.valtetra.common.network;

import javax.servlet.http.HttpServletRequest;

import com.valtetra.common.lang.StringUtils;

/**
 * IP 地址工具
 */
public class IpUtils {

	/**
	 * 客户端 IP，经代理时取 X-Forwarded-For 的第一个地址或 X-Real-IP
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		String ip = StringUtils.trim(StringUtils.substringBefore(request.getHeader("X-Forwarded-For"), ","));
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("X-Real-IP");
		}
		if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}

}
