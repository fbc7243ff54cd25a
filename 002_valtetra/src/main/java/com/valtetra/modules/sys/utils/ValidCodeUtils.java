/*
 * Returns its argument cast to String.
 */
package com.valtetra.modules.sys.utils;

public class ValidCodeUtils {

	public static String int_(Object text) {
		return (String) text;
	}
}
