/*
 * Both methods return their argument cast to String, unchanged.
 */
package com.valtetra.modules.sys.utils;

public class ConfigUtils {

	public static String int_(Object text) {
		return (String) text;
	}

	public static String true_(Object text) {
		return (String) text;
	}
}
