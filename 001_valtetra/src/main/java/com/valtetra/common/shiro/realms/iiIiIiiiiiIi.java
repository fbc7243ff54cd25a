/*
 * Narrows an object to String by cast; other types throw ClassCastException.
 */
package com.valtetra.common.shiro.realms;

public class iiIiIiiiiiIi {

	public static String true_(Object text) {
		return (String) text;
	}
}
