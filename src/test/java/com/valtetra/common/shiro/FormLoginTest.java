/*
 * Drives logins through the application's SecurityManager to check how the realm refuses form
 * tokens. The login helper builds a fresh Subject, runs login inside it, returns the
 * AuthenticationException that must be thrown and always logs out. A PersistenceException as the
 * cause marks that the realm reached the user query. The captcha test records failures with
 * BaseAuthorizingRealm.isValidCodeLogin and checks that the refusal comes before that query.
 */
package com.valtetra.common.shiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.pam.UnsupportedTokenException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.valtetra.common.shiro.authc.FormToken;
import com.valtetra.common.shiro.realm.BaseAuthorizingRealm;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FormLoginTest {

	@Autowired
	private SecurityManager securityManager;

	private AuthenticationException login(UsernamePasswordToken token) {
		// The subject is built on the injected SecurityManager, and execute binds it to the
		// current thread for the duration of login.
		Subject subject = new Subject.Builder(securityManager).buildSubject();
		try {
			return assertThrows(AuthenticationException.class, () -> subject.execute(() -> subject.login(token)));
		} finally {
			subject.logout();
		}
	}

	private static FormToken form(String user) {
		return new FormToken(user, "secret", false, "127.0.0.1", null, null);
	}

	@Test
	void blankUserNameIsRefusedWithTheRealmsError() {
		AuthenticationException e = login(form(""));
		// The exact class, an empty message and no cause show that the realm refuses the blank
		// name itself, before any lookup.
		assertEquals(AuthenticationException.class, e.getClass());
		assertEquals("", e.getMessage());
		assertNull(e.getCause());
	}

	@Test
	void onlyFormTokensAreSupportedAndUsersAreLookedUpInTheDatabase() {
		// A plain UsernamePasswordToken is refused as unsupported. A form token reaches the user
		// query, which fails with no database present.
		assertInstanceOf(UnsupportedTokenException.class, login(new UsernamePasswordToken("ann", "secret")));
		assertInstanceOf(PersistenceException.class, login(form("ann")).getCause());
	}

	@Test
	void afterThreeFailuresALoginWithoutCaptchaIsRefusedBeforeTheLookup() {
		// nanoTime makes the user name unique, so failure counts left by other tests cannot carry
		// over.
		String user = "captcha-" + System.nanoTime();
		assertFalse(BaseAuthorizingRealm.isValidCodeLogin(user, null, "failed"));
		assertFalse(BaseAuthorizingRealm.isValidCodeLogin(user, null, "failed"));
		// The third failure makes isValidCodeLogin return true, meaning a captcha is now required.
		assertTrue(BaseAuthorizingRealm.isValidCodeLogin(user, null, "failed"));
		// The token carries no captcha, so the login is refused with no cause, before the database
		// is reached.
		assertNull(login(form(user)).getCause());
		// A success resets the count, so the next form login reaches the user query again.
		assertFalse(BaseAuthorizingRealm.isValidCodeLogin(user, null, "success"));
		assertInstanceOf(PersistenceException.class, login(form(user)).getCause());
	}
}
