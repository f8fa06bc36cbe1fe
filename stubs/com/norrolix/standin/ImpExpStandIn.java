/*
 * Stands in for the maker's logical export and import programs (dexp, dimp) and their native library, which
 * can't be had here. It exports from and imports into the database server stand-in (StandInDriver) with H2's
 * SCRIPT and RUNSCRIPT: the dump file is an SQL script. It takes the parameters the import/export service
 * builds (USERID as user/password@host:port, DIRECTORY, FILE, FULL, SCHEMAS, OWNER, TABLES, EXCLUDE, COMPRESS,
 * ENCRYPT, ENCRYPT_PASSWORD, LOG, IGNORE) and prints its progress line by line; other parameters are reported
 * as not supported by the stand-in. Exit status: 0 done, 2 failed.
 */
package com.norrolix.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.CompressTool;
import org.h2.util.ScriptReader;

public final class ImpExpStandIn {

	public static final int EXIT_DONE = 0;

	public static final int EXIT_FAILED = 2;

	private static final List<String> SUPPORTED = Arrays.asList("USERID", "DIRECTORY", "FILE", "FULL", "SCHEMAS", "OWNER",
			"TABLES", "EXCLUDE", "COMPRESS", "ENCRYPT", "ENCRYPT_PASSWORD", "LOG", "IGNORE", "NOLOG", "DUMMY");

	/** Parameters whose value the stand-in has no use for when it is the program's default. */
	private static final Map<String, String> HARMLESS_DEFAULTS = Map.of("DROP", "N", "TABLESPACE", "N", "FAST_LOAD", "N",
			"LOG_WRITE", "N", "COMPILE", "Y", "INDEXFIRST", "N", "TABLE_FIRST", "N");

	private final boolean export;

	private final Map<String, String> parameters;

	private final List<PrintWriter> outputs = new ArrayList<PrintWriter>();

	private ImpExpStandIn(boolean export, Map<String, String> parameters) {
		this.export = export;
		this.parameters = parameters;
	}

	/** dexp/dimp: the first argument is "exp" or "imp", then the program's arguments. */
	public static void main(String[] args) {
		if (args.length == 0 || !("exp".equals(args[0]) || "imp".equals(args[0]))) {
			System.out.println("usage: exp|imp USERID KEY=VALUE ...");
			System.exit(EXIT_FAILED);
		}
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String argument = args[i];
			// "DIRECTORY=a path with spaces" comes as one quoted argument
			if (argument.length() > 1 && argument.startsWith("\"") && argument.endsWith("\"") && argument.indexOf('=') > 0) {
				argument = argument.substring(1, argument.length() - 1).replace("\\\\", "\\");
			}
			int equals = argument.indexOf('=');
			if (i == 1 && (equals < 0 || argument.indexOf('@') >= 0 && !argument.toUpperCase(Locale.ROOT).startsWith("USERID="))) {
				parameters.put("USERID", argument);
			} else if (equals > 0) {
				parameters.put(argument.substring(0, equals).toUpperCase(Locale.ROOT), argument.substring(equals + 1));
			} else {
				parameters.put(argument.toUpperCase(Locale.ROOT), "");
			}
		}
		ImpExpStandIn program = new ImpExpStandIn("exp".equals(args[0]), parameters);
		program.outputs.add(new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true));
		System.exit(program.run());
	}

	/** The native library's form: key/value pairs; the progress goes to the log file only. */
	public static int run(boolean export, List<String[]> keyValues) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (String[] keyValue : keyValues) {
			parameters.put(keyValue[0].toUpperCase(Locale.ROOT), keyValue.length > 1 ? keyValue[1] : "");
		}
		if (!parameters.containsKey("LOG")) {
			parameters.put("LOG", export ? "dexp.log" : "dimp.log");
		}
		return new ImpExpStandIn(export, parameters).run();
	}

	private int run() {
		try {
			openLog();
			say((export ? "export" : "import") + " started");
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				String key = parameter.getKey();
				// A parameter the stub does not know is reported and then ignored rather than
				// rejected, so the run goes on without that parameter's effect.
				if (!SUPPORTED.contains(key) && !parameter.getValue().equalsIgnoreCase(HARMLESS_DEFAULTS.get(key))) {
					say(key + "=" + parameter.getValue() + " is not supported by the stand-in and is left out");
				}
			}
			try (Connection connection = connect()) {
				if (export) {
					exportDump(connection);
				} else {
					importDump(connection);
				}
			}
			say((export ? "export" : "import") + " successfully completed");
			return EXIT_DONE;
		} catch (SQLException | IOException | IllegalArgumentException e) {
			say("error: " + e.getMessage());
			say((export ? "export" : "import") + " failed");
			return EXIT_FAILED;
		} finally {
			for (PrintWriter output : outputs) {
				output.flush();
			}
			if (outputs.size() > 0 && parameters.containsKey("LOG")) {
				outputs.get(outputs.size() - 1).close();
			}
		}
	}

	private void openLog() throws IOException {
		String log = parameters.get("LOG");
		if (log == null || log.isEmpty()) {
			return;
		}
		File logFile = new File(log);
		if (!logFile.isAbsolute()) {
			logFile = new File(directory(), log);
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8);
		outputs.add(new PrintWriter(writer, true));
	}

	private void say(String line) {
		for (PrintWriter output : outputs) {
			output.println(line);
		}
	}

	private File directory() {
		String directory = parameters.get("DIRECTORY");
		return new File(directory == null || directory.isEmpty() ? "." : unquote(directory));
	}

	private File dumpFile() {
		String file = parameters.get("FILE");
		File dump = new File(file == null || file.isEmpty() ? (export ? "dexp.dmp" : "dimp.dmp") : unquote(file));
		return dump.isAbsolute() ? dump : new File(directory(), dump.getPath());
	}

	/** USERID: user/password@host:port, names possibly in double quotes, options after '#' left out. */
	private Connection connect() throws SQLException {
		String userid = parameters.get("USERID");
		if (userid == null || userid.isEmpty()) {
			throw new IllegalArgumentException("USERID is missing");
		}
		int at = userid.lastIndexOf('@');
		String credentials = at < 0 ? userid : userid.substring(0, at);
		String address = at < 0 ? "localhost" : userid.substring(at + 1);
		int hash = address.indexOf('#');
		if (hash >= 0) {
			address = address.substring(0, hash);
		}
		int slash = separatorOutsideQuotes(credentials);
		String user = unquote(slash < 0 ? credentials : credentials.substring(0, slash));
		String password = slash < 0 ? "" : unquote(credentials.substring(slash + 1));
		say("connecting to " + address + " as " + user);
		Properties login = new Properties();
		login.setProperty("user", user);
		login.setProperty("password", password);
		return new StandInDriver().connect(StandInDriver.URL_PREFIX + address, login);
	}

	private static int separatorOutsideQuotes(String text) {
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == '/' && !quoted) {
				return i;
			}
		}
		return -1;
	}

	private static String unquote(String text) {
		String value = text.trim();
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\"\"", "\"");
		}
		return value;
	}

	/** The names of a list such as a,b or (a,b); a name sent as \"NAME\" (escaped for a command line) is "NAME". */
	private static List<String> names(String list) {
		String value = list.trim();
		if (value.startsWith("(") && value.endsWith(")")) {
			value = value.substring(1, value.length() - 1);
		}
		List<String> names = new ArrayList<String>();
		for (String name : value.split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim().replace("\\\"", "\""));
			}
		}
		return names;
	}

	/** An H2 identifier for a name as written: quoted names keep their case, others are upper-cased. */
	private static String identifier(String name) {
		String value = name.trim();
		if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
			return value;
		}
		return "\"" + value.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
	}

	private static String qualifiedIdentifier(String name) {
		StringBuilder result = new StringBuilder();
		for (String part : name.split("\\.")) {
			if (result.length() > 0) {
				result.append('.');
			}
			result.append(identifier(part));
		}
		return result.toString();
	}

	private boolean yes(String key) {
		return "Y".equalsIgnoreCase(parameters.get(key));
	}

	private void exportDump(Connection connection) throws SQLException {
		StringBuilder sql = new StringBuilder("SCRIPT");
		String exclude = parameters.getOrDefault("EXCLUDE", "");
		List<String> excluded = names(exclude.toUpperCase(Locale.ROOT));
		// Only EXCLUDE=ROWS has an effect here, through H2's NODATA. Other kinds named in EXCLUDE
		// are still written to the dump, whereas the export program leaves them out.
		if (excluded.remove("ROWS")) {
			sql.append(" NODATA");
		}
		if (!excluded.isEmpty()) {
			say("EXCLUDE=" + excluded + " is not supported by the stand-in; those objects are exported");
		}
		sql.append(" TO ?");
		if (yes("COMPRESS")) {
			sql.append(" COMPRESSION DEFLATE");
		}
		String password = parameters.get("ENCRYPT_PASSWORD");
		if (yes("ENCRYPT")) {
			if (password == null || password.isEmpty()) {
				throw new IllegalArgumentException("ENCRYPT=Y needs ENCRYPT_PASSWORD");
			}
			sql.append(" CIPHER AES PASSWORD ?");
		}
		List<String> scope = new ArrayList<String>();
		if (!yes("FULL")) {
			if (parameters.containsKey("SCHEMAS")) {
				sql.append(" SCHEMA ");
				for (String schema : names(parameters.get("SCHEMAS"))) {
					scope.add(identifier(schema));
				}
			} else if (parameters.containsKey("OWNER")) {
				sql.append(" SCHEMA ");
				scope.addAll(schemasOwnedBy(connection, names(parameters.get("OWNER"))));
				if (scope.isEmpty()) {
					throw new IllegalArgumentException("The users " + parameters.get("OWNER") + " own no schema");
				}
			} else if (parameters.containsKey("TABLES")) {
				sql.append(" TABLE ");
				for (String table : names(parameters.get("TABLES"))) {
					scope.add(qualifiedIdentifier(table));
				}
			} else {
				throw new IllegalArgumentException("One of FULL, SCHEMAS, OWNER or TABLES is needed");
			}
			sql.append(String.join(", ", scope));
		}
		File dump = dumpFile();
		say("exporting " + (scope.isEmpty() ? "the whole database" : String.join(", ", scope)) + " to " + dump.getPath());
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			statement.setString(1, dump.getPath());
			if (yes("ENCRYPT")) {
				statement.setString(2, password);
			}
			statement.execute();
		}
		say(dump.length() + " bytes written");
	}

	private static List<String> schemasOwnedBy(Connection connection, List<String> users) throws SQLException {
		List<String> schemas = new ArrayList<String>();
		try (PreparedStatement statement = connection.prepareStatement(
				"select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_OWNER = ?")) {
			for (String user : users) {
				String owner = identifier(user);
				statement.setString(1, owner.substring(1, owner.length() - 1).replace("\"\"", "\""));
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						schemas.add(identifier("\"" + rs.getString(1).replace("\"", "\"\"") + "\""));
					}
				}
			}
		}
		return schemas;
	}

	private void importDump(Connection connection) throws SQLException, IOException {
		File dump = dumpFile();
		if (!dump.isFile()) {
			throw new IllegalArgumentException("Dump file " + dump.getPath() + " not found");
		}
		// The import program limits an import to the named schemas, owners or tables. This stub
		// always runs every statement of the dump and only reports that it does.
		if (!yes("FULL")) {
			say("the stand-in imports the whole dump file; SCHEMAS, OWNER and TABLES do not narrow it");
		}
		String password = parameters.get("ENCRYPT_PASSWORD");
		say("importing " + dump.getPath());
		if (password != null && !password.isEmpty()) {
			importEncrypted(connection, dump, password);
			return;
		}
		boolean ignore = yes("IGNORE");
		int executed = 0;
		int failed = 0;
		try (InputStream in = openDump(dump);
				ScriptReader reader = new ScriptReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				Statement statement = connection.createStatement()) {
			String sql;
			while ((sql = reader.readStatement()) != null) {
				if (sql.trim().isEmpty()) {
					continue;
				}
				try {
					statement.execute(sql);
					executed++;
				} catch (SQLException e) {
					if (!ignore) {
						throw e;
					}
					failed++;
					say("ignored: " + e.getMessage());
				}
			}
		}
		say(executed + " statements run" + (failed > 0 ? ", " + failed + " failed" : ""));
	}

	/** A dump, decompressed when written with COMPRESS=Y (a zlib stream). */
	private static InputStream openDump(File dump) throws IOException {
		byte[] head = new byte[2];
		int read;
		try (InputStream probe = new FileInputStream(dump)) {
			read = probe.readNBytes(head, 0, 2);
		}
		InputStream in = new FileInputStream(dump);
		boolean zlib = read == 2 && (head[0] & 0x0F) == 8 && (((head[0] & 0xFF) << 8) | (head[1] & 0xFF)) % 31 == 0;
		return zlib ? CompressTool.wrapInputStream(in, "DEFLATE", dump.getName()) : in;
	}

	private void importEncrypted(Connection connection, File dump, String password) throws SQLException {
		SQLException firstFailure = null;
		for (String compression : new String[] { " COMPRESSION DEFLATE", "" }) {
			try (PreparedStatement statement = connection.prepareStatement(
					"RUNSCRIPT FROM ?" + compression + " CIPHER AES PASSWORD ?")) {
				statement.setString(1, dump.getPath());
				statement.setString(2, password);
				statement.execute();
				return;
			} catch (SQLException e) {
				if (firstFailure == null) {
					firstFailure = e;
				}
			}
		}
		throw firstFailure;
	}
}
