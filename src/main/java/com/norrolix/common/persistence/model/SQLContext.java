package com.norrolix.common.persistence.model;

/**
 * What the statements of the current thread leave besides their results: the messages the server
 * printed (its warnings), and the trace asked for and got back.
 */
public class SQLContext {

	/**
	 * Per thread: get() returns null until set() is called on this thread.
	 */
	private static final ThreadLocal<SQLContext> CURRENT = new ThreadLocal<SQLContext>();

	/** Messages of the last statement, one a line; null when it printed none. */
	public String printMessage;

	/** Trace wanted: 0 none, 1 trace with results, 2 trace only, 3 execution statistics. */
	public int traceType;

	/** Trace text the last statement produced. */
	public String trace;

	public static SQLContext get() {
		return CURRENT.get();
	}

	public static void set(SQLContext context) {
		CURRENT.set(context);
	}

	/**
	 * Clears this thread's context, so a reused thread does not see the last run's messages or
	 * trace.
	 */
	public static void remove() {
		CURRENT.remove();
	}
}
