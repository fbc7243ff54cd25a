/*
 * Casts an object to String, with no check or fallback around the cast.
 */
package com.valtetra.common.shiro.realms;

public class IIiiiiiIIiii {

	public static String true__2(Object text) {
		return (String) text;
	}
}
