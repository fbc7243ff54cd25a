/*
 * Template function for localized text: the first argument is the message key, and the rest become
 * string parameters passed to Global.getText.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.common.config.Global;
import com.valtetra.common.lang.ObjectUtils;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * Text 国际化文本表达式
 */
public class Text implements Function{

	@Override
	public Object call(Object[] paras, Context ctx) {
		// A null key yields an empty string without consulting Global.
		if (paras[0] == null){
			return "";
		}
		String message = ObjectUtils.toString(paras[0]);
		String[] params = new String[paras.length-1];
		for (int i = 1, j = 0; i < paras.length; i++, j++) {
			params[j] = ObjectUtils.toString(paras[i]);
		}
		return Global.getText(message, params);
	}
}
