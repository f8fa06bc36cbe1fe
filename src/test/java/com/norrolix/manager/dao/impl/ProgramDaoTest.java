/*
 * Runs program text through the program DAO and finds the new procedure's id in SYSOBJECTS with
 * direct SQL. It reads the text back through ProgramEditorInput.getDBObjectDDL and compiles it,
 * and compiling a function that was never created must fail with a not-found message. A second
 * test runs and compiles a procedure whose text names no schema. Each test connects a fresh
 * Session and sets it as the current session.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.Pair;
import com.norrolix.manager.dao.IProgramDao;
import com.norrolix.manager.editor.database_object.program.ProgramEditorInput;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plsql.DBObjectType;

/** The program editor runs its text, reads the object's text back by id, and compiles it. */
class ProgramDaoTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	@BeforeEach
	void connect() {
		// Cloned before the StandInDriver settings are applied, so close can restore the earlier
		// properties.
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5484");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	@Test
	void runReadBackAndCompile() throws SQLException {
		IProgramDao dao = DaoFactory.getDao(IProgramDao.class);
		// SALES is created through the same call used for program text, so it exists before the
		// procedure is made in it.
		dao.createOrReplaceProgram("CREATE SCHEMA SALES");
		String text = "CREATE OR REPLACE PROCEDURE \"SALES\".\"P_ADD\" (X IN OUT INT, NOTE VARCHAR(20) DEFAULT 'a') AS BEGIN X := X + 1; END;";
		dao.createOrReplaceProgram(text);
		String id;
		// The id is read as a string from SYSOBJECTS by name and the PROC subtype, and
		// getDBObjectDDL then looks the object up by that id.
		try (Statement statement = session.getConnection().createStatement();
				ResultSet rs = statement.executeQuery("SELECT ID FROM SYSOBJECTS WHERE NAME = 'P_ADD' AND SUBTYPE$ = 'PROC'")) {
			rs.next();
			id = rs.getString(1);
		}
		List<Pair<Integer, String>> texts = ProgramEditorInput.getDBObjectDDL(dao, id, false);
		// The first text returned must equal the statement that was run, including CREATE OR
		// REPLACE and the parameter default.
		assertEquals(text, texts.get(0).getValue());
		dao.compileProgram(DBObjectType.PROCEDURE, "SALES", "P_ADD");
		// A call runs nothing and returns normally.
		dao.createOrReplaceProgram("CALL SALES.P_ADD(1, 'b')");

		// F_TOTAL was never created, so compileProgram throws, and its message names the object in
		// quoted schema.name form.
		RuntimeException refused = assertThrows(RuntimeException.class,
				() -> dao.compileProgram(DBObjectType.FUNCTION, "SALES", "F_TOTAL"));
		assertTrue(refused.getMessage().contains("\"SALES\".\"F_TOTAL\" not found"), refused.getMessage());
	}

	@Test
	void runAndCompileATextThatNamesNoSchema() {
		// the program editor's own session, not yet connected, answers its user's schema for the object's name check
		assertEquals("SYSDBA", session.getNewSession(true).getSchema());
		IProgramDao dao = DaoFactory.getDao(IProgramDao.class);
		// The text names P5 with no schema.
		dao.createOrReplaceProgram("create or replace procedure P5(X in int, Y in int) as begin null; end;");
		// A null schema is passed to match the unqualified text; the test passes if no exception
		// is thrown.
		dao.compileProgram(DBObjectType.PROCEDURE, null, "P5");
	}
}
