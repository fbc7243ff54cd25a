/*
 * Holds one static method, int_, that casts its argument to String; a non-string throws
 * ClassCastException.
 */
package com.valtetra.common.shiro.i;

public class A {

	public static String int_(Object text) {
		return (String) text;
	}
}
