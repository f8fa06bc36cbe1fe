/*
 * Stands in for the database server driver's connection class, which can't be had here: an H2 connection
 * (see StandInDriver) with the driver's own methods that the program calls by reflection, getEscape()/
 * setEscape(Boolean) (escape processing of the statements the connection makes) and reset() (stops the
 * statements that are running).
 * Statement forms of the server that H2 does not parse go to the area of the server they belong to (see {@link Area}
 * and {@link #AREAS}), which does them plainly and keeps their effect where the catalog views read it.
 */
package com.norrolix.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Method;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInConnection implements Connection {

	/**
	 * An area of the server that H2 does not have (stored programs, backup, the agent, ...): its class takes the
	 * statement forms of that area that H2 does not parse, does them plainly and keeps their effect in its tables.
	 */
	public interface Area {

		/** Whether the statement is one of this area's forms. */
		boolean takes(String sql);

		/** Whether the area takes the statement as a statement of this session (by default: its form only). */
		default boolean takes(StandInConnection connection, String sql) {
			return takes(sql);
		}

		/**
		 * Runs a statement this area takes, with its bound parameters (empty when there are none), on the connection
		 * (SQL run on it is taken as the server's again); gives a ResultSet, or the update count. Prepared as a call
		 * (prepareCall), the statement comes with null parameters and gives its CallableStatement.
		 */
		Object run(StandInConnection connection, String sql, List<Object> params) throws SQLException;
	}

	/** The areas, asked in this order; the first that takes a statement runs it. */
	private static final Area[] AREAS = {
			new EditorSystem(),
			new JobSystem(),
			new AdminSystem(),
			new BackupSystem(),
			new ProgramSystem(),
			new DebugSystem(),
			new TableSystem(),
			new SecuritySystem(),
	};

	private final Connection connection;

	private volatile boolean escape = true;

	/**
	 * The server's session settings of the date and time formats, with the formats H2 reads and writes anyway
	 * (ISO dates and times): taken as done, as H2 has no such statement. Any other format goes to H2, which refuses it.
	 */
	private static final Pattern ISO_FORMAT_SETTING = Pattern.compile("\\s*ALTER\\s+SESSION\\s+SET\\s+(NLS_DATE_FORMAT\\s*=\\s*'SYYYY-MM-DD'"
			+ "|NLS_TIME_FORMAT\\s*=\\s*'HH24:MI:SS'|NLS_TIMESTAMP_FORMAT\\s*=\\s*'SYYYY-MM-DD HH24:MI:SS')\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * The server's paging form at the start of a query, "select top n ..." or "select top offset, n ...": H2 has
	 * no TOP in Oracle mode, so it is given as H2's OFFSET/FETCH at the end of the query.
	 */
	private static final Pattern TOP = Pattern.compile("(?is)^(\\s*select\\s+)top\\s+(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\s(.*?)(\\s*;?\\s*)$");

	/** The same form in a subquery, "(select top n ...)": the OFFSET/FETCH goes before its closing parenthesis. */
	private static final Pattern INNER_TOP = Pattern.compile("(?i)\\(\\s*select\\s+top\\s+(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\s");

	/**
	 * The server's row address pseudo-column ROWID, outside quotes: H2 calls it _ROWID_. In a select list it keeps
	 * the name ROWID, by which the program finds it in the result.
	 */
	private static final Pattern ROWID = Pattern.compile("(?i)(?<![\\w.\"$])ROWID(?![\\w\"$])(\\s*(?:,|\\sfrom\\b))?");

	/**
	 * The server's bit operators "a & n" and "a >> n" (a a name, a call or a parenthesized expression, n a number),
	 * outside quotes: H2 has BITAND(a, n) and RSHIFT(a, n).
	 */
	private static final Pattern BIT_OPERATOR = Pattern.compile("\\s*(&|>>)\\s*(0[xX][0-9A-Fa-f]+|\\d+)");

	/** A quoted string or name, left as it is by {@link #ROWID} and {@link #BIT_OPERATOR}. */
	private static final Pattern QUOTED = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"");

	/** A name, quoted or not. */
	private static final String NAME = "(?:\"(?:[^\"]|\"\")*\"|[A-Za-z_$#][\\w$#]*)";

	/**
	 * A query of ROWID (in H2's words) from one table or view, as the browse of a view or a materialized view reads it:
	 * select list, FROM, the name (schema and name) and the rest (WHERE, ORDER BY, paging).
	 */
	private static final Pattern FROM_ONE = Pattern.compile("(?is)^(\\s*select\\s+)(.*?)(\\s+from\\s+)(?:(" + NAME + ")\\s*\\.\\s*)?(" + NAME
			+ ")(\\s+(?:where|order|offset|fetch)\\b.*)?$");

	/** _ROWID_ outside quotes (quoted strings and names matched to be kept). */
	private static final Pattern H2_ROWID = Pattern.compile(QUOTED.pattern() + "|(?i)(?<![\\w$\"])_ROWID_(?![\\w$\"])");

	/** The statements made through this connection that are not yet closed; reset() cancels them. */
	private final Set<Statement> statements = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Statement, Boolean>()));

	public StandInConnection(Connection connection) {
		this.connection = connection;
	}

	/** Whether statements made from now on process JDBC escape syntax ({fn ...}, {d ...}); on by default. */
	public boolean getEscape() {
		return escape;
	}

	/**
	 * Switches escape processing of the statements made from now on. Prepared statements are translated
	 * by H2 when they are prepared, always with escape processing.
	 */
	public void setEscape(Boolean escape) {
		this.escape = escape == null || escape;
	}

	/** Stops the statements of this connection that are running; the connection stays open. */
	public void reset() throws SQLException {
		Statement[] open;
		synchronized (statements) {
			open = statements.toArray(new Statement[0]);
		}
		for (Statement statement : open) {
			if (!statement.isClosed()) {
				statement.cancel();
			}
		}
	}

	private <T extends Statement> T track(T statement) throws SQLException {
		statement.setEscapeProcessing(escape);
		statements.add(statement);
		return GeometryColumns.reporting(statement);
	}

	@Override
	public Statement createStatement() throws SQLException {
		return track(takingServerForms(connection.createStatement()));
	}

	/** The area that takes the statement, or null when H2 runs it. */
	private Area areaOf(String sql) {
		for (Area area : AREAS) {
			if (area.takes(this, sql)) {
				return area;
			}
		}
		return null;
	}

	/** The query in H2's words: see {@link #TOP}, {@link #ROWID} and {@link #BIT_OPERATOR}. */
	static String serverSql(String sql) {
		if (sql == null) {
			return null;
		}
		StringBuilder h2 = new StringBuilder();
		Matcher quoted = QUOTED.matcher(sql);
		int end = 0;
		while (quoted.find()) {
			h2.append(inH2Words(sql.substring(end, quoted.start()))).append(quoted.group());
			end = quoted.end();
		}
		sql = h2.append(inH2Words(sql.substring(end))).toString();
		for (Matcher inner = INNER_TOP.matcher(sql); inner.find(); inner = INNER_TOP.matcher(sql)) {
			int close = closingParenthesis(sql, inner.end());
			sql = sql.substring(0, inner.start()) + "(select " + sql.substring(inner.end(), close)
					+ fetch(inner.group(1), inner.group(2)) + sql.substring(close);
		}
		Matcher top = TOP.matcher(sql);
		if (!top.matches()) {
			return sql;
		}
		return top.group(1) + top.group(4) + fetch(top.group(2), top.group(3)) + top.group(5);
	}

	/**
	 * The query in H2's words ({@link #serverSql}), where ROWID of a view is its base table's: a view's row is the row
	 * of the one table it selects from (a materialized view's, of the table holding its rows), so a query of ROWID from
	 * a view reads the view's query with the base table's _ROWID_ added as column "ROWID" in place of the view.
	 * A view over more than one table, or whose query is not a plain select, leaves H2 to refuse the ROWID.
	 */
	private String h2Sql(String sql) throws SQLException {
		sql = serverSql(sql);
		Matcher query = sql == null || !sql.toUpperCase(Locale.ROOT).contains("_ROWID_") ? null : FROM_ONE.matcher(sql);
		if (query == null || !query.matches()) {
			return sql;
		}
		String schema = query.group(4) == null ? connection.getSchema() : unquoted(query.group(4));
		String definition = CatalogFunctions.queryString(connection, "select VIEW_DEFINITION from INFORMATION_SCHEMA.VIEWS"
				+ " where TABLE_SCHEMA = ? and TABLE_NAME = ?", schema, unquoted(query.group(5)));
		if (definition == null || !definition.matches("(?is)\\s*select\\s.*")) {
			return sql;
		}
		String columns = CatalogFunctions.queryString(connection, "select LISTAGG('\"' || replace(COLUMN_NAME, '\"', '\"\"') || '\"', ', ')"
				+ " within group (order by ORDINAL_POSITION) from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = ? and TABLE_NAME = ?",
				schema, unquoted(query.group(5)));
		String alias = "\"" + unquoted(query.group(5)).replace("\"", "\"\"") + "\"";
		String view = sql.substring(query.start(4) < 0 ? query.start(5) : query.start(4), query.end(5));
		String list = query.group(2).replace(view + ".*", alias + ".* EXCEPT (\"ROWID\")");
		return baseRowid(query.group(1) + list, alias) + query.group(3) + "(select _ROWID_, " + definition.trim().substring(6) + ") " + alias
				+ "(\"ROWID\", " + columns + ")" + (query.group(6) == null ? "" : baseRowid(query.group(6), alias));
	}

	/** The text with _ROWID_ (outside quotes) as the column "ROWID" of the view read by {@link #h2Sql}. */
	private static String baseRowid(String text, String alias) {
		return H2_ROWID.matcher(text).replaceAll(m -> Matcher.quoteReplacement(m.group().startsWith("'") || m.group().startsWith("\"")
				? m.group() : alias + ".\"ROWID\""));
	}

	/** A name as H2 keeps it: a quoted name without its quotes, any other in upper case. */
	private static String unquoted(String name) {
		return name.startsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name.toUpperCase(Locale.ROOT);
	}

	/** H2's OFFSET/FETCH for the server's "top n" or "top offset, n". */
	private static String fetch(String first, String second) {
		return " offset " + (second != null ? first : "0") + " rows fetch next " + (second != null ? second : first) + " rows only";
	}

	/** The index of the parenthesis that closes the one open before from, quotes skipped; the end when there is none. */
	static int closingParenthesis(String sql, int from) {
		int depth = 1;
		for (int i = from; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int quoteEnd = sql.indexOf(c, i + 1);
				i = quoteEnd < 0 ? sql.length() : quoteEnd;
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return sql.length();
	}

	private static String inH2Words(String unquoted) {
		for (Matcher operator = BIT_OPERATOR.matcher(unquoted); operator.find();) {
			int start = operandStart(unquoted, operator.start());
			if (start < operator.start()) {
				unquoted = unquoted.substring(0, start) + (operator.group(1).equals("&") ? "BITAND(" : "RSHIFT(")
						+ unquoted.substring(start, operator.start()) + ", " + operator.group(2) + ")" + unquoted.substring(operator.end());
				operator = BIT_OPERATOR.matcher(unquoted);
			}
		}
		return ROWID.matcher(unquoted).replaceAll(m -> m.group(1) == null ? "_ROWID_" : "_ROWID_ ROWID" + Matcher.quoteReplacement(m.group(1)));
	}

	/** Where the operand that ends at end starts: a name, or a parenthesized expression with the name of a call before it. */
	private static int operandStart(String sql, int end) {
		int start = end;
		int depth = 0;
		for (; start > 0 && (depth > 0 || sql.charAt(start - 1) == ')'); start--) {
			depth += sql.charAt(start - 1) == ')' ? 1 : sql.charAt(start - 1) == '(' ? -1 : 0;
		}
		while (depth == 0 && start > 0 && (Character.isLetterOrDigit(sql.charAt(start - 1)) || "_.$".indexOf(sql.charAt(start - 1)) >= 0)) {
			start--;
		}
		return depth == 0 ? start : end;
	}

	/**
	 * The statement, running the date and time format settings of {@link #ISO_FORMAT_SETTING} as done and the
	 * forms an {@link Area} takes through that area; the result of such a statement is read back from it as usual.
	 */
	private Statement takingServerForms(Statement statement) {
		Object[] taken = { null };
		return (Statement) Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] { Statement.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("equals")) {
						return proxy == args[0];
					}
					if (name.matches("execute|executeQuery|executeUpdate|executeLargeUpdate") && args.length == 1) {
						taken[0] = null;
						String sql = (String) args[0];
						Area area = areaOf(sql);
						if (area != null || ISO_FORMAT_SETTING.matcher(sql).matches()) {
							taken[0] = area == null ? (Object) 0 : area.run(this, sql, Collections.emptyList());
							commitDefinition(area, taken[0]);
							return takenResult(method, taken[0]);
						}
					}
					if (taken[0] != null && name.matches("getResultSet|getUpdateCount|getLargeUpdateCount|getMoreResults")) {
						return readTaken(name, taken);
					}
					if (args != null && args.length > 0 && args[0] instanceof String && name.matches("execute.*|addBatch")) {
						args[0] = h2Sql((String) args[0]);
					}
					try {
						return method.invoke(statement, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/**
	 * A taken statement that gives no rows defines something, which the server commits at once (no catalog lock is left).
	 * The editor's area only watches the statements of its sessions: it runs them again here, where what they define is
	 * committed, and their data changes wait for the session's own commit.
	 */
	private void commitDefinition(Area area, Object result) throws SQLException {
		if (area != null && !(area instanceof EditorSystem) && !(result instanceof ResultSet) && !connection.getAutoCommit()) {
			connection.commit();
		}
	}

	/** What an execute method gives for the result of a taken statement. */
	private static Object takenResult(Method method, Object result) throws SQLException {
		Class<?> type = method.getReturnType();
		if (type == ResultSet.class) {
			if (!(result instanceof ResultSet)) {
				throw new SQLException("The statement gives no rows", "07001");
			}
			return result;
		}
		if (type == boolean.class) {
			return result instanceof ResultSet;
		}
		long count = result instanceof Number ? ((Number) result).longValue() : 0;
		return type == long.class ? (Object) count : (Object) (int) count;
	}

	/** getResultSet, getUpdateCount and getMoreResults after a taken statement; getMoreResults ends its results. */
	private static Object readTaken(String name, Object[] taken) {
		Object result = taken[0];
		switch (name) {
		case "getResultSet":
			return result instanceof ResultSet ? result : null;
		case "getMoreResults":
			taken[0] = -1;
			return false;
		case "getLargeUpdateCount":
			return result instanceof Number ? ((Number) result).longValue() : -1L;
		default:
			return result instanceof Number ? ((Number) result).intValue() : -1;
		}
	}

	/**
	 * A prepared statement of a form an {@link Area} takes: its parameters are kept and handed to the area when it
	 * runs; of the other methods those that set up the statement do nothing.
	 */
	private PreparedStatement takenPreparedStatement(Area area, String sql) {
		List<Object> params = new ArrayList<Object>();
		Object[] taken = { null };
		boolean[] closed = { false };
		return (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> {
					String name = method.getName();
					switch (name) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return sql;
					case "execute":
					case "executeQuery":
					case "executeUpdate":
					case "executeLargeUpdate":
						// Execution does not check closed[0], so a closed statement still runs its
						// SQL here, where JDBC throws SQLException for a method called on a closed
						// statement.
						if (args != null && args.length > 0) {
							throw new SQLException("A prepared statement runs its own SQL", "07001");
						}
						taken[0] = area.run(this, sql, new ArrayList<Object>(params));
						commitDefinition(area, taken[0]);
						return takenResult(method, taken[0]);
					case "getResultSet":
					case "getUpdateCount":
					case "getLargeUpdateCount":
					case "getMoreResults":
						return readTaken(name, taken[0] == null ? new Object[] { -1 } : taken);
					case "clearParameters":
						params.clear();
						return null;
					// Closing only sets the flag: a ResultSet the area returned stays open, where
					// closing a JDBC Statement also closes its current ResultSet.
					case "close":
						closed[0] = true;
						return null;
					case "isClosed":
						return closed[0];
					case "getConnection":
						return this;
					case "getWarnings":
						return null;
					default:
						if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer
								&& method.getDeclaringClass() == PreparedStatement.class) {
							int index = (Integer) args[0];
							while (params.size() < index) {
								params.add(null);
							}
							// An index below 1 ends in an IndexOutOfBoundsException from List.set,
							// where the JDBC setters throw SQLException for an index that matches
							// no parameter.
							params.set(index - 1, name.equals("setNull") ? null : args[1]);
							return null;
						}
						if (method.getReturnType() == void.class) {
							return null;
						}
						throw new SQLFeatureNotSupportedException(name + " of a statement the stand-in runs itself");
					}
				});
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return track(takingServerForms(connection.createStatement(resultSetType, resultSetConcurrency)));
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return track(takingServerForms(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability)));
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		Area area = areaOf(sql);
		if (area != null) {
			return takenPreparedStatement(area, sql);
		}
		return track(connection.prepareStatement(h2Sql(sql)));
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		Area area = areaOf(sql);
		if (area != null) {
			return takenPreparedStatement(area, sql);
		}
		return track(connection.prepareStatement(h2Sql(sql), resultSetType, resultSetConcurrency));
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return track(connection.prepareStatement(h2Sql(sql), resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return track(connection.prepareStatement(h2Sql(sql), autoGeneratedKeys));
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return track(connection.prepareStatement(h2Sql(sql), columnIndexes));
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return track(connection.prepareStatement(h2Sql(sql), columnNames));
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		Area area = areaOf(sql);
		if (area != null) {
			return (CallableStatement) area.run(this, sql, null);
		}
		return track(connection.prepareCall(sql));
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return track(connection.prepareCall(sql, resultSetType, resultSetConcurrency));
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		return track(connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		return connection.nativeSQL(sql);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		connection.setAutoCommit(autoCommit);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	@Override
	public void commit() throws SQLException {
		connection.commit();
	}

	@Override
	public void rollback() throws SQLException {
		connection.rollback();
	}

	@Override
	public void close() throws SQLException {
		connection.close();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return connection.isClosed();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		EditorSystem.setReadOnly(this, readOnly);
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return EditorSystem.isReadOnly(this);
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		connection.setCatalog(catalog);
	}

	@Override
	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		connection.setTransactionIsolation(level);
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		connection.setTypeMap(map);
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		connection.setHoldability(holdability);
	}

	@Override
	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return connection.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		return connection.setSavepoint(name);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		connection.rollback(savepoint);
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection.releaseSavepoint(savepoint);
	}

	@Override
	public Clob createClob() throws SQLException {
		return connection.createClob();
	}

	@Override
	public Blob createBlob() throws SQLException {
		return connection.createBlob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return connection.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return connection.createSQLXML();
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return connection.isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		connection.setClientInfo(name, value);
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		connection.setClientInfo(properties);
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		return connection.getClientInfo(name);
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return connection.getClientInfo();
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection.createArrayOf(typeName, elements);
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection.createStruct(typeName, attributes);
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		connection.setSchema(schema);
	}

	@Override
	public String getSchema() throws SQLException {
		return connection.getSchema();
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		connection.abort(executor);
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		connection.setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return connection.getNetworkTimeout();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return iface.isInstance(this) ? iface.cast(this) : connection.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || connection.isWrapperFor(iface);
	}
}
