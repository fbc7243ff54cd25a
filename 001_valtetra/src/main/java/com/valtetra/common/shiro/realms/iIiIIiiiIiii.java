/*
 * Casts an object to String without calling toString on other types.
 */
package com.valtetra.common.shiro.realms;

public class iIiIIiiiIiii {

	public static String true__5(Object text) {
		return (String) text;
	}
}
