/*
 * Base for controllers. Each subclass gets a logger named after its concrete class, plus shortcuts
 * that build result JSON, look up localized text and read the entity copy stored in the request
 * before data binding.
 */
package com.valtetra.common.web;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtetra.common.config.Global;
import com.valtetra.common.web.http.ServletUtils;

/**
 * 控制器基类
 */
public abstract class BaseController {

	/**
	 * 请求属性名：数据绑定前的实体副本、绑定后的实体
	 */
	public static final String WEB_DATA_BINDER_SOURCE = "webDataBinderSource";
	public static final String WEB_DATA_BINDER_TARGET = "webDataBinderTarget";

	/**
	 * getClass() returns the runtime subclass, so log lines carry the concrete controller's name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 结果 JSON
	 */
	protected String renderResult(String result, String message) {
		return ServletUtils.renderResult(result, message);
	}

	protected String renderResult(String result, String message, Object data) {
		return ServletUtils.renderResult(result, message, data);
	}

	/**
	 * 国际化文本
	 */
	protected String text(String code, String... params) {
		return Global.getText(code, params);
	}

	/**
	 * 数据绑定前的实体副本
	 */
	protected Object getWebDataBinderSource(HttpServletRequest request) {
		// Null when nothing stored this attribute for the current request.
		return request.getAttribute(WEB_DATA_BINDER_SOURCE);
	}

}
