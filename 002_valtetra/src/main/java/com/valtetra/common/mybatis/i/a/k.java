/*
 * Returns its argument cast to String; a non-String argument throws ClassCastException.
 */
package com.valtetra.common.mybatis.i.a;

public class k {

	public static String int_(Object text) {
		return (String) text;
	}
}
