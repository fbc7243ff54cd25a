/*
 * Gives back the argument cast to String; null is returned unchanged.
 */
package com.valtetra.common.shiro.realms;

public class IIiIIiiIiiII {

	public static String true__2(Object text) {
		return (String) text;
	}
}
