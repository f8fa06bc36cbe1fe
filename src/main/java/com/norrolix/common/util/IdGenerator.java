package com.norrolix.common.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids unique within one run of the tool.
 */
public class IdGenerator {

	/**
	 * Starts at the start time in milliseconds. incrementAndGet gives each caller a distinct id,
	 * even across threads.
	 */
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

	private IdGenerator() {
	}

	public static long generate() {
		return NEXT.incrementAndGet();
	}
}
