/*
 * Narrows an object to String by cast; a non-string argument throws ClassCastException.
 */
package com.valtetra.common.shiro.realms;

public class IIIiiiiIIiII {

	public static String true_(Object text) {
		return (String) text;
	}
}
