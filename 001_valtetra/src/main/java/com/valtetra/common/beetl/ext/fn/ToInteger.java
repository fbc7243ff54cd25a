/*
 * Template function converting its first argument with ObjectUtils.toInteger; a null argument
 * returns null without conversion.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.common.lang.ObjectUtils;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * 转换Integer类型
 */
public class ToInteger implements Function {

	@Override
	public Object call(Object[] paras, Context ctx) {
		Object obj = paras[0];
		if (obj == null){
			return null;
		}
		return ObjectUtils.toInteger(obj);
	}

}
