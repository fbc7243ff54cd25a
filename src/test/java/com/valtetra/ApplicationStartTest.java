/*
 * Boots the whole application on a random port with its bundled settings, then checks that it
 * answers HTTP and that Global exposes those settings.
 */
package com.valtetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

import com.valtetra.common.config.Global;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationStartTest {

	@Autowired
	private TestRestTemplate rest;

	@Test
	void startsWithShippedSettingsAndAnswersHttp() {
		ResponseEntity<String> response = rest.getForEntity("/", String.class);
		// Any status passes: the test only checks that the server answered, not what the root path
		// returns.
		assertTrue(response.getStatusCodeValue() > 0);
	}

	@Test
	void globalReadsTheShippedSettings() {
		assertEquals("/a", Global.getAdminPath());
		// "false" is the default, so this passes only if state.enabled is really set to true.
		assertTrue(Global.getPropertyToBoolean("state.enabled", "false"));
	}
}
