/*
 * Checks two failure modes of GenUtils in a started context. getConfig, with or without its
 * boolean argument, throws IllegalArgumentException with the same message. fileToObject answers
 * null when the named file is absent.
 */
package com.valtetra.modules.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.modules.gen.entity.config.GenConfig;
import com.valtetra.modules.gen.utils.GenUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GenUtilsTest {

	@Test
	void getConfigIsRefusedOnEveryCallBecauseTheThreadLocalNameIsHidden() {
		assertEquals("Name must not be empty", assertThrows(IllegalArgumentException.class, GenUtils::getConfig).getMessage());
		assertEquals("Name must not be empty", assertThrows(IllegalArgumentException.class, () -> GenUtils.getConfig(true)).getMessage());
		// A plain getConfig after getConfig(true) still fails, so neither form leaves a usable
		// config behind for later calls.
		assertEquals("Name must not be empty", assertThrows(IllegalArgumentException.class, GenUtils::getConfig).getMessage());
	}

	@Test
	void fileToObjectGivesNullForAMissingFile() {
		assertNull(GenUtils.fileToObject("no-such-gen-config.xml", GenConfig.class));
	}
}
