/*
 * Auto-configuration applied before all others. It registers the SpringUtils bean early so that
 * later configuration code can reach it.
 */
package com.valtetra.autoconfigure.core;

import com.valtetra.common.utils.SpringUtils;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;

/**
 * 公共部分的配置
 */
@AutoConfiguration
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE)
public class CommonAutoConfiguration {

	/**
	 * Static, so Spring can create this bean without first instantiating the configuration class.
	 */
	@Bean
	public static SpringUtils springUtils() {
		return new SpringUtils();
	}

	public static String int_(Object text) {
		return (String) text;
	}

	public static String true_(Object text) {
		return (String) text;
	}
}
