/*
 * Returns its argument as a String by plain cast, never by conversion.
 */
package com.valtetra.common.shiro.realms;

public class IIIiiiiiiiii {

	public static String true_(Object text) {
		return (String) text;
	}
}
