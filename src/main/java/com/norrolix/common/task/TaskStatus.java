package com.norrolix.common.task;

/**
 * Where a task is in its life: waiting to run, running, and how it ended.
 */
public enum TaskStatus {
	/**
	 * cancelAll acts only on WAITING and RUNNING; the others are ends.
	 */
	WAITING, RUNNING, FINISHED, ERROR, CANCELED
}
