package com.norrolix.common.persistence.session;

/**
 * The session the DAOs of the current thread work on.
 */
public class SessionContext {

	private static final ThreadLocal<Session> CURRENT = new ThreadLocal<Session>();

	private SessionContext() {
	}

	public static Session currentSession() {
		return CURRENT.get();
	}

	public static void setCurrentSession(Session session) {
		// Null clears the thread's entry instead of storing null.
		if (session == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(session);
		}
	}
}
