/*
 * Returns its argument cast to String; a Long argument, say, throws ClassCastException.
 */
package com.valtetra.common.shiro.realms;

public class iIIIIiiIiiIi {

	public static String true_(Object text) {
		return (String) text;
	}
}
