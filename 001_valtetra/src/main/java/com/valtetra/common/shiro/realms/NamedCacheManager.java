/*
 * Shiro cache manager that can also remove a cache by name, list the cache names and create caches
 * typed as the extended cache interface.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.shiro.cache.Cache;

import java.util.Set;

import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;

/**
 * 缓存管理：删除缓存、缓存名称列表、获取缓存
 */
public interface NamedCacheManager extends CacheManager {

	void removeCache(String name);

	Set<String> getCacheNames();

	<K, V> Cache<K, V> createCache(String name) throws CacheException;
}
