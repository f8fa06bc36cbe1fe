/*
 * Checks the command lines ImpExpService builds from one ExpOption for export and for import,
 * comparing whole strings: the quoting of login, password, a directory with a space and table
 * names, and which switches each direction emits. The second test creates a schema with one row
 * and writes a shell script named dexp into a bin directory. It points DM_IMP_EXP_PATH at that
 * directory, runs an export of the schema and waits for the result. Then it looks for the row's
 * INSERT in the dump file. Both tests are skipped on Windows.
 */
package com.norrolix.manager.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.model.ExpOption;
import com.norrolix.standin.ImpExpStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImpExpServiceTest {

	@Test
	void commandLinesOfExportAndImport() {
		// the quoting of schema and table names differs on Windows
		assumeFalse(SystemUtil.isWindows());
		// buildCommand needs no connection; the program path is passed in as its third argument.
		ImpExpService service = new ImpExpService();

		ExpOption export = new ExpOption();
		export.setLoginName("SYSDBA");
		// The password holds a double quote, which the expected line shows escaped with a
		// backslash inside the quoted password.
		export.setLoginPwd("pa\"ss");
		export.setHost("localhost");
		export.setPort(5236);
		// The space in the directory makes the whole DIRECTORY=... argument come out inside double
		// quotes.
		export.setDmpDir("/tmp/dump dir");
		export.setDmpFile("sales.dmp");
		// as the dialog passes the tables picked in the tree
		export.setTables(SQLUtil.processSpecial4CmdExe("SALES") + "." + SQLUtil.processSpecial4CmdExe("ORDERS"));
		export.setExpCompress(true);
		export.setExpCompressLevel("5");
		// The bare 100 comes out as FILESIZE=100M, and level 5 as COMPRESS_LEVEL=5.
		export.setExpFilesize("100");
		export.setEctrlInfo(-1);
		export.setIctrlInfo(-1);
		export.setExpRows(true);
		export.setExpIndexs(true);
		export.setExpConstraints(true);
		export.setExpViews(true);
		export.setExpGrants(true);
		// The switches set true here (rows, indexes, constraints, views, grants) do not appear.
		// Triggers, procedures, packages and sequences were never set, and they show up in
		// EXCLUDE.
		assertEquals("/opt/server/bin/dexp \"SYSDBA\"/\"pa\\\"ss\"@localhost:5236 \"DIRECTORY=/tmp/dump dir\""
				+ " FILE=sales.dmp TABLES=\"\\\\\"SALES\\\\\"\".\"\\\\\"ORDERS\\\\\"\" COMPRESS=Y COMPRESS_LEVEL=5"
				+ " FILESIZE=100M TABLESPACE=N DROP=N EXCLUDE=(TRIGGERS,PROCEDURE,PACKAGE,SEQUENCE) LOG_WRITE=N",
				service.buildCommand(export, true, "/opt/server/bin/dexp"));

		// a full import: the scope FULL wins over the tables, and the import switches replace the export ones
		export.setFull(true);
		export.setIgnore(true);
		assertEquals("/opt/server/bin/dimp \"SYSDBA\"/\"pa\\\"ss\"@localhost:5236 \"DIRECTORY=/tmp/dump dir\""
				+ " FILE=sales.dmp FULL=Y IGNORE=Y COMPILE=N INDEXFIRST=N TABLE_FIRST=N FAST_LOAD=N"
				+ " EXCLUDE=(TRIGGERS,PROCEDURE,PACKAGE,SEQUENCE) LOG_WRITE=N",
				service.buildCommand(export, false, "/opt/server/bin/dimp"));
	}

	@Test
	void aSchemaPickedInTheTreeIsExported(@TempDir Path dir) throws Exception {
		assumeFalse(SystemUtil.isWindows());
		// dexp where the program looks for it: the stand-in's script, with the classes of this run
		String classes = Path.of(ImpExpStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator + Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path dexp = Files.createDirectories(dir.resolve("bin")).resolve("dexp");
		// Single quotes keep paths with spaces whole, exec replaces the shell, and "$@" forwards
		// every argument buildCommand produced unchanged.
		Files.writeString(dexp, "#!/bin/sh\nDM_STANDIN_CLASSPATH='" + classes + "' NORROLIX_DATA_DIR='"
				+ System.getProperty("norrolix.data.dir") + "' exec '" + Path.of("stubs/bin/dexp").toAbsolutePath() + "' \"$@\"\n");
		// Without the execute bit the service could not launch the script.
		dexp.toFile().setExecutable(true);
		// The variable names the directory holding dexp, not the script itself.
		System.setProperty("DM_IMP_EXP_PATH", dexp.getParent().toString());
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5475");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		try (Statement statement = session.getConnection().createStatement()) {
			// The statements use if not exists, so a rerun against the same data adds another row
			// of 7, and the match below still holds.
			statement.execute("create schema if not exists EXP_S");
			statement.execute("create table if not exists EXP_S.T(ID int)");
			statement.execute("insert into EXP_S.T values(7)");
		} finally {
			// This session is only for setting up the data and is closed before the export runs.
			session.close();
		}

		ExpOption export = new ExpOption();
		export.setLoginName("SYSDBA");
		export.setLoginPwd(password == null ? "SYSDBA" : password);
		export.setHost("localhost");
		export.setPort(5475);
		export.setDmpDir(dir.toString());
		export.setDmpFile("s.dmp");
		// as the dialog passes a schema picked in the tree
		export.setSchemas(SQLUtil.processSpecial4CmdExe("EXP_S"));
		export.setExpRows(true);
		ImpExpService service = new ImpExpService();
		Queue<Object> log = new ConcurrentLinkedQueue<Object>();
		// The value returned by exp goes straight into waitImpExpResult, so the dump is read only
		// after that call returns; the log collects output and is printed if the assertion fails.
		service.waitImpExpResult(log, true, service.exp(export, log), false);

		String dump = Files.readString(dir.resolve("s.dmp"));
		// (?s) lets .* cross line breaks, so the INSERT may sit anywhere in the dump; \s* allows
		// any whitespace between VALUES and (7).
		assertTrue(dump.matches("(?s).*INSERT INTO \"EXP_S\".\"T\" VALUES\\s*\\(7\\).*"), log + dump);
	}
}
