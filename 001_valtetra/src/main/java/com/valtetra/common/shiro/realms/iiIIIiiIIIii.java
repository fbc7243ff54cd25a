/*
 * Casts the object to String, so a null argument returns null.
 */
package com.valtetra.common.shiro.realms;

public class iiIIIiiIIIii {

	public static String true__5(Object text) {
		return (String) text;
	}
}
