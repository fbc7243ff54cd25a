package com.valtetra.modules.gen.entity.config;

public class GenConfig {

	public static String int_(Object text) {
		return (String) text;
	}
}
