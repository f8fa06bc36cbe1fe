package com.norrolix.common.log;

/**
 * Hands out the {@link Log} of a class.
 */
public class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> clazz) {
		// Each call makes a new wrapper, but Logger.getLogger returns one logger per name, so the
		// wrappers share its level and handlers.
		return new Log(java.util.logging.Logger.getLogger(clazz.getName()));
	}
}
