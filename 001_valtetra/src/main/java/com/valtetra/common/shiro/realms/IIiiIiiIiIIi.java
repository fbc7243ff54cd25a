/*
 * Casts its argument to String; a null argument yields null without error.
 */
package com.valtetra.common.shiro.realms;

public class IIiiIiiIiIIi {

	public static String true_(Object text) {
		return (String) text;
	}
}
