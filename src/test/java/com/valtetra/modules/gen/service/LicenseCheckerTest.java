/*
 * Checks LicenseChecker when no licence file is present. It covers the info map getInfo loads, how
 * readInfoMap and validateInfo treat unreadable or unsigned input, and how the session count is
 * taken from the session store. The session test registers sessions in the shared SessionDAO and
 * removes them in a finally block. It measures the count relative to its starting value, since
 * other sessions in the JVM are counted too.
 */
package com.valtetra.modules.gen.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.session.mgt.SimpleSession;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.common.utils.SpringUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LicenseCheckerTest {

	@Autowired
	private SessionDAO sessionDAO;

	@Test
	void reportsTheUnlicensedStateWithoutALicenceFile() throws IOException {
		// A null stream means no licence file exists, which is the precondition for every
		// assertion below.
		assertNull(SpringUtils.getInputStream());
		Map<String, String> info = LicenseChecker.getInfo();
		// The exact class is checked, so a plain map or a subclass of InfoMap fails, and the map
		// must already report itself loaded.
		assertTrue(info.getClass() == LicenseChecker.InfoMap.class && ((LicenseChecker.InfoMap) info).isLoaded());
		assertEquals(Set.of(""), info.keySet());
		// "" is the unlicensed type; a session count written earlier in this JVM replaces it
		assertTrue(info.get("").matches("\\d*"), info.get(""));
		// Passing that null stream through readInfoMap and then validateInfo also yields the
		// one-entry default map.
		assertEquals(Map.of("", ""), LicenseChecker.validateInfo(LicenseChecker.readInfoMap(SpringUtils.getInputStream())));
	}

	@Test
	void readInfoMapRefusesAFileThatIsNotALicenceAndClosesIt() {
		// A one-element array lets the anonymous subclass record the close call, because it cannot
		// assign a captured local variable.
		boolean[] closed = {false};
		ByteArrayInputStream notALicence = new ByteArrayInputStream("not a licence".getBytes()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		// Unreadable content gives an empty map, and the stream is still closed on this failing
		// path.
		assertEquals(Map.of(), LicenseChecker.readInfoMap(notALicence));
		assertTrue(closed[0]);
	}

	@Test
	void validateInfoRefusesAForgedInfoMap() {
		// A plain HashMap carrying a value does not pass validation and is replaced by the
		// one-entry default map.
		assertEquals(Map.of("", ""), LicenseChecker.validateInfo(new HashMap<>(Map.of("", "1"))));
	}

	@Test
	void sessionCountCountsDistinctLoggedInUsers() {
		int before = LicenseChecker.getSessionCount();
		String user = "count-user-" + System.nanoTime();
		List<SimpleSession> sessions = new ArrayList<>();
		// Two sessions share one user, one has a second user and one has none. The count rises by
		// exactly 2, so duplicates count once and a session without a user is skipped.
		for (String id : new String[] {user + "a", user + "a", user + "b", null}) {
			SimpleSession session = new SimpleSession();
			session.setAttribute("", id);
			sessions.add(session);
			sessionDAO.create(session);
		}
		try {
			assertEquals(before + 2, LicenseChecker.getSessionCount());
		} finally {
			sessions.forEach(sessionDAO::delete);
		}
	}
}
