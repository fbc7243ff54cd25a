/*
 * Casts its argument to String; only String or null pass without exception.
 */
package com.valtetra.common.shiro.realms;

public class iiiIiiiIIIii {

	public static String true__5(Object text) {
		return (String) text;
	}
}
