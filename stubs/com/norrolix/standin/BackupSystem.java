/*
 * Stands in for the database server's backup and restore: the statements BACKUP DATABASE|TABLESPACE|TABLE ... TO
 * "name" BAKFILE|BACKUPSET 'path' ..., RESTORE DATABASE|TABLESPACE|TABLE ... FROM BACKUPSET 'path'|BACKUP "name" ...,
 * RECOVER TABLESPACE ... and BACKUP CONFIGURE ...; the routines that list backup sets
 * (SYSDBA.SP_GET_DB_BAK_INFO_EX, SP_GET_TS_BAK_INFO, SP_GET_TABLE_BAK_INFO, SP_GET_ALL_BAK_INFO, SP_GET_BAK_INFO_EX),
 * check them (SF_BAK_FILE_CHECK, SF_BAKSET_CHECK), delete them (SF_BAK_LST_INIT ... SF_DEL_BAK ... SF_BAK_LST_DEINIT,
 * SF_BAKSET_REMOVE) and register backup directories for the session (SF_BAKSET_BACKUP_DIR_ADD, SF_BAKSET_BACKUP_DIR_REMOVE_ALL).
 * A backup writes a real dump of what it backs up with H2's SCRIPT (a table: that table; a database or tablespace:
 * every schema but the catalog, as all tables are in the one data file) to the file the statement names (under the
 * parameter BAK_PATH when relative), compressed and encrypted (AES) when asked, and records the set in
 * SYS.STANDIN_BACKUPSETS with the file's length and checksum; check reads the file again; delete removes it; restore
 * runs the dump back with RUNSCRIPT; a table set's properties give the statements of its dump that create the table,
 * its indexes and constraints. There are no redo or archive logs: recover has nothing to apply, an archive log
 * backup has nothing to back up. The backup configuration is kept in SYS.STANDIN_BACKUP_CONFIG.
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.h2.tools.CompressTool;
import org.h2.util.ScriptReader;

public final class BackupSystem implements StandInConnection.Area {

	private static final Pattern FORM = Pattern.compile("(?is)\\s*(BACKUP\\s+(DATABASE|TABLESPACE|TABLE|ARCHIVELOG|CONFIGURE)"
			+ "|RESTORE\\s+(DATABASE|TABLESPACE|TABLE)|RECOVER\\s+TABLESPACE)\\b.*");

	/** A quoted string, a quoted name, a word or number, or another character. */
	private static final Pattern TOKEN = Pattern.compile("'((?:[^']|'')*)'|\"((?:[^\"]|\"\")*)\"|([\\w$#.]+)|(\\S)");

	private static final String SETS = "SYS.STANDIN_BACKUPSETS";

	/** Ranges of a backup set, as the server numbers them. */
	private static final int RANGE_DB = 1, RANGE_TS = 2, RANGE_TAB = 3;

	@Override
	public boolean takes(String sql) {
		return FORM.matcher(sql).matches();
	}

	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		List<String[]> tokens = tokens(sql);
		String verb = word(tokens, 0), object = word(tokens, 1);
		if ("BACKUP".equals(verb) && "CONFIGURE".equals(object)) {
			configure(connection, tokens);
		} else if ("BACKUP".equals(verb)) {
			backup(connection, tokens);
		} else if ("RESTORE".equals(verb)) {
			restore(connection, tokens);
		}
		return 0;
	}

	/** Tokens as {kind, text}: kind "'" a string, "\"" a quoted name, "w" a word (upper case) or number, "p" other. */
	private static List<String[]> tokens(String sql) {
		List<String[]> tokens = new ArrayList<String[]>();
		Matcher m = TOKEN.matcher(sql);
		while (m.find()) {
			if (m.group(1) != null) {
				tokens.add(new String[] { "'", m.group(1).replace("''", "'") });
			} else if (m.group(2) != null) {
				tokens.add(new String[] { "\"", m.group(2).replace("\"\"", "\"") });
			} else if (m.group(3) != null) {
				tokens.add(new String[] { "w", m.group(3).toUpperCase(Locale.ROOT) });
			} else if (!";".equals(m.group(4))) {
				tokens.add(new String[] { "p", m.group(4) });
			}
		}
		return tokens;
	}

	private static String word(List<String[]> tokens, int i) {
		return i < tokens.size() && "w".equals(tokens.get(i)[0]) ? tokens.get(i)[1] : null;
	}

	private static String text(List<String[]> tokens, int i) {
		return i < tokens.size() ? tokens.get(i)[1] : null;
	}

	/** The index of the first token after the words given, or -1 when they do not follow each other anywhere. */
	private static int after(List<String[]> tokens, String... words) {
		for (int i = 0; i + words.length <= tokens.size(); i++) {
			int j = 0;
			while (j < words.length && words[j].equals(word(tokens, i + j))) {
				j++;
			}
			if (j == words.length) {
				return i + j;
			}
		}
		return -1;
	}

	/** The text of the token after the words given, or null. */
	private static String valueAfter(List<String[]> tokens, String... words) {
		int i = after(tokens, words);
		return i < 0 ? null : text(tokens, i);
	}

	/** The object of a TABLESPACE name or TABLE schema.table form starting at token 2: {schema, name}. */
	private static String[] objectName(List<String[]> tokens) {
		String first = text(tokens, 2);
		if (".".equals(text(tokens, 3))) {
			return new String[] { first, text(tokens, 4) };
		}
		if (first != null && first.contains(".") && "w".equals(tokens.get(2)[0])) {
			return first.split("\\.", 2);
		}
		return new String[] { null, first };
	}

	private static int range(String object) {
		return "DATABASE".equals(object) ? RANGE_DB : "TABLESPACE".equals(object) ? RANGE_TS : RANGE_TAB;
	}

	private void backup(Connection connection, List<String[]> tokens) throws SQLException {
		String object = word(tokens, 1);
		if ("ARCHIVELOG".equals(object)) {
			throw new SQLException("No archive log files to back up: the stand-in keeps no archive logs", "42000");
		}
		int range = range(object);
		String[] target = range == RANGE_DB ? new String[] { null, CatalogFunctions.queryString(connection, "select NAME from SYS.V$DATABASE") }
				: objectName(tokens);
		if (range == RANGE_TAB && target[0] == null) {
			target[0] = currentSchema(connection);
		}
		String name = valueAfter(tokens, "TO");
		String path = valueAfter(tokens, "BAKFILE");
		if (path == null) {
			path = valueAfter(tokens, "BACKUPSET");
		}
		if (name == null) {
			name = path != null ? new File(path).getName() : object.substring(0, 2) + "_" + System.currentTimeMillis();
		}
		File file = resolve(connection, path != null ? path : name + ".bak");
		if (file.exists()) {
			throw new SQLException("Backup file " + file + " already exists", "42000");
		}
		int type = after(tokens, "INCREMENT") >= 0 ? 1 : 0;
		String baseName = null;
		if (type == 1) {
			baseName = baseOf(connection, tokens, range, target[1]);
		}
		String password = valueAfter(tokens, "IDENTIFIED", "BY");
		String encryption = valueAfter(tokens, "WITH", "ENCRYPTION");
		int encryptType = password == null ? 0 : encryption != null ? Integer.parseInt(encryption) : 1;
		int compressLevel = after(tokens, "COMPRESSED") < 0 ? 0 : after(tokens, "COMPRESSED", "LEVEL") >= 0
				? Integer.parseInt(valueAfter(tokens, "COMPRESSED", "LEVEL")) : 1;
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new SQLException("Cannot make the backup directory " + parent, "42000");
		}
		StringBuilder script = new StringBuilder("SCRIPT DROP TO ").append(literal(file.getPath())).append(options(compressLevel, password));
		if (range == RANGE_TAB) {
			script.append(" TABLE ").append(name(target[0])).append('.').append(name(target[1]));
		} else {
			script.append(" SCHEMA ").append(String.join(", ", userSchemas(connection)));
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute(script.toString());
		}
		update(connection, "insert into " + SETS + "(BACKUP_ID, NAME, DESC#, TYPE, RANGE#, SCH_NAME, OBJ_NAME, BASE_NAME, BACKUP_TIME, PATH, "
				+ "BACKUP_DIR, DEVICE_TYPE, ENCRYPT_TYPE, COMPRESS_LEVEL, WITHOUT_LOG, FILE_LEN, CHECKSUM, DATA_FILE, ARCH_MODE) select coalesce(max(BACKUP_ID), 0) + 1, "
				+ "?, ?, ?, ?, ?, ?, ?, current_timestamp, ?, ?, ?, ?, ?, ?, ?, ?, database_path() || '.mv.db', (select ARCH_MODE from SYS.V$DATABASE) from " + SETS, name,
				valueAfter(tokens, "BACKUPINFO"), type, range, target[0], target[1], baseName, file.getPath(), file.getParent(),
				"TAPE".equals(valueAfter(tokens, "DEVICE", "TYPE")) ? "TAPE" : "DISK", encryptType, compressLevel,
				after(tokens, "WITHOUT", "LOG") >= 0 ? 1 : 0, file.length(), checksum(file));
	}

	/**
	 * The base of an incremental backup: the set named by BASE ON BACKUPSET, else the latest set of the same object
	 * in the directories of WITH BACKUPDIR, else the latest in any directory.
	 */
	private static String baseOf(Connection connection, List<String[]> tokens, int range, String objName) throws SQLException {
		String basePath = valueAfter(tokens, "BASE", "ON", "BACKUPSET");
		List<String> dirs = new ArrayList<String>();
		for (int i = after(tokens, "WITH", "BACKUPDIR"); i >= 0 && i < tokens.size() && "'".equals(tokens.get(i)[0]); i += 2) {
			dirs.add(resolve(connection, tokens.get(i)[1]).getPath());
		}
		try (PreparedStatement statement = connection.prepareStatement("select NAME, PATH, BACKUP_DIR from " + SETS
				+ " where RANGE# = ? and (OBJ_NAME = ? or ? is null) order by BACKUP_ID desc")) {
			statement.setInt(1, range);
			statement.setString(2, objName);
			statement.setString(3, objName);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					if (basePath != null ? resolve(connection, basePath).getPath().equals(rs.getString(2))
							: dirs.isEmpty() || dirs.contains(rs.getString(3))) {
						return rs.getString(1);
					}
				}
			}
		}
		throw new SQLException("No base backup found for the incremental backup", "42000");
	}

	/** Words that follow RESTORE TABLE when no table is named: the backup set's own table is restored. */
	private static final List<String> RESTORE_OPTIONS = Arrays.asList("STRUCT", "WITHOUT", "FROM");

	/** RESTORE ...: runs the dump of the set (by path or name) back; a table's structure only with STRUCT. */
	private void restore(Connection connection, List<String[]> tokens) throws SQLException {
		int range = range(word(tokens, 1));
		String path = valueAfter(tokens, "FROM", "BACKUPSET");
		String name = valueAfter(tokens, "FROM", "BACKUP");
		String sql = "select PATH, RANGE#, SCH_NAME, OBJ_NAME, COMPRESS_LEVEL, ENCRYPT_TYPE from " + SETS
				+ (path != null ? " where PATH = ?" : " where NAME = ?") + " order by BACKUP_ID desc";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, path != null ? resolve(connection, path).getPath() : name);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("Backup set " + (path != null ? path : name) + " not found", "42000");
				}
				String[] target = range == RANGE_DB ? new String[] { null, null } : objectName(tokens);
				if (range == RANGE_TAB && RESTORE_OPTIONS.contains(word(tokens, 2))) {
					target = new String[] { rs.getString(3), rs.getString(4) };
				} else if (range == RANGE_TAB && target[0] == null) {
					target[0] = currentSchema(connection);
				}
				if (rs.getInt(2) != range || range == RANGE_TAB && !(target[0].equals(rs.getString(3)) && target[1].equals(rs.getString(4)))) {
					throw new SQLException("Backup set " + rs.getString(1) + " does not hold " + String.join(".", target).replace("null.", ""), "42000");
				}
				String password = valueAfter(tokens, "IDENTIFIED", "BY");
				if (rs.getInt(6) != 0 && password == null) {
					throw new SQLException("Backup set " + rs.getString(1) + " is encrypted: a password is needed", "42000");
				}
				try (Statement run = connection.createStatement()) {
					run.execute("RUNSCRIPT FROM " + literal(rs.getString(1)) + options(rs.getInt(5), rs.getInt(6) == 0 ? null : password));
					if (range == RANGE_TAB && after(tokens, "STRUCT") >= 0) {
						run.execute("delete from " + name(target[0]) + "." + name(target[1]));
					}
				}
			}
		}
	}

	private static String options(int compressLevel, String password) {
		return (compressLevel > 0 ? " COMPRESSION DEFLATE" : "") + (password != null ? " CIPHER AES PASSWORD " + literal(password) : "");
	}

	/** The schemas a database or tablespace backup holds: all but H2's and the stand-in's catalog. */
	private static List<String> userSchemas(Connection connection) throws SQLException {
		List<String> schemas = new ArrayList<String>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME not in ('INFORMATION_SCHEMA', '"
						+ StandInDriver.CATALOG_SCHEMA + "') order by SCHEMA_NAME")) {
			while (rs.next()) {
				schemas.add(name(rs.getString(1)));
			}
		}
		return schemas;
	}

	private static String currentSchema(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("select current_schema")) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	private static String name(String value) {
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/** The backup directory: the parameter BAK_PATH. */
	private static String backupPath(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select VALUE from SYS.STANDIN_PARAMETERS where NAME = 'BAK_PATH'")) {
			return rs.next() && rs.getString(1) != null ? rs.getString(1) : "bak";
		}
	}

	/** A path as the server takes it: relative to the backup directory, normalized. */
	private static File resolve(Connection connection, String path) throws SQLException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(backupPath(connection), path);
		}
		return file.getAbsoluteFile().toPath().normalize().toFile();
	}

	/** The directory of a listing routine's argument: the backup directory when empty. */
	private static String dir(Connection connection, String dir) throws SQLException {
		return resolve(connection, dir == null || dir.trim().isEmpty() ? backupPath(connection) : dir.trim()).getPath();
	}

	private static long checksum(File file) throws SQLException {
		try {
			CRC32 crc = new CRC32();
			crc.update(Files.readAllBytes(file.toPath()));
			return crc.getValue();
		} catch (IOException e) {
			throw new SQLException("Cannot read backup file " + file + ": " + e.getMessage(), "42000", e);
		}
	}

	/** The sets in the directory of range (0 all), object and schema (any when empty), as the listing routines give them. */
	private static ResultSet list(Connection connection, String dir, int range, String objName, String schName, String path) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("select S.BACKUP_ID, S.NAME, S.DESC#, S.TYPE, S.RANGE#, S.SCH_NAME, S.OBJ_NAME, "
				+ "S.BASE_NAME, S.BACKUP_TIME, S.PATH, D.PAGE_SIZE, D.EXTENT_SIZE, D.CASE_SENSITIVE, 0 LOG_PAGE_SIZE, D.CHARSET, 0 DB_VERSION, "
				+ "H2VERSION() GLOBAL_VERSION, 0 ENABLE_POLICY, S.DEVICE_TYPE, S.ENCRYPT_TYPE, S.COMPRESS_LEVEL, S.WITHOUT_LOG from " + SETS
				+ " S, SYS.V$DATABASE D where (S.BACKUP_DIR = ? or ? is null) and (S.PATH = ? or ? is null) and (S.RANGE# = ? or ? = 0) "
				+ "and (S.OBJ_NAME = ? or ? is null) and (S.SCH_NAME = ? or ? is null) order by S.BACKUP_ID");
		Object[] params = { dir, dir, path, path, range, range, anyWhenEmpty(objName), anyWhenEmpty(objName), anyWhenEmpty(schName), anyWhenEmpty(schName) };
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement.executeQuery();
	}

	/** An empty filter (null: Oracle mode takes '' as null) matches any. */
	private static String anyWhenEmpty(String value) {
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	/** SYSDBA.SP_GET_DB_BAK_INFO_EX(database, dir, parallel dir): the database backups in dir. */
	public static ResultSet databaseBackups(Connection connection, String database, String dir, String paraDir) throws SQLException {
		return list(connection, dir(connection, dir), RANGE_DB, "", "", null);
	}

	/** SYSDBA.SP_GET_TS_BAK_INFO(tablespace, dir): the tablespace backups in dir. */
	public static ResultSet tablespaceBackups(Connection connection, String tablespace, String dir) throws SQLException {
		return list(connection, dir(connection, dir), RANGE_TS, tablespace, "", null);
	}

	/** SYSDBA.SP_GET_TABLE_BAK_INFO(table, schema, dir): the table backups in dir. */
	public static ResultSet tableBackups(Connection connection, String table, String schema, String dir) throws SQLException {
		return list(connection, dir(connection, dir), RANGE_TAB, table, schema, null);
	}

	/** SYSDBA.SP_GET_ALL_BAK_INFO(dir, parallel dir): all backups in dir. */
	public static ResultSet allBackups(Connection connection, String dir, String paraDir) throws SQLException {
		return list(connection, dir(connection, dir), 0, "", "", null);
	}

	/** SYSDBA.SP_GET_BAK_INFO_EX(path): the backup at that path. */
	public static ResultSet backupAt(Connection connection, String path) throws SQLException {
		return list(connection, null, 0, "", "", resolve(connection, path).getPath());
	}

	/** SF_BAK_FILE_CHECK(path), SF_BAKSET_CHECK(device, path): 1 when the set's file reads back as it was written, else 0. */
	public static int checkBackup(Connection connection, String path) throws SQLException {
		File file = resolve(connection, path);
		try (PreparedStatement statement = connection.prepareStatement("select FILE_LEN, CHECKSUM from " + SETS + " where PATH = ?")) {
			statement.setString(1, file.getPath());
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && file.isFile() && file.length() == rs.getLong(1) && checksum(file) == rs.getLong(2) ? 1 : 0;
			}
		}
	}

	public static int checkBackupSet(Connection connection, String device, String path) throws SQLException {
		return checkBackup(connection, path);
	}

	/** SF_BAK_LST_INIT(), SF_BAK_LST_DEINIT(): start and end a session's backup list. */
	public static int listInit(Connection connection) throws SQLException {
		update(connection, "set @STANDIN_BAK_LST_DIR = null");
		return 1;
	}

	/** SF_BAK_LST_SET_N_PATH(n): the number of directories of the list; the stand-in's list has one. */
	public static int listPaths(int count) {
		return 1;
	}

	/** SF_BAK_LST_SET_PATH(i, dir): the directory of the list. */
	public static int listSetPath(Connection connection, int index, String dir) throws SQLException {
		update(connection, "set @STANDIN_BAK_LST_DIR = ?", dir(connection, dir));
		return 1;
	}

	/** SF_BAK_LST_COLLECT(object, schema, range): the number of such sets in the list's directory. */
	public static int listCollect(Connection connection, String objName, String schName, int range) throws SQLException {
		int count = 0;
		try (ResultSet rs = list(connection, listDir(connection), range, range == RANGE_DB ? "" : objName, schName, null)) {
			while (rs.next()) {
				count++;
			}
		}
		return count;
	}

	/** SF_DEL_BAK(object, schema, name, range): removes the named set of the list's directory and its file. */
	public static int deleteBackup(Connection connection, String objName, String schName, String name, int range) throws SQLException {
		try (ResultSet rs = list(connection, listDir(connection), range, range == RANGE_DB ? "" : objName, schName, null)) {
			while (rs.next()) {
				if (rs.getString(2).equals(name)) {
					return remove(connection, rs.getString(10), false);
				}
			}
		}
		throw new SQLException("Backup " + name + " not found in " + listDir(connection), "42000");
	}

	private static String listDir(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("select @STANDIN_BAK_LST_DIR")) {
			rs.next();
			return rs.getString(1) != null ? rs.getString(1) : dir(connection, null);
		}
	}

	public static int listDeinit(Connection connection) throws SQLException {
		return listInit(connection);
	}

	/**
	 * SF_BAKSET_BACKUP_DIR_ADD(device, dir): V$BACKUPSET lists the sets of the directory in this session; the session
	 * keeps its directories as "device dir" in the variable @STANDIN_BACKUP_DIRS.
	 */
	public static int addBackupDir(Connection connection, String device, String dir) throws SQLException {
		String key = device + " " + dir(connection, dir);
		update(connection, "set @STANDIN_BACKUP_DIRS = case when array_contains(@STANDIN_BACKUP_DIRS, ?) then @STANDIN_BACKUP_DIRS"
				+ " else array_append(coalesce(@STANDIN_BACKUP_DIRS, array[]), ?) end", key, key);
		return 1;
	}

	/** SF_BAKSET_BACKUP_DIR_REMOVE_ALL(): V$BACKUPSET lists no directory's sets in this session until one is added. */
	public static int removeAllBackupDirs(Connection connection) throws SQLException {
		update(connection, "set @STANDIN_BACKUP_DIRS = null");
		return 1;
	}

	/**
	 * STANDIN_BACKUP_SQL(path, compress level, encrypt type, pattern): the statements of a set's dump that match the
	 * pattern, each ended by ';', one a line (null for none, and for an encrypted dump, unread without its password).
	 */
	public static String dumpStatements(String path, int compressLevel, int encryptType, String pattern) throws SQLException {
		if (encryptType != 0) {
			return null;
		}
		StringBuilder statements = new StringBuilder();
		try (Reader reader = new InputStreamReader(CompressTool.wrapInputStream(Files.newInputStream(new File(path).toPath()),
				compressLevel > 0 ? "DEFLATE" : null, path), StandardCharsets.UTF_8)) {
			ScriptReader script = new ScriptReader(reader);
			script.setSkipRemarks(true);
			for (String statement = script.readStatement(); statement != null; statement = script.readStatement()) {
				if (statement.trim().matches("(?s)" + pattern)) {
					statements.append(statements.length() == 0 ? "" : "\n").append(statement.trim()).append(';');
				}
			}
		} catch (IOException e) {
			throw new SQLException("Cannot read backup file " + path + ": " + e.getMessage(), "42000", e);
		}
		return statements.length() == 0 ? null : statements.toString();
	}

	/** SF_BAKSET_REMOVE(device, path, cascade): removes the set and its file (with cascade also the sets based on it). */
	public static int removeBackupSet(Connection connection, String device, String path, int cascade) throws SQLException {
		return remove(connection, resolve(connection, path).getPath(), cascade == 1);
	}

	private static int remove(Connection connection, String path, boolean cascade) throws SQLException {
		List<String> based = new ArrayList<String>();
		try (PreparedStatement statement = connection.prepareStatement("select B.PATH from " + SETS + " S, " + SETS
				+ " B where S.PATH = ? and B.BASE_NAME = S.NAME and B.RANGE# = S.RANGE# and B.BACKUP_DIR = S.BACKUP_DIR")) {
			statement.setString(1, path);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					based.add(rs.getString(1));
				}
			}
		}
		if (!based.isEmpty() && !cascade) {
			throw new SQLException("Backup set " + path + " is the base of other backup sets", "42000");
		}
		for (String basedPath : based) {
			remove(connection, basedPath, true);
		}
		if (update(connection, "delete from " + SETS + " where PATH = ?", path) == 0) {
			throw new SQLException("Backup set " + path + " not found", "42000");
		}
		new File(path).delete();
		return 1;
	}

	/** The general settings of BACKUP CONFIGURE: the clause, then the name V$BACKUP_CONFIGURE gives it. */
	private static final String[][] GENERAL = { { "DEVICE TYPE (\\w+)", "DEVICE TYPE" }, { "PARMS '((?:[^']|'')*)'", "PARMS" },
			{ "FORMAT '((?:[^']|'')*)'", "FORMAT" }, { "TO DESTINATION '((?:[^']|'')*)'", "DESTINATION" }, { "TRACE FILE '((?:[^']|'')*)'", "TRACE FILE" },
			{ "TRACE LEVEL (\\d+)", "TRACE LEVEL" }, { "MAXPIECESIZE (\\d+)", "MAXPIECESIZE" }, { "READ SPEED (\\d+)", "READ SPEED" },
			{ "WRITE SPEED (\\d+)", "WRITE SPEED" }, { "TASK THREAD (\\d+)", "TASK THREAD" }, { "PARALLEL POLICY (\\w+)", "PARALLEL POLICY" },
			{ "PARALLEL (\\d+)", "PARALLEL" }, { "READ SIZE (\\d+)", "READ SIZE" }, { "PACKAGE SIZE (\\d+)", "PKG_SIZE" },
			{ "(ENABLE|DISABLE) CRC", "CRC" }, { "POOL SIZE (\\d+)", "POOL_SIZE" } };

	/** What "BACKUP CONFIGURE x CLEAR" clears: x, then the names of the general settings. */
	private static final String[][] GENERAL_CLEAR = { { "DEVICE TYPE", "DEVICE TYPE", "PARMS", "FORMAT", "DESTINATION" },
			{ "TRACE", "TRACE FILE", "TRACE LEVEL" }, { "LIMIT", "READ SPEED", "WRITE SPEED" }, { "PACKAGE", "PKG_SIZE", "CRC" },
			{ "POOL SIZE", "POOL_SIZE" }, { "PARALLEL POLICY", "PARALLEL POLICY" }, { "PARALLEL", "PARALLEL" }, { "MAXPIECESIZE", "MAXPIECESIZE" },
			{ "TASK THREAD", "TASK THREAD" }, { "READ SIZE", "READ SIZE" } };

	/**
	 * BACKUP CONFIGURE ...: each setting is a row (TYPE$, NAME, VALUE) of SYS.STANDIN_BACKUP_CONFIG, read by the
	 * V$BACKUP_CONFIGURE views: CLEAR alone removes all; BACKUPDIR ADD|DELETE|CLEAR the directories; CHANNEL n, SBT DEVICE
	 * TYPE t and DISKGROUP g their rows (channel and device settings kept as their clauses); MONITOR ENABLE|DISABLE x
	 * its switches; the general settings by their clauses.
	 */
	private void configure(Connection connection, List<String[]> tokens) throws SQLException {
		String statement = words(tokens, 2, tokens.size());
		String first = word(tokens, 2);
		boolean clear = statement.endsWith(" CLEAR") || "CLEAR".equals(statement);
		if ("CLEAR".equals(statement)) {
			update(connection, "delete from " + CONFIG);
		} else if ("BACKUPDIR".equals(first)) {
			for (int i = 4; i < tokens.size(); i++) {
				if ("'".equals(tokens.get(i)[0])) {
					setConfig(connection, "DIR", tokens.get(i)[1], "ADD".equals(word(tokens, 3)) ? tokens.get(i)[1] : null);
				}
			}
			if (clear) {
				update(connection, "delete from " + CONFIG + " where TYPE$ = 'DIR'");
			}
		} else if ("CHANNEL".equals(first) || "SBT".equals(first) || "DISKGROUP".equals(first)) {
			int keyAt = "SBT".equals(first) ? 5 : 3;
			String key = text(tokens, keyAt);
			if (clear && tokens.size() == 4) {
				update(connection, "delete from " + CONFIG + " where TYPE$ = ?", first);
			} else if (clear) {
				setConfig(connection, first, key, null);
			} else if ("DISKGROUP".equals(first)) {
				setConfig(connection, first, key, null);
				for (int i = keyAt + 1; i < tokens.size(); i++) {
					if ("'".equals(tokens.get(i)[0])) {
						update(connection, "insert into " + CONFIG + " values(?, ?, ?)", first, key, tokens.get(i)[1]);
					}
				}
			} else {
				setConfig(connection, first, key, clauses(connection, first, key, statement.substring(statement.indexOf(key) + key.length()).trim()));
			}
		} else if ("MONITOR".equals(first)) {
			if (clear) {
				update(connection, "delete from " + CONFIG + " where TYPE$ = 'MONITOR'");
			}
			for (Matcher m = Pattern.compile("(ENABLE|DISABLE) (\\w+)").matcher(statement); m.find();) {
				setConfig(connection, "MONITOR", m.group(2), "ENABLE".equals(m.group(1)) ? "1" : "0");
			}
		} else if (clear) {
			String setting = statement.substring(0, statement.length() - " CLEAR".length());
			for (String[] names : GENERAL_CLEAR) {
				if (names[0].equals(setting)) {
					for (int i = 1; i < names.length; i++) {
						setConfig(connection, "GENERAL", names[i], null);
					}
				}
			}
		} else {
			for (String[] setting : GENERAL) {
				Matcher m = Pattern.compile("(?<![\\w'])" + setting[0]).matcher(statement);
				if (m.find() && !(setting[1].equals("PARALLEL") && statement.contains("PARALLEL POLICY"))) {
					String value = m.group(1).replace("''", "'");
					setConfig(connection, "GENERAL", setting[1], "CRC".equals(setting[1]) ? String.valueOf("ENABLE".equals(value)).toUpperCase() : value);
				}
			}
		}
	}

	private static final String CONFIG = "SYS.STANDIN_BACKUP_CONFIG";

	/** Sets a configuration row (removes it for null or an empty value). */
	private static void setConfig(Connection connection, String type, String name, String value) throws SQLException {
		update(connection, "delete from " + CONFIG + " where TYPE$ = ? and NAME = ?", type, name);
		if (value != null && !value.isEmpty()) {
			update(connection, "insert into " + CONFIG + " values(?, ?, ?)", type, name, value);
		}
	}

	/** Words and quoted strings of the tokens from..to, as written (strings quoted again). */
	private static String words(List<String[]> tokens, int from, int to) {
		StringBuilder words = new StringBuilder();
		for (int i = from; i < to; i++) {
			String[] token = tokens.get(i);
			words.append(i == from || ",".equals(token[1]) ? "" : " ").append("'".equals(token[0]) ? literal(token[1]) : token[1]);
		}
		return words.toString();
	}

	/** The clauses of a channel or SBT device: the new ones replace the kept ones of the same kind. */
	private static String clauses(Connection connection, String type, String key, String given) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("select VALUE from " + CONFIG + " where TYPE$ = ? and NAME = ?")) {
			statement.setString(1, type);
			statement.setString(2, key);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next() || !"CHANNEL".equals(type)) {
					return given;
				}
				String merged = rs.getString(1);
				for (String clause : new String[] { "DEVICE TYPE \\S+", "FORMAT '(?:[^']|'')*'", "TO DESTINATION '(?:[^']|'')*'", "MAXPIECESIZE \\d+",
						"LIMIT READ SPEED \\d+", "LIMIT WRITE SPEED \\d+" }) {
					Matcher now = Pattern.compile(clause).matcher(given);
					if (now.find()) {
						Matcher kept = Pattern.compile(clause).matcher(merged);
						merged = kept.find() ? kept.replaceFirst(Matcher.quoteReplacement(now.group())) : merged + " " + now.group();
					}
				}
				return merged;
			}
		}
	}

	/** STANDIN_BACKUP_SETTING(clauses, clause): the value of a kept channel or device clause ("FORMAT 'x'" gives x). */
	public static String setting(String settings, String clause) {
		if (settings == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?<![\\w'])" + Pattern.quote(clause) + "(?: ('((?:[^']|'')*)'|[^\\s']+))?").matcher(settings);
		return !m.find() ? null : m.group(1) == null ? clause : m.group(2) != null ? m.group(2).replace("''", "'") : m.group(1);
	}
}
