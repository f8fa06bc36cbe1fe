package com.norrolix.common.persistence.transaction;

import com.norrolix.common.persistence.session.Session;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The transaction of one session: begun by switching the connection's auto-commit off, ended by
 * switching it back on.
 */
public class TransactionManager {

	private final Session session;
	private boolean transactionStarted = false;

	public TransactionManager(Session session) {
		this.session = session;
	}

	public synchronized boolean isTransactionStarted() {
		return transactionStarted;
	}

	public synchronized void beginTransaction() {
		try {
			getConnection().setAutoCommit(false);
			// The flag is set only after auto-commit is off, so a failed switch leaves the manager
			// not started.
			transactionStarted = true;
		} catch (SQLException e) {
			throw new TransactionException(e.getMessage(), e);
		}
	}

	public synchronized void commitTransaction() {
		try {
			getConnection().commit();
			// Auto-commit stays off and the started flag stays set; only endTransaction undoes
			// them.
			session.setTransactionActive(false);
		} catch (SQLException e) {
			throw new TransactionException(e.getMessage(), e);
		}
	}

	public synchronized void rollbackTransaction() {
		try {
			getConnection().rollback();
			session.setTransactionActive(false);
		} catch (SQLException e) {
			throw new TransactionException(e.getMessage(), e);
		}
	}

	/** Switches auto-commit back on (the server commits what is pending) when a transaction was begun. */
	public synchronized void endTransaction() {
		if (!transactionStarted) {
			return;
		}
		// The flag is cleared before the switch, so a failing setAutoCommit still ends the
		// transaction here. A missing or closed connection is passed over.
		transactionStarted = false;
		try {
			Connection connection = session.getConnection();
			if (connection != null && !connection.isClosed()) {
				connection.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new TransactionException(e.getMessage(), e);
		}
	}

	/** Forgets the transaction state, as after a reconnect or a stop. */
	public synchronized void reset() {
		// Only the flag changes; the connection is not touched.
		transactionStarted = false;
	}

	private Connection getConnection() {
		Connection connection = session.getConnection();
		if (connection == null) {
			throw new TransactionException("The session is not connected", null);
		}
		return connection;
	}
}
