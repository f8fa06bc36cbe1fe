/*
 * Stands in for the database server and its JDBC driver, which can't be had here.
 * A java.sql.Driver for jdbc:dm://HOST:PORT URLs that hands each connection to an embedded H2 database
 * (Oracle compatibility mode), one database per HOST:PORT under the tool data directory. The database is created
 * on first use with the user SYSDBA, whose password is the setting DM_STANDIN_PASSWORD (system property or
 * environment variable, default "SYSDBA"); H2 itself then refuses a wrong user name or password.
 * The catalog objects the program's SQL reads (standin/catalog.sql) are (re)created by the first administrator
 * login of each run. Connections come back as StandInConnection, which adds the driver's own methods.
 */
package com.norrolix.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

public class StandInDriver implements java.sql.Driver {

	public static final String URL_PREFIX = "jdbc:dm://";

	public static final int DEFAULT_PORT = 5236;

	public static final String ADMIN_USER = "SYSDBA";

	/** System property or environment variable holding the SYSDBA password a new database is created with. */
	public static final String PASSWORD_SETTING = "DM_STANDIN_PASSWORD";

	public static final String DEFAULT_PASSWORD = "SYSDBA";

	/** System property naming the tool data directory; default ${user.home}/.norrolix. */
	public static final String DATA_DIR_PROPERTY = "norrolix.data.dir";

	/** Names that are column names on the server (V$PARAMETER.VALUE) but keywords in H2. */
	public static final String NON_KEYWORDS = "VALUE";

	public static final String CATALOG_SCRIPT = "/standin/catalog.sql";

	/** Catalog schema searched after the current schema, as the server's system views are visible everywhere. */
	public static final String CATALOG_SCHEMA = "SYS";

	private static final Set<String> catalogLoaded = new HashSet<String>();

	private final org.h2.Driver h2Driver = new org.h2.Driver();

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// HOST:PORT only picks a local H2 file under the data directory, and no network is used.
		// An address where no server listens still connects here, where the real driver fails to
		// reach it.
		String databasePath = getDatabasePath(url);
		String h2Url = "jdbc:h2:file:" + databasePath + ";MODE=Oracle;AUTO_SERVER=TRUE;NON_KEYWORDS=" + NON_KEYWORDS;
		Properties login = new Properties();
		String user = info == null ? null : info.getProperty("user");
		String password = info == null ? null : info.getProperty("password");
		login.setProperty("user", user == null ? "" : user);
		login.setProperty("password", password == null ? "" : password);
		synchronized (catalogLoaded) {
			if (!new File(databasePath + ".mv.db").exists()) {
				createDatabase(h2Url);
				catalogLoaded.add(databasePath);
			}
		}
		Connection connection = h2Driver.connect(h2Url, login);
		try {
			synchronized (catalogLoaded) {
				if (!catalogLoaded.contains(databasePath) && CatalogFunctions.isAdmin(connection)) {
					runCatalogScript(connection);
					catalogLoaded.add(databasePath);
				}
			}
			prepareSession(connection);
			SecuritySystem.login(connection);
		} catch (SQLException e) {
			connection.close();
			throw e;
		}
		return new StandInConnection(connection);
	}

	/**
	 * The H2 database file (without extension) of the server at the URL's HOST:PORT.
	 */
	static String getDatabasePath(String url) throws SQLException {
		String address = url.substring(URL_PREFIX.length());
		int end = address.length();
		for (char separator : new char[] { '/', '?', ';' }) {
			int index = address.indexOf(separator);
			if (index >= 0 && index < end) {
				end = index;
			}
		}
		address = address.substring(0, end);
		String host = address;
		int port = DEFAULT_PORT;
		int colon = address.lastIndexOf(':');
		if (colon >= 0) {
			host = address.substring(0, colon);
			try {
				port = Integer.parseInt(address.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new SQLException("Invalid port in URL: " + url, "08001");
			}
		}
		if (host.isEmpty()) {
			host = "localhost";
		}
		String directoryName = host.toLowerCase().replaceAll("[^a-z0-9._-]", "_") + "_" + port;
		File directory = new File(new File(getDataDirectory(), "standin"), directoryName);
		return new File(directory, "server").getAbsolutePath();
	}

	static File getDataDirectory() {
		String dataDirectory = System.getProperty(DATA_DIR_PROPERTY);
		if (dataDirectory == null || dataDirectory.isEmpty()) {
			return new File(System.getProperty("user.home"), ".norrolix");
		}
		return new File(dataDirectory);
	}

	static String getAdminPassword() {
		String password = System.getProperty(PASSWORD_SETTING);
		if (password == null) {
			password = System.getenv(PASSWORD_SETTING);
		}
		return password == null ? DEFAULT_PASSWORD : password;
	}

	private void createDatabase(String h2Url) throws SQLException {
		Properties admin = new Properties();
		admin.setProperty("user", ADMIN_USER);
		admin.setProperty("password", getAdminPassword());
		try (Connection connection = h2Driver.connect(h2Url, admin)) {
			runCatalogScript(connection);
		}
	}

	private static void runCatalogScript(Connection connection) throws SQLException {
		InputStream in = StandInDriver.class.getResourceAsStream(CATALOG_SCRIPT);
		if (in == null) {
			throw new SQLException("Catalog script " + CATALOG_SCRIPT + " not found on the class path", "08001");
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			RunScript.execute(connection, reader);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "08001", e);
		}
	}

	/**
	 * As on the server, a user's default schema is the one named after the user, and the catalog is visible
	 * from every schema.
	 */
	private static void prepareSession(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute("set SCHEMA_SEARCH_PATH " + CATALOG_SCHEMA);
			boolean ownSchema;
			try (ResultSet rs = statement.executeQuery(
					"select 1 from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME = CURRENT_USER")) {
				ownSchema = rs.next();
			}
			if (ownSchema) {
				statement.execute("set SCHEMA CURRENT_USER");
			}
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		DriverPropertyInfo user = new DriverPropertyInfo("user", info == null ? null : info.getProperty("user"));
		user.required = true;
		DriverPropertyInfo password = new DriverPropertyInfo("password", info == null ? null : info.getProperty("password"));
		password.required = true;
		return new DriverPropertyInfo[] { user, password };
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
