package com.norrolix.common.persistence.dao;

/**
 * A failure of a database access, carrying the server's error as its cause.
 */
public class DataAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataAccessException() {
		super();
	}

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(Exception cause) {
		// The cause's message becomes this exception's message; a null cause throws here.
		super(cause.getMessage(), cause);
	}

	public DataAccessException(String message, Exception cause) {
		super(message, cause);
	}
}
