package com.valtetra.common.shiro.realms;

import java.util.function.Supplier;

import oshi.util.Memoizer;

/**
 * Project name of oshi-core's Memoizer: delegates to it.
 */
public final class iiIiIiiiIIII {

	public static <T> Supplier<T> true__2(Supplier<T> original) {
		return Memoizer.memoize(original);
	}

	public static <T> Supplier<T> true__3(Supplier<T> original, long ttlNanos) {
		return Memoizer.memoize(original, ttlNanos);
	}

	public static long true_() {
		return Memoizer.defaultExpiration();
	}
}
