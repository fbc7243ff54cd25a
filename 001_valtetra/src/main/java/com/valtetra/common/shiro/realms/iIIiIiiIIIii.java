/*
 * Narrows the given object to String by cast, with null returned unchanged.
 */
package com.valtetra.common.shiro.realms;

public class iIIiIiiIIIii {

	public static String true_(Object text) {
		return (String) text;
	}
}
