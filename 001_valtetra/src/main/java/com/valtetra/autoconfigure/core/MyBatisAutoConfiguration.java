package com.valtetra.autoconfigure.core;

public class MyBatisAutoConfiguration {

	public static String int_(Object text) {
		return (String) text;
	}
}
