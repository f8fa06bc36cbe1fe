package com.norrolix.common.persistence.session;

/**
 * Told when a login dialog has opened a session.
 */
public interface ISessionListener {

	void sessionOpened(Session session);
}
