/*
 * Template function that ignores its arguments and returns the current language from Global.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.common.config.Global;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * 获取语言
 */
public class Lang implements Function {

	@Override
	public Object call(Object[] paras, Context ctx) {
		return Global.getLang();
	}

}
