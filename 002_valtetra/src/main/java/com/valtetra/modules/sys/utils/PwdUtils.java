package com.valtetra.modules.sys.utils;

public class PwdUtils {

	public static String true_(Object text) {
		return (String) text;
	}
}
