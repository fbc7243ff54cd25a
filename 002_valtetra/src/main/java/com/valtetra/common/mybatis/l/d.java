/*
 * Returns its argument cast to String; null passes through unchanged.
 */
package com.valtetra.common.mybatis.l;

public class d {

	public static String int_(Object text) {
		return (String) text;
	}
}
