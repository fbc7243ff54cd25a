/*
 * Returns its argument cast to String; a Character argument throws ClassCastException.
 */
package com.valtetra.common.shiro.realms;

public class iIiiIiiIiIii {

	public static String true_(Object text) {
		return (String) text;
	}
}
