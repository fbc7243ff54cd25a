/*
 * Adds time-to-live overloads and an existence check to Shiro's cache. By default the seconds
 * argument is ignored and calls fall through to plain get and put.
 */
package com.valtetra.common.shiro.cache;

import org.apache.shiro.cache.CacheException;

/**
 * 缓存接口，增加按存活时间读写
 */
public interface Cache<K, V> extends org.apache.shiro.cache.Cache<K, V> {

	/**
	 * 从存活时间为 seconds 的缓存中获取
	 */
	default V get(K key, long seconds) throws CacheException {
		return get(key);
	}

	/**
	 * 写入存活时间为 seconds 的缓存
	 */
	default V put(K key, V value, long seconds) throws CacheException {
		return put(key, value);
	}

	default boolean exists(K key) {
		// A key mapped to a null value counts as absent.
		return get(key) != null;
	}
}
