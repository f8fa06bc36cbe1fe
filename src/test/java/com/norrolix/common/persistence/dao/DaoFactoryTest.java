/*
 * Runs a DAO from DaoFactory against an in-memory H2 database and checks that each call's
 * TransactionType decides its transaction. A default call is rolled back as a whole when it
 * throws, a NO_TRANSACTION call keeps its insert, and a call made inside a transaction the session
 * has already begun joins that transaction. Setup connects, creates the PROBE table and makes the
 * session current. Teardown drops the table, closes the session and clears the current one.
 */
package com.norrolix.common.persistence.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DaoFactoryTest {

	private Session session;

	@BeforeEach
	void connect() throws Exception {
		session = new Session();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database open while no connection is open, so the
		// table lasts until it is dropped.
		session.setJdbcURL("jdbc:h2:mem:daofactory;DB_CLOSE_DELAY=-1");
		session.setUserName("sa");
		session.setPassword("");
		session.connect();
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("CREATE TABLE PROBE(ID INT PRIMARY KEY)");
		}
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() throws Exception {
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("DROP TABLE PROBE");
		}
		session.close();
		// Clearing the current session means later tests start without one.
		SessionContext.setCurrentSession(null);
	}

	@Test
	void callsRunAsTheirTransactionTypeSays() throws Exception {
		ITransactionProbeDao dao = DaoFactory.getDao(ITransactionProbeDao.class);

		// Row 1 is committed; row 2 is inserted and then rolled back by the throw, so the count
		// stays 1.
		dao.insertInTransaction(1, false);
		assertThrows(IllegalStateException.class, () -> dao.insertInTransaction(2, true));
		assertEquals(1, dao.count(), "a failed call in a transaction is rolled back");
		assertTrue(session.getConnection().getAutoCommit(), "the transaction ends with the call");

		// Row 3 survives its failing call, which gives 2 rows.
		assertThrows(IllegalStateException.class, () -> dao.insertWithoutTransaction(3, true));
		assertEquals(2, dao.count(), "a call without transaction keeps what it did");

		// Row 4 joins this outer transaction, so the rollback removes it and the count stays 2.
		session.getTransactionManager().beginTransaction();
		dao.insertInTransaction(4, false);
		session.getTransactionManager().rollbackTransaction();
		session.getTransactionManager().endTransaction();
		assertEquals(2, dao.count(), "a call joins the transaction already open");
	}
}
