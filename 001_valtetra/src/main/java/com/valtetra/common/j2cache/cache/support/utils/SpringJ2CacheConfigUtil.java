/*
 * Builds the J2Cache configuration from a properties resource whose location comes from Spring's
 * Environment.
 */
package com.valtetra.common.j2cache.cache.support.utils;

import java.io.IOException;
import java.io.InputStream;

import net.oschina.j2cache.J2CacheConfig;

import org.springframework.core.env.Environment;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * 从设置 j2cache.config-location 指定的配置文件读取 J2Cache 配置
 */
public class SpringJ2CacheConfigUtil {

	public static J2CacheConfig initFromConfig(Environment environment) throws IOException {
		String location = environment.getProperty("j2cache.config-location", "classpath:config/j2cache.properties");
		// A missing file throws IOException out of initFromConfig; the stream is closed after
		// parsing.
		try (InputStream in = new DefaultResourceLoader().getResource(location).getInputStream()) {
			return J2CacheConfig.initFromConfig(in);
		}
	}

	/**
	 * Casts the argument to String; any other type throws ClassCastException.
	 */
	public static String true_(Object text) {
		return (String) text;
	}
}
