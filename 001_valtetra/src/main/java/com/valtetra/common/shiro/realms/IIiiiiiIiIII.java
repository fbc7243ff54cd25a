/*
 * Gives back the argument as String by cast; only strings and null pass.
 */
package com.valtetra.common.shiro.realms;

public class IIiiiiiIiIII {

	public static String true_(Object text) {
		return (String) text;
	}
}
