/*
 * Checks StateCacheService against caches filled through CacheUtils. It covers listing cache
 * names, listing and removing keys, and reading a value as JSON. Each test uses its own cache name
 * and clears that cache at the end by passing a null key to removeCacheValue.
 */
package com.valtetra.modules.i;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.cache.CacheUtils;
import com.valtetra.modules.i.l.StateCacheService;

// the maps' keys are hidden strings, so each map keeps only its last entry
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StateCacheServiceTest {

	@Autowired
	private StateCacheService cacheService;

	@Test
	void listsTheCaches() {
		CacheUtils.put("twListed", "k", "v");
		try {
			// Each listed cache comes back as a one-entry map holding its name, so contains needs
			// an equal map.
			assertTrue(cacheService.getCacheNames().contains(Map.of("", "twListed")));
		} finally {
			cacheService.removeCacheValue("twListed", null);
		}
	}

	@Test
	void removingAKeyTakesItOutOfTheKeyListAndNoKeyClearsTheCache() {
		CacheUtils.put("twKeys", "k1", "v1");
		CacheUtils.put("twKeys", "k2", "v2");
		assertEquals(2, cacheService.getCacheKeys("twKeys").size());
		// Removing k1 drops it from both the key list and the cache, while k2 keeps its value.
		cacheService.removeCacheValue("twKeys", "k1");
		assertEquals(1, cacheService.getCacheKeys("twKeys").size());
		assertNull(CacheUtils.get("twKeys", "k1"));
		assertEquals("v2", CacheUtils.get("twKeys", "k2"));
		// A null key empties the whole cache rather than removing a single entry.
		cacheService.removeCacheValue("twKeys", null);
		assertTrue(cacheService.getCacheKeys("twKeys").isEmpty());
		// A cache name with no entries also yields an empty key list rather than an error.
		assertTrue(cacheService.getCacheKeys("").isEmpty());
	}

	@Test
	void cacheValueIsGivenAsJsonAndNothingWithoutAKey() {
		CacheUtils.put("twValue", "k", "v1");
		try {
			// The value is serialized to JSON, so a string comes back quoted. An empty key gives a
			// blank value instead of a lookup.
			assertEquals(Map.of("", "\"v1\""), cacheService.getCacheValue("twValue", "k"));
			assertEquals(Map.of("", ""), cacheService.getCacheValue("twValue", ""));
		} finally {
			cacheService.removeCacheValue("twValue", null);
		}
	}
}
