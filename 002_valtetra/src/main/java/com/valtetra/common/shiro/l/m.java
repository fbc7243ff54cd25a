/*
 * Returns its argument cast to String; a non-String argument throws ClassCastException.
 */
package com.valtetra.common.shiro.l;

public class m {

	public static String int_(Object text) {
		return (String) text;
	}
}
