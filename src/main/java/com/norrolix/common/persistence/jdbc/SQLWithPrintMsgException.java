package com.norrolix.common.persistence.jdbc;

/**
 * A failed statement together with the messages the server printed while running it.
 */
public class SQLWithPrintMsgException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String printMsg;

	/**
	 * Unchecked, so it passes through callers that declare no SQLException. printMsg is kept as
	 * given, null included.
	 */
	public SQLWithPrintMsgException(String message, Throwable cause, String printMsg) {
		super(message, cause);
		this.printMsg = printMsg;
	}

	public String getPrintMsg() {
		return printMsg;
	}
}
