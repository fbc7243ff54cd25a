/*
 * Holds one static helper that casts its argument to String.
 */
package com.valtetra.modules.msg.entity.content;

public class BaseMsgContent {

	public static String true_(Object text) {
		return (String) text;
	}
}
