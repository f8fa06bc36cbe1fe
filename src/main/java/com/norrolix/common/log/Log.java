/*
 * Wraps one java.util.logging Logger, mapping debug, info, warn and error to FINE, INFO, WARNING
 * and SEVERE; every method funnels into one private call that checks the level before building the
 * text.
 */
package com.norrolix.common.log;

import java.util.logging.Logger;

/**
 * Logger of one class, written on java.util.logging.
 */
public class Log {

	private final Logger logger;

	/**
	 * Package-private: instances are made by LogFactory.getLog, with a logger named after the
	 * class.
	 */
	Log(Logger logger) {
		this.logger = logger;
	}

	public void debug(Object message) {
		log(java.util.logging.Level.FINE, message, null);
	}

	/**
	 * The throwable's own message becomes the text, and it may be null.
	 */
	public void debug(Throwable t) {
		log(java.util.logging.Level.FINE, t.getMessage(), t);
	}

	public void debug(Object message, Throwable t) {
		log(java.util.logging.Level.FINE, message, t);
	}

	public void info(Object message) {
		log(java.util.logging.Level.INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		log(java.util.logging.Level.INFO, message, t);
	}

	public void warn(Object message) {
		log(java.util.logging.Level.WARNING, message, null);
	}

	public void warn(Throwable t) {
		log(java.util.logging.Level.WARNING, t.getMessage(), t);
	}

	public void warn(Object message, Throwable t) {
		log(java.util.logging.Level.WARNING, message, t);
	}

	public void error(Object message) {
		log(java.util.logging.Level.SEVERE, message, null);
	}

	public void error(Throwable t) {
		log(java.util.logging.Level.SEVERE, t.getMessage(), t);
	}

	public void error(Object message, Throwable t) {
		log(java.util.logging.Level.SEVERE, message, t);
	}

	private void log(java.util.logging.Level level, Object message, Throwable t) {
		// The message's toString runs only when the level is enabled, and a null message stays
		// null rather than becoming "null".
		if (logger.isLoggable(level)) {
			logger.log(level, message == null ? null : String.valueOf(message), t);
		}
	}
}
