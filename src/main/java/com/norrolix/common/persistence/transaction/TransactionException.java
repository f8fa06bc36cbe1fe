package com.norrolix.common.persistence.transaction;

/**
 * A failure to begin, commit, roll back or end a transaction.
 */
public class TransactionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is null when no SQL error lies behind the failure.
	 */
	public TransactionException(String message, Throwable cause) {
		super(message, cause);
	}
}
