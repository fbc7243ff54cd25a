/*
 * Returns the object as String by cast; other runtime types throw ClassCastException.
 */
package com.valtetra.common.shiro.realms;

public class IIiIiiiiiIii {

	public static String true_(Object text) {
		return (String) text;
	}
}
