/*
 * Casts an object to String, so only String or null arguments succeed.
 */
package com.valtetra.common.shiro.realms;

public class IIiIiiiiiIII {

	public static String true_(Object text) {
		return (String) text;
	}
}
