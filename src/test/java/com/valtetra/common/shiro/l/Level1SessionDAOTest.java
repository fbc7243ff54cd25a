package com.valtetra.common.shiro.l;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.session.mgt.SimpleSession;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.shiro.session.SessionDAO;
import com.valtetra.modules.gen.service.LicenseChecker;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Level1SessionDAOTest {

	@Autowired
	private SessionDAO sessionDAO;

	@Test
	void createsReadsAndDeletesASession() {
		assertTrue(sessionDAO instanceof Level1SessionDAO);
		SimpleSession session = new SimpleSession();
		Serializable id = sessionDAO.create(session);
		assertSame(session, sessionDAO.readSession(id));
		assertTrue(sessionDAO.getActiveSessions().contains(session));
		sessionDAO.delete(session);
		assertNull(sessionDAO.readSession(id));
	}

	@Test
	void updatingAStoppedSessionDeletesIt() {
		SimpleSession session = new SimpleSession();
		Serializable id = sessionDAO.create(session);
		session.stop();
		sessionDAO.update(session);
		assertNull(sessionDAO.readSession(id));
	}

	@Test
	void theTrialLimitDoesNotRefuseAFourthUser() {
		List<SimpleSession> sessions = new ArrayList<>();
		try {
			for (int i = 0; i < 4; i++) {
				SimpleSession session = new SimpleSession();
				// the user id attribute name is hidden (""), so is the licence type key
				session.setAttribute("", "trial-user-" + i + "-" + System.nanoTime());
				sessions.add(session);
				assertNotNull(sessionDAO.create(session));
			}
			// the session count just written under "" makes the type read as licensed
			assertNotEquals("", LicenseChecker.getInfo().get(""));
		} finally {
			sessions.forEach(sessionDAO::delete);
		}
	}
}
