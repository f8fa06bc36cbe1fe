/*
 * Stands in for the server's administration, which H2 does not have:
 * - the server's state: status (OPEN, MOUNT, SUSPEND), mode (NORMAL, PRIMARY, STANDBY), archive mode and archive
 *   destinations, redo log files and checkpoints, changed by "alter database ..." and "checkpoint(n)" and kept in
 *   SYS.STANDIN_INSTANCE, SYS.STANDIN_ARCHIVES and SYS.STANDIN_LOGFILES, which V$INSTANCE, V$DATABASE, V$DM_ARCH_INI
 *   and V$RLOGFILE read. Nothing is written to redo or archive files: H2 keeps neither.
 * The statement forms are taken through StandInConnection.AREAS; the routines are H2 aliases of the static methods
 * (standin/catalog.sql, under the heading of this class).
 */
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdminSystem implements StandInConnection.Area {

	private static final Pattern CHECKPOINT = Pattern.compile("(?is)\\s*checkpoint\\s*\\(\\s*(\\d+)\\s*\\)\\s*;?\\s*");

	private static final Pattern ALTER_DATABASE = Pattern.compile("(?is)\\s*alter\\s+database\\s+(.*?)\\s*;?\\s*");

	private static final Pattern STATUS = Pattern.compile("(?i)open|mount|suspend|resume");

	private static final Pattern MODE = Pattern.compile("(?i)normal|primary|standby");

	private static final Pattern ARCHIVE_MODE = Pattern.compile("(?i)(no)?archivelog");

	private static final Pattern ARCHIVE = Pattern.compile("(?is)(add|modify|delete)\\s+archivelog\\s+'((?:[^']|'')*)'");

	private static final Pattern ADD_LOGFILE = Pattern.compile("(?is)add\\s+logfile\\s+'((?:[^']|'')*)'\\s+size\\s+(\\d+)");

	private static final Pattern RESIZE_LOGFILE = Pattern.compile("(?is)resize\\s+logfile\\s+'((?:[^']|'')*)'\\s+to\\s+(\\d+)");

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
		return CHECKPOINT.matcher(sql).matches() || ALTER_DATABASE.matcher(sql).matches();
	}

	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		Connection h2 = connection.unwrap(org.h2.jdbc.JdbcConnection.class);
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
		throw new SQLException("Not a statement of the server's administration: " + sql, "42000");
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

	private static int update(Connection h2, String sql, Object... params) throws SQLException {
		try (PreparedStatement statement = h2.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			return statement.executeUpdate();
		}
	}
}
