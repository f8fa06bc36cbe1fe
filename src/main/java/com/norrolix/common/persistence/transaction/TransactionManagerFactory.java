/*
 * Looks up the session bound to the calling thread and returns the transaction manager it owns.
 */
package com.norrolix.common.persistence.transaction;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

/**
 * Hands out the transaction manager of the thread's current session.
 */
public class TransactionManagerFactory {

	private TransactionManagerFactory() {
	}

	public static TransactionManager getTransactionManager() {
		Session session = SessionContext.currentSession();
		// Fails when no session is bound to the calling thread.
		if (session == null) {
			throw new TransactionException("No current session", null);
		}
		return session.getTransactionManager();
	}
}
