package com.valtetra.common.entity;

public class Page {

	public static String int_(Object text) {
		return (String) text;
	}
}
