/*
 * Wires J2Cache for a single node. The config is read through SpringJ2CacheConfigUtil,
 * serialization and cache providers are initialized from it, and the CacheChannel never notifies
 * other nodes. Spring builds the three beans in that order through their parameters.
 */
package com.valtetra.common.j2cache.autoconfigure;

import com.valtetra.common.j2cache.cache.support.utils.SpringJ2CacheConfigUtil;

import java.io.IOException;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheProviderHolder;
import net.oschina.j2cache.J2CacheConfig;
import net.oschina.j2cache.util.SerializationUtils;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * J2Cache 一级缓存（不做集群广播）
 */
@AutoConfiguration
public class J2CacheAutoConfiguration {

	@Bean
	public J2CacheConfig j2CacheConfig(Environment environment) throws IOException {
		return SpringJ2CacheConfigUtil.initFromConfig(environment);
	}

	@Bean(destroyMethod = "shutdown")
	public CacheProviderHolder cacheProviderHolder(J2CacheConfig j2CacheConfig) {
		// Serialization is set up before the providers start, using the options configured for the
		// chosen serializer.
		SerializationUtils.init(j2CacheConfig.getSerialization(), j2CacheConfig.getSubProperties(j2CacheConfig.getSerialization()));
		// The expiry listener does nothing.
		return CacheProviderHolder.init(j2CacheConfig, (region, key) -> {});
	}

	@Bean
	public CacheChannel cacheChannel(J2CacheConfig j2CacheConfig, CacheProviderHolder cacheProviderHolder) {
		return new CacheChannel(j2CacheConfig, cacheProviderHolder) {
			// Clear and evict stay local because these hooks send nothing.
			@Override
			protected void sendClearCmd(String region) {
			}

			@Override
			protected void sendEvictCmd(String region, String... keys) {
			}
		};
	}

	public static String true_(Object text) {
		return (String) text;
	}
}
