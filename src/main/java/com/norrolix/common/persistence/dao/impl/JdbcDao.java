package com.norrolix.common.persistence.dao.impl;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.jdbc.SQLWithPrintMsgException;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLContext;
import com.norrolix.common.persistence.model.SQLProcedure;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the DAOs: runs SQL on the connection of the thread's current session. Queries go
 * through a {@link ResultSetProcessor}; statements take their values as parameters. The messages
 * the server returns with a statement (its warnings) go to the thread's {@link SQLContext}.
 */
@Service
public class JdbcDao implements IJdbcDao {

	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * The newest history row of this session, i.e. the statement run just before.
	 */
	private static final String LAST_EXEC_ID_SQL = "select top 1 EXEC_ID from V$SQL_HISTORY where SESS_ID = SESSID() order by EXEC_ID desc";

	/** The trace level of the trace with or without the rows: the plan with its scan counts and the statistics. */
	private static final int TRACE_LEVEL = 2;

	/**
	 * The first word is compared in upper case, so "exec" and "Begin" match too.
	 */
	private static final List<String> CALL_WORDS = Arrays.asList("CALL", "EXEC", "EXECUTE", "BEGIN", "DECLARE");

	/** The connection of the current session. */
	protected Connection getConnection() {
		Session session = SessionContext.currentSession();
		if (session == null) {
			throw new DataAccessException("No current session");
		}
		Connection connection = session.getConnection();
		if (connection == null) {
			throw new DataAccessException("The session " + session.getName() + " is not connected");
		}
		return connection;
	}

	/** Runs a query and returns all its rows. */
	protected SQLTable select(String sql) {
		return select(sql, new DefaultResultSetProcessor());
	}

	protected <T> T select(String sql, ResultSetProcessor<T> processor) {
		// The cast selects the List overload; a bare null would be ambiguous with the Object[]
		// one.
		return select(sql, (List<Object>) null, processor);
	}

	protected <T> T select(String sql, Object[] params, ResultSetProcessor<T> processor) {
		return select(sql, params == null ? null : Arrays.asList(params), processor);
	}

	protected <T> T select(String sql, List<Object> params, ResultSetProcessor<T> processor) {
		try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
			bind(statement, params);
			try (ResultSet rs = statement.executeQuery()) {
				T result = processor.process(rs);
				// The messages are read while the statement is still open, after the rows.
				recordMessages(statement);
				return result;
			}
		} catch (SQLException e) {
			// Unlike update, a failed query is wrapped without the statement's messages.
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Runs a statement that returns no rows and returns its update count. */
	protected int update(String sql) {
		return update(sql, (List<Object>) null);
	}

	protected int update(String sql, List<Object> params) {
		try (PreparedStatement statement = getConnection().prepareStatement(sql)) {
			bind(statement, params);
			int count = statement.executeUpdate();
			recordMessages(statement);
			return count;
		} catch (SQLException e) {
			// The try-with-resources has already closed the statement, so there are no messages,
			// and this always gives a DataAccessException.
			throw failure(e, null);
		}
	}

	/** Runs the statements one after another; the first failure stops the run. */
	protected void executes(List<String> sqls) {
		for (String sql : sqls) {
			// These calls go directly on this object, not through the DaoFactory proxy.
			execute(sql);
		}
	}

	@Override
	public Object execute(String sql) {
		// With no processor, a query is read in full into an SQLResultSet.
		return execute2(sql, null, null);
	}

	@Override
	public Object execute(String sql, List<Object> params, LazyResultSetProcessor processor) {
		return execute2(sql, params, processor);
	}

	@Override
	public Object execute2(String sql, List<Object> params, ResultSetProcessor<?> processor) {
		Connection connection = getConnection();
		Session session = SessionContext.currentSession();
		StatementPool pool = StatementPool.getThreadStatementPool();
		Statement statement = null;
		boolean keepOpen = false;
		SQLContext context = SQLContext.get();
		// Trace types 1 and 2 turn on the server's autotrace; type 3 asks for the execute id
		// instead.
		boolean traced = context != null && (context.traceType == 1 || context.traceType == 2);
		try {
			// An empty parameter list runs as a plain statement, the same as null.
			boolean prepared = params != null && !params.isEmpty();
			long begin = System.nanoTime();
			boolean hasResultSet;
			if (traced) {
				// Turned on before the statement so that its run is traced; the finally block
				// turns it off.
				setAutoTrace(connection, TRACE_LEVEL);
			}
			// A pool on the thread takes precedence, even without parameters. Its statement is
			// handed back to the pool, not closed.
			if (pool != null) {
				PreparedStatement ps = pool.getStatement(connection, sql);
				statement = ps;
				bind(ps, params);
				hasResultSet = ps.execute();
			} else if (prepared) {
				PreparedStatement ps = connection.prepareStatement(sql);
				statement = ps;
				bind(ps, params);
				hasResultSet = ps.execute();
			} else {
				statement = connection.createStatement();
				hasResultSet = statement.execute(sql);
			}
			// Measured in nanoseconds, and covering only the execute call, not reading the rows.
			long execTime = System.nanoTime() - begin;
			if (traced && hasResultSet) {
				ResultSet rs = statement.getResultSet();
				if (context.traceType == 2) {
					// Trace type 2 reads every row and drops it, so the trace covers the whole
					// result.
					while (rs.next()) {
						// trace only: the rows are read for their trace and dropped
					}
				}
				// The trace arrives as the result set's warnings. Type 1 reads no rows and leaves
				// the result set for the processor.
				context.trace = messagesOf(rs.getWarnings());
				if (context.traceType == 2) {
					rs.close();
					// Type 2 returns neither rows nor an update count. The finally block still
					// turns off the trace and releases the statement.
					return null;
				}
			}
			if (processor instanceof LazyResultSetProcessor) {
				((LazyResultSetProcessor) processor).setExecTime(execTime);
				// Queried right after the statement, before any other statement runs on the
				// connection, so the newest history row is this statement's.
				if (context != null && context.traceType == 3) {
					((LazyResultSetProcessor) processor).setData(lastExecId(connection));
				}
			}
			// This replaces the thread context's printMessage from the previous statement, even
			// with null.
			String printMessage = recordMessages(statement);
			// A call returns an Iterator even when it has a single result.
			if (isCall(sql)) {
				return readCallResults(statement, hasResultSet, printMessage);
			}
			if (!hasResultSet) {
				return statement.getUpdateCount();
			}
			ResultSet rs = statement.getResultSet();
			if (processor == null) {
				return new SQLResultSet(readColumnsOf(rs), readAll(rs));
			}
			Object result = processor.process(rs);
			if (result instanceof SQLResultSet && session != null) {
				((SQLResultSet) result).setMpp(session.isMpp());
			}
			// A processor that keeps the result set open then owns the statement: it is neither
			// closed nor returned to the pool here.
			keepOpen = processor.keepsResultSetOpen();
			return result;
		} catch (SQLException e) {
			// The statement is passed so the server's messages are kept in the exception.
			throw failure(e, statement);
		} finally {
			if (traced) {
				try {
					// A failure here is only logged, so it cannot replace the result or the
					// exception being thrown.
					setAutoTrace(connection, 0);
				} catch (SQLException e) {
					log.debug(e.getMessage(), e);
				}
			}
			if (!keepOpen && statement != null) {
				if (pool != null) {
					StatementPool.returnStatement(connection, statement);
				} else {
					try {
						statement.close();
					} catch (SQLException e) {
						log.debug(e.getMessage(), e);
					}
				}
			}
		}
	}

	/** Turns the session's automatic trace to the level (0 off); the server sends it as warnings of the result sets. */
	private void setAutoTrace(Connection connection, int level) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute("alter session set 'AUTOTRACE_LEVEL' = " + level);
		}
	}

	/** The execute id the server's execution monitor gave the session's last statement; null when it gave none. */
	private Long lastExecId(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(LAST_EXEC_ID_SQL)) {
			// Null when the history has no row for this session.
			return rs.next() ? rs.getLong(1) : null;
		}
	}

	/** Binds the values to the parameters in order; a null value is bound as null. */
	protected void bind(PreparedStatement statement, List<Object> params) throws SQLException {
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.size(); i++) {
			// JDBC parameter indexes start at 1.
			statement.setObject(i + 1, params.get(i));
		}
	}

	private boolean isCall(String sql) {
		// Only the first word is lexed.
		List<LVal> words = StringUtil.lexN(sql, 1, new LVal.Type[] { LVal.Type.LITERAL });
		return !words.isEmpty() && CALL_WORDS.contains(words.get(0).value.toUpperCase());
	}

	/** Every result of a call: result sets read in full, update counts. */
	private Object readCallResults(Statement statement, boolean hasResultSet, String printMessage) throws SQLException {
		List<SQLProcedure> results = new ArrayList<SQLProcedure>();
		boolean resultSet = hasResultSet;
		String message = printMessage;
		// Per JDBC, the results end when there is no result set and the update count is -1.
		while (true) {
			if (resultSet) {
				try (ResultSet rs = statement.getResultSet()) {
					// An update count of -1 marks an entry that holds a result set.
					results.add(new SQLProcedure(new SQLResultSet(readColumnsOf(rs), readAll(rs)), -1, null, message));
				}
			} else {
				int count = statement.getUpdateCount();
				if (count == -1) {
					break;
				}
				results.add(new SQLProcedure(null, count, null, message));
			}
			// The printed message belongs to the first result only.
			message = null;
			resultSet = statement.getMoreResults();
		}
		return results.iterator();
	}

	private SQLColumn[] readColumnsOf(ResultSet rs) throws SQLException {
		return SQLResultSet.readColumns(rs.getMetaData());
	}

	private List<SQLRow> readAll(ResultSet rs) throws SQLException {
		SQLColumn[] columns = readColumnsOf(rs);
		List<SQLRow> rows = new ArrayList<SQLRow>();
		while (rs.next()) {
			rows.add(SQLResultSet.readRow(rs, columns, true, true));
		}
		return rows;
	}

	/**
	 * Puts the statement's warnings, the messages the server printed, into the thread's SQL
	 * context, and returns them (null when there were none).
	 */
	protected String recordMessages(Statement statement) throws SQLException {
		String messages = messagesOf(statement);
		SQLContext context = SQLContext.get();
		if (context != null) {
			context.printMessage = messages;
		}
		return messages;
	}

	private String messagesOf(Statement statement) throws SQLException {
		return statement == null ? null : messagesOf(statement.getWarnings());
	}

	private String messagesOf(SQLWarning warning) {
		if (warning == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Warnings are joined by the system line separator, e.g. warnings "a" and "b" give "a", a
		// line break, then "b".
		for (SQLWarning w = warning; w != null; w = w.getNextWarning()) {
			if (sb.length() > 0) {
				sb.append(System.lineSeparator());
			}
			sb.append(w.getMessage());
		}
		return sb.toString();
	}

	private RuntimeException failure(SQLException e, Statement statement) {
		String printMessage = null;
		try {
			// Messages cannot be read from a closed statement; they are lost then.
			printMessage = messagesOf(statement);
		} catch (SQLException ignored) {
			// the statement is gone; its messages with it
		}
		// With messages: the context is updated and an SQLWithPrintMsgException carries them.
		// Without messages: a plain DataAccessException.
		if (printMessage != null) {
			SQLContext context = SQLContext.get();
			if (context != null) {
				context.printMessage = printMessage;
			}
			return new SQLWithPrintMsgException(e.getMessage(), e, printMessage);
		}
		return new DataAccessException(e.getMessage(), e);
	}
}
