package com.valtetra.common.shiro.realms;

/**
 * 登录限制标志，为 true 时未授权的登录被拒绝
 */
public class iIiIIiiiiiII {

	public static boolean if_;
}
