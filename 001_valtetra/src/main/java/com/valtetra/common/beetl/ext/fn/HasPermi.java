/*
 * Template function that checks the current subject against a comma-separated permission list. It
 * returns false for a blank list or when no security manager is available.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.system.plat.win32.WinCryptUtil;
import com.valtetra.common.shiro.realms.IIiiiiiIiIII;
import com.valtetra.modules.sys.utils.UserUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.shiro.UnavailableSecurityManagerException;
import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * 是否有权限
 */
public class HasPermi implements Function {

	@Override
	public Object call(Object[] paras, Context ctx) {
		String permissions = ObjectUtils.toString(paras[0]);
		if (StringUtils.isBlank(permissions)){
			return false;
		}
		// Default combining operator, used when only one argument is given.
		String operator = WinCryptUtil.true_("");
		if (paras.length >= 2) {
			operator = ObjectUtils.toString(paras[1]);
		}
		try{
			boolean[] result = UserUtils.getSubject().isPermitted(StringUtils.splitComma(permissions));
			// When the operator equals this key ignoring case, one granted permission is enough;
			// any other operator requires every permission to be granted.
			if (IIiiiiiIiIII.true_("").equalsIgnoreCase(operator)) {
				return BooleanUtils.or(result);
			} else{
				return BooleanUtils.and(result);
			}
		}catch (UnavailableSecurityManagerException e) {
			return false;
		}
	}

}
