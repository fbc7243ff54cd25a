/*
 * Cache kept in the current user's session. Each instance keeps one map in the session attribute
 * named after the cache, and every call reads that map again from the session. Writes store the
 * map back after changing it, because a map built for a missing attribute exists nowhere else.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.shiro.cache.Cache;
import com.valtetra.modules.sys.utils.UserUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.cache.CacheException;

/**
 * 存储在当前会话属性中的缓存（属性名为缓存名，值为 Map）
 */
public class SessionCache<K, V> implements Cache<K, V> {

	private final String name;

	public SessionCache(String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	private Map<K, V> map() {
		Object map = UserUtils.getSession().getAttribute(name);
		// A missing attribute, or one that is not a Map, gives a new empty map that is not yet
		// stored.
		return map instanceof Map ? (Map<K, V>) map : new HashMap<>();
	}

	private void save(Map<K, V> map) {
		UserUtils.getSession().setAttribute(name, map);
	}

	@Override
	public V get(K key) throws CacheException {
		// A null key returns null without touching the session.
		return key == null ? null : map().get(key);
	}

	@Override
	public V put(K key, V value) throws CacheException {
		Map<K, V> map = map();
		V old = map.put(key, value);
		save(map);
		return old;
	}

	@Override
	public V remove(K key) throws CacheException {
		Map<K, V> map = map();
		V old = map.remove(key);
		save(map);
		return old;
	}

	@Override
	public void clear() throws CacheException {
		// Removes the whole attribute, so the next read starts from an empty map.
		UserUtils.getSession().removeAttribute(name);
	}

	@Override
	public int size() {
		return map().size();
	}

	@Override
	public Set<K> keys() {
		// The map is read at call time; if the attribute is missing, the result is an empty set
		// unrelated to the session.
		return map().keySet();
	}

	@Override
	public Collection<V> values() {
		return map().values();
	}
}
