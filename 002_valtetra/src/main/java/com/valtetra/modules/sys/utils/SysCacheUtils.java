/*
 * Reads, writes and removes keys in the one "sysCache" region through CacheUtils. DictUtils,
 * ModuleUtils and UserUtils keep their cached entries here.
 */
package com.valtetra.modules.sys.utils;

import com.valtetra.common.cache.CacheUtils;

/**
 * 系统缓存工具类
 */
public class SysCacheUtils {

	private static final String SYS_CACHE = "sysCache";

	public static Object get(String key) {
		return CacheUtils.get(SYS_CACHE, key);
	}

	public static void put(String key, Object value) {
		CacheUtils.put(SYS_CACHE, key, value);
	}

	public static void remove(String key) {
		CacheUtils.remove(SYS_CACHE, key);
	}
}
