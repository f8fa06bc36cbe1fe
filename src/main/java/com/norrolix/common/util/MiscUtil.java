package com.norrolix.common.util;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;

import java.util.Collection;

/**
 * Quiet closing, guarded calls and emptiness checks of arrays and collections.
 */
public class MiscUtil {

	private static final Log log = LogFactory.getLog(MiscUtil.class);

	/** A call whose failure is only logged; it may throw any exception. */
	@FunctionalInterface
	public interface Executable extends Runnable {
		void execute() throws Throwable;

		/**
		 * Going through MiscUtil.execute means an Executable used as a Runnable never throws; any
		 * failure, even an Error, is only logged at debug level.
		 */
		@Override
		default void run() {
			MiscUtil.execute(this);
		}
	}

	private MiscUtil() {
	}

	/** Closes the session; a failure is logged. */
	public static void close(Session session) {
		if (session == null) {
			return;
		}
		// Throwable is caught, so an Error raised while closing is also logged and swallowed.
		try {
			session.close();
		} catch (Throwable t) {
			log.debug(t.getMessage(), t);
		}
	}

	/** Closes the resource; a failure is logged. */
	public static void close(AutoCloseable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Throwable t) {
			log.debug(t.getMessage(), t);
		}
	}

	/** Runs the call; a failure is logged and goes no further. */
	public static void execute(Executable executable) {
		try {
			executable.execute();
		} catch (Throwable t) {
			log.debug(t.getMessage(), t);
		}
	}

	/** Runs the runnable; a failure is logged and goes no further. */
	public static void execute(Runnable runnable) {
		try {
			runnable.run();
		} catch (Throwable t) {
			log.debug(t.getMessage(), t);
		}
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Object[] array) {
		return !isEmpty(array);
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/**
	 * An interrupt ends the sleep early without an exception.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so code further up can still see that the thread was
			// interrupted.
			Thread.currentThread().interrupt();
		}
	}
}
