/*
 * Casts its argument to String, so null input simply yields null.
 */
package com.valtetra.common.shiro.realms;

public class iIIiiiiiiiIi {

	public static String true_(Object text) {
		return (String) text;
	}
}
