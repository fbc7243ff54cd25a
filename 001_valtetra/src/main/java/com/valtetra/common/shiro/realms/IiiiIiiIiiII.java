package com.valtetra.common.shiro.realms;

/**
 * Holds the flag that the login check in FormAuthorizingRealm reads (a licence input: left as it is).
 */
public final class IiiiIiiIiiII {

	public static boolean const_;
}
