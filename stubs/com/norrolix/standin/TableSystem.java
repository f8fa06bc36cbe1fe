/*
 * Stands in for the database server's table, index, constraint and sequence forms that H2 does not parse, for its
 * partitioned tables, external tables, materialized views and their logs:
 * - ALTER TABLE t REBUILD [COLUMNS|LOB] (H2's ANALYZE of the table), ENABLE|DISABLE USING LONG ROW,
 *   WITH|WITHOUT|TRUNCATE ADVANCED LOG, ADD|DROP LOGIC LOG, WITH|WITHOUT DELTA, MODIFY DISKSPACE LIMIT n|UNLIMITED,
 *   MOVE [PARTITION p] [LOB] TABLESPACE ts: the table's options, kept in SYS.STANDIN_TABLE_OPTIONS;
 * - ALTER TABLE t RENAME TO n: the table keeps its id (SYS.STANDIN_KEPT_IDS); the synonyms of t are kept in
 *   SYS.STANDIN_SYNONYMS (listed by ALL_SYNONYMS), as H2 drops what names a missing table; CREATE [OR REPLACE]|DROP
 *   SYNONYM replace or drop a synonym kept there;
 * - ALTER TABLE t ENABLE|DISABLE CONSTRAINT c: a disabled constraint is dropped from H2 and kept, with its definition, in
 *   SYS.STANDIN_DISABLED_CONS (listed by SYSOBJECTS, SYSCONS with VALID N and ALL_CONS_COLUMNS); enabling adds it again;
 * - ALTER TABLE t ADD [CONSTRAINT c] PRIMARY KEY(cols): the key columns are made NOT NULL first, as the server does;
 * - ALTER INDEX i REBUILD ..., VISIBLE|INVISIBLE, UNUSABLE, MONITORING|NOMONITORING USAGE: kept in SYS.STANDIN_INDEX_OPTIONS;
 * - STORAGE(...) and DISKSPACE LIMIT n of CREATE TABLE/INDEX: left out for H2, the tablespace (ON ts) and limit kept;
 * - CREATE HUGE TABLE ... [LOG NONE|LAST|ALL]: a table of H2, kept as huge in SYS.STANDIN_TABLE_OPTIONS;
 * - ORDER|NOORDER of CREATE/ALTER SEQUENCE: left out for H2, the flag kept in SYS.STANDIN_SEQUENCE_SORTED;
 * - CREATE TABLE ... PARTITION BY RANGE|LIST|HASH(cols) (PARTITION p ...), ALTER TABLE t ADD|DROP|SPLIT|MERGE|EXCHANGE
 *   PARTITION: the table, plus one H2 table "T_P" per partition, recorded in SYS.STANDIN_PARTITIONS (SYSHPARTTABLEINFO);
 *   a partition added to a list partitioned table takes VALUES(values), a LESS THAN bound is refused;
 *   the rows stay in the table itself: dropping a range or list partition deletes the table's rows in its bounds, an exchange
 *   swaps them with the other table's; a trigger on the table fills each range or list partition's table with a copy of the
 *   table's rows in its bounds after each change of the rows, and so does each change of the partitions;
 * - CREATE EXTERNAL TABLE t (cols) FROM ...: a table loaded from the data file through H2's CSVREAD, recorded in
 *   SYS.STANDIN_EXTERNAL_TABLES; ALTER EXTERNAL TABLE as ALTER TABLE;
 * - CREATE|ALTER|DROP|REFRESH MATERIALIZED VIEW, COMMENT ON MATERIALIZED VIEW: a table "MTAB$V" holding the rows of
 *   the query and a view V over it, recorded in SYS.STANDIN_MVIEWS (ALL_MVIEWS); refresh reloads the table;
 * - CREATE|DROP MATERIALIZED VIEW LOG ON t: a table "MLOG$_T" that a trigger on t fills with each change, recorded in
 *   SYS.STANDIN_MVIEW_LOGS; DBMS_MVIEW.PURGE_LOG empties it.
 * The routines TABLE_USED_PAGES, TABLE_USED_SPACE, PAGE and DBMS_MVIEW.PURGE_LOG are H2 aliases of the static
 * methods here (standin/catalog.sql).
 */
package com.norrolix.standin;

import static com.norrolix.standin.CatalogFunctions.count;
import static com.norrolix.standin.CatalogFunctions.queryString;
import static com.norrolix.standin.CatalogFunctions.update;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.Trigger;
import org.h2.engine.Session;
import org.h2.jdbc.JdbcConnection;

public final class TableSystem implements StandInConnection.Area {

	/** The server's page size, in bytes, by which it counts table space. */
	private static final int PAGE_SIZE = 8192;

	private static final String NAME = "(?:\"(?:[^\"]|\"\")*\"|[A-Za-z_$#][\\w$#]*)";

	private static final String QNAME = "(" + NAME + "(?:\\s*\\.\\s*" + NAME + ")?)";

	private static final String END = "\\s*;?\\s*$";

	private static final Pattern ALTER_TABLE = Pattern.compile("(?is)^\\s*ALTER\\s+TABLE\\s+" + QNAME + "\\s+(.*?)" + END);

	private static final Pattern REBUILD = Pattern.compile("(?is)REBUILD(\\s+COLUMNS|\\s+LOB)?");

	private static final Pattern LONG_ROW = Pattern.compile("(?is)(ENABLE|DISABLE)\\s+USING\\s+LONG\\s+ROW");

	private static final Pattern ADVANCED_LOG = Pattern.compile("(?is)(WITH|WITHOUT|TRUNCATE)\\s+ADVANCED\\s+LOG");

	private static final Pattern LOGIC_LOG = Pattern.compile("(?is)(ADD|DROP)\\s+LOGIC\\s+LOG");

	private static final Pattern DELTA = Pattern.compile("(?is)(WITH|WITHOUT)\\s+DELTA");

	private static final Pattern DISKSPACE = Pattern.compile("(?is)MODIFY\\s+DISKSPACE\\s+(?:LIMIT\\s+(\\d+)|(UNLIMITED))");

	private static final Pattern MOVE = Pattern.compile("(?is)MOVE(?:\\s+PARTITION\\s+(" + NAME + "))?(\\s+LOB)?\\s+TABLESPACE\\s+(" + NAME
			+ ")(?:\\s+PARALLEL\\s+\\d+)?");

	private static final Pattern CONSTRAINT_STATE = Pattern.compile("(?is)(ENABLE|DISABLE)\\s+CONSTRAINT\\s+(" + NAME + ")");

	private static final Pattern PRIMARY_KEY = Pattern.compile("(?is)ADD\\s+(?:CONSTRAINT\\s+" + NAME + "\\s+)?PRIMARY\\s+KEY\\s*\\(([^)]*)\\).*");

	private static final Pattern ADD_PARTITION = Pattern.compile("(?is)ADD\\s+PARTITION\\s+(" + NAME + ")\\s*(.*)");

	private static final Pattern DROP_PARTITION = Pattern.compile("(?is)DROP\\s+PARTITION\\s+(" + NAME + ")");

	private static final Pattern SPLIT_PARTITION = Pattern.compile("(?is)SPLIT\\s+PARTITION\\s+(" + NAME
			+ ")\\s+(?:AT|VALUES)\\s*\\((.*?)\\)\\s+INTO\\s*\\(\\s*PARTITION\\s+(" + NAME + ").*?,\\s*PARTITION\\s+(" + NAME + ").*\\)");

	private static final Pattern MERGE_PARTITIONS = Pattern.compile("(?is)MERGE\\s+PARTITIONS\\s+(" + NAME + ")\\s*,\\s*(" + NAME
			+ ")\\s+INTO\\s+PARTITION\\s+(" + NAME + ").*");

	private static final Pattern EXCHANGE_PARTITION = Pattern.compile("(?is)EXCHANGE\\s+PARTITION\\s+(" + NAME + ")\\s+WITH\\s+TABLE\\s+" + QNAME + ".*");

	private static final Pattern RENAME = Pattern.compile("(?is)RENAME\\s+TO\\s+(" + NAME + ")");

	/** A private synonym made or dropped: one the stand-in keeps for a renamed table is dropped or replaced too. */
	private static final Pattern SYNONYM = Pattern.compile("(?is)^\\s*(?:CREATE\\s+(?:OR\\s+REPLACE\\s+)?|(DROP)\\s+)SYNONYM\\s+" + QNAME + ".*");

	/** A partition's bound as kept: [EQU OR] LESS THAN(values) of a range partition, (values) of a list one. */
	private static final Pattern BOUND = Pattern.compile("(?is)\\s*(?:(EQU\\s+OR\\s+)?LESS\\s+THAN)?\\s*\\((.*)\\)\\s*");

	private static final Pattern[] TABLE_FORMS = { REBUILD, LONG_ROW, ADVANCED_LOG, LOGIC_LOG, DELTA, DISKSPACE, MOVE, CONSTRAINT_STATE,
			PRIMARY_KEY, ADD_PARTITION, DROP_PARTITION, SPLIT_PARTITION, MERGE_PARTITIONS, EXCHANGE_PARTITION, RENAME };

	private static final Pattern ALTER_INDEX = Pattern.compile("(?is)^\\s*ALTER\\s+INDEX\\s+" + QNAME
			+ "\\s+(REBUILD(?:\\s+\\w+)?|VISIBLE|INVISIBLE|UNUSABLE|MONITORING\\s+USAGE|NOMONITORING\\s+USAGE)" + END);

	private static final Pattern CREATE_TABLE = Pattern.compile("(?is)^\\s*CREATE\\s+(?:GLOBAL\\s+TEMPORARY\\s+|(HUGE\\s+))?TABLE\\s+" + QNAME + "\\s*\\(");

	private static final Pattern HUGE_LOG = Pattern.compile("(?is)\\s+LOG\\s+(?:NONE|LAST|ALL)\\b");

	private static final Pattern CREATE_INDEX = Pattern.compile("(?is)^\\s*CREATE\\s+(?:UNIQUE\\s+|BITMAP\\s+|CLUSTER\\s+)*INDEX\\s+" + QNAME + "\\s+ON\\s.*");

	private static final Pattern STORAGE = Pattern.compile("(?is)\\s*\\bSTORAGE\\s*\\(");

	private static final Pattern STORAGE_ON = Pattern.compile("(?is)\\bON\\s+(" + NAME + ")");

	private static final Pattern DISKSPACE_LIMIT = Pattern.compile("(?is)\\s+DISKSPACE\\s+LIMIT\\s+(\\d+)");

	private static final Pattern PARTITION_BY = Pattern.compile("(?is)\\s*\\bPARTITION\\s+BY\\s+(RANGE|LIST|HASH)\\s*\\(([^)]*)\\)");

	private static final Pattern PARTITION_ITEM = Pattern.compile("(?is)\\s*PARTITION\\s+(" + NAME + ")\\s*(?:VALUES\\s*(.*?))?\\s*(?:STORAGE\\s*\\(.*)?");

	private static final Pattern SEQUENCE = Pattern.compile("(?is)^\\s*(CREATE|ALTER)\\s+SEQUENCE\\s+" + QNAME + "\\s.*");

	private static final Pattern ORDER = Pattern.compile("(?i)\\s+(NO)?ORDER\\b");

	private static final Pattern CREATE_EXTERNAL = Pattern.compile("(?is)^\\s*CREATE\\s+EXTERNAL\\s+TABLE\\s+" + QNAME + "\\s*\\(");

	private static final Pattern EXTERNAL_SOURCE = Pattern.compile("(?is)\\s*FROM\\s+(DATAFILE\\s+)?(?:'((?:[^']|'')*)'|DEFAULT\\s+DIRECTORY\\s+("
			+ NAME + ")\\s+LOCATION\\s*\\(\\s*'((?:[^']|'')*)'\\s*\\))(?:\\s+PARAMETERS\\s*\\((.*)\\))?" + END);

	private static final Pattern ALTER_EXTERNAL = Pattern.compile("(?is)^\\s*ALTER\\s+EXTERNAL\\s+TABLE\\s+(.*)");

	private static final Pattern DELIMITER = Pattern.compile("(?is)DELIMITED\\s+BY\\s+'((?:[^']|'')*)'");

	private static final Pattern CREATE_MVIEW = Pattern.compile("(?is)^\\s*CREATE\\s+MATERIALIZED\\s+VIEW\\s+" + QNAME
			+ "\\s*(?:\\(([^)]*)\\))?(.*?)\\s+AS\\s+(.*?)" + END);

	private static final Pattern MVIEW_LOG = Pattern.compile("(?is)^\\s*(CREATE|DROP)\\s+MATERIALIZED\\s+VIEW\\s+LOG\\s+ON\\s+" + QNAME + ".*");

	private static final Pattern ALTER_MVIEW = Pattern.compile("(?is)^\\s*ALTER\\s+MATERIALIZED\\s+VIEW\\s+" + QNAME + "\\s+(.*?)" + END);

	private static final Pattern DROP_MVIEW = Pattern.compile("(?is)^\\s*DROP\\s+MATERIALIZED\\s+VIEW\\s+" + QNAME + ".*");

	private static final Pattern REFRESH_MVIEW = Pattern.compile("(?is)^\\s*REFRESH\\s+MATERIALIZED\\s+VIEW\\s+" + QNAME + "\\s*(FAST|COMPLETE|FORCE)?.*");

	private static final Pattern COMMENT_MVIEW = Pattern.compile("(?is)^\\s*COMMENT\\s+ON\\s+MATERIALIZED\\s+VIEW\\s+(.*)");

	private static final Pattern REFRESH_CLAUSE = Pattern.compile("(?is)(NEVER\\s+REFRESH)|REFRESH(?:\\s+(FAST|COMPLETE|FORCE))?(?:\\s+ON\\s+(DEMAND|COMMIT))?");

	private static final Pattern QUERY_REWRITE = Pattern.compile("(?is)(ENABLE|DISABLE)\\s+QUERY\\s+REWRITE");

	@Override
	public boolean takes(String sql) {
		Matcher alter = ALTER_TABLE.matcher(sql);
		if (alter.matches()) {
			for (Pattern form : TABLE_FORMS) {
				if (form.matcher(alter.group(2)).matches()) {
					return true;
				}
			}
			return false;
		}
		Matcher table = CREATE_TABLE.matcher(sql);
		boolean isTable = table.lookingAt();
		if (isTable || CREATE_INDEX.matcher(sql).matches()) {
			String unquoted = unquoted(sql);
			return isTable && table.group(1) != null || STORAGE.matcher(unquoted).find() || DISKSPACE_LIMIT.matcher(unquoted).find() || PARTITION_BY.matcher(unquoted).find();
		}
		if (SEQUENCE.matcher(sql).matches()) {
			return ORDER.matcher(unquoted(sql)).find();
		}
		return ALTER_INDEX.matcher(sql).matches() || SYNONYM.matcher(sql).matches() || CREATE_EXTERNAL.matcher(sql).lookingAt() || ALTER_EXTERNAL.matcher(sql).matches()
				|| MVIEW_LOG.matcher(sql).matches() || CREATE_MVIEW.matcher(sql).matches() || ALTER_MVIEW.matcher(sql).matches()
				|| DROP_MVIEW.matcher(sql).matches() || REFRESH_MVIEW.matcher(sql).matches() || COMMENT_MVIEW.matcher(sql).matches();
	}

	/** Runs the form (StandInConnection commits it, as the server's DDL is, so what it keeps is seen by every session). */
	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		return runForm(connection.unwrap(JdbcConnection.class), sql);
	}

	private static Object runForm(Connection h2, String sql) throws SQLException {
		Matcher m = ALTER_TABLE.matcher(sql);
		if (m.matches()) {
			return alterTable(h2, name(h2, m.group(1)), m.group(2).trim());
		}
		if ((m = ALTER_INDEX.matcher(sql)).matches()) {
			return alterIndex(h2, name(h2, m.group(1)), m.group(2).toUpperCase(Locale.ROOT).replaceAll("\\s+", " "));
		}
		if ((m = SEQUENCE.matcher(sql)).matches()) {
			String[] sequence = name(h2, m.group(2));
			Matcher order = ORDER.matcher(unquoted(sql));
			boolean ordered = false;
			while (order.find()) {
				ordered = order.group(1) == null;
			}
			int count = execute(h2, removeOrder(sql));
			update(h2, "delete from SYS.STANDIN_SEQUENCE_SORTED where SCHNAME = ? and SEQ_NAME = ?", sequence[0], sequence[1]);
			if (ordered) {
				update(h2, "insert into SYS.STANDIN_SEQUENCE_SORTED(SCHNAME, SEQ_NAME) values (?, ?)", sequence[0], sequence[1]);
			}
			return count;
		}
		if ((m = SYNONYM.matcher(sql)).matches()) {
			String[] synonym = name(h2, m.group(2));
			int kept = update(h2, "delete from SYS.STANDIN_SYNONYMS where OWNER = ? and SYNONYM_NAME = ?", synonym[0], synonym[1]);
			return kept > 0 && m.group(1) != null ? kept : execute(h2, sql);
		}
		if ((m = CREATE_EXTERNAL.matcher(sql)).lookingAt()) {
			return createExternalTable(h2, name(h2, m.group(1)), sql, m.end());
		}
		if ((m = ALTER_EXTERNAL.matcher(sql)).matches()) {
			Matcher table = Pattern.compile("(?is)" + QNAME + "(\\s+FROM\\s.*)").matcher(m.group(1));
			if (!table.matches()) {
				return execute(h2, "ALTER TABLE " + m.group(1));
			}
			Matcher source = EXTERNAL_SOURCE.matcher(table.group(2));
			String[] name = name(h2, table.group(1));
			if (!source.matches() || update(h2, "update SYS.STANDIN_EXTERNAL_TABLES set DEFAULT_DIRECTORY_NAME = ?, LOCATION = ?, ACCESS_PARAMETERS = ?"
					+ " where OWNER = ? and TABLE_NAME = ?", source.group(3) == null ? null : unquote(source.group(3)),
					source.group(2) != null ? source.group(2).replace("''", "'") : source.group(4).replace("''", "'"), source.group(5), name[0], name[1]) == 0) {
				throw new SQLException("No external table " + qualified(name) + " with that source", "42000");
			}
			return 0;
		}
		if ((m = MVIEW_LOG.matcher(sql)).matches()) {
			return mviewLog(h2, m.group(1).equalsIgnoreCase("CREATE"), name(h2, m.group(2)));
		}
		if ((m = CREATE_MVIEW.matcher(sql)).matches()) {
			return createMView(h2, name(h2, m.group(1)), m.group(2), m.group(3), m.group(4));
		}
		if ((m = ALTER_MVIEW.matcher(sql)).matches()) {
			return alterMView(h2, name(h2, m.group(1)), m.group(2));
		}
		if ((m = DROP_MVIEW.matcher(sql)).matches()) {
			String[] view = name(h2, m.group(1));
			String container = mviewContainer(h2, view);
			execute(h2, "DROP VIEW " + qualified(view));
			execute(h2, "DROP TABLE " + qualified(view[0], container));
			return update(h2, "delete from SYS.STANDIN_MVIEWS where OWNER = ? and MVIEW_NAME = ?", view[0], view[1]);
		}
		if ((m = REFRESH_MVIEW.matcher(sql)).matches()) {
			String[] view = name(h2, m.group(1));
			return refreshMView(h2, view, m.group(2) == null ? "COMPLETE" : m.group(2).toUpperCase(Locale.ROOT));
		}
		if ((m = COMMENT_MVIEW.matcher(sql)).matches()) {
			return execute(h2, "COMMENT ON TABLE " + m.group(1));
		}
		return createTableOrIndex(h2, sql);
	}

	// ---------------------------------------------------------------- tables

	private static Object alterTable(Connection h2, String[] table, String action) throws SQLException {
		String upper = action.toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
		Matcher m;
		if (REBUILD.matcher(action).matches()) {
			return execute(h2, "ANALYZE TABLE " + qualified(table));
		}
		if (LONG_ROW.matcher(action).matches()) {
			return option(h2, table, "LONG_ROW", upper.startsWith("ENABLE") ? 1 : 2);
		}
		if (ADVANCED_LOG.matcher(action).matches()) {
			// TRUNCATE only checks that the table exists, as no advanced log is kept here to be
			// emptied. The server empties the table's advanced log.
			return upper.startsWith("TRUNCATE") ? checkTable(h2, table) : option(h2, table, "ADVANCED_LOG", upper.startsWith("WITH ") ? "Y" : "N");
		}
		if (LOGIC_LOG.matcher(action).matches()) {
			return option(h2, table, "LOGIC_LOG", upper.startsWith("ADD") ? "Y" : "N");
		}
		if (DELTA.matcher(action).matches()) {
			return option(h2, table, "WITH_DELTA", upper.startsWith("WITH ") ? "Y" : "N");
		}
		if ((m = DISKSPACE.matcher(action)).matches()) {
			// The limit is only kept, and nothing here refuses rows once the table passes it, as
			// the server does.
			return option(h2, table, "SPACE_LIMIT", m.group(1) == null ? null : Long.valueOf(m.group(1)));
		}
		// Only the tablespace name is recorded and no data moves. The server moves the table's,
		// partition's or LOB's storage into the named tablespace.
		if ((m = MOVE.matcher(action)).matches()) {
			String tableSpace = unquote(m.group(3));
			if (count(h2, "select count(*) from SYS.V$TABLESPACE where NAME = ?", tableSpace) == 0) {
				throw new SQLException("Tablespace " + tableSpace + " not found", "42S02");
			}
			String[] target = m.group(1) == null ? table : new String[] { table[0], partitionTable(h2, table, unquote(m.group(1))) };
			return option(h2, target, m.group(2) == null ? "TABLESPACE_NAME" : "LOB_TABLESPACE_NAME", tableSpace);
		}
		if ((m = CONSTRAINT_STATE.matcher(action)).matches()) {
			String constraint = unquote(m.group(2));
			String disabled = queryString(h2, "select DEFINITION from SYS.STANDIN_DISABLED_CONS where SCHNAME = ? and TABLE_NAME = ? and CONS_NAME = ?",
					table[0], table[1], constraint);
			if (disabled == null && count(h2, "select count(*) from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where CONSTRAINT_SCHEMA = ? and TABLE_NAME = ?"
					+ " and CONSTRAINT_NAME = ?", table[0], table[1], constraint) == 0) {
				throw new SQLException("Constraint " + constraint + " not found", "42S02");
			}
			// a disabled constraint is H2's no more: its definition and what the catalog shows of it are kept until it is enabled
			if (upper.startsWith("DISABLE") && disabled == null) {
				String prefix = "ALTER TABLE " + qualified(table) + " ADD CONSTRAINT " + qualified(table[0], constraint) + " ";
				for (String[] script : rows(h2, "SCRIPT NODATA NOPASSWORDS NOSETTINGS TABLE " + qualified(table))) {
					if (script[0].startsWith(prefix)) {
						disabled = script[0].substring(prefix.length()).replaceFirst("( NOCHECK)?;?$", "");
					}
				}
				update(h2, "insert into SYS.STANDIN_DISABLED_CONS(SCHNAME, CONS_NAME, TABLE_NAME, TYPE$, CHECKINFO, FINDEXID, FACTION, COLS, DEFINITION)"
						+ " select ?, ?, ?, K.TYPE$, K.CHECKINFO, K.FINDEXID, K.FACTION, (select '|' || LISTAGG(C.COLUMN_NAME, '|') within group (order by C.POSITION) || '|'"
						+ " from SYS.ALL_CONS_COLUMNS C where C.OWNER = ? and C.CONSTRAINT_NAME = ?), ? from SYS.SYSCONS K where K.ID = ?", table[0],
						constraint, table[1], table[0], constraint, disabled, CatalogFunctions.objectId(h2, "CONS", table[0], constraint));
				execute(h2, "ALTER TABLE " + qualified(table) + " DROP CONSTRAINT " + quote(constraint));
			} else if (upper.startsWith("ENABLE") && disabled != null) {
				execute(h2, "ALTER TABLE " + qualified(table) + " ADD CONSTRAINT " + quote(constraint) + " " + disabled);
				update(h2, "delete from SYS.STANDIN_DISABLED_CONS where SCHNAME = ? and CONS_NAME = ?", table[0], constraint);
			}
			return 0;
		}
		if ((m = RENAME.matcher(action)).matches()) {
			return renameTable(h2, table, unquote(m.group(1)));
		}
		if ((m = PRIMARY_KEY.matcher(action)).matches()) {
			for (String column : m.group(1).split(",")) {
				execute(h2, "ALTER TABLE " + qualified(table) + " ALTER COLUMN " + quote(unquote(column.trim())) + " SET NOT NULL");
			}
			return execute(h2, "ALTER TABLE " + qualified(table) + " " + action);
		}
		return alterPartitions(h2, table, action);
	}

	/**
	 * Renames the table. H2 keeps a synonym only while its table is there (at the next start it would not open), the
	 * server keeps it by the name it was made for: the synonyms of the old name are kept as the stand-in's, naming what
	 * is no longer there, and those it kept for the new name are H2's again. The table keeps its id, options and partitions.
	 */
	private static int renameTable(Connection h2, String[] table, String newName) throws SQLException {
		update(h2, "insert into SYS.STANDIN_SYNONYMS select SYNONYM_SCHEMA, SYNONYM_NAME, SYNONYM_FOR_SCHEMA, SYNONYM_FOR from INFORMATION_SCHEMA.SYNONYMS"
				+ " where SYNONYM_FOR_SCHEMA = ? and SYNONYM_FOR = ?", table[0], table[1]);
		String synonyms = "select OWNER, SYNONYM_NAME from SYS.STANDIN_SYNONYMS where TABLE_OWNER = ? and TABLE_NAME = ?";
		for (String[] synonym : rows(h2, synonyms, table[0], table[1])) {
			execute(h2, "DROP SYNONYM " + qualified(synonym));
		}
		int count = execute(h2, "ALTER TABLE " + qualified(table) + " RENAME TO " + quote(newName));
		CatalogFunctions.keepId(h2, "TAB", table[0], table[1], newName);
		update(h2, "update SYS.STANDIN_TABLE_OPTIONS set TABNAME = ? where SCHNAME = ? and TABNAME = ?", newName, table[0], table[1]);
		update(h2, "update SYS.STANDIN_PARTITIONS set TABLE_NAME = ? where SCHNAME = ? and TABLE_NAME = ?", newName, table[0], table[1]);
		for (String[] synonym : rows(h2, synonyms, table[0], newName)) {
			execute(h2, "CREATE SYNONYM " + qualified(synonym) + " FOR " + qualified(table[0], newName));
		}
		update(h2, "delete from SYS.STANDIN_SYNONYMS where TABLE_OWNER = ? and TABLE_NAME = ?", table[0], newName);
		return count;
	}

	/** The rows a query with its parameters gives, as strings. */
	private static List<String[]> rows(Connection h2, String sql, Object... params) throws SQLException {
		List<String[]> rows = new ArrayList<String[]>();
		try (PreparedStatement statement = h2.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					String[] row = new String[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getString(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** Sets one column of the table's options (a table of H2 it must be). */
	private static int option(Connection h2, String[] table, String column, Object value) throws SQLException {
		checkTable(h2, table);
		update(h2, "merge into SYS.STANDIN_TABLE_OPTIONS(SCHNAME, TABNAME) key(SCHNAME, TABNAME) values (?, ?)", table[0], table[1]);
		return update(h2, "update SYS.STANDIN_TABLE_OPTIONS set " + column + " = ? where SCHNAME = ? and TABNAME = ?", value, table[0], table[1]);
	}

	private static int checkTable(Connection h2, String[] table) throws SQLException {
		if (count(h2, "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = ? and TABLE_NAME = ?", table[0], table[1]) == 0) {
			throw new SQLException("Table " + qualified(table) + " not found", "42S02");
		}
		return 0;
	}

	/** CREATE TABLE or CREATE INDEX with the clauses H2 has not: storage, space limit and partitions. */
	private static Object createTableOrIndex(Connection h2, String sql) throws SQLException {
		Matcher table = CREATE_TABLE.matcher(sql);
		boolean isTable = table.lookingAt();
		String[] name;
		String tail;
		String head;
		if (isTable) {
			name = name(h2, table.group(2));
			int close = closing(sql, table.end());
			// a HUGE table is a table of H2, kept as huge
			head = table.group(1) == null ? sql.substring(0, close + 1) : sql.substring(0, table.start(1)) + sql.substring(table.end(1), close + 1);
			// The LOG option of a huge table is dropped and kept nowhere. On the server it sets
			// how much of the table's changes are logged.
			tail = HUGE_LOG.matcher(sql.substring(close + 1)).replaceAll("");
		} else {
			Matcher index = CREATE_INDEX.matcher(sql);
			index.matches();
			name = name(h2, index.group(1));
			head = "";
			tail = sql;
		}
		String partitionType = null;
		String partitionColumns = null;
		List<String[]> partitions = new ArrayList<String[]>();
		Matcher by = PARTITION_BY.matcher(tail);
		if (isTable && by.find()) {
			partitionType = by.group(1).toUpperCase(Locale.ROOT);
			List<String> keys = new ArrayList<String>();
			for (String key : by.group(2).split(",")) {
				keys.add(unquote(key));
			}
			partitionColumns = String.join(",", keys);
			int end = by.end();
			for (int open = tail.indexOf('(', end); open >= 0; open = tail.indexOf('(', end)) {
				int close = closing(tail, open + 1);
				end = close + 1;
				String items = tail.substring(open + 1, close).trim();
				if (items.toUpperCase(Locale.ROOT).startsWith("PARTITION")) {
					for (String item : splitTopLevel(items)) {
						Matcher p = PARTITION_ITEM.matcher(item);
						if (p.matches()) {
							partitions.add(new String[] { unquote(p.group(1)), p.group(2) == null ? null : p.group(2).trim() });
						}
					}
					break;
				}
			}
			tail = tail.substring(0, by.start()) + tail.substring(end);
		}
		String tableSpace = null;
		Matcher storage;
		while ((storage = STORAGE.matcher(tail)).find()) {
			int close = closing(tail, storage.end());
			Matcher on = STORAGE_ON.matcher(tail.substring(storage.end(), close));
			if (on.find()) {
				tableSpace = unquote(on.group(1));
			}
			tail = tail.substring(0, storage.start()) + tail.substring(close + 1);
		}
		Long limit = null;
		Matcher diskspace = DISKSPACE_LIMIT.matcher(tail);
		if (diskspace.find()) {
			limit = Long.valueOf(diskspace.group(1));
			tail = tail.substring(0, diskspace.start()) + tail.substring(diskspace.end());
		}
		int count = execute(h2, head + tail);
		if (!isTable) {
			String[] index = name;
			if (tableSpace != null) {
				update(h2, "merge into SYS.STANDIN_INDEX_OPTIONS(SCHNAME, INDEX_NAME, TABLESPACE_NAME) key(SCHNAME, INDEX_NAME) values (?, ?, ?)",
						index[0], index[1], tableSpace);
			}
			return count;
		}
		if (tableSpace != null) {
			option(h2, name, "TABLESPACE_NAME", tableSpace);
		}
		if (limit != null) {
			option(h2, name, "SPACE_LIMIT", limit);
		}
		if (table.group(1) != null) {
			option(h2, name, "HUGE", "Y");
		}
		for (String[] partition : partitions) {
			addPartition(h2, name, partition[0], partition[1], partitionType, partitionColumns);
		}
		if ("RANGE".equals(partitionType) || "LIST".equals(partitionType)) {
			execute(h2, "CREATE TRIGGER " + qualified(name[0], name[1] + "$PARTS") + " AFTER INSERT, UPDATE, DELETE ON " + qualified(name)
					+ " CALL '" + PartitionTrigger.class.getName() + "'");
		}
		return count;
	}

	// ---------------------------------------------------------------- partitions

	private static String partitionTable(Connection h2, String[] table, String partition) throws SQLException {
		String name = queryString(h2, "select PART_TABLE_NAME from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME = ?",
				table[0], table[1], partition);
		if (name == null) {
			throw new SQLException("Partition " + partition + " of " + qualified(table) + " not found", "42S02");
		}
		return name;
	}

	private static void addPartition(Connection h2, String[] table, String partition, String highValue, String type, String columns)
			throws SQLException {
		String partTable = table[1] + "_" + partition;
		execute(h2, "CREATE TABLE " + qualified(table[0], partTable) + " AS SELECT * FROM " + qualified(table) + " WITH NO DATA");
		update(h2, "insert into SYS.STANDIN_PARTITIONS(SCHNAME, TABLE_NAME, PARTITION_NAME, PART_TABLE_NAME, PARTITION_TYPE, KEY_COLUMNS, HIGH_VALUE, POSITION)"
				+ " values (?, ?, ?, ?, ?, ?, ?, (select coalesce(max(POSITION), 0) + 1 from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ?))",
				table[0], table[1], partition, partTable, type, columns, highValue, table[0], table[1]);
	}

	/**
	 * The condition the table's rows of a range or list partition meet: in its list (the DEFAULT one: in no other), or
	 * under its bound and not under a lower one; null for a hash partition.
	 */
	private static String partitionRows(Connection h2, String[] table, String partition, String type, String columns) throws SQLException {
		partitionTable(h2, table, partition);
		if (type.equals("HASH")) {
			return null;
		}
		List<String> keys = new ArrayList<String>();
		for (String column : columns.split(",")) {
			keys.add(quote(column));
		}
		String key = "(" + String.join(", ", keys) + ")";
		String own = null;
		List<String[]> others = new ArrayList<String[]>();
		for (String[] bound : rows(h2, "select PARTITION_NAME, HIGH_VALUE from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ?", table[0], table[1])) {
			Matcher b = BOUND.matcher(bound[1]);
			b.matches();
			String value = b.group(2).trim();
			String condition = type.equals("LIST") ? value.equalsIgnoreCase("DEFAULT") ? "FALSE" : key + " IN (" + value + ")"
					: value.equalsIgnoreCase("MAXVALUE") ? "TRUE" : key + (b.group(1) == null ? " < (" : " <= (") + value + ")";
			if (bound[0].equals(partition)) {
				own = value;
				others.add(0, new String[] { condition, value });
			} else {
				others.add(new String[] { condition, value });
			}
		}
		StringBuilder rows = new StringBuilder(own.equalsIgnoreCase("DEFAULT") ? "TRUE" : others.get(0)[0]);
		for (String[] other : others.subList(1, others.size())) {
			if (type.equals("LIST") ? own.equalsIgnoreCase("DEFAULT") : !other[1].equalsIgnoreCase("MAXVALUE")) {
				rows.append(" AND NOT (").append(other[0]).append(type.equals("LIST") || own.equalsIgnoreCase("MAXVALUE") ? ""
						: " AND (" + other[1] + ") < (" + own + ")").append(")");
			}
		}
		return rows.toString();
	}

	private static void dropPartition(Connection h2, String[] table, String partition) throws SQLException {
		execute(h2, "DROP TABLE " + qualified(table[0], partitionTable(h2, table, partition)));
		update(h2, "delete from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME = ?", table[0], table[1], partition);
	}

	private static Object alterPartitions(Connection h2, String[] table, String action) throws SQLException {
		String type = queryString(h2, "select max(PARTITION_TYPE) from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ?", table[0], table[1]);
		if (type == null) {
			throw new SQLException("Table " + qualified(table) + " is not partitioned", "42000");
		}
		String columns = queryString(h2, "select max(KEY_COLUMNS) from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ?", table[0], table[1]);
		Matcher m;
		if ((m = ADD_PARTITION.matcher(action)).matches()) {
			Matcher values = Pattern.compile("(?is)VALUES\\s*(.*?)\\s*(?:STORAGE\\s*\\(.*)?").matcher(m.group(2));
			if (type.equals("LIST") && values.matches() && values.group(1).matches("(?is)(EQU\\s+OR\\s+)?LESS\\s+THAN.*")) {
				throw new SQLException("A partition of list partitioned table " + qualified(table) + " takes VALUES(...), not a LESS THAN bound", "42000");
			}
			addPartition(h2, table, unquote(m.group(1)), values.matches() ? values.group(1) : null, type, columns);
		} else if ((m = DROP_PARTITION.matcher(action)).matches()) {
			String rows = partitionRows(h2, table, unquote(m.group(1)), type, columns);
			if (rows != null) {
				execute(h2, "DELETE FROM " + qualified(table) + " WHERE " + rows);
			}
			dropPartition(h2, table, unquote(m.group(1)));
		} else if ((m = SPLIT_PARTITION.matcher(action)).matches()) {
			String split = unquote(m.group(1));
			partitionTable(h2, table, split);
			String high = queryString(h2, "select HIGH_VALUE from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME = ?",
					table[0], table[1], split);
			int position = count(h2, "select POSITION from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME = ?",
					table[0], table[1], split);
			String rest = high;
			if (type.equals("LIST") && !boundValues(high).equalsIgnoreCase("DEFAULT")) {
				// the values split off leave the partition's list
				List<String> left = new ArrayList<String>();
				List<String> off = new ArrayList<String>();
				for (String value : splitTopLevel(m.group(2))) {
					off.add(value.trim());
				}
				for (String value : splitTopLevel(boundValues(high))) {
					if (!off.contains(value.trim())) {
						left.add(value.trim());
					}
				}
				rest = "(" + String.join(", ", left) + ")";
			}
			String first = unquote(m.group(3));
			String second = unquote(m.group(4));
			addPartition(h2, table, first, "LESS THAN(" + m.group(2).trim() + ")", type, columns);
			addPartition(h2, table, second, rest, type, columns);
			dropPartition(h2, table, split);
			// the two take the place of the one split
			update(h2, "update SYS.STANDIN_PARTITIONS set POSITION = case PARTITION_NAME when ? then ? when ? then ? else POSITION + 1 end"
					+ " where SCHNAME = ? and TABLE_NAME = ? and (POSITION > ? or PARTITION_NAME in (?, ?))", first, position, second, position + 1,
					table[0], table[1], position, first, second);
		} else if ((m = MERGE_PARTITIONS.matcher(action)).matches()) {
			String first = unquote(m.group(1));
			String second = unquote(m.group(2));
			partitionTable(h2, table, first);
			partitionTable(h2, table, second);
			String high = queryString(h2, "select HIGH_VALUE from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME = ?",
					table[0], table[1], second);
			String firstHigh = queryString(h2, "select HIGH_VALUE from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME = ?",
					table[0], table[1], first);
			if (type.equals("LIST")) {
				// a list partition merged holds both lists, or is the DEFAULT one
				high = boundValues(high).equalsIgnoreCase("DEFAULT") || boundValues(firstHigh).equalsIgnoreCase("DEFAULT") ? "(DEFAULT)"
						: "(" + boundValues(firstHigh) + ", " + boundValues(high) + ")";
			}
			int position = count(h2, "select min(POSITION) from SYS.STANDIN_PARTITIONS where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME in (?, ?)",
					table[0], table[1], first, second);
			String merged = unquote(m.group(3));
			addPartition(h2, table, merged, high, type, columns);
			dropPartition(h2, table, first);
			dropPartition(h2, table, second);
			update(h2, "update SYS.STANDIN_PARTITIONS set POSITION = ? where SCHNAME = ? and TABLE_NAME = ? and PARTITION_NAME = ?", position,
					table[0], table[1], merged);
		} else if ((m = EXCHANGE_PARTITION.matcher(action)).matches()) {
			// the table's rows of a range or list partition, else the rows of the partition's own table
			String rows = partitionRows(h2, table, unquote(m.group(1)), type, columns);
			String partTable = rows != null ? qualified(table) : qualified(table[0], partitionTable(h2, table, unquote(m.group(1))));
			String partRows = partTable + (rows != null ? " WHERE " + rows : "");
			String other = qualified(name(h2, m.group(2)));
			String swap = qualified(table[0], "STANDIN$EXCHANGE");
			execute(h2, "CREATE TABLE " + swap + " AS SELECT * FROM " + partRows);
			execute(h2, "DELETE FROM " + partRows);
			execute(h2, "INSERT INTO " + partTable + " SELECT * FROM " + other);
			execute(h2, "DELETE FROM " + other);
			execute(h2, "INSERT INTO " + other + " SELECT * FROM " + swap);
			execute(h2, "DROP TABLE " + swap);
		}
		fillPartitions(h2, table);
		return 0;
	}

	/** The values of a partition's bound as kept: those of its list, or of its LESS THAN. */
	private static String boundValues(String highValue) {
		Matcher bound = BOUND.matcher(highValue);
		bound.matches();
		return bound.group(2).trim();
	}

	/**
	 * Fills the table of each range or list partition with the table's rows in its bounds, in the columns both have (a
	 * column added to the table later is not the partition's).
	 */
	private static void fillPartitions(Connection h2, String[] table) throws SQLException {
		for (String[] partition : rows(h2, "select PARTITION_NAME, PART_TABLE_NAME, PARTITION_TYPE, KEY_COLUMNS from SYS.STANDIN_PARTITIONS"
				+ " where SCHNAME = ? and TABLE_NAME = ? and PARTITION_TYPE <> 'HASH'", table[0], table[1])) {
			String columns = queryString(h2, "select LISTAGG('\"' || REPLACE(P.COLUMN_NAME, '\"', '\"\"') || '\"', ', ') within group (order by P.ORDINAL_POSITION)"
					+ " from INFORMATION_SCHEMA.COLUMNS P join INFORMATION_SCHEMA.COLUMNS T on T.TABLE_SCHEMA = P.TABLE_SCHEMA and T.COLUMN_NAME = P.COLUMN_NAME"
					+ " where P.TABLE_SCHEMA = ? and P.TABLE_NAME = ? and T.TABLE_NAME = ?", table[0], partition[1], table[1]);
			String partTable = qualified(table[0], partition[1]);
			execute(h2, "DELETE FROM " + partTable);
			execute(h2, "INSERT INTO " + partTable + "(" + columns + ") SELECT " + columns + " FROM " + qualified(table) + " WHERE "
					+ partitionRows(h2, table, partition[0], partition[2], partition[3]));
		}
	}

	/**
	 * The DDL of a table as H2's SCRIPT gives it (CatalogFunctions.metadataDdl), with what the stand-in keeps of it as the
	 * table dialog writes it: HUGE, and the partition clause with the current partitions.
	 */
	static String definition(Connection h2, String schemaName, String name, String ddl) throws SQLException {
		if ("Y".equals(queryString(h2, "select HUGE from SYS.STANDIN_TABLE_OPTIONS where SCHNAME = ? and TABNAME = ?", schemaName, name))) {
			ddl = ddl.replaceFirst("^CREATE (\\w+ )*TABLE", "CREATE HUGE TABLE");
		}
		StringBuilder partitions = new StringBuilder();
		for (String[] partition : rows(h2, "select PARTITION_NAME, HIGH_VALUE, PARTITION_TYPE, KEY_COLUMNS from SYS.STANDIN_PARTITIONS"
				+ " where SCHNAME = ? and TABLE_NAME = ? order by POSITION", schemaName, name)) {
			if (partitions.length() == 0) {
				List<String> keys = new ArrayList<String>();
				for (String column : partition[3].split(",")) {
					keys.add(quote(column));
				}
				partitions.append("\nPARTITION BY ").append(partition[2]).append("(").append(String.join(", ", keys)).append(")\n(");
			} else {
				partitions.append(",");
			}
			partitions.append("\nPARTITION ").append(quote(partition[0]));
			if (partition[1] != null) {
				partitions.append(" VALUES").append(partition[2].equals("LIST") ? "(" + boundValues(partition[1]) + ")" : " " + partition[1]);
			}
		}
		return partitions.length() == 0 ? ddl : ddl + partitions + ")";
	}

	/** The trigger on a range or list partitioned table: each change of its rows fills its partitions' tables anew. */
	public static final class PartitionTrigger implements Trigger {

		private String schema;

		private String trigger;

		/**
		 * Keeps the trigger's name, by which its table is found when it fires (the table may be renamed). When a column of
		 * the table changes, H2 makes the trigger anew on a copy of the table, named "COPY_TRIGGER" after the copy.
		 */
		@Override
		public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type) {
			schema = schemaName;
			trigger = triggerName.startsWith(tableName + "_") ? triggerName.substring(tableName.length() + 1) : triggerName;
		}

		/** Runs in the statement's transaction: H2 refuses the commit an autocommit session makes after each statement inside it. */
		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
			Session session = ((JdbcConnection) conn).getSession();
			boolean autoCommit = session.getAutoCommit();
			session.setAutoCommit(false);
			try {
				fillPartitions(conn, new String[] { schema, queryString(conn, "select EVENT_OBJECT_TABLE from INFORMATION_SCHEMA.TRIGGERS"
						+ " where TRIGGER_SCHEMA = ? and TRIGGER_NAME = ?", schema, trigger) });
			} finally {
				session.setAutoCommit(autoCommit);
			}
		}
	}

	// ---------------------------------------------------------------- indexes

	private static Object alterIndex(Connection h2, String[] index, String action) throws SQLException {
		if (count(h2, "select count(*) from INFORMATION_SCHEMA.INDEXES where INDEX_SCHEMA = ? and INDEX_NAME = ?", index[0], index[1]) == 0) {
			throw new SQLException("Index " + qualified(index) + " not found", "42S12");
		}
		update(h2, "merge into SYS.STANDIN_INDEX_OPTIONS(SCHNAME, INDEX_NAME) key(SCHNAME, INDEX_NAME) values (?, ?)", index[0], index[1]);
		String column;
		String value;
		// Only the flag is kept: H2 neither rebuilds the index nor stops using it when it is made
		// INVISIBLE or UNUSABLE. The server's optimizer does not use such an index.
		if (action.startsWith("REBUILD")) {
			column = "USABLE";
			value = "Y";
		} else if (action.endsWith("VISIBLE")) {
			column = "VISIBLE";
			value = action.equals("VISIBLE") ? "Y" : "N";
		} else if (action.equals("UNUSABLE")) {
			column = "USABLE";
			value = "N";
		} else {
			column = "MONITORING";
			value = action.startsWith("MONITORING") ? "Y" : "N";
		}
		return update(h2, "update SYS.STANDIN_INDEX_OPTIONS set " + column + " = ? where SCHNAME = ? and INDEX_NAME = ?", value, index[0], index[1]);
	}

	// ---------------------------------------------------------------- external tables

	private static Object createExternalTable(Connection h2, String[] table, String sql, int columnsStart) throws SQLException {
		int close = closing(sql, columnsStart);
		Matcher source = EXTERNAL_SOURCE.matcher(sql.substring(close + 1));
		if (!source.matches()) {
			throw new SQLException("Syntax error in the source of the external table " + qualified(table), "42000");
		}
		String directory = source.group(3) == null ? null : unquote(source.group(3));
		String location = source.group(2) != null ? source.group(2).replace("''", "'") : source.group(4).replace("''", "'");
		String parameters = source.group(5);
		execute(h2, "CREATE TABLE " + qualified(table) + " (" + sql.substring(columnsStart, close) + ")");
		update(h2, "insert into SYS.STANDIN_EXTERNAL_TABLES(OWNER, TABLE_NAME, DEFAULT_DIRECTORY_NAME, LOCATION, ACCESS_PARAMETERS) values (?, ?, ?, ?, ?)",
				table[0], table[1], directory, location, parameters);
		if (source.group(1) == null) {
			return 0;
		}
		// a data file: its rows are read once, with the delimiter of the parameters (a comma by default)
		Path file = Paths.get(location);
		if (directory != null) {
			// the directory's path, as the directory dialogs read it
			String path = queryString(h2, "select max(BINTOCHAR(INFO6)) from SYS.SYSOBJECTS where TYPE$ = 'DIR' and NAME = ?", directory);
			file = path == null ? file : Paths.get(path, location);
		}
		if (!Files.isRegularFile(file)) {
			return 0;
		}
		Matcher delimiter = DELIMITER.matcher(parameters == null ? "" : parameters);
		String separator = delimiter.find() ? delimiter.group(1).replace("''", "'") : ",";
		List<String> columns = new ArrayList<String>();
		try (PreparedStatement statement = h2.prepareStatement("select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = ?"
				+ " and TABLE_NAME = ? order by ORDINAL_POSITION")) {
			statement.setString(1, table[0]);
			statement.setString(2, table[1]);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					columns.add(rs.getString(1));
				}
			}
		}
		// CSVREAD takes its arguments as constants only
		return execute(h2, "INSERT INTO " + qualified(table) + " SELECT * FROM CSVREAD(" + literal(file.toString()) + ", "
				+ literal(String.join(separator, columns)) + ", " + literal("charset=UTF-8 fieldSeparator=" + separator.replace(" ", "\\ ")) + ")");
	}

	// ---------------------------------------------------------------- materialized views and logs

	private static String mviewContainer(Connection h2, String[] view) throws SQLException {
		String container = queryString(h2, "select CONTAINER_NAME from SYS.STANDIN_MVIEWS where OWNER = ? and MVIEW_NAME = ?", view[0], view[1]);
		if (container == null) {
			throw new SQLException("Materialized view " + qualified(view) + " not found", "42S02");
		}
		return container;
	}

	private static Object createMView(Connection h2, String[] view, String columns, String options, String query) throws SQLException {
		String container = "MTAB$" + view[1];
		boolean deferred = options.toUpperCase(Locale.ROOT).matches("(?s).*\\bBUILD\\s+DEFERRED\\b.*");
		execute(h2, "CREATE TABLE " + qualified(view[0], container) + (columns == null ? "" : "(" + columns + ")") + " AS " + query
				+ (deferred ? " WITH NO DATA" : ""));
		execute(h2, "CREATE VIEW " + qualified(view) + " AS SELECT * FROM " + qualified(view[0], container));
		update(h2, "insert into SYS.STANDIN_MVIEWS(OWNER, MVIEW_NAME, CONTAINER_NAME, QUERY, BUILD_MODE, LAST_REFRESH_TYPE, LAST_REFRESH_DATE)"
				+ " values (?, ?, ?, ?, ?, ?, ?)", view[0], view[1], container, query, deferred ? "DEFERRED" : "IMMEDIATE",
				deferred ? null : "COMPLETE", deferred ? null : new java.sql.Timestamp(System.currentTimeMillis()));
		return alterMView(h2, view, options);
	}

	/** Keeps the refresh clause and the query rewrite option of the view as the options name them. */
	private static int alterMView(Connection h2, String[] view, String options) throws SQLException {
		mviewContainer(h2, view);
		// REFRESH ON COMMIT and ENABLE QUERY REWRITE are only recorded. Nothing here refreshes the
		// view when a transaction commits, and no query is rewritten to read it, as the server
		// does when they are set.
		Matcher refresh = REFRESH_CLAUSE.matcher(options);
		if (refresh.find()) {
			update(h2, "update SYS.STANDIN_MVIEWS set REFRESH_METHOD = ?, REFRESH_MODE = ? where OWNER = ? and MVIEW_NAME = ?",
					refresh.group(1) != null ? "NEVER" : refresh.group(2) == null ? "FORCE" : refresh.group(2).toUpperCase(Locale.ROOT),
					refresh.group(3) == null ? "DEMAND" : refresh.group(3).toUpperCase(Locale.ROOT), view[0], view[1]);
		}
		Matcher rewrite = QUERY_REWRITE.matcher(options);
		if (rewrite.find()) {
			update(h2, "update SYS.STANDIN_MVIEWS set REWRITE_ENABLED = ? where OWNER = ? and MVIEW_NAME = ?",
					rewrite.group(1).equalsIgnoreCase("ENABLE") ? "Y" : "N", view[0], view[1]);
		}
		return 0;
	}

	private static int refreshMView(Connection h2, String[] view, String type) throws SQLException {
		String container = qualified(view[0], mviewContainer(h2, view));
		String query = queryString(h2, "select QUERY from SYS.STANDIN_MVIEWS where OWNER = ? and MVIEW_NAME = ?", view[0], view[1]);
		// Every refresh reloads the whole table from the query, whatever type is named. FAST is
		// only recorded, and the view's log is neither read nor emptied. The server's fast refresh
		// applies just the changes its log holds.
		execute(h2, "DELETE FROM " + container);
		int count = execute(h2, "INSERT INTO " + container + " " + query);
		update(h2, "update SYS.STANDIN_MVIEWS set LAST_REFRESH_TYPE = ?, LAST_REFRESH_DATE = CURRENT_TIMESTAMP where OWNER = ? and MVIEW_NAME = ?",
				type, view[0], view[1]);
		return count;
	}

	private static int mviewLog(Connection h2, boolean create, String[] master) throws SQLException {
		String log = qualified(master[0], "MLOG$_" + master[1]);
		String trigger = qualified(master[0], "MLOG$_" + master[1] + "$TRG");
		if (create) {
			checkTable(h2, master);
			execute(h2, "CREATE TABLE " + log + "(DMLTYPE$$ CHAR(1), SNAPTIME$$ TIMESTAMP)");
			execute(h2, "CREATE TRIGGER " + trigger + " AFTER INSERT, UPDATE, DELETE ON " + qualified(master) + " FOR EACH ROW CALL '"
					+ LogTrigger.class.getName() + "'");
			return update(h2, "insert into SYS.STANDIN_MVIEW_LOGS(LOG_OWNER, MASTER, LOG_TABLE) values (?, ?, ?)", master[0], master[1],
					"MLOG$_" + master[1]);
		}
		execute(h2, "DROP TRIGGER " + trigger);
		execute(h2, "DROP TABLE " + log);
		return update(h2, "delete from SYS.STANDIN_MVIEW_LOGS where LOG_OWNER = ? and MASTER = ?", master[0], master[1]);
	}

	/** The trigger of a materialized view log: each change of the master table adds a row to the log. */
	public static final class LogTrigger implements Trigger {

		private String log;

		@Override
		public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type) {
			log = qualified(schemaName, "MLOG$_" + tableName);
		}

		@Override
		public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
			// The log row holds only the kind of change and when it was made, not which row
			// changed. The server's log names the changed rows for a fast refresh.
			update(conn, "insert into " + log + " values (?, CURRENT_TIMESTAMP)", oldRow == null ? "I" : newRow == null ? "D" : "U");
		}
	}

	/** DBMS_MVIEW.PURGE_LOG('SCHEMA.TABLE'): empties the materialized view log of the table. */
	public static void purgeLog(Connection connection, String master) throws SQLException {
		int dot = master.indexOf('.');
		String schema = dot < 0 ? queryString(connection, "select CURRENT_SCHEMA") : master.substring(0, dot);
		String table = master.substring(dot + 1);
		String log = queryString(connection, "select LOG_TABLE from SYS.STANDIN_MVIEW_LOGS where LOG_OWNER = ? and MASTER = ?", schema, table);
		if (log == null) {
			throw new SQLException("No materialized view log on " + master, "42S02");
		}
		update(connection, "delete from " + qualified(schema, log));
	}

	// ---------------------------------------------------------------- table space

	/** PAGE(): the server's page size. */
	public static int page() {
		return PAGE_SIZE;
	}

	/** TABLE_USED_PAGES(schema, table): the pages the table holds in H2's file. */
	public static long usedPages(Connection connection, String schema, String table) throws SQLException {
		long bytes = Long.parseLong(queryString(connection, "select DISK_SPACE_USED(?)", qualified(schema, table)));
		return (bytes + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	/** TABLE_USED_SPACE(schema, table): the pages its rows use; H2 keeps no free space inside a table. */
	public static long usedSpace(Connection connection, String schema, String table) throws SQLException {
		return usedPages(connection, schema, table);
	}

	// ---------------------------------------------------------------- helpers

	/** Schema and name of a possibly qualified, possibly quoted name; the current schema when it has none. */
	private static String[] name(Connection h2, String qualifiedName) throws SQLException {
		Matcher part = Pattern.compile(NAME).matcher(qualifiedName);
		List<String> parts = new ArrayList<String>();
		while (part.find()) {
			parts.add(unquote(part.group()));
		}
		if (parts.size() == 1) {
			parts.add(0, queryString(h2, "select CURRENT_SCHEMA"));
		}
		return new String[] { parts.get(0), parts.get(1) };
	}

	private static String unquote(String name) {
		String trimmed = name.trim();
		if (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length() > 1) {
			return trimmed.substring(1, trimmed.length() - 1).replace("\"\"", "\"");
		}
		return trimmed.toUpperCase(Locale.ROOT);
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	private static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	private static String qualified(String[] name) {
		return qualified(name[0], name[1]);
	}

	private static String qualified(String schema, String name) {
		return quote(schema) + "." + quote(name);
	}

	/** The statement with its quoted strings and names blanked out, the same length. */
	private static String unquoted(String sql) {
		Matcher quoted = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"").matcher(sql);
		StringBuilder blank = new StringBuilder();
		while (quoted.find()) {
			quoted.appendReplacement(blank, quoted.group().replaceAll(".", "_"));
		}
		return quoted.appendTail(blank).toString();
	}

	private static String removeOrder(String sql) {
		Matcher order = ORDER.matcher(unquoted(sql));
		StringBuilder h2 = new StringBuilder();
		int end = 0;
		while (order.find()) {
			h2.append(sql, end, order.start());
			end = order.end();
		}
		return h2.append(sql.substring(end)).toString();
	}

	/** The index of the parenthesis that closes the one open before from, quotes skipped. */
	private static int closing(String sql, int from) throws SQLException {
		int close = StandInConnection.closingParenthesis(sql, from);
		if (close == sql.length()) {
			throw new SQLException("Missing ) in " + sql, "42000");
		}
		return close;
	}

	private static List<String> splitTopLevel(String list) throws SQLException {
		List<String> items = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c == '(') {
				i = closing(list, i + 1);
			} else if (c == '\'' || c == '"') {
				int quoteEnd = list.indexOf(c, i + 1);
				i = quoteEnd < 0 ? list.length() : quoteEnd;
			} else if (c == ',') {
				items.add(list.substring(start, i));
				start = i + 1;
			}
		}
		items.add(list.substring(start));
		return items;
	}

	private static int execute(Connection h2, String sql) throws SQLException {
		try (Statement statement = h2.createStatement()) {
			return statement.execute(sql) ? 0 : statement.getUpdateCount();
		}
	}

}
