/*
 * Stands in for the parts of the database server that the SQL editor uses and H2 does not have:
 * - EXPLAIN <statement>: the plan in the server's form, one operator a line ("1   #NSET2: [cost, rows, bytes]; detail"),
 *   built from H2's own plan of the statement (its tables, the index or scan H2 chose, its row counts); the operator
 *   names are those V$SQL_NODE_NAME lists.
 * - ALTER SESSION SET 'AUTOTRACE_LEVEL' = n: while n > 0 each query of the session carries its trace (the plan, with
 *   H2's scan counts at level 2, the rows it gives and the time it took) as warnings of its result set.
 * - Flashback clauses (WHEN TIMESTAMP '...', WHEN TRXID n, AS OF LSN n): H2 keeps no old versions, so the query
 *   reads the current data.
 * - The execution monitor: ALTER SESSION SET 'MONITOR_SQL_EXEC' | 'ENABLE_MONITOR' = n (also inside the anonymous
 *   block that turns them on when V$PARAMETER has them off); while MONITOR_SQL_EXEC is on, each statement of the
 *   session is recorded (kept in memory, as the server's V$ views are) and read through V$SQL_HISTORY,
 *   V$SQL_STAT_HISTORY and ET(exec id), the statement's operators with its time.
 * - A read-only session (Connection.setReadOnly, a mere hint to H2) refuses statements that change data or objects.
 * - CREATE statements of every session: the objects a statement makes get its time as their creation time
 *   (SYSOBJECTS.CRTDATE, which the editor's content assist watches to know when to reload its names).
 * While a session is traced, monitored or read-only, this area takes every statement of that session and runs it
 * again on the connection (where the other areas and H2 take it), watching it on the way.
 */
package com.norrolix.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.jdbc.JdbcConnection;
import org.h2.tools.SimpleResultSet;

public final class EditorSystem implements StandInConnection.Area {

	private static final Pattern SET_SESSION = Pattern
			.compile("(?is)\\s*alter\\s+session\\s+set\\s+'(AUTOTRACE_LEVEL|MONITOR_SQL_EXEC|ENABLE_MONITOR)'\\s*=\\s*(\\d+)\\s*;?\\s*");

	/** An anonymous block of EXECUTE IMMEDIATE statements, each maybe under IF EXISTS(query) THEN ... END IF. */
	private static final Pattern BLOCK = Pattern.compile("(?is)\\s*declare\\s+begin\\s+(.*)\\bend\\s*;?\\s*");

	private static final Pattern BLOCK_STATEMENT = Pattern.compile("(?is)\\s*(?:if\\s+exists\\s*\\((.*?)\\)\\s*then\\s+)?"
			+ "execute\\s+immediate\\s+'((?:[^']|'')*)'\\s*;(?:\\s*end\\s+if\\s*;)?");

	private static final Pattern ET = Pattern.compile("(?is)\\s*ET\\s*\\(\\s*(\\d+)\\s*\\)\\s*;?\\s*");

	private static final Pattern EXPLAIN = Pattern.compile("(?is)\\s*explain\\s+(?!for\\b)(.*?)\\s*;?\\s*");

	/** A quoted string (left as it is), or a flashback clause. */
	private static final Pattern FLASHBACK = Pattern.compile("(?i)'(?:[^']|'')*'|(\\s+(?:when\\s+timestamp\\s+'[^']*'|when\\s+trxid\\s+\\d+|(?:when|as\\s+of)\\s+lsn\\s+\\d+))");

	/** Statements a read-only session refuses. */
	private static final Pattern CHANGES = Pattern
			.compile("(?is)\\s*(insert|update|delete|merge|create|drop|truncate|grant|revoke|comment|rename|alter(?!\\s+session))\\b.*");

	/** A statement that creates objects. */
	private static final Pattern CREATE = Pattern.compile("(?is)\\s*create\\b.*");

	/** Statements H2 can give a plan for. */
	private static final Pattern HAS_PLAN = Pattern.compile("(?is)\\s*(select|with|insert|update|delete|merge)\\b.*");

	/** The monitor's own views and ET(id): reading them is not recorded. */
	private static final Pattern READS_MONITOR = Pattern.compile("(?is).*(V\\$SQL_(STAT_)?HISTORY|^\\s*ET\\s*\\().*");

	/** A table H2's plan reads, with the index or scan it reads it by, and its scan count (EXPLAIN ANALYZE). */
	private static final Pattern PLAN_TABLE = Pattern.compile("(?is)(?:FROM|JOIN|UPDATE|INTO)\\s+(?:\"?([\\w$]+)\"?\\.)?\"?([\\w$]+)\"?"
			+ "(?:\\s+\"?[\\w$]+\"?)?\\s*/\\*\\s*([^*]*?)\\s*\\*/(?:\\s*/\\*\\s*scanCount:\\s*(\\d+)\\s*\\*/)?");

	/** The table a DML statement changes, in H2's plan of it. */
	private static final Pattern TARGET = Pattern.compile("(?is)\\s*(?:INSERT\\s+INTO|MERGE\\s+INTO|UPDATE|DELETE\\s+FROM)\\s+(?:\"?[\\w$]+\"?\\.)?\"?([\\w$]+)\"?");

	private static final Pattern SET_OPERATION = Pattern.compile("(?m)^(UNION ALL|UNION|EXCEPT|MINUS|INTERSECT)$");

	/** What a session has switched on; a session with nothing on has no entry. */
	private static final class SessionState {
		int autotrace;
		boolean monitor;
		boolean enableMonitor;
		boolean readOnly;

		boolean any() {
			return autotrace > 0 || monitor || enableMonitor || readOnly;
		}
	}

	private static final Map<StandInConnection, SessionState> SESSIONS = Collections
			.synchronizedMap(new WeakHashMap<StandInConnection, SessionState>());

	/** Set while this area runs a statement again on the connection: the statement goes on to the others and H2. */
	private static final ThreadLocal<Boolean> INSIDE = new ThreadLocal<Boolean>();

	/** An operator of a plan. */
	private static final class Node {
		final String name;
		final String detail;
		final List<Node> children = new ArrayList<Node>();
		long cost;
		long rows;
		long bytes;

		Node(String name, String detail, Node... children) {
			this.name = name;
			this.detail = detail;
			for (Node child : children) {
				this.children.add(child);
				cost += child.cost;
				rows = Math.max(rows, child.rows);
				bytes = Math.max(bytes, child.bytes);
			}
		}
	}

	/** A statement run while the monitor was on. */
	private static final class Execution {
		long execId;
		String database;
		long sessionId;
		String sql;
		Timestamp start;
		long microseconds;
		volatile long rows;
		List<Node> operators;
	}

	/** The number of statements kept, the oldest dropped first. */
	private static final int MAX_HISTORY = 10000;

	private static final AtomicLong NEXT_EXEC_ID = new AtomicLong();

	private static final List<Execution> HISTORY = Collections.synchronizedList(new ArrayList<Execution>());

	@Override
	public boolean takes(String sql) {
		if (INSIDE.get() != null || sql == null) {
			return false;
		}
		return SET_SESSION.matcher(sql).matches() || monitorBlock(sql) != null
				|| ET.matcher(sql).matches() || EXPLAIN.matcher(sql).matches() || !withoutFlashback(sql).equals(sql)
				|| CREATE.matcher(sql).matches();
	}

	/** Besides its forms, every statement of a session that is traced, monitored or read-only. */
	@Override
	public boolean takes(StandInConnection connection, String sql) {
		return takes(sql) || INSIDE.get() == null && sql != null && SESSIONS.containsKey(connection);
	}

	@Override
	public Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException {
		Matcher matcher = SET_SESSION.matcher(sql);
		if (matcher.matches()) {
			setSession(connection, matcher.group(1).toUpperCase(), Integer.parseInt(matcher.group(2)));
			return 0;
		}
		List<String[]> block = monitorBlock(sql);
		if (block != null) {
			runBlock(connection, block);
			return 0;
		}
		matcher = ET.matcher(sql);
		if (matcher.matches()) {
			return executionTimes(connection, Long.parseLong(matcher.group(1)));
		}
		sql = withoutFlashback(sql);
		matcher = EXPLAIN.matcher(sql);
		if (matcher.matches()) {
			SimpleResultSet plan = new SimpleResultSet();
			plan.addColumn("PLAN", Types.VARCHAR, 4000, 0);
			for (String line : planLines(plan(connection, matcher.group(1), false))) {
				plan.addRow(line);
			}
			return plan;
		}
		SessionState state = SESSIONS.get(connection);
		if (state != null && state.readOnly && CHANGES.matcher(sql).matches()) {
			throw new SQLException("The session is read-only: it can't change data or objects", "25006");
		}
		if (!CREATE.matcher(sql).matches()) {
			return watched(connection, sql, params, state);
		}
		Connection h2 = connection.unwrap(JdbcConnection.class);
		Set<Integer> before = objectIds(h2);
		Object result = watched(connection, sql, params, state);
		Timestamp created = new Timestamp(System.currentTimeMillis());
		for (int id : objectIds(h2)) {
			if (!before.contains(id)) {
				CatalogFunctions.update(h2, "merge into SYS.STANDIN_CREATED(ID, CRTDATE) key(ID) values (?, ?)", id, created);
			}
		}
		if (!h2.getAutoCommit()) {
			h2.commit();
		}
		return result;
	}

	/** The ids of the objects SYSOBJECTS lists. */
	private static Set<Integer> objectIds(Connection h2) throws SQLException {
		Set<Integer> ids = new HashSet<Integer>();
		try (Statement statement = h2.createStatement(); ResultSet rs = statement.executeQuery("select ID from SYS.SYSOBJECTS")) {
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
		}
		return ids;
	}

	/** Connection.setReadOnly of a stand-in connection: kept here, as H2 takes it as a hint only. */
	public static void setReadOnly(StandInConnection connection, boolean readOnly) {
		change(connection, state -> state.readOnly = readOnly);
	}

	/** Connection.isReadOnly of a stand-in connection. */
	public static boolean isReadOnly(StandInConnection connection) {
		SessionState state = SESSIONS.get(connection);
		return state != null && state.readOnly;
	}

	private interface Change {
		void apply(SessionState state);
	}

	private static void change(StandInConnection connection, Change change) {
		synchronized (SESSIONS) {
			SessionState state = SESSIONS.get(connection);
			if (state == null) {
				state = new SessionState();
			}
			change.apply(state);
			if (state.any()) {
				SESSIONS.put(connection, state);
			} else {
				SESSIONS.remove(connection);
			}
		}
	}

	private static void setSession(StandInConnection connection, String name, int value) {
		change(connection, state -> {
			if (name.equals("AUTOTRACE_LEVEL")) {
				state.autotrace = value;
			} else if (name.equals("MONITOR_SQL_EXEC")) {
				state.monitor = value != 0;
			} else {
				state.enableMonitor = value != 0;
			}
		});
	}

	/**
	 * The statements of an anonymous block made only of EXECUTE IMMEDIATE of the session settings this area keeps,
	 * each as {condition query or null, statement}; null for any other text.
	 */
	private static List<String[]> monitorBlock(String sql) {
		Matcher block = BLOCK.matcher(sql);
		if (!block.matches()) {
			return null;
		}
		List<String[]> statements = new ArrayList<String[]>();
		Matcher statement = BLOCK_STATEMENT.matcher(block.group(1));
		int end = 0;
		while (statement.find() && statement.start() == end) {
			String text = statement.group(2).replace("''", "'");
			if (!SET_SESSION.matcher(text).matches()) {
				return null;
			}
			statements.add(new String[] { statement.group(1), text });
			end = statement.end();
		}
		return statements.isEmpty() || !block.group(1).substring(end).trim().isEmpty() ? null : statements;
	}

	private static void runBlock(StandInConnection connection, List<String[]> block) throws SQLException {
		for (String[] statement : block) {
			if (statement[0] != null) {
				try (Statement query = connection.createStatement(); ResultSet rs = query.executeQuery(statement[0])) {
					if (!rs.next()) {
						continue;
					}
				}
			}
			Matcher setting = SET_SESSION.matcher(statement[1]);
			setting.matches();
			setSession(connection, setting.group(1).toUpperCase(), Integer.parseInt(setting.group(2)));
		}
	}

	private static String withoutFlashback(String sql) {
		StringBuilder without = new StringBuilder();
		Matcher matcher = FLASHBACK.matcher(sql);
		int end = 0;
		while (matcher.find()) {
			if (matcher.group(1) != null) {
				without.append(sql, end, matcher.start());
				end = matcher.end();
			}
		}
		return without.append(sql.substring(end)).toString();
	}

	/**
	 * Runs the statement again on the connection (to the other areas and H2) and, when the session is traced or
	 * monitored, measures it: a traced query's result set carries the trace as its warnings; a monitored statement
	 * is recorded in the history.
	 */
	private static Object watched(StandInConnection connection, String sql, List<Object> params, SessionState state)
			throws SQLException {
		int autotrace = state == null ? 0 : state.autotrace;
		boolean monitor = state != null && state.monitor && !READS_MONITOR.matcher(sql).matches();
		List<Node> operators = null;
		if ((autotrace > 0 || monitor) && HAS_PLAN.matcher(sql).matches()) {
			try {
				operators = plan(connection, sql.trim().replaceAll(";$", ""), false);
			} catch (SQLException e) {
				operators = null; // a statement with parameters or of a form H2 can't explain has no plan
			}
		}
		INSIDE.set(Boolean.TRUE);
		Statement statement = null;
		try {
			Timestamp start = new Timestamp(System.currentTimeMillis());
			long begin = System.nanoTime();
			boolean hasResultSet;
			int type = autotrace > 0 ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
			if (params.isEmpty()) {
				statement = connection.createStatement(type, ResultSet.CONCUR_READ_ONLY);
				hasResultSet = statement.execute(sql);
			} else {
				PreparedStatement prepared = connection.prepareStatement(sql, type, ResultSet.CONCUR_READ_ONLY);
				statement = prepared;
				for (int i = 0; i < params.size(); i++) {
					prepared.setObject(i + 1, params.get(i));
				}
				hasResultSet = prepared.execute();
			}
			Execution execution = new Execution();
			execution.microseconds = (System.nanoTime() - begin) / 1000;
			if (monitor) {
				execution.execId = NEXT_EXEC_ID.incrementAndGet();
				execution.database = databaseOf(connection);
				execution.sessionId = CatalogFunctions.sessionId(connection);
				execution.sql = sql;
				execution.start = start;
				execution.operators = operators;
				HISTORY.add(execution);
				if (HISTORY.size() > MAX_HISTORY) {
					HISTORY.remove(0);
				}
			}
			if (!hasResultSet) {
				execution.rows = statement.getUpdateCount();
				statement.close();
				return execution.rows;
			}
			statement.closeOnCompletion();
			ResultSet rs = statement.getResultSet();
			statement = null;
			if (autotrace == 0 && !monitor) {
				return rs;
			}
			List<Node> traced = autotrace > 1 && operators != null ? analyzed(connection, sql, operators) : operators;
			long rows = 0;
			if (autotrace > 0) {
				rs.last();
				rows = rs.getRow();
				rs.beforeFirst();
			}
			return counting(rs, execution, autotrace > 0 ? traced : null, rows);
		} catch (SQLException e) {
			if (statement != null) {
				statement.close();
			}
			throw e;
		} finally {
			INSIDE.remove();
		}
	}

	/** The plan with H2's scan counts (EXPLAIN ANALYZE runs the query once more); the plan without them if that fails. */
	private static List<Node> analyzed(StandInConnection connection, String sql, List<Node> operators) {
		try {
			return plan(connection, sql.trim().replaceAll(";$", ""), true);
		} catch (SQLException e) {
			return operators;
		}
	}

	/**
	 * The result set, counting the rows read into the execution; when the session is traced (operators not null),
	 * its warnings are the trace: the plan, the rows the query gives and the statement's time.
	 */
	private static ResultSet counting(ResultSet rs, Execution execution, List<Node> operators, long rows) {
		return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] { ResultSet.class },
				(proxy, method, args) -> {
					String name = method.getName();
					// The trace takes the place of the result set's warnings: H2's own warnings of
					// this result set are never given, and clearWarnings leaves the trace in
					// place.
					if (name.equals("getWarnings") && operators != null) {
						SQLWarning trace = null;
						List<String> lines = planLines(operators);
						lines.add("Statistics: rows " + rows + ", time used " + execution.microseconds + " us");
						for (int i = lines.size() - 1; i >= 0; i--) {
							SQLWarning line = new SQLWarning(lines.get(i));
							line.setNextWarning(trace);
							trace = line;
						}
						return trace;
					}
					if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
						return proxy;
					}
					try {
						Object result = method.invoke(rs, args);
						if (name.equals("next") && Boolean.TRUE.equals(result)) {
							execution.rows++;
						}
						return result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private static String databaseOf(StandInConnection connection) throws SQLException {
		try (Statement statement = connection.unwrap(JdbcConnection.class).createStatement();
				ResultSet rs = statement.executeQuery("select coalesce(DATABASE_PATH(), DATABASE())")) {
			rs.next();
			return rs.getString(1);
		}
	}

	/** The plan of a statement as operators, root first, built from H2's EXPLAIN (or EXPLAIN ANALYZE) of it. */
	private static List<Node> plan(StandInConnection connection, String statement, boolean analyze) throws SQLException {
		Connection h2 = connection.unwrap(JdbcConnection.class);
		String h2Plan;
		try (Statement explain = h2.createStatement();
				ResultSet rs = explain.executeQuery((analyze ? "EXPLAIN ANALYZE " : "EXPLAIN ") + StandInConnection.serverSql(statement))) {
			rs.next();
			h2Plan = rs.getString(1);
		}
		Node root = statementNode(h2, h2Plan);
		List<Node> operators = new ArrayList<Node>();
		addOperators(root, operators);
		return operators;
	}

	private static void addOperators(Node node, List<Node> operators) {
		operators.add(node);
		for (Node child : node.children) {
			addOperators(child, operators);
		}
	}

	private static Node statementNode(Connection h2, String h2Plan) throws SQLException {
		String first = h2Plan.trim().toUpperCase();
		Matcher target = TARGET.matcher(h2Plan);
		String table = target.lookingAt() ? target.group(1) : "";
		if (first.startsWith("UPDATE") || first.startsWith("DELETE")) {
			return new Node(first.startsWith("UPDATE") ? "UPDT" : "DLT", table, readNode(h2, h2Plan));
		}
		if (first.startsWith("INSERT") || first.startsWith("MERGE")) {
			int select = h2Plan.toUpperCase().indexOf("SELECT");
			return select < 0 ? new Node("INSR", table) : new Node("INSR", table, queryNode(h2, h2Plan.substring(select)));
		}
		return new Node("NSET2", "", queryNode(h2, h2Plan));
	}

	/** A query: a set operation of its parts, or projection over sort, grouping, selection and the tables read. */
	private static Node queryNode(Connection h2, String query) throws SQLException {
		String[] parts = SET_OPERATION.split(query);
		if (parts.length > 1) {
			Matcher operation = SET_OPERATION.matcher(query);
			operation.find();
			List<Node> children = new ArrayList<Node>();
			for (String part : parts) {
				children.add(queryNode(h2, part.trim().replaceAll("^\\(|\\)$", "")));
			}
			Node union = new Node("UNION2", operation.group(1).toLowerCase(), children.toArray(new Node[0]));
			union.rows = children.stream().mapToLong(child -> child.rows).sum();
			return union;
		}
		String upper = outerText(query).toUpperCase();
		Node node = readNode(h2, query);
		if (upper.contains("\nGROUP BY")) {
			node = new Node("HAGR2", "", node);
		} else if (upper.matches("(?s)SELECT\\s+(COUNT|SUM|MIN|MAX|AVG)\\(.*")) {
			node = new Node("AAGR2", "", node);
			node.rows = 1;
		}
		if (upper.contains("\nORDER BY")) {
			node = new Node("SORT3", "", node);
		}
		return new Node("PRJT2", "", node);
	}

	/** The query without its subqueries' text (H2 writes them in parentheses and comments). */
	private static String outerText(String query) {
		return query.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?s)\\(\\s*SELECT.*?\\)", "()");
	}

	/** The tables a statement reads, joined in H2's order, under a selection when a WHERE condition is not an index's. */
	private static Node readNode(Connection h2, String h2Plan) throws SQLException {
		Node node = null;
		boolean scanned = false;
		Matcher table = PLAN_TABLE.matcher(h2Plan);
		while (table.find()) {
			Node scan = scanNode(h2, table.group(1), table.group(2), table.group(3), table.group(4));
			scanned |= scan.name.equals("CSCN2");
			if (node == null) {
				node = scan;
			} else {
				node = new Node("NEST LOOP INNER JOIN2", "", node, scan);
				node.rows = node.children.get(0).rows * Math.max(1, scan.rows);
			}
		}
		if (node == null) {
			node = new Node("CSCN2", "DUAL");
			node.rows = 1;
		}
		if (scanned && outerText(h2Plan).toUpperCase().contains("\nWHERE")) {
			node = new Node("SLCT2", "", node);
		}
		return node;
	}

	/** A table read by a full scan (CSCN2) or by an index (CSEK2 the primary key, SSEK2 another index). */
	private static Node scanNode(Connection h2, String schema, String table, String access, String scanCount) throws SQLException {
		long rows = 1;
		long width = 0;
		if (schema != null) {
			try (PreparedStatement statement = h2.prepareStatement("select T.ROW_COUNT_ESTIMATE, (select sum(case when C.CHARACTER_OCTET_LENGTH < 8000 "
					+ "then C.CHARACTER_OCTET_LENGTH when C.NUMERIC_PRECISION is not null then 8 else 48 end) from INFORMATION_SCHEMA.COLUMNS C "
					+ "where C.TABLE_SCHEMA = T.TABLE_SCHEMA and C.TABLE_NAME = T.TABLE_NAME) from INFORMATION_SCHEMA.TABLES T "
					+ "where T.TABLE_SCHEMA = ? and T.TABLE_NAME = ?")) {
				statement.setString(1, schema);
				statement.setString(2, table);
				try (ResultSet rs = statement.executeQuery()) {
					if (rs.next()) {
						rows = rs.getLong(1);
						width = rs.getLong(2);
					}
				}
			}
		}
		String name = "CSCN2";
		String detail = table;
		int colon = access.indexOf(':');
		if (colon > 0) {
			String index = access.substring(access.lastIndexOf('.', colon) + 1, colon);
			String condition = access.substring(colon + 1).trim();
			String type = indexType(h2, schema, index);
			name = "PRIMARY KEY".equals(type) ? "CSEK2" : "SSEK2";
			if (type != null && !type.equals("INDEX") && condition.matches("[^<>]*=[^<>]*") && !condition.contains(" OR ")) {
				rows = Math.min(rows, 1);
			}
			detail = "scan_type(ASC), " + index + "(" + table + "), scan_range(" + condition + ")";
		}
		if (scanCount != null) {
			detail += (detail.isEmpty() ? "" : ", ") + "scan_count(" + scanCount + ")";
		}
		Node scan = new Node(name, detail);
		scan.rows = rows;
		scan.cost = rows;
		scan.bytes = rows * width;
		return scan;
	}

	private static String indexType(Connection h2, String schema, String index) throws SQLException {
		try (PreparedStatement statement = h2.prepareStatement(
				"select INDEX_TYPE_NAME from INFORMATION_SCHEMA.INDEXES where INDEX_SCHEMA = ? and INDEX_NAME = ?")) {
			statement.setString(1, schema);
			statement.setString(2, index);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** The plan in the server's form: a line number, the operator indented by its depth, [cost, rows, bytes], detail. */
	private static List<String> planLines(List<Node> operators) {
		List<String> lines = new ArrayList<String>();
		if (operators != null && !operators.isEmpty()) {
			addLines(operators.get(0), 0, lines);
		}
		return lines;
	}

	private static void addLines(Node node, int depth, List<String> lines) {
		StringBuilder line = new StringBuilder(String.format("%-4d", lines.size() + 1));
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append('#').append(node.name).append(": [").append(node.cost).append(", ").append(node.rows).append(", ")
				.append(node.bytes).append(']');
		if (!node.detail.isEmpty()) {
			line.append("; ").append(node.detail);
		}
		lines.add(line.toString());
		for (Node child : node.children) {
			addLines(child, depth + 1, lines);
		}
	}

	/**
	 * ET(exec id): the operators of a statement the monitor recorded in this database, with its time on the
	 * statement's top operator (the stand-in times the statement, not each operator).
	 */
	private static ResultSet executionTimes(StandInConnection connection, long execId) throws SQLException {
		String database = databaseOf(connection);
		SimpleResultSet times = new SimpleResultSet();
		times.addColumn("OP", Types.VARCHAR, 128, 0);
		times.addColumn("TIME(US)", Types.BIGINT, 19, 0);
		times.addColumn("PERCENT", Types.VARCHAR, 8, 0);
		times.addColumn("RANK", Types.INTEGER, 10, 0);
		times.addColumn("SEQ", Types.INTEGER, 10, 0);
		times.addColumn("N_ENTER", Types.BIGINT, 19, 0);
		synchronized (HISTORY) {
			for (Execution execution : HISTORY) {
				if (execution.execId == execId && execution.database.equals(database) && execution.operators != null) {
					for (int i = 0; i < execution.operators.size(); i++) {
						Node node = execution.operators.get(i);
						times.addRow(node.name, i == 0 ? execution.microseconds : null, i == 0 ? "100%" : null, i == 0 ? 1 : null,
								i + 1, i == 0 ? 1L : null);
					}
				}
			}
		}
		return times;
	}

	/** STANDIN_SQL_HISTORY(): the statements the monitor recorded in this database (V$SQL_HISTORY, V$SQL_STAT_HISTORY). */
	public static ResultSet sqlHistory(Connection connection) throws SQLException {
		SimpleResultSet history = new SimpleResultSet();
		history.addColumn("EXEC_ID", Types.BIGINT, 19, 0);
		history.addColumn("SESS_ID", Types.BIGINT, 19, 0);
		history.addColumn("SQL_TEXT", Types.VARCHAR, 8188, 0);
		history.addColumn("START_TIME", Types.TIMESTAMP, 26, 6);
		history.addColumn("TIME_USED", Types.BIGINT, 19, 0);
		history.addColumn("ROW_COUNT", Types.BIGINT, 19, 0);
		history.addColumn("OPERATOR_COUNT", Types.INTEGER, 10, 0);
		if (connection.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return history;
		}
		String database;
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select coalesce(DATABASE_PATH(), DATABASE())")) {
			rs.next();
			database = rs.getString(1);
		}
		synchronized (HISTORY) {
			for (Execution execution : HISTORY) {
				if (execution.database.equals(database)) {
					history.addRow(execution.execId, execution.sessionId, execution.sql, execution.start, execution.microseconds,
							execution.rows, execution.operators == null ? 0 : execution.operators.size());
				}
			}
		}
		return history;
	}
}
