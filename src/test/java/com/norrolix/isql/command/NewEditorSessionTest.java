/*
 * Checks that a session built from another with reset(navigator, true) and then connect gets its
 * own connection, which stays open after the first session closes and works in the schema copied
 * from it. The navigator first makes sure the EDITOR_SCH schema exists and switches to it.
 */
package com.norrolix.isql.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** A new SQL editor in multi-session mode: its own connection, made from the navigator session's login, in its schema. */
class NewEditorSessionTest {

	@Test
	void theEditorsSessionIsAnotherConnectionInTheSameSchema() throws Exception {
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session navigator = new Session();
		navigator.setHost("localhost");
		navigator.setPort("5497");
		navigator.setUserName("SYSDBA");
		navigator.setPassword(password == null ? "SYSDBA" : password);
		navigator.connect();
		try (Statement statement = navigator.getConnection().createStatement()) {
			// "if not exists" lets the test run again against a server that kept the schema.
			statement.execute("create schema if not exists EDITOR_SCH authorization SYSDBA");
		}
		navigator.setSchema("EDITOR_SCH");
		// as NewEditorHandler.openEditor does with the multi-session preference on
		Session editor = new Session();
		// reset copies the navigator's login; connect must follow before the connection is used.
		editor.reset(navigator, true);
		editor.connect();
		// The schema is set after connect, on the new connection.
		editor.setSchema(navigator.getSchema());
		try {
			assertNotSame(navigator.getConnection(), editor.getConnection());
			// Closing the navigator first shows that the editor's connection does not depend on
			// it.
			navigator.close();
			assertTrue(editor.isConnect());
			try (Statement statement = editor.getConnection().createStatement();
					ResultSet rs = statement.executeQuery("select current_schema")) {
				rs.next();
				assertEquals("EDITOR_SCH", rs.getString(1));
			}
		} finally {
			editor.close();
			// Closed again here so the navigator is released even when an assertion failed before
			// the close above.
			navigator.close();
		}
	}
}
