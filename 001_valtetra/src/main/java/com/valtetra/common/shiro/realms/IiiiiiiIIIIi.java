/*
 * Casts its argument to String, without toString, so types must already match.
 */
package com.valtetra.common.shiro.realms;

public class IiiiiiiIIIIi {

	public static String true__3(Object text) {
		return (String) text;
	}
}
