/*
 * Casts any object to String; null stays null, other types throw ClassCastException.
 */
package com.valtetra.common.shiro.realms;

public class IIIIiiiIIIIi {

	public static String true__2(Object text) {
		return (String) text;
	}
}
