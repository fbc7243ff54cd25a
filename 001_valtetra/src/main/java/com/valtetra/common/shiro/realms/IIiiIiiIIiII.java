/*
 * Narrows the argument to String without calling toString, so types must already match.
 */
package com.valtetra.common.shiro.realms;

public class IIiiIiiIIiII {

	public static String true_(Object text) {
		return (String) text;
	}
}
