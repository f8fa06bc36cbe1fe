package com.norrolix.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandInDriverTest {

	private static final String URL = "jdbc:dm://localhost:5236";

	@TempDir
	Path dataDirectory;

	private String previousDataDirectory;

	@BeforeEach
	void useTemporaryDataDirectory() throws ClassNotFoundException {
		previousDataDirectory = System.getProperty(StandInDriver.DATA_DIR_PROPERTY);
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		Class.forName(StandInDriver.class.getName());
	}

	@AfterEach
	void restoreDataDirectory() {
		if (previousDataDirectory == null) {
			System.clearProperty(StandInDriver.DATA_DIR_PROPERTY);
		} else {
			System.setProperty(StandInDriver.DATA_DIR_PROPERTY, previousDataDirectory);
		}
	}

	@Test
	void loginChecksThePasswordSetting() throws SQLException {
		assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "SYSDBA", "not the password"));
		try (Connection connection = DriverManager.getConnection(URL, "SYSDBA", StandInDriver.getAdminPassword())) {
			assertEquals("SYSDBA", queryColumn(connection, "select CURRENT_SCHEMA").get(0));
		}
		// another HOST:PORT is another database
		assertTrue(dataDirectory.resolve("standin/localhost_5236").toFile().isDirectory());
		DriverManager.getConnection("jdbc:dm://otherhost:5237", "SYSDBA", StandInDriver.getAdminPassword()).close();
		assertTrue(dataDirectory.resolve("standin/otherhost_5237").toFile().isDirectory());
	}

	@Test
	void createdObjectsShowUpInTheCatalog() throws SQLException {
		try (Connection connection = DriverManager.getConnection(URL, "SYSDBA", StandInDriver.getAdminPassword());
				Statement statement = connection.createStatement()) {
			statement.execute("create table ORDERS(ID int primary key, CUSTOMER varchar2(40) not null)");
			statement.execute("create table NOTES(ID int)");
			statement.execute("create user CLERK password 'clerk'");
			statement.execute("grant select on ORDERS to CLERK");

			assertEquals(List.of("ORDERS", "NOTES"), queryColumn(connection,
					"select NAME from SYSOBJECTS where SCHID = CURRENT_SCHID() and SUBTYPE$ = 'UTAB' order by NAME desc"));
			assertEquals(List.of("ID INTEGER N", "CUSTOMER VARCHAR N"), queryColumn(connection,
					"select C.NAME || ' ' || C.TYPE$ || ' ' || C.NULLABLE$ from SYSCOLUMNS C join SYSOBJECTS T on T.ID = C.ID "
							+ "where T.NAME = 'ORDERS' order by C.COLID"));
			assertEquals(List.of("P"), queryColumn(connection,
					"select S.TYPE$ from SYSCONS S join SYSOBJECTS T on T.ID = S.TABLEID where T.NAME = 'ORDERS'"));
			assertEquals(List.of("SELECT"), queryColumn(connection, "select SF_GET_SYS_PRIV(G.PRIVID) from SYSGRANTS G "
					+ "join SYSOBJECTS U on U.ID = G.URID where U.NAME = 'CLERK'"));
		}
		try (Connection clerk = DriverManager.getConnection(URL, "CLERK", "clerk")) {
			// what a plain user may read: the granted table only
			assertEquals(List.of("ORDERS 1", "NOTES 0"), queryColumn(clerk, "select NAME || ' ' || "
					+ "SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), ID, 0, 0, ID) from SYSOBJECTS where SUBTYPE$ = 'UTAB' order by NAME desc"));
		}
	}

	private static List<String> queryColumn(Connection connection, String sql) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}
}
