/*
 * Template function returning the runtime class name of its first argument, for example
 * java.lang.String, or null.
 */
package com.valtetra.common.beetl.ext.fn;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * 获取类型全名
 */
public class TypeFullNameFunction implements Function{

	@Override
	public Object call(Object[] paras, Context ctx) {
		Object obj = paras[0];
		if (obj == null) {
			return null;
		}
		return obj.getClass().getName();
	}

}
