/*
 * Checks that the config list endpoint refuses an unauthenticated caller, both over HTTP and when
 * the controller method is called directly under a guest subject.
 */
package com.valtetra.common.shiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

import com.valtetra.modules.sys.entity.Config;
import com.valtetra.modules.sys.web.ConfigController;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PermissionCheckTest {

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private SecurityManager securityManager;
	@Autowired
	private ConfigController configController;

	@Test
	void unauthenticatedListDataIsRefused() {
		ResponseEntity<String> response = rest.getForEntity("/a/sys/config/listData", String.class);
		// the 403 page's view name is hidden (""), so rendering it fails with 500; only rendering sets the language
		assertEquals(500, response.getStatusCodeValue());
		assertNotNull(response.getHeaders().getContentLanguage());
		// The body must not contain a "list" key, so no query result appears in the refusal.
		assertFalse(response.getBody().contains("\"list\""));
	}

	@Test
	void refusalComesFromThePermissionCheckBeforeAnyQuery() {
		// A subject built without a login has no principal. A query that ran first would fail with
		// a database error, so getting UnauthenticatedException shows the permission check ran
		// before it.
		Subject guest = new Subject.Builder(securityManager).buildSubject();
		assertThrows(UnauthenticatedException.class,
				() -> guest.execute(() -> {
					configController.listData(new Config(), null, null);
				}));
	}
}
