package com.valtetra.autoconfigure.sys;

public class FileAutoConfiguration {

	public static String int_(Object text) {
		return (String) text;
	}
}
