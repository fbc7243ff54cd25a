/*
 * Adapts a named level-one cache from a J2Cache provider holder to the project's Cache interface.
 * Every key argument is turned into a string with ObjectUtils.toString before it is looked up,
 * stored, checked or evicted. Each method fetches the cache from the holder by name on every call,
 * so no cache instance is kept here. The overloads that take seconds ask the holder for the cache
 * tied to that expiry. Writes are gated on the cache's class name, while reads, eviction and
 * clearing are not.
 */
package com.valtetra.common.shiro.realms;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.shiro.cache.Cache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheProviderHolder;
import net.oschina.j2cache.Level1Cache;

import org.apache.shiro.cache.CacheException;

/**
 * 基于Level1Cache的缓存实现
 *
 */
public class HolderBackedCache<K, V> implements Cache<K, V> {

	/**
	 * Name passed to the holder on every call to pick the level-one cache region.
	 */
	private String cacheName;
	private CacheProviderHolder holder;

	public HolderBackedCache(String cacheName, CacheChannel channel, CacheProviderHolder holder) {
		this.cacheName = cacheName;
		this.holder = holder;
	}

	@Override
	@SuppressWarnings("unchecked")
    public V get(K key) throws CacheException {
		return (V) holder.getLevel1Cache(cacheName).get(ObjectUtils.toString(key));
	}

	@Override
	@SuppressWarnings("unchecked")
    public V get(K key, long seconds) throws CacheException {
		return (V) holder.getLevel1Cache(cacheName, seconds).get(ObjectUtils.toString(key));
	}

	@Override
	public V put(K key, V value) throws CacheException {
		Level1Cache cache = holder.getLevel1Cache(cacheName);
		// The value is stored only when the runtime class name of the cache contains one of the
		// two strings. Otherwise nothing is cached, but the value is still returned, so the result
		// never shows whether the write happened.
		if (StringUtils.containsAny(cache.getClass().getName(),
				IIiIIiiIiIII.true__2(""), 
				iiIiIiiiiiIi.true_(""))) {
			cache.put(ObjectUtils.toString(key), value);
		}
		return value;
	}

	@Override
	public V put(K key, V value, long seconds) throws CacheException {
		Level1Cache cache = holder.getLevel1Cache(cacheName, seconds);
		if (StringUtils.containsAny(cache.getClass().getName(),
				IIiIIiiIiIII.true__2(""), 
				iiIiIiiiiiIi.true_(""))) {
			cache.put(ObjectUtils.toString(key), value);
		}
		return value;
	}

	@Override
	public V remove(K key) throws CacheException {
		holder.getLevel1Cache(cacheName).evict(ObjectUtils.toString(key));
		return null;
	}

	@Override
	public void clear() throws CacheException {
		holder.getLevel1Cache(cacheName).clear();
	}

	@Override
	public int size() {
		// Counts by listing every key, so each call costs as much as keys().
		return holder.getLevel1Cache(cacheName).keys().size();
	}

	@Override
    public boolean exists(K key) {
		return holder.getLevel1Cache(cacheName).exists(ObjectUtils.toString(key));
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<K> keys() {
		return (Set<K>) holder.getLevel1Cache(cacheName).keys();
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Collection<V> values() {
		Collection<V> ret = ListUtils.newArrayList();
		Set<K> keys = keys();
		// Reads all values in one batch call keyed by the current key set. If that call returns
		// null, the result is an empty list rather than null.
		Map<String, V> kv = (Map<String, V>) holder.getLevel1Cache(cacheName).get((Collection) keys);
		if(kv != null){
			kv.forEach((k, v) -> {
				ret.add(v);
			});
		}
		return ret;
	}

	@Override
	public String toString() {
		return IIiIIiiIiIII.true__2("") + cacheName + iiIiIiiiiiIi.true_("");
	}
}
