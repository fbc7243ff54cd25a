package com.valtetra.common.entity;

public class BaseEntity {

	public static String int_(Object text) {
		return (String) text;
	}
}
