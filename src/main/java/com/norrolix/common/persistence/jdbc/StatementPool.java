package com.norrolix.common.persistence.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Prepared statements kept open for reuse by the thread that created the pool (script runs that
 * repeat the same statements). A statement is taken with {@link #getStatement(Connection, String)}
 * and given back with {@link #returnStatement(Connection, Statement)}; the pool holds at most its
 * size of idle statements and closes the oldest beyond that.
 */
public class StatementPool {

	private static final ThreadLocal<StatementPool> THREAD_POOL = new ThreadLocal<StatementPool>();
	/**
	 * Holds every live pool, so that removeConnection and releaseAll reach the pools of other
	 * threads. It is a concurrent set because those threads add and remove pools meanwhile.
	 */
	private static final Set<StatementPool> ALL_POOLS = ConcurrentHashMap.newKeySet();

	private final int size;
	/** Idle statements, oldest first, by connection and SQL text. */
	private final LinkedHashMap<Key, PreparedStatement> idle = new LinkedHashMap<Key, PreparedStatement>();
	/** SQL text of the statements handed out. */
	private final Map<Statement, Key> inUse = new ConcurrentHashMap<Statement, Key>();

	private StatementPool(int size) {
		// A size of zero or less still keeps one idle statement.
		this.size = Math.max(1, size);
	}

	public static void createThreadStatementPool(int size) {
		// A pool already on this thread is closed first, so its statements are not left open.
		releaseThreadStatementPool();
		StatementPool pool = new StatementPool(size);
		THREAD_POOL.set(pool);
		ALL_POOLS.add(pool);
	}

	/** The pool of this thread; null when it has none. */
	public static StatementPool getThreadStatementPool() {
		return THREAD_POOL.get();
	}

	/** Closes the statements of this thread's pool and drops the pool. */
	public static void releaseThreadStatementPool() {
		StatementPool pool = THREAD_POOL.get();
		if (pool != null) {
			THREAD_POOL.remove();
			ALL_POOLS.remove(pool);
			pool.closeAll();
		}
	}

	/** Closes the statements of every pool. */
	public static void releaseAll() {
		// Iterates over a copy. The pools stay registered and usable; only their statements are
		// closed.
		for (StatementPool pool : new ArrayList<StatementPool>(ALL_POOLS)) {
			pool.closeAll();
		}
	}

	/** Closes the idle statements of the connection in every pool (its settings changed or it went away). */
	public static void removeConnection(Connection connection) {
		for (StatementPool pool : ALL_POOLS) {
			pool.closeConnection(connection);
		}
	}

	/** Gives a statement back to this thread's pool for reuse; without a pool it is closed. */
	public static void returnStatement(Connection connection, Statement statement) {
		if (statement == null) {
			return;
		}
		StatementPool pool = THREAD_POOL.get();
		if (pool == null) {
			closeQuietly(statement);
			return;
		}
		pool.giveBack(connection, statement);
	}

	/** An idle statement of this pool for the SQL text, or a newly prepared one. */
	public synchronized PreparedStatement getStatement(Connection connection, String sql) throws SQLException {
		// Connections are compared by identity, so the same SQL on another connection gets its own
		// statement.
		Key key = new Key(connection, sql);
		PreparedStatement statement = idle.remove(key);
		// An idle statement may have been closed elsewhere meanwhile. It is then prepared again.
		if (statement == null || statement.isClosed()) {
			statement = connection.prepareStatement(sql);
		} else {
			// Bindings from the previous run must not carry over into the next one.
			statement.clearParameters();
		}
		inUse.put(statement, key);
		return statement;
	}

	private synchronized void giveBack(Connection connection, Statement statement) {
		Key key = inUse.remove(statement);
		// A statement is closed instead of kept when it has no key here, was given back with
		// another connection, or is not prepared. No key means it came from another pool or was
		// handed out before its connection was dropped.
		if (key == null || key.connection != connection || !(statement instanceof PreparedStatement)) {
			closeQuietly(statement);
			return;
		}
		PreparedStatement previous = idle.put(key, (PreparedStatement) statement);
		// Two statements for the same SQL were handed out at once. The one given back last stays
		// idle.
		if (previous != null && previous != statement) {
			closeQuietly(previous);
		}
		// Insertion order makes the first entry the oldest. With size 2 and idle A, B, giving back
		// C closes A.
		while (idle.size() > size) {
			Iterator<PreparedStatement> oldest = idle.values().iterator();
			closeQuietly(oldest.next());
			oldest.remove();
		}
	}

	private synchronized void closeConnection(Connection connection) {
		Iterator<Map.Entry<Key, PreparedStatement>> it = idle.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Key, PreparedStatement> entry = it.next();
			if (entry.getKey().connection == connection) {
				closeQuietly(entry.getValue());
				it.remove();
			}
		}
		// Statements still handed out lose their key, so they are closed when given back.
		inUse.values().removeIf(key -> key.connection == connection);
	}

	private synchronized void closeAll() {
		List<PreparedStatement> statements = new ArrayList<PreparedStatement>(idle.values());
		idle.clear();
		// Statements still handed out are not closed here. Without a key, they are closed when
		// given back.
		inUse.clear();
		for (PreparedStatement statement : statements) {
			closeQuietly(statement);
		}
	}

	private static void closeQuietly(Statement statement) {
		try {
			statement.close();
		} catch (SQLException e) {
			// the statement is given up either way
		}
	}

	private static final class Key {
		final Connection connection;
		final String sql;

		Key(Connection connection, String sql) {
			this.connection = connection;
			this.sql = sql;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Key)) {
				return false;
			}
			Key other = (Key) obj;
			return connection == other.connection && sql.equals(other.sql);
		}

		@Override
		public int hashCode() {
			// Matches equals: an identity hash for the connection and a content hash for the SQL.
			return System.identityHashCode(connection) * 31 + sql.hashCode();
		}
	}
}
