package com.valtetra.modules.sys.utils;

public class DictUtils {

	public static String true_(Object text) {
		return (String) text;
	}
}
