package com.valtetra.common.j2cache.cache.support.utils;

public class SpringJ2CacheConfigUtil {

	public static String true_(Object text) {
		return (String) text;
	}
}
