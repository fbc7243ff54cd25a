package com.valtetra.autoconfigure.core;

public class DataSourceAutoConfiguration {

	public static String int_(Object text) {
		return (String) text;
	}
}
