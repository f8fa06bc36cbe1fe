package com.norrolix.common.persistence.session;

/**
 * A part (editor, view, node) that works on a session.
 */
public interface ISessionProvider {

	Session getSession();
}
