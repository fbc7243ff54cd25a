/*
 * Factories for empty maps, plus conversion of beans to Maps through the shared JsonMapper. Keys
 * and values therefore follow that mapper's JSON property rules rather than plain getters.
 */
package com.valtetra.common.collect;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.valtetra.common.mapper.JsonMapper;

/**
 * Map 工具类
 */
public class MapUtils {

	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<>();
	}

	public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
		return new LinkedHashMap<>();
	}

	public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
		return new ConcurrentHashMap<>();
	}

	/**
	 * Bean 转为 Map（按 JSON 属性）
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(Object bean) {
		// Nested beans become nested Maps, and a null bean gives null.
		return JsonMapper.getInstance().convertValue(bean, Map.class);
	}

	/**
	 * Bean 集合转为 Map 列表
	 */
	public static List<Map<String, Object>> toMapList(Collection<?> beans) {
		// A null collection throws here. Each element is converted on its own, keeping the
		// collection's iteration order.
		List<Map<String, Object>> list = ListUtils.newArrayList();
		for (Object bean : beans) {
			list.add(toMap(bean));
		}
		return list;
	}

}
