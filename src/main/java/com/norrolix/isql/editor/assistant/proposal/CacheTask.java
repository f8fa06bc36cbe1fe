package com.norrolix.isql.editor.assistant.proposal;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A cache query running on the cache's thread pool, remembering the key it fills.
 */
public class CacheTask<T> extends FutureTask<T> {
	/**
	 * Set only by the constructor.
	 */
	protected CacheKey key;

	public CacheTask(CacheKey key, Callable<T> callable) {
		super(callable);
		this.key = key;
	}

	public CacheKey getKey() {
		return key;
	}

	/**
	 * Gives up a task that took too long: interrupts the thread running it. Subclasses holding
	 * other resources (a statement, a connection) release them too.
	 */
	public void cancle() {
		// This interrupts the thread only if the task is running. A task not yet started is simply
		// never run.
		cancel(true);
	}
}
