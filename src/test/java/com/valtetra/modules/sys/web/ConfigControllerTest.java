/*
 * Checks checkConfigKey. Called directly on the unproxied controller, it answers "true" when the
 * new key equals the old one and "false" when no key is given. Over HTTP, an anonymous caller
 * never gets "true".
 */
package com.valtetra.modules.sys.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.AopTestUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConfigControllerTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private ConfigController configController;

	@Test
	void checkConfigKeyAnswersTrueForAnUnchangedKey() {
		// getUltimateTargetObject unwraps the Spring proxy, so the call reaches the method itself
		// without any advice around it.
		ConfigController target = AopTestUtils.getUltimateTargetObject(configController);
		assertEquals("true", target.checkConfigKey("sys.name", "sys.name"));
	}

	@Test
	void checkConfigKeyRefusesAnonymousHttp() {
		ResponseEntity<String> response = rest.getForEntity("/a/sys/config/checkConfigKey?oldConfigKey=k&configKey=k", String.class);
		// The status is left unchecked; the test only requires that the answer is not the "true" a
		// permitted call would give.
		assertNotEquals("true", response.getBody());
	}

	@Test
	void checkConfigKeyAnswersFalseWithoutAKey() {
		ConfigController target = AopTestUtils.getUltimateTargetObject(configController);
		assertEquals("false", target.checkConfigKey(null, null));
	}
}
