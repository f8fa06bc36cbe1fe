package com.norrolix.common.persistence.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Schema;

import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Logins and navigator DAO calls through the database server stand-in (the test data directory). */
class SessionTest {

	private Session session;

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
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		return password == null ? "SYSDBA" : password;
	}

	@AfterEach
	void close() {
		if (session != null) {
			session.close();
		}
		SessionContext.setCurrentSession(null);
	}

	@Test
	void loginChecksThePasswordAndReadsTheServerFacts() {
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

	@Test
	void navigatorSchemasAreTheServersIncludingOneJustCreated() throws Exception {
		session = login(adminPassword());
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("create schema if not exists SALES_TEST authorization SYSDBA");
		}
		SessionContext.setCurrentSession(session);
		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);

		List<Schema> schemas = schemaDao.getSchemas(null, false, false, 0, 0, null);
		List<String> names = schemas.stream().map(Schema::getName).collect(Collectors.toList());
		assertTrue(names.containsAll(List.of("SALES_TEST", "SYSDBA", "SYS")), names.toString());
		Schema sales = schemas.get(names.indexOf("SALES_TEST"));
		assertEquals("SYSDBA", sales.getOwner());
		assertEquals(List.of("SALES_TEST"), schemaDao.getSchemas("SALES_TEST", true, false, 0, 0, null).stream()
				.map(Schema::getName).collect(Collectors.toList()));
	}
}
