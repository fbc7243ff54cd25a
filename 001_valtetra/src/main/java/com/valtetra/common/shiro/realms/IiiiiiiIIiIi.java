/*
 * Gives back the object as String by cast; other types throw ClassCastException.
 */
package com.valtetra.common.shiro.realms;

public class IiiiiiiIIiIi {

	public static String true_(Object text) {
		return (String) text;
	}
}
