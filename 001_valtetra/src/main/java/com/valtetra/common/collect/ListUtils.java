/*
 * Creates ArrayLists from varargs or iterables, treating null as empty, and sorts a list in place
 * by one property of its Map or bean elements.
 */
package com.valtetra.common.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.reflect.ReflectUtils;

/**
 * List 工具类
 */
public class ListUtils {

	@SafeVarargs
	public static <E> ArrayList<E> newArrayList(E... elements) {
		ArrayList<E> list = new ArrayList<>();
		if (elements != null) {
			Collections.addAll(list, elements);
		}
		return list;
	}

	public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
		ArrayList<E> list = new ArrayList<>();
		if (elements != null) {
			elements.forEach(list::add);
		}
		return list;
	}

	/**
	 * 按属性排序列表（元素为 Map 或 Bean），orderBy 格式如 “name” 或 “name desc”
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> void listOrderBy(List<T> list, String orderBy) {
		// A null list or a blank orderBy leaves the list unchanged.
		if (list == null || StringUtils.isBlank(orderBy)) {
			return;
		}
		String[] parts = StringUtils.split(orderBy.trim());
		String attr = parts[0];
		// Null property values sort first in ascending order and last after reversing. Non-null
		// values must be mutually Comparable, otherwise the sort throws ClassCastException.
		Comparator<Object> cmp = Comparator.nullsFirst(Comparator.comparing(o -> (Comparable) o));
		Comparator<T> comparator = Comparator.comparing(
				e -> e instanceof Map ? ((Map<String, Object>) e).get(attr) : ReflectUtils.invokeGetter(e, attr), cmp);
		// Only a second word equal to desc, in any case, reverses the order. Example: age DESC
		// sorts by age descending, while age asc or just age sorts ascending.
		list.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? comparator.reversed() : comparator);
	}

}
