/*
 * Gives static access to named cache regions. Each call wraps the named region in a new
 * HolderBackedCache, built from the CacheChannel and CacheProviderHolder beans that SpringUtils
 * returns, so the class holds no state of its own. getCacheNames lists the regions that the
 * provider holder reports, and clearCache clears each of them by name through removeCache.
 */
package com.valtetra.common.cache;

import com.valtetra.common.shiro.cache.Cache;
import com.valtetra.common.shiro.realms.HolderBackedCache;
import com.valtetra.common.utils.SpringUtils;

import java.util.Set;
import java.util.TreeSet;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheProviderHolder;

/**
 * 系统缓存工具（J2Cache 一级缓存）
 */
public class CacheUtils {

	public static <K, V> Cache<K, V> getCache(String cacheName) {
		return new HolderBackedCache<K, V>(cacheName, SpringUtils.getBean(CacheChannel.class),
				SpringUtils.getBean(CacheProviderHolder.class));
	}

	public static <V> V get(String cacheName, String key) {
		return CacheUtils.<String, V>getCache(cacheName).get(key);
	}

	public static void put(String cacheName, String key, Object value) {
		getCache(cacheName).put(key, value);
	}

	public static void remove(String cacheName, String key) {
		getCache(cacheName).remove(key);
	}

	public static void removeCache(String cacheName) {
		getCache(cacheName).clear();
	}

	public static Set<String> getCacheNames() {
		// A TreeSet keeps the names sorted and keeps one copy of each name if two regions report
		// the same one.
		Set<String> names = new TreeSet<>();
		SpringUtils.getBean(CacheProviderHolder.class).regions().forEach(region -> names.add(region.getName()));
		return names;
	}

	public static void clearCache() {
		getCacheNames().forEach(CacheUtils::removeCache);
	}
}
