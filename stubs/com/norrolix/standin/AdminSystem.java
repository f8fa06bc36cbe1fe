/*
 * Stands in for the server's administration, which H2 does not have:
 * - the server's state: status (OPEN, MOUNT, SUSPEND), mode (NORMAL, PRIMARY, STANDBY), archive mode and archive
 *   destinations, redo log files and checkpoints, changed by "alter database ..." and "checkpoint(n)" and kept in
 *   SYS.STANDIN_INSTANCE, SYS.STANDIN_ARCHIVES and SYS.STANDIN_LOGFILES, which V$INSTANCE, V$DATABASE, V$DM_ARCH_INI
 *   and V$RLOGFILE read. Nothing is written to redo or archive files: H2 keeps neither.
 * - sessions (SP_CLOSE_SESSION, SP_CANCEL_SESSION_OPERATION: H2's own sessions) and parameters (SP_SET_PARA_VALUE,
 *   SP_SET_PARA_STRING_VALUE: the rows of SYS.STANDIN_PARAMETERS), the system's figures (V$SYSTEMINFO from the JVM)
 *   and the space of a table (TABLE_USED_PAGES, TABLE_USED_SPACE from H2's DISK_SPACE_USED, PAGE()).
 * - statistics: DBMS_STATS.GATHER_..._STATS and SP_..._STAT_INIT_EX run H2's ANALYZE and record what has statistics
 *   in SYS.STANDIN_STATISTICS; SP_..._STAT_DEINIT remove that record.
 * - "ALTER VIEW ... COMPILE" (H2's RECOMPILE; a view that still fails is reported) and
 *   "ALTER TABLE ... ENABLE|DISABLE ALL TRIGGERS" (each trigger of the table switched by ALTER TRIGGER).
 * - system packages and tool packages: SP_CREATE_SYSTEM_PACKAGES records a package (SYSOBJECTS, subtype PKG, schema
 *   SYS), the SP_INIT_..._SYS routines record an installed system in SYS.STANDIN_SYSTEMS; the SF_CHECK_... functions
 *   read them. Nothing of a package's body is made.
 * - data type aliases (SP_CREATE_ALIAS, SP_DROP_ALIAS over SYS.STANDIN_DATATYPE_ALIASES, read by
 *   DBA_DATATYPE_ALIASES) and timers (SP_ADD_TIMER, ... over SYS.STANDIN_TIMERS, read by V$DM_TIMER_INI; nothing runs
 *   at their times).
 * - the dependencies of views on the tables and views they read, from H2's own views (SYSDEPENDENCIES).
 * The statement forms are taken through StandInConnection.AREAS; the routines are H2 aliases of the static methods
 * (standin/catalog.sql, under the heading of this class).
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.queryString;
import static com.norrolix.standin.CatalogFunctions.update;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.engine.Database;
import org.h2.engine.QueryStatisticsData;
import org.h2.engine.SessionLocal;
import org.h2.jdbc.JdbcConnection;
import org.h2.schema.Schema;
import org.h2.table.Table;
import org.h2.table.TableView;
import org.h2.tools.SimpleResultSet;

public class AdminSystem implements StandInConnection.Area {

	private static final Pattern CHECKPOINT = Pattern.compile("(?is)\\s*checkpoint\\s*\\(\\s*(\\d+)\\s*\\)\\s*;?\\s*");

	private static final Pattern ALTER_DATABASE = Pattern.compile("(?is)\\s*alter\\s+database\\s+(.*?)\\s*;?\\s*");

	private static final Pattern STATUS = Pattern.compile("(?i)open|mount|suspend|resume");

	private static final Pattern MODE = Pattern.compile("(?i)normal|primary|standby");

	private static final Pattern ARCHIVE_MODE = Pattern.compile("(?i)(no)?archivelog");

	private static final Pattern ARCHIVE = Pattern.compile("(?is)(add|modify|delete)\\s+archivelog\\s+'((?:[^']|'')*)'");

	private static final Pattern ADD_LOGFILE = Pattern.compile("(?is)add\\s+logfile\\s+'((?:[^']|'')*)'\\s+size\\s+(\\d+)");

	private static final Pattern RESIZE_LOGFILE = Pattern.compile("(?is)resize\\s+logfile\\s+'((?:[^']|'')*)'\\s+to\\s+(\\d+)");

	/** "ALTER VIEW name COMPILE": H2 recompiles a view with "ALTER VIEW name RECOMPILE". */
	private static final Pattern COMPILE_VIEW = Pattern.compile("(?is)\\s*alter\\s+view\\s+(.+?)\\s+compile\\s*;?\\s*");

	private static final Pattern ALL_TRIGGERS = Pattern.compile("(?is)\\s*alter\\s+table\\s+(.+?)\\s+(enable|disable)\\s+all\\s+triggers\\s*;?\\s*");

	/** The sample size constant of DBMS_STATS, which H2 takes as a call only with parentheses. */
	private static final Pattern AUTO_SAMPLE_SIZE = Pattern.compile("(?i)DBMS_STATS\\.AUTO_SAMPLE_SIZE(?!\\s*\\()");

	/** A name, quoted or not, with its schema or without. */
	private static final Pattern QUALIFIED_NAME = Pattern.compile("\\s*(?:(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*\\.\\s*)?(\"(?:[^\"]|\"\")*\"|[\\w$#]+)\\s*");

	/** The server's system packages, which SP_CREATE_SYSTEM_PACKAGES creates and drops. */
	private static final List<String> SYSTEM_PACKAGES = Arrays.asList("DBMS_ADVANCED_REWRITE", "DBMS_ALERT", "DBMS_AQ", "DBMS_AQADM",
			"DBMS_BINARY", "DBMS_CRYPTO", "DBMS_DATAMINING", "DBMS_ERRLOG", "DBMS_LOB", "DBMS_LOCK", "DBMS_LOGMNR", "DBMS_METADATA",
			"DBMS_MVIEW", "DBMS_OBFUSCATION_TOOLKIT", "DBMS_OUTPUT", "DBMS_PAGE", "DBMS_PIPE", "DBMS_RANDOM", "DBMS_RLS",
			"DBMS_SESSION", "DBMS_SPACE", "DBMS_SQL", "DBMS_SQLTUNE", "DBMS_STATS", "DBMS_TRANSACTION", "DBMS_UTILITY",
			"DBMS_XMLGEN", "UTL_COMPRESS", "UTL_ENCODE", "UTL_FILE", "UTL_HTTP", "UTL_I18N", "UTL_INADDR", "UTL_MAIL", "UTL_MATCH",
			"UTL_RAW", "UTL_SMTP", "UTL_TCP", "UTL_URL", "DBMS_APPLICATION_INFO", "DBMS_REDEFINITION", "DBMS_XA", "DBMS_XPLAN",
			"DBMS_FLASHBACK", "DBMS_ROWID", "DBMS_ADVISOR", "DBMS_XSLPROCESSOR", "DBMS_PROFILER");

	/** The options of an archive destination ('DEST=..., TYPE=..., ...') and the columns of SYS.STANDIN_ARCHIVES. */
	private static final Map<String, String> ARCHIVE_OPTIONS = new LinkedHashMap<String, String>();

	static {
		for (String option : new String[] { "DEST", "TYPE", "FILE_SIZE", "SPACE_LIMIT", "TIMER_NAME", "SEND_DELAY", "RECOVER_TIME",
				"INCOMING_PATH", "FLUSH_BUF_SIZE", "WAIT_APPLY", "FAIL_OVER", "HANG_FLAG" }) {
			ARCHIVE_OPTIONS.put(option, "ARCH_" + option);
		}
	}

	@Override
	public boolean takes(String sql) {
		return CHECKPOINT.matcher(sql).matches() || ALTER_DATABASE.matcher(sql).matches() || COMPILE_VIEW.matcher(sql).matches()
				|| ALL_TRIGGERS.matcher(sql).matches() || AUTO_SAMPLE_SIZE.matcher(sql).find();
	}

	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		Connection h2 = connection.unwrap(JdbcConnection.class);
		Matcher checkpoint = CHECKPOINT.matcher(sql);
		if (checkpoint.matches()) {
			try (Statement statement = h2.createStatement()) {
				statement.execute("CHECKPOINT");
			}
			return update(h2, "update SYS.STANDIN_INSTANCE set LAST_CKPT_TIME = CURRENT_TIMESTAMP, CKPT_RATE = ?",
					Integer.valueOf(checkpoint.group(1)));
		}
		Matcher alter = ALTER_DATABASE.matcher(sql);
		if (alter.matches()) {
			return alterDatabase(h2, alter.group(1));
		}
		Matcher compile = COMPILE_VIEW.matcher(sql);
		if (compile.matches()) {
			try (Statement statement = h2.createStatement()) {
				statement.execute("ALTER VIEW " + compile.group(1) + " RECOMPILE");
				// a view whose tables are still missing stays invalid: reading it tells why
				statement.executeQuery("SELECT * FROM " + compile.group(1) + " WHERE 1 = 0").close();
			}
			return 0;
		}
		Matcher allTriggers = ALL_TRIGGERS.matcher(sql);
		if (allTriggers.matches()) {
			return switchTriggers(connection, allTriggers.group(1), allTriggers.group(2).toUpperCase(Locale.ROOT));
		}
		// a statistics call with DBMS_STATS.AUTO_SAMPLE_SIZE, which the aliases take as DBMS_STATS.AUTO_SAMPLE_SIZE()
		try (PreparedStatement statement = h2.prepareStatement(AUTO_SAMPLE_SIZE.matcher(sql).replaceAll("DBMS_STATS.AUTO_SAMPLE_SIZE()"))) {
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			return statement.executeUpdate();
		}
	}

	/** Switches each trigger of the table with ALTER TRIGGER, the statement that switches one trigger. */
	private static int switchTriggers(StandInConnection connection, String table, String action) throws SQLException {
		String[] name = qualifiedName(connection, table);
		List<String> triggers = new ArrayList<String>();
		try (PreparedStatement statement = connection.prepareStatement("select distinct S.NAME, G.NAME from SYS.SYSOBJECTS G join SYS.SYSOBJECTS S"
				+ " on S.ID = G.SCHID where G.SUBTYPE$ = 'TRIG' and G.PID = ?")) {
			statement.setInt(1, tableId(connection, name));
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					triggers.add(quote(rs.getString(1)) + "." + quote(rs.getString(2)));
				}
			}
		}
		try (Statement statement = connection.createStatement()) {
			for (String trigger : triggers) {
				statement.executeUpdate("ALTER TRIGGER " + trigger + " " + action);
			}
		}
		return 0;
	}

	/** Schema and name of a table as a statement names it; the current schema when it names none. */
	private static String[] qualifiedName(Connection connection, String text) throws SQLException {
		Matcher name = QUALIFIED_NAME.matcher(text);
		if (!name.matches()) {
			throw new SQLException("Invalid name " + text, "42000");
		}
		String schema = name.group(1) == null ? queryString(connection, "select CURRENT_SCHEMA") : unquote(name.group(1));
		return new String[] { schema, unquote(name.group(2)) };
	}

	private static String unquote(String name) {
		return name.startsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name.toUpperCase(Locale.ROOT);
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** The id of a table or view (schema, name), which must exist. */
	private static int tableId(Connection connection, String[] name) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(
				"select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_NAME = ?")) {
			statement.setString(1, name[0]);
			statement.setString(2, name[1]);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next() || rs.getInt(1) == 0) {
					throw new SQLException("Table " + quote(name[0]) + "." + quote(name[1]) + " not found", "42S02");
				}
			}
		}
		return CatalogFunctions.objectId(connection, "TAB", name[0], name[1]);
	}

	/** "alter database ...": status, mode, archive mode, archive destinations, redo log files. */
	private static int alterDatabase(Connection h2, String clause) throws SQLException {
		if (STATUS.matcher(clause).matches()) {
			String status = clause.equalsIgnoreCase("resume") ? "OPEN" : clause.toUpperCase(Locale.ROOT);
			return update(h2, "update SYS.STANDIN_INSTANCE set STATUS$ = ?", status);
		}
		if (MODE.matcher(clause).matches()) {
			return update(h2, "update SYS.STANDIN_INSTANCE set MODE$ = ?", clause.toUpperCase(Locale.ROOT));
		}
		Matcher archiveMode = ARCHIVE_MODE.matcher(clause);
		if (archiveMode.matches()) {
			return update(h2, "update SYS.STANDIN_INSTANCE set ARCH_MODE = ?", archiveMode.group(1) == null ? "Y" : "N");
		}
		Matcher archive = ARCHIVE.matcher(clause);
		if (archive.matches()) {
			return changeArchive(h2, archive.group(1).toLowerCase(Locale.ROOT), archiveOptions(archive.group(2).replace("''", "'")));
		}
		Matcher addLogFile = ADD_LOGFILE.matcher(clause);
		if (addLogFile.matches()) {
			return update(h2, "insert into SYS.STANDIN_LOGFILES(FILE_ID, PATH, RLOG_SIZE, STATUS$) select coalesce(max(FILE_ID) + 1, 0), ?, ?,"
					+ " case when count(*) = 0 then 'CURRENT' else 'INACTIVE' end from SYS.STANDIN_LOGFILES",
					addLogFile.group(1).replace("''", "'"), megabytes(addLogFile.group(2)));
		}
		Matcher resizeLogFile = RESIZE_LOGFILE.matcher(clause);
		if (resizeLogFile.matches()) {
			int count = update(h2, "update SYS.STANDIN_LOGFILES set RLOG_SIZE = ? where PATH = ?", megabytes(resizeLogFile.group(2)),
					resizeLogFile.group(1).replace("''", "'"));
			if (count == 0) {
				throw new SQLException("No log file " + resizeLogFile.group(1), "42000");
			}
			return count;
		}
		throw new SQLException("Syntax error in alter database: " + clause, "42000");
	}

	private static long megabytes(String size) {
		return Long.parseLong(size) * 1024 * 1024;
	}

	/** The options of an archive destination by name, 'DEST=/arch, TYPE=LOCAL, FILE_SIZE=128' giving DEST, TYPE, FILE_SIZE. */
	private static Map<String, String> archiveOptions(String text) throws SQLException {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (String option : text.split(",")) {
			int equals = option.indexOf('=');
			String name = equals < 0 ? option.trim() : option.substring(0, equals).trim().toUpperCase(Locale.ROOT);
			if (equals < 0 || !ARCHIVE_OPTIONS.containsKey(name)) {
				throw new SQLException("Invalid archive option " + option.trim(), "42000");
			}
			options.put(name, option.substring(equals + 1).trim());
		}
		if (!options.containsKey("DEST")) {
			throw new SQLException("Archive option DEST missing", "42000");
		}
		return options;
	}

	/**
	 * Adds, modifies (its options replaced by those given) or deletes the archive destination of the option DEST. A new
	 * destination is named after its type and number (ARCHIVE_LOCAL1, ...). WAIT_APPLY 1 keeps the standby consistent
	 * (CONSISTENCY), 0 favours performance (High Performance).
	 */
	private static int changeArchive(Connection h2, String action, Map<String, String> options) throws SQLException {
		String dest = options.get("DEST");
		String name = null;
		try (PreparedStatement statement = h2.prepareStatement("select ARCH_NAME from SYS.STANDIN_ARCHIVES where ARCH_DEST = ?")) {
			statement.setString(1, dest);
			try (ResultSet rs = statement.executeQuery()) {
				name = rs.next() ? rs.getString(1) : null;
			}
		}
		if (action.equals("add") ? name != null : name == null) {
			throw new SQLException((name == null ? "No archive destination " : "Archive destination exists: ") + dest, "42000");
		}
		update(h2, "delete from SYS.STANDIN_ARCHIVES where ARCH_DEST = ?", dest);
		if (action.equals("delete")) {
			return 1;
		}
		if (name == null) {
			String prefix = "ARCHIVE_" + String.valueOf(options.get("TYPE")).toUpperCase(Locale.ROOT);
			try (PreparedStatement statement = h2.prepareStatement("select count(*) from SYS.STANDIN_ARCHIVES where ARCH_NAME = ?")) {
				for (int number = 1; name == null; number++) {
					statement.setString(1, prefix + number);
					try (ResultSet rs = statement.executeQuery()) {
						rs.next();
						name = rs.getInt(1) == 0 ? prefix + number : null;
					}
				}
			}
		}
		if (options.containsKey("WAIT_APPLY")) {
			options.put("WAIT_APPLY", "1".equals(options.get("WAIT_APPLY")) ? "CONSISTENCY" : "High Performance");
		}
		StringBuilder columns = new StringBuilder("ARCH_NAME");
		StringBuilder values = new StringBuilder("?");
		List<Object> params = new ArrayList<Object>();
		params.add(name);
		for (Map.Entry<String, String> option : options.entrySet()) {
			columns.append(", ").append(ARCHIVE_OPTIONS.get(option.getKey()));
			values.append(", ?");
			params.add(option.getValue());
		}
		return update(h2, "insert into SYS.STANDIN_ARCHIVES(" + columns + ") values (" + values + ")", params.toArray());
	}

	// ---------------------------------------------------------------- sessions, parameters, system figures

	/** SP_CLOSE_SESSION(id): ends the session (H2's ABORT_SESSION), its open transaction rolled back. */
	public static void closeSession(Connection connection, long sessionId) throws SQLException {
		if (!"TRUE".equalsIgnoreCase(queryString(connection, "select ABORT_SESSION(?)", sessionId))) {
			throw new SQLException("No session " + sessionId, "90000");
		}
	}

	/** SP_CANCEL_SESSION_OPERATION(id): cancels the statement the session runs, if any (H2's CANCEL_SESSION). */
	public static void cancelSessionOperation(Connection connection, long sessionId) throws SQLException {
		if (queryString(connection, "select SESSION_ID from INFORMATION_SCHEMA.SESSIONS where SESSION_ID = ?", sessionId) == null) {
			throw new SQLException("No session " + sessionId, "90000");
		}
		queryString(connection, "select CANCEL_SESSION(?)", sessionId);
	}

	/** SP_SET_PARA_VALUE(scope, name, value): sets a numeric parameter (scope: memory, file or both; one store here). */
	public static void setParameterValue(Connection connection, int scope, String name, long value) throws SQLException {
		setParameter(connection, name, String.valueOf(value));
	}

	/** SP_SET_PARA_STRING_VALUE(scope, name, value): sets a parameter to a text. */
	public static void setParameterStringValue(Connection connection, int scope, String name, String value) throws SQLException {
		setParameter(connection, name, value);
	}

	/** Sets a parameter of SYS.STANDIN_PARAMETERS; H2's own settings (V$DM_INI, READ ONLY) are not set. */
	private static void setParameter(Connection connection, String name, String value) throws SQLException {
		if (update(connection, "update SYS.STANDIN_PARAMETERS set VALUE = ? where NAME = ? and PARA_TYPE <> 'READ ONLY'", value, name) == 0) {
			boolean known = queryString(connection, "select PARA_NAME from SYS.V$DM_INI where PARA_NAME = ?", name) != null;
			throw new SQLException(known ? "Parameter " + name + " is read only" : "No parameter " + name, "90000");
		}
	}

	/**
	 * V$SYSTEMINFO: the CPU load of the server (this JVM) and of the machine, the memory the server holds and the
	 * memory free, each in percent.
	 */
	public static ResultSet systemInfo() {
		SimpleResultSet rs = new SimpleResultSet();
		for (String column : new String[] { "CPU_DB_USE_RATE", "CPU_TOTAL_USE_RATE", "MEM_DB_USE_RATE", "MEM_IDLE_RATE" }) {
			rs.addColumn(column, Types.INTEGER, 10, 0);
		}
		com.sun.management.OperatingSystemMXBean system = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		Runtime jvm = Runtime.getRuntime();
		double memory = Math.max(1, system.getTotalMemorySize());
		rs.addRow(percent(system.getProcessCpuLoad()), percent(system.getCpuLoad()), percent((jvm.totalMemory() - jvm.freeMemory()) / memory),
				percent(system.getFreeMemorySize() / memory));
		return rs;
	}

	/**
	 * The statements run since H2's query statistics are on (from the first call): select, insert, update, delete,
	 * commit, rollback and transaction (commit and rollback) counts by their names in V$SYSSTAT.
	 */
	public static ResultSet statementCounts(Connection connection) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("NAME", Types.VARCHAR, 32, 0);
		rs.addColumn("STAT_VAL", Types.BIGINT, 19, 0);
		if (connection.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return rs;
		}
		Database database = ((SessionLocal) connection.unwrap(JdbcConnection.class).getSession()).getDatabase();
		if (!database.getQueryStatistics()) {
			database.setQueryStatisticsMaxEntries(10000);
			database.setQueryStatistics(true);
		}
		String[] words = { "SELECT", "INSERT", "UPDATE", "DELETE", "COMMIT", "ROLLBACK" };
		long[] counts = new long[words.length];
		QueryStatisticsData statistics = database.getQueryStatisticsData();
		for (QueryStatisticsData.QueryEntry query : statistics == null ? new ArrayList<QueryStatisticsData.QueryEntry>() : statistics.getQueries()) {
			for (int i = 0; i < words.length; i++) {
				if (query.sqlStatement.trim().toUpperCase(Locale.ROOT).startsWith(words[i])) {
					counts[i] += query.count;
				}
			}
		}
		for (int i = 0; i < words.length; i++) {
			rs.addRow(words[i].toLowerCase(Locale.ROOT) + " count", counts[i]);
		}
		rs.addRow("transaction total count", counts[4] + counts[5]);
		return rs;
	}

	private static int percent(double share) {
		return share < 0 ? 0 : (int) Math.round(share * 100);
	}

	/** PAGE(): the page size of the database in KB, so that pages times PAGE() are KB as the table properties show them. */
	public static int pageKilobytes(Connection connection) throws SQLException {
		return pageSize(connection) / 1024;
	}

	private static int pageSize(Connection connection) throws SQLException {
		return Integer.parseInt(queryString(connection, "select PAGE_SIZE from SYS.V$DATABASE"));
	}

	/**
	 * TABLE_USED_PAGES(schema, table), TABLE_USED_SPACE(schema, table): the pages a table takes, from the space H2
	 * reports for it (DISK_SPACE_USED; H2 does not tell held pages from used ones).
	 */
	public static long tablePages(Connection connection, String schema, String table) throws SQLException {
		long bytes = Long.parseLong(queryString(connection, "select DISK_SPACE_USED(?)", quote(schema) + "." + quote(table)));
		int page = pageSize(connection);
		return (bytes + page - 1) / page;
	}

	// ---------------------------------------------------------------- statistics

	/** DBMS_STATS.AUTO_SAMPLE_SIZE: the sample size chosen by the server (H2's own default sample). */
	public static int autoSampleSize() {
		return 0;
	}

	/**
	 * DBMS_STATS.GATHER_TABLE_STATS(schema, table, partition, percent, block sample, method, degree, granularity,
	 * cascade): the table's statistics, with its columns' ("FOR ALL COLUMNS") and with its indexes' (cascade).
	 */
	public static void gatherTableStats(Connection connection, String schema, String table, String partition, Double percent,
			Boolean blockSample, String method, Integer degree, String granularity, Boolean cascade) throws SQLException {
		// Partition, block sample, degree and granularity are ignored here: H2's ANALYZE covers
		// the whole table, where DBMS_STATS can gather one partition or work in parallel.
		analyze(connection, schema, table, percent);
		int id = tableId(connection, new String[] { schema, table });
		record(connection, id, -1, schema, table);
		if (method != null && method.toUpperCase(Locale.ROOT).contains("ALL COLUMNS")) {
			update(connection, "delete from SYS.STANDIN_STATISTICS where ID = ? and COLID >= 0", id);
			update(connection, "insert into SYS.STANDIN_STATISTICS(ID, COLID, NUM_ROWS) select ?, ORDINAL_POSITION - 1, (select NUM_ROWS from"
					+ " SYS.STANDIN_STATISTICS where ID = ? and COLID = -1) from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = ? and TABLE_NAME = ?",
					id, id, schema, table);
		}
		if (Boolean.TRUE.equals(cascade)) {
			try (PreparedStatement statement = connection.prepareStatement(
					"select INDEX_SCHEMA, INDEX_NAME from INFORMATION_SCHEMA.INDEXES where TABLE_SCHEMA = ? and TABLE_NAME = ?")) {
				statement.setString(1, schema);
				statement.setString(2, table);
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						record(connection, CatalogFunctions.objectId(connection, "INDEX", rs.getString(1), rs.getString(2)), -1, schema, table);
					}
				}
			}
		}
	}

	/** DBMS_STATS.GATHER_INDEX_STATS(schema, index, partition, percent): the statistics of an index (of its table). */
	public static void gatherIndexStats(Connection connection, String schema, String index, String partition, Double percent)
			throws SQLException {
		String table = queryString(connection, "select TABLE_NAME from INFORMATION_SCHEMA.INDEXES where INDEX_SCHEMA = ? and INDEX_NAME = ?",
				schema, index);
		if (table == null) {
			throw new SQLException("Index " + quote(schema) + "." + quote(index) + " not found", "42S12");
		}
		analyze(connection, schema, table, percent);
		record(connection, CatalogFunctions.objectId(connection, "INDEX", schema, index), -1, schema, table);
	}

	/** DBMS_STATS.GATHER_DATABASE_STATS(): the statistics of every table. */
	public static void gatherDatabaseStats(Connection connection) throws SQLException {
		update(connection, "ANALYZE");
		List<String[]> tables = new ArrayList<String[]>();
		try (PreparedStatement statement = connection.prepareStatement("select TABLE_SCHEMA, TABLE_NAME from INFORMATION_SCHEMA.TABLES"
				+ " where TABLE_TYPE = 'BASE TABLE' and TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				tables.add(new String[] { rs.getString(1), rs.getString(2) });
			}
		}
		for (String[] table : tables) {
			record(connection, CatalogFunctions.objectId(connection, "TAB", table[0], table[1]), -1, table[0], table[1]);
		}
	}

	/** SP_COL_STAT_INIT_EX(schema, table, column, percent): the statistics of one column. */
	public static void gatherColumnStats(Connection connection, String schema, String table, String column, Double percent)
			throws SQLException {
		// H2's ANALYZE takes no column list, so the whole table is analyzed here, not the one
		// column, and only that column's row is recorded.
		analyze(connection, schema, table, percent);
		record(connection, tableId(connection, new String[] { schema, table }), columnId(connection, schema, table, column), schema, table);
	}

	/** SP_TAB_STAT_DEINIT(schema, table): removes the statistics of the table, of its columns and of its indexes. */
	public static void deleteTableStats(Connection connection, String schema, String table) throws SQLException {
		update(connection, "delete from SYS.STANDIN_STATISTICS where ID = ? or ID in (select SYS.STANDIN_OBJECT_ID('INDEX', INDEX_SCHEMA, INDEX_NAME)"
				+ " from INFORMATION_SCHEMA.INDEXES where TABLE_SCHEMA = ? and TABLE_NAME = ?)", tableId(connection, new String[] { schema, table }),
				schema, table);
	}

	/** SP_INDEX_STAT_DEINIT(schema, index): removes the index's statistics. */
	public static void deleteIndexStats(Connection connection, String schema, String index) throws SQLException {
		update(connection, "delete from SYS.STANDIN_STATISTICS where ID = ?", CatalogFunctions.objectId(connection, "INDEX", schema, index));
	}

	/** SP_COL_STAT_DEINIT(schema, table, column): removes the column's statistics. */
	public static void deleteColumnStats(Connection connection, String schema, String table, String column) throws SQLException {
		update(connection, "delete from SYS.STANDIN_STATISTICS where ID = ? and COLID = ?", tableId(connection, new String[] { schema, table }),
				columnId(connection, schema, table, column));
	}

	/** H2's ANALYZE of the table on a sample of the percent given (all rows for 100, H2's default sample for 0 or none). */
	private static void analyze(Connection connection, String schema, String table, Double percent) throws SQLException {
		String analyze = "ANALYZE TABLE " + quote(schema) + "." + quote(table);
		if (percent != null && percent > 0) {
			long rows = Long.parseLong(queryString(connection, "select count(*) from " + quote(schema) + "." + quote(table)));
			analyze += " SAMPLE_SIZE " + (percent >= 100 ? 0 : Math.max(1, (long) (rows * percent / 100)));
		}
		update(connection, analyze);
	}

	/** Records statistics of an object (a column: COLID from 0), with the table's rows, as gathered now. */
	private static void record(Connection connection, int id, int columnId, String schema, String table) throws SQLException {
		update(connection, "merge into SYS.STANDIN_STATISTICS(ID, COLID, NUM_ROWS, LAST_GATHERED) key(ID, COLID) values (?, ?, (select count(*) from "
				+ quote(schema) + "." + quote(table) + "), CURRENT_TIMESTAMP)", id, columnId);
	}

	private static int columnId(Connection connection, String schema, String table, String column) throws SQLException {
		String position = queryString(connection, "select ORDINAL_POSITION from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = ? and TABLE_NAME = ?"
				+ " and COLUMN_NAME = ?", schema, table, column);
		if (position == null) {
			throw new SQLException("Column " + quote(column) + " not found", "42122");
		}
		return Integer.parseInt(position) - 1;
	}

	// ---------------------------------------------------------------- system and tool packages

	/** SP_CREATE_SYSTEM_PACKAGES(flag): creates (1) or drops (0) all system packages. */
	public static void createSystemPackages(Connection connection, int flag) throws SQLException {
		for (String name : SYSTEM_PACKAGES) {
			createSystemPackage(connection, flag, name);
		}
	}

	/** SP_CREATE_SYSTEM_PACKAGES(flag, name): creates (1) or drops (0) one system package, a package of SYS. */
	public static void createSystemPackages(Connection connection, int flag, String name) throws SQLException {
		if (!SYSTEM_PACKAGES.contains(name)) {
			throw new SQLException("No system package " + name, "90000");
		}
		createSystemPackage(connection, flag, name);
	}

	private static void createSystemPackage(Connection connection, int flag, String name) throws SQLException {
		if (flag == 0) {
			CatalogFunctions.dropObject(connection, CatalogFunctions.objectId(connection, "PKG", StandInDriver.CATALOG_SCHEMA, name));
		} else {
			CatalogFunctions.recordObject(connection, "PKG", StandInDriver.CATALOG_SCHEMA, name, "SCHOBJ", "PKG", null, null);
		}
	}

	/** SF_CHECK_SYSTEM_PACKAGES(): 1 when every system package is there. */
	public static int systemPackagesInstalled(Connection connection) throws SQLException {
		for (String name : SYSTEM_PACKAGES) {
			if (systemPackageInstalled(connection, name) == 0) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * SF_CHECK_SYSTEM_PACKAGE(name): 1 when the system package is there; DBMS_SCHEDULER is there with its job tables
	 * (SP_INIT_DBMS_SCHEDULER_SYS).
	 */
	public static int systemPackageInstalled(Connection connection, String name) throws SQLException {
		if ("DBMS_SCHEDULER".equals(name)) {
			return queryString(connection, "select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_NAME = ?",
					StandInDriver.CATALOG_SCHEMA, "DBA_SCHEDULER_JOBS") == null ? 0 : 1;
		}
		return queryString(connection, "select NAME from SYS.STANDIN_OBJECTS where ID = ?",
				CatalogFunctions.objectId(connection, "PKG", StandInDriver.CATALOG_SCHEMA, name)) == null ? 0 : 1;
	}

	/** SP_INIT_DBMS_DATAMINING_SYS(flag): the data mining package, a system package. */
	public static void initDataMiningSystem(Connection connection, int flag) throws SQLException {
		createSystemPackage(connection, flag, "DBMS_DATAMINING");
	}

	/** Installs (1) or removes (0) one of the server's optional systems, named as its SF_CHECK_..._SYS function names it. */
	private static void initSystem(Connection connection, String system, int flag) throws SQLException {
		update(connection, "delete from SYS.STANDIN_SYSTEMS where NAME = ?", system);
		if (flag != 0) {
			update(connection, "insert into SYS.STANDIN_SYSTEMS(NAME) values (?)", system);
		}
	}

	private static int systemInstalled(Connection connection, String system) throws SQLException {
		return queryString(connection, "select NAME from SYS.STANDIN_SYSTEMS where NAME = ?", system) == null ? 0 : 1;
	}

	/** SP_INIT_INFOSCH(flag), SF_CHECK_INFOSCH(): the information schema views. */
	public static void initInformationSchema(Connection connection, int flag) throws SQLException {
		initSystem(connection, "INFOSCH", flag);
	}

	public static int informationSchemaInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "INFOSCH");
	}

	/** SP_INIT_DBG_SYS(flag), SF_CHECK_DBG_SYS(): the debug system. */
	public static void initDebugSystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "DBG", flag);
	}

	public static int debugSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "DBG");
	}

	/** SP_INIT_CPT_SYS(flag), SF_CHECK_CPT_SYS(). */
	public static void initCptSystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "CPT", flag);
	}

	public static int cptSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "CPT");
	}

	/** SP_INIT_GEO_SYS(flag), SF_CHECK_GEO_SYS(): the geography system. */
	public static void initGeoSystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "GEO", flag);
	}

	public static int geoSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "GEO");
	}

	/** SP_INIT_GEO2_SYS(flag), SF_CHECK_GEO2_SYS(): the second geography system. */
	public static void initGeo2System(Connection connection, int flag) throws SQLException {
		initSystem(connection, "GEO2", flag);
	}

	public static int geo2SystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "GEO2");
	}

	/** SP_INIT_RASTER_SYS(flag), SF_CHECK_RASTER_SYS(). */
	public static void initRasterSystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "RASTER", flag);
	}

	public static int rasterSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "RASTER");
	}

	/** SP_INIT_TOPOLOGY_SYS(flag), SF_CHECK_TOPOLOGY_SYS(). */
	public static void initTopologySystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "TOPOLOGY", flag);
	}

	public static int topologySystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "TOPOLOGY");
	}

	/** SP_INIT_ROUTE_SYS(flag), SF_CHECK_ROUTE_SYS(). */
	public static void initRouteSystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "ROUTE", flag);
	}

	public static int routeSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "ROUTE");
	}

	/** SP_CREATE_SYSTEM_VIEWS(flag), SF_CHECK_SYSTEM_VIEWS(). */
	public static void createSystemViews(Connection connection, int flag) throws SQLException {
		initSystem(connection, "SYSTEM VIEWS", flag);
	}

	public static int systemViewsInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "SYSTEM VIEWS");
	}

	/** SP_INIT_AWR_SYS(flag), SF_CHECK_AWR_SYS(). */
	public static void initAwrSystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "AWR", flag);
	}

	public static int awrSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "AWR");
	}

	/** SP_INIT_SPHERICAL_SYS(flag), SF_CHECK_SPHERICAL_SYS(). */
	public static void initSphericalSystem(Connection connection, int flag) throws SQLException {
		initSystem(connection, "SPHERICAL", flag);
	}

	public static int sphericalSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "SPHERICAL");
	}

	// ---------------------------------------------------------------- data type aliases

	/** SP_INIT_DTYPE_SYS(flag), SF_CHECK_DTYPE_SYS(): the alias system; removing it removes the aliases. */
	public static void initAliasSystem(Connection connection, int flag) throws SQLException {
		if (flag == 0) {
			update(connection, "delete from SYS.STANDIN_DATATYPE_ALIASES");
		}
		initSystem(connection, "DTYPE", flag);
	}

	public static int aliasSystemInstalled(Connection connection) throws SQLException {
		return systemInstalled(connection, "DTYPE");
	}

	/** SP_CREATE_ALIAS(name, base type, length, scale). */
	public static void createAlias(Connection connection, String name, String baseType, Integer length, Integer scale) throws SQLException {
		if (aliasSystemInstalled(connection) == 0) {
			throw new SQLException("The alias system is not installed (SP_INIT_DTYPE_SYS)", "90000");
		}
		update(connection, "insert into SYS.STANDIN_DATATYPE_ALIASES(ALIAS_ID, ALIAS_NAME, BASE_TYPE, LEN, SCALE) values (?, ?, ?, ?, ?)",
				CatalogFunctions.objectId(connection, "ALIAS", null, name), name, baseType, length, scale);
	}

	/** SP_DROP_ALIAS(name). */
	public static void dropAlias(Connection connection, String name) throws SQLException {
		if (update(connection, "delete from SYS.STANDIN_DATATYPE_ALIASES where ALIAS_NAME = ?", name) == 0) {
			throw new SQLException("No alias " + name, "90000");
		}
	}

	// ---------------------------------------------------------------- timers

	/**
	 * SP_ADD_TIMER(name, type, interval, sub interval, minute interval, start time, end time, start date, end date,
	 * no end date (1), description, valid (1)); an empty time or date is no value. The description is kept as given:
	 * Oracle mode reads the program's '' as null, so that is kept as the empty text (a VARCHAR_IGNORECASE made of no bytes).
	 */
	public static void addTimer(Connection connection, String name, int type, int interval, int subInterval, int minuteInterval,
			String startTime, String endTime, String startDate, String endDate, int noEndDate, String description, int valid)
			throws SQLException {
		update(connection, "insert into SYS.STANDIN_TIMERS(TIMER_NAME, TYPE, FREQ_MONTH_WEEK_INTERVAL, FREQ_SUB_INTERVAL, FREQ_MINUTE_INTERVAL,"
				+ " START_TIME, END_TIME, DURING_START_DATE, DURING_END_DATE, NO_END_DATE_FLAG, DESCRIBE, IS_VALID)"
				+ " values (?, ?, ?, ?, ?, nullif(?, ''), nullif(?, ''), nullif(?, ''), nullif(?, ''), ?,"
				+ " coalesce(?, cast(X'' as varchar_ignorecase)), ?)", name, type, interval,
				subInterval, minuteInterval, startTime, endTime, startDate, endDate, noEndDate == 1 ? "Y" : "N", description, valid == 1 ? "Y" : "N");
	}

	/** SP_OPEN_TIMER(name). */
	public static void openTimer(Connection connection, String name) throws SQLException {
		changeTimer(connection, "update SYS.STANDIN_TIMERS set IS_VALID = 'Y' where TIMER_NAME = ?", name);
	}

	/** SP_CLOSE_TIMER(name). */
	public static void closeTimer(Connection connection, String name) throws SQLException {
		changeTimer(connection, "update SYS.STANDIN_TIMERS set IS_VALID = 'N' where TIMER_NAME = ?", name);
	}

	/** SP_DROP_TIMER(name). */
	public static void dropTimer(Connection connection, String name) throws SQLException {
		changeTimer(connection, "delete from SYS.STANDIN_TIMERS where TIMER_NAME = ?", name);
	}

	private static void changeTimer(Connection connection, String sql, String name) throws SQLException {
		if (update(connection, sql, name) == 0) {
			throw new SQLException("No timer " + name, "90000");
		}
	}

	// ---------------------------------------------------------------- dependencies

	/**
	 * The tables and views each view reads (ID, REFED_ID, REFED_TYPE$ TABLE or VIEW), from H2's own views; read by
	 * SYSDEPENDENCIES.
	 */
	public static ResultSet viewDependencies(Connection connection) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("ID", Types.INTEGER, 10, 0);
		rs.addColumn("REFED_ID", Types.INTEGER, 10, 0);
		rs.addColumn("REFED_TYPE$", Types.VARCHAR, 10, 0);
		if (connection.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return rs;
		}
		SessionLocal session = (SessionLocal) connection.unwrap(JdbcConnection.class).getSession();
		for (Schema schema : session.getDatabase().getAllSchemas()) {
			for (Table view : schema.getAllTablesAndViews(session)) {
				if (view instanceof TableView && ((TableView) view).getTables() != null) {
					for (Table table : ((TableView) view).getTables()) {
						rs.addRow(CatalogFunctions.objectId(connection, "TAB", schema.getName(), view.getName()),
								CatalogFunctions.objectId(connection, "TAB", table.getSchema().getName(), table.getName()),
								table instanceof TableView ? "VIEW" : "TABLE");
					}
				}
			}
		}
		return rs;
	}

}
