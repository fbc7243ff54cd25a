/*
 * Returns the argument cast to String, with no conversion such as toString.
 */
package com.valtetra.common.shiro.realms;

public class IIIiIiiiIIII {

	public static String true_(Object text) {
		return (String) text;
	}
}
