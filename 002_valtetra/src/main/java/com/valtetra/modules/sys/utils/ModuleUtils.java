package com.valtetra.modules.sys.utils;

public class ModuleUtils {

	public static String int_(Object text) {
		return (String) text;
	}
}
