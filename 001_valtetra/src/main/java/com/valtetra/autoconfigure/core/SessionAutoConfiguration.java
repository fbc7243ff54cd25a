package com.valtetra.autoconfigure.core;

public class SessionAutoConfiguration {

	public static String int_(Object text) {
		return (String) text;
	}
}
