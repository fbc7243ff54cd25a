/*
 * Template function that checks the current subject against a comma-separated role list. It
 * answers false for a blank list or when the security manager is unavailable.
 */
package com.valtetra.common.beetl.ext.fn;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.service.system.plat.win32.WinspoolUtil;
import com.valtetra.common.shiro.realms.IIiiIiiIiiIi;
import com.valtetra.modules.sys.utils.UserUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.shiro.UnavailableSecurityManagerException;
import org.beetl.core.Context;
import org.beetl.core.Function;

/**
 * 是否有角色
 */
public class HasRole implements Function {

	@Override
	public Object call(Object[] paras, Context ctx) {
		String roles = ObjectUtils.toString(paras[0]);
		if (StringUtils.isBlank(roles)){
			return false;
		}
		// Operator used when the caller supplies just the role list.
		String operator = IIiiIiiIiiIi.true__3("");
		if (paras.length >= 2) {
			operator = ObjectUtils.toString(paras[1]);
		}
		try{
			
			boolean[] result = UserUtils.getSubject().hasRoles(ListUtils.newArrayList(StringUtils.splitComma(roles)));
			// An operator equal to this key, case aside, accepts any held role; anything else
			// demands all listed roles.
			if (WinspoolUtil.true_("").equalsIgnoreCase(operator)) {
				return BooleanUtils.or(result);
			} else{
				return BooleanUtils.and(result);
			}
		}catch (UnavailableSecurityManagerException e) {
			return false;
		}
	}

}
