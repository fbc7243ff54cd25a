/*
 * Holds one static helper that casts its argument to String.
 */
package com.valtetra.modules.msg.utils;

public class MsgPcPoolUtils {

	public static String int_(Object text) {
		return (String) text;
	}
}
