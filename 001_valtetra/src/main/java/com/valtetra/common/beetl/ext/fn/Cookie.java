/*
 * Template function that reads a cookie from the current request. The first argument is the cookie
 * name, and the optional second is passed to CookieUtils.getCookie as its boolean flag. The
 * optional third is returned when the lookup yields null.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.shiro.realms.VideoControllerQuery;
import com.valtetra.common.web.CookieUtils;
import com.valtetra.modules.gen.entity.config.GenDict;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * Cookie
 */
public class Cookie implements Function {
	
	@Override
	public Object call(Object[] paras, Context ctx) {
		String name = ObjectUtils.toString(paras.length>=1?paras[0]:null);
		boolean secure = ObjectUtils.toBoolean(paras.length>=2?paras[1]:false);
		String defaultValue = ObjectUtils.toString(paras.length>=3?paras[2]:null);
		// Request and response come from the template context's globals, under keys returned by
		// helper calls.
		String value = CookieUtils.getCookie((HttpServletRequest)ctx.getGlobal(VideoControllerQuery.true__2("")),
				(HttpServletResponse)ctx.getGlobal(GenDict.true_("")), name, secure);
		return value!=null?value:defaultValue;
	}

}
