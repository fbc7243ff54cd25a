/*
 * Gives static access to the request and response that Spring binds to the current thread. It
 * tells whether a request wants Ajax-style JSON or points to a static file, and builds or writes
 * result JSON. The settings come from Global once, when the class loads, so changing them needs a
 * restart. The two-argument and data renderResult methods only build the string; the response
 * overload writes it out.
 */
package com.valtetra.common.web.http;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ExceptionUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JsonMapper;

/**
 * Servlet 工具：当前请求、Ajax 判断、结果输出
 */
public class ServletUtils {

	/**
	 * 请求参数或请求头中有此名称时为 Ajax 请求，值为返回的数据格式（如 json）
	 */
	public static final String AJAX_PARAM_NAME = "__ajax";
	public static final String AJAX_HEADER_NAME = "x-ajax";

	/**
	 * 内容协商：是否按扩展名、参数、请求头确定返回格式
	 */
	public static final boolean FAVOR_PATH_EXTENSION = Global.getPropertyToBoolean("web.view.favorPathExtension", "true");
	public static final boolean FAVOR_PARAMETER = Global.getPropertyToBoolean("web.view.favorParameter", "true");
	public static final boolean FAVOR_HEADER = Global.getPropertyToBoolean("web.view.favorHeader", "true");

	private static final String[] STATIC_FILE_SUFFIXES = Global.getPropertyToArray("web.staticFile",
			".css,.js,.map,.png,.jpg,.jpeg,.gif,.bmp,.ico,.svg,.woff,.woff2,.ttf,.eot,.htm,.html,.txt,.swf");

	private static ServletRequestAttributes getRequestAttributes() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Null outside a servlet request, and also when the bound context is not servlet-based.
		return attributes instanceof ServletRequestAttributes ? (ServletRequestAttributes) attributes : null;
	}

	/**
	 * 当前请求，不在请求中时为 null
	 */
	public static HttpServletRequest getRequest() {
		ServletRequestAttributes attributes = getRequestAttributes();
		return attributes == null ? null : attributes.getRequest();
	}

	/**
	 * 当前响应，不在请求中时为 null
	 */
	public static HttpServletResponse getResponse() {
		ServletRequestAttributes attributes = getRequestAttributes();
		return attributes == null ? null : attributes.getResponse();
	}

	/**
	 * 当前请求的参数
	 */
	public static String getParameter(String name) {
		HttpServletRequest request = getRequest();
		return request == null ? null : request.getParameter(name);
	}

	/**
	 * 是否 Ajax 请求
	 */
	public static boolean isAjaxRequest(HttpServletRequest request) {
		// One signal is enough, and Accept is only tested for containment; example:
		// text/html,application/json;q=0.9 counts as Ajax.
		String accept = request.getHeader("accept");
		return StringUtils.containsIgnoreCase(accept, "application/json")
				|| "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"))
				|| StringUtils.isNotBlank(request.getParameter(AJAX_PARAM_NAME))
				|| StringUtils.isNotBlank(request.getHeader(AJAX_HEADER_NAME));
	}

	/**
	 * 是否静态文件的请求地址
	 */
	public static boolean isStaticFile(String uri) {
		// The query string is dropped first: /a/app.js?v=2 checks /a/app.js and matches .js.
		return StringUtils.endsWithAny(StringUtils.substringBefore(uri, "?"), STATIC_FILE_SUFFIXES);
	}

	/**
	 * 结果 JSON：{"result":..., "message":...}
	 */
	public static String renderResult(String result, String message) {
		return renderResult(result, message, null);
	}

	/**
	 * 结果 JSON：{"result":..., "message":..., "data":...}，data 为 null 时不输出
	 */
	public static String renderResult(String result, String message, Object data) {
		// A linked map keeps result, message and data in that order in the JSON.
		Map<String, Object> map = MapUtils.newLinkedHashMap();
		map.put("result", result);
		map.put("message", message);
		if (data != null) {
			map.put("data", data);
		}
		return JsonMapper.toJson(map);
	}

	/**
	 * 输出结果 JSON 到响应
	 */
	public static String renderResult(HttpServletResponse response, String result, String message) {
		// The JSON type is set first, so renderString does not replace it with text/plain.
		response.setContentType("application/json");
		return renderString(response, renderResult(result, message));
	}

	/**
	 * 输出文本到响应
	 */
	public static String renderString(HttpServletResponse response, String string) {
		try {
			// Fills in a type only when none has been set yet.
			if (response.getContentType() == null) {
				response.setContentType("text/plain");
			}
			// The encoding must be set before getWriter, or the writer will not use it.
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(string);
			// Always returns null; the text goes out only through the writer.
			return null;
		} catch (IOException e) {
			// Writer failures surface as an unchecked exception, so callers need no throws clause.
			throw ExceptionUtils.unchecked(e);
		}
	}

}
