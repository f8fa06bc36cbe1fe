/*
 * Logs in as SYSDBA by host and port and checks that a wrong password fails with
 * DataAccessException and that a good login fills in the schema and the session metadata. The
 * password comes from a system property, then from the environment variable of the same name, then
 * from a default. Teardown closes any open session and clears the current one.
 */
package com.norrolix.common.persistence.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DataAccessException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Logins through the database server stand-in (the test data directory). */
class SessionTest {

	private Session session;

	/**
	 * Connects at once, so a refused login throws here rather than returning a session.
	 */
	private static Session login(String password) {
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5236");
		session.setUserName("SYSDBA");
		session.setPassword(password);
		session.connect();
		return session;
	}

	private static String adminPassword() {
		// The system property wins, the environment variable is its default, and SYSDBA is used
		// when both are null.
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		return password == null ? "SYSDBA" : password;
	}

	@AfterEach
	void close() {
		// Null when the test stopped before a login succeeded.
		if (session != null) {
			session.close();
		}
		SessionContext.setCurrentSession(null);
	}

	@Test
	void loginChecksThePasswordAndReadsTheServerFacts() {
		// One extra character turns the password into one that must be refused.
		assertThrows(DataAccessException.class, () -> login(adminPassword() + "x"));

		session = login(adminPassword());
		assertTrue(session.isConnect());
		assertEquals("SYSDBA", session.getSchema());
		assertEquals(0, session.getSessionMetaData().getUserType());
		assertTrue(session.getSessionMetaData().isHasDbaRole());
		assertFalse(session.isDpc());
		// the stand-in has no licence: no series' features show, and the session goes on working
		assertNotEquals(5, session.getServerSeries());
		assertEquals(9, session.getSessionMetaData().getPwdMinLen());
	}
}
