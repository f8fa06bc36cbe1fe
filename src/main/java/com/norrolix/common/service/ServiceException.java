package com.norrolix.common.service;

/**
 * A failure of a service call, with its cause.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	/**
	 * The cause is an Exception, not any Throwable, so an Error cannot be wrapped here.
	 */
	public ServiceException(String message, Exception cause) {
		super(message, cause);
	}
}
