/*
 * Moves rows between in-memory H2 databases through TableDataTransfer: exportQuery writes a
 * query's result as CSV and importRows reads CSV back into a table. Each test opens databases
 * under its own names, since DB_CLOSE_DELAY=-1 keeps a named database alive until the JVM ends and
 * a second CREATE TABLE T on it would fail.
 */
package com.norrolix.tool.transport.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TableDataTransferTest {

	private Connection open(String name) throws SQLException {
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(50))");
		}
		return connection;
	}

	@Test
	void exportedRowsImportBackIntoAnotherTable() throws Exception {
		try (Connection source = open("export_source"); Connection target = open("export_target")) {
			try (Statement statement = source.createStatement()) {
				// The first name holds a comma, quotes and a line break, and NULL must stay apart
				// from the empty string, so the CSV quoting is checked in both directions.
				statement.execute("INSERT INTO T VALUES (1, 'a, \"quoted\"\nline'), (2, NULL), (3, '')");
			}
			StringWriter out = new StringWriter();
			// The list binds 1 to the placeholder, so ID >= 1 selects all three rows.
			long exported = TableDataTransfer.exportQuery(source, "SELECT * FROM T WHERE ID >= ? ORDER BY ID",
					Arrays.asList((Object) 1), out, new CsvFormat(','), () -> false);
			assertEquals(3, exported);

			// PUBLIC is H2's default schema, where open created T.
			long imported = TableDataTransfer.importRows(target, "PUBLIC", "T",
					new BufferedReader(new StringReader(out.toString())), new CsvFormat(','), () -> false);
			assertEquals(3, imported);
			try (Statement statement = target.createStatement();
					ResultSet rs = statement.executeQuery("SELECT NAME FROM T ORDER BY ID")) {
				rs.next();
				assertEquals("a, \"quoted\"\nline", rs.getString(1));
				rs.next();
				assertNull(rs.getString(1));
				rs.next();
				assertEquals("", rs.getString(1));
			}
		}
	}

	@Test
	void nullRowsOfASingleColumnImportBack() throws Exception {
		try (Connection connection = open("single_column")) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("INSERT INTO T VALUES (1, NULL), (2, 'b')");
				statement.execute("CREATE TABLE N (NAME VARCHAR(50))");
			}
			StringWriter out = new StringWriter();
			TableDataTransfer.exportQuery(connection, "SELECT NAME FROM T ORDER BY ID", null, out, new CsvFormat(','),
					() -> false);
			// The NULL row of a one-column result must come back as a row of its own: two
			// exported, two imported.
			assertEquals(2, TableDataTransfer.importRows(connection, "PUBLIC", "N",
					new BufferedReader(new StringReader(out.toString())), new CsvFormat(','), () -> false));
		}
	}

	@Test
	void failedImportLeavesTheTableUnchanged() throws Exception {
		try (Connection target = open("import_fail")) {
			// The second record repeats primary key 1, so the insert fails after the first record
			// has gone in.
			String csv = "ID,NAME\n1,x\n1,duplicate key\n";
			assertThrows(SQLException.class, () -> TableDataTransfer.importRows(target, "PUBLIC", "T",
					new BufferedReader(new StringReader(csv)), new CsvFormat(','), () -> false));
			String shortRecord = "ID,NAME\n5\n";
			assertThrows(IOException.class, () -> TableDataTransfer.importRows(target, "PUBLIC", "T",
					new BufferedReader(new StringReader(shortRecord)), new CsvFormat(','), () -> false));
			try (Statement statement = target.createStatement();
					ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM T")) {
				rs.next();
				// A count of zero means the record 1,x, inserted before the duplicate, was undone
				// too: a failed import leaves no rows behind.
				assertEquals(0, rs.getInt(1));
			}
		}
	}

}
