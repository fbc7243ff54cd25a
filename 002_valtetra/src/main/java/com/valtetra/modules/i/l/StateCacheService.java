/*
 * Serves cache inspection and maintenance as a Spring bean that is created when state.enabled is
 * true or unset. Every method reaches the cache only through CacheUtils and returns plain string
 * maps. It lists and sorts the cache names, lists and sorts the keys under one name, turns one
 * value into pretty-printed JSON, and removes one entry or a whole cache. No state is kept between
 * calls.
 */
package com.valtetra.modules.i.l;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.valtetra.autoconfigure.core.MyBatisAutoConfiguration;
import com.valtetra.common.cache.CacheUtils;
import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.collect.MapUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mapper.JsonMapper;
import com.valtetra.common.service.BaseService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.cache.Cache;
import org.hyperic.sigar.shell.ShellCommandUsageException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 缓存管理
 */
@Service("stateCacheService")
@ConditionalOnProperty(name = "state.enabled", havingValue = "true", matchIfMissing = true)
public class StateCacheService extends BaseService {

	/**
	 * 获取缓存值，已经转为JSON格式
	 */
	public Map<String, String> getCacheValue(String cacheName, String key) {
		Map<String, String> cacheValue = MapUtils.newHashMap();
		cacheValue.put(ShellCommandUsageException.int_(""), cacheName);
		cacheValue.put(MyBatisAutoConfiguration.int_(""), key);
		String value = "";
		// With a blank name or key no lookup happens, and the value stays the empty string.
		if (StringUtils.isNoneBlank(cacheName, key)){
			Object obj = CacheUtils.get(cacheName, key);
			try {
				// A collection becomes a list of maps, and any object that is not a map, text or a
				// number becomes a map, so Jackson sees plain structures. If the conversion
				// throws, the trace is printed and the unconverted object is serialized instead.
				if (obj instanceof Collection<?>){
					obj = MapUtils.toMapList((Collection<Object>)obj);
				}else if (!(obj instanceof Map||obj instanceof CharSequence||obj instanceof Number)){
					obj = MapUtils.toMap(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				value = new JsonMapper().writerWithDefaultPrettyPrinter().writeValueAsString(obj);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
				value = null;
			}
			// When Jackson could not serialize the object, ObjectUtils.toString gives the text
			// instead.
			if (value == null){
				value = ObjectUtils.toString(obj);
			}
		}
		// The text passes through StringUtils.abbr with a limit of 500 * 1024 = 512000.
		cacheValue.put(ShellCommandUsageException.int_(""), StringUtils.abbr(value, 500 * 1024));
		return cacheValue;
	}

	/**
	 * 获取缓存名称列表
	 */
	public List<Map<String, String>> getCacheNames() {

		List<Map<String, String>> list = ListUtils.newArrayList();
		for (String cacheName : CacheUtils.getCacheNames()) {
			Map<String, String> map = MapUtils.newHashMap();
			map.put(MyBatisAutoConfiguration.int_(""), cacheName);
			list.add(map);
		}
		ListUtils.listOrderBy(list, ShellCommandUsageException.int_(""));
		return list;
	}

	/**
	 * 根据缓存名称和 KEY 名清理缓存，不指定 KEY 名则清理整个缓存
	 */
	public void removeCacheValue(String cacheName, String key) {
		// A blank key clears every entry by dropping the whole named cache.
		if (StringUtils.isNotBlank(key)){
			CacheUtils.remove(cacheName, key);
		}else{
			CacheUtils.removeCache(cacheName);
		}
	}

	/**
	 * 根据缓存名称，获取缓存名称下KEY名列表
	 */
	public List<Map<String, String>> getCacheKeys(String cacheName) {
		List<Map<String, String>> list = ListUtils.newArrayList();
		// A blank name yields an empty list without touching CacheUtils.
		if(StringUtils.isNotBlank(cacheName)){
			Cache<String, Object> cache = CacheUtils.getCache(cacheName);	
			Set<String> keys = cache.keys();
			for (String key : keys) {
				Map<String, String> map = MapUtils.newHashMap();
				map.put(MyBatisAutoConfiguration.int_(""), key);
				map.put(ShellCommandUsageException.int_(""), cacheName);
				list.add(map);
			}
		}
		ListUtils.listOrderBy(list, MyBatisAutoConfiguration.int_(""));
		return list;
	}

}
