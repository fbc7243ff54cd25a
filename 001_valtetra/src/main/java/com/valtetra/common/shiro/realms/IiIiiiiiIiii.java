/*
 * Returns the argument cast to String, so null input returns null.
 */
package com.valtetra.common.shiro.realms;

public class IiIiiiiiIiii {

	public static String true_(Object text) {
		return (String) text;
	}
}
