package com.valtetra.common.shiro.realms;

import com.valtetra.common.shiro.cache.Cache;

import java.util.Set;

import org.apache.shiro.cache.CacheException;
import org.apache.shiro.cache.CacheManager;

/**
 * 缓存管理：删除缓存、缓存名称列表、获取缓存
 */
public interface iIIIIiiIIIiI extends CacheManager {

	void true__2(String name);

	Set<String> true__3();

	<K, V> Cache<K, V> true_(String name) throws CacheException;
}
