/*
 * Connects a session on a temporary data directory and calls the debug DAO the way the dialog
 * does, passing the length and count limits read from ManagerPreference on every call. One table
 * with an int, a varchar and a clob column covers five cases: plain rows, a row count over the
 * limit, a LOB column, a statement without a result set, and a failing query. Setup saves the
 * system properties. Teardown restores them, resets the count limit and clears the current
 * session, so the next test starts from defaults.
 */
package com.norrolix.manager.dialog.debug;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.model.debug.DebuggerResult;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.preference.PreferenceConstants;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statement typed in the dialog runs on the debug session with the result limits of the
 * debugger preferences, and the dialog's callback gets rows, limits, LOBs and errors to show.
 */
class ExecuteSQLInDebugDialogTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@BeforeEach
	void connectTheDebugSession() {
		// The clone is taken before the data directory and password properties are set, so
		// restoring it in close() removes both again.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5511");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		// The test changes the count limit, so it is put back to its default here whether or not
		// the test passed.
		ManagerPreference.getPreferenceStore().setToDefault(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_RESULT_COUNT_LIMIT);
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	private static DebuggerResult run(String sql) {
		IDebugDao debugDao = DaoFactory.getDao(IDebugDao.class);
		// Both limits are read at call time, so a value set in the preference store between calls
		// applies to the next run.
		return debugDao.getDebuggerResult(sql, ManagerPreference.getDebugResultLengthLimit(),
				ManagerPreference.getDebugResultCountLimit());
	}

	@Test
	void statementRunsOnTheDebugSessionWithinThePreferenceLimits() throws Exception {
		try (Statement statement = session.getConnection().createStatement()) {
			statement.execute("create table DBG_ORDERS(ID int, NOTE varchar(20), BODY clob)");
			statement.execute("insert into DBG_ORDERS values (1, 'first', 'a'), (2, 'second', 'b'), (3, null, 'c')");
		}

		DebuggerResult rows = run("select ID, NOTE from DBG_ORDERS order by ID");
		assertTrue(rows.isHasRS());
		assertFalse(rows.isOverCountLimit() || rows.isOverLengthLimit() || rows.isHasLob());
		assertEquals(3, rows.getValues().size());
		// The third row's NOTE is null, and it comes back as a Java null in the string array
		// rather than as the text "null".
		assertArrayEquals(new String[] { "3", null }, rows.getValues().get(2));

		// more rows than the debugger preference allows
		ManagerPreference.getPreferenceStore().setValue(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_RESULT_COUNT_LIMIT, 2);
		// With the limit set to 2, the table's three rows exceed it.
		assertTrue(run("select ID from DBG_ORDERS").isOverCountLimit());

		assertTrue(run("select BODY from DBG_ORDERS").isHasLob());
		assertFalse(run("update DBG_ORDERS set NOTE = 'x' where ID = 3").isHasRS());
		assertNotNull(run("select NO_SUCH_COLUMN from DBG_ORDERS").getThrowable());
	}
}
