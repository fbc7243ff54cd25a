/*
 * Checks the session store that Spring injects for the SessionDAO type. It must be a
 * Level1SessionDAO. It must return the very object it was given under the id that create hands
 * back, and list that object among active sessions. It must drop the session on delete, and also
 * when an update sees that the session has stopped.
 */
package com.valtetra.common.shiro.l;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;

import org.apache.shiro.session.mgt.SimpleSession;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.shiro.session.SessionDAO;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class Level1SessionDAOTest {

	@Autowired
	private SessionDAO sessionDAO;

	@Test
	void createsReadsAndDeletesASession() {
		// This guard makes sure the assertions below exercise Level1SessionDAO and not some other
		// SessionDAO bean.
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
}
