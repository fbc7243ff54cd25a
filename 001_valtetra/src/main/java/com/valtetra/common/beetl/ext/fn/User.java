/*
 * Template function returning the current user when called with no argument or null, the user
 * looked up by a String argument, and null for any other type.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.modules.sys.utils.UserUtils;

import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * 用户
 */
public class User implements Function{

	@Override
	public Object call(Object[] paras, Context ctx) {
		Object obj = paras.length > 0 ? paras[0] : null;
		if (obj == null) {
			return UserUtils.getUser();
		}
		if (obj instanceof String) {
			return UserUtils.get((String) obj);
		}
		return null;
	}

}
