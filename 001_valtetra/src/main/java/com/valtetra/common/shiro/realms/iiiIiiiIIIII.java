/*
 * Returns the argument cast to String, with no conversion for non-string inputs.
 */
package com.valtetra.common.shiro.realms;

public class iiiIiiiIIIII {

	public static String true_(Object text) {
		return (String) text;
	}
}
