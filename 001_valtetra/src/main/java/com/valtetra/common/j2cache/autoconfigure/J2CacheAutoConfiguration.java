package com.valtetra.common.j2cache.autoconfigure;

public class J2CacheAutoConfiguration {

	public static String true_(Object text) {
		return (String) text;
	}
}
