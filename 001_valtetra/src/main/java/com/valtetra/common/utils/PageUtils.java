/*
 * Holds one static method, true_, that casts its argument to String.
 */
package com.valtetra.common.utils;

public class PageUtils {

	public static String true_(Object text) {
		return (String) text;
	}
}
