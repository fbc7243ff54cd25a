/*
 * Holds one static helper that casts its argument to String.
 */
package com.valtetra.modules.sys.web;

public class ValidCodeController {

	public static String int__2(Object text) {
		return (String) text;
	}
}
