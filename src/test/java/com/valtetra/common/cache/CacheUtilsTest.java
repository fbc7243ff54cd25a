/*
 * Runs inside the started application to check that CacheUtils stores, reads and removes values,
 * keeps regions apart and lists region names.
 */
package com.valtetra.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.shiro.cache.Cache;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CacheUtilsTest {

	@Test
	void putsGetsAndRemovesAValue() {
		CacheUtils.put("cacheUtilsTest", "key", "value");
		assertEquals("value", CacheUtils.get("cacheUtilsTest", "key"));
		CacheUtils.remove("cacheUtilsTest", "key");
		// After remove, get returns null rather than throwing.
		assertNull(CacheUtils.get("cacheUtilsTest", "key"));
	}

	@Test
	void regionsAreSeparateAndKeysAreStoredByTheirText() {
		Cache<Object, Object> first = CacheUtils.getCache("cacheUtilsTestA");
		Cache<Object, Object> second = CacheUtils.getCache("cacheUtilsTestB");
		first.put(1, "a");
		second.put("1", "b");
		// The key was stored as Integer 1 and is found by the string "1", so keys are matched by
		// their text, not by their type.
		assertEquals("a", first.get("1"));
		CacheUtils.removeCache("cacheUtilsTestA");
		// The wrapper made before the clear sees size 0, so clearing by name empties the same
		// region; region B keeps its entry.
		assertEquals(0, first.size());
		assertEquals("b", second.get(1));
		// B is listed because it holds an entry. It is cleared last so the test leaves no data
		// behind.
		assertTrue(CacheUtils.getCacheNames().contains("cacheUtilsTestB"));
		CacheUtils.removeCache("cacheUtilsTestB");
	}
}
