/*
 * Factories for empty HashSet, LinkedHashSet and TreeSet. The TreeSet uses natural ordering, so
 * its elements must be Comparable.
 */
package com.valtetra.common.collect;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeSet;

/**
 * Set 工具类
 */
public class SetUtils {

	public static <E> HashSet<E> newHashSet() {
		return new HashSet<>();
	}

	public static <E> LinkedHashSet<E> newLinkedHashSet() {
		return new LinkedHashSet<>();
	}

	public static <E> TreeSet<E> newTreeSet() {
		return new TreeSet<>();
	}

}
