package com.norrolix.common.log;

/**
 * Severity of a logged or shown message.
 */
public enum Level {
	/**
	 * The declaration order sets the ordinals that compareTo uses.
	 */
	DEBUG, INFO, WARN, ERROR
}
