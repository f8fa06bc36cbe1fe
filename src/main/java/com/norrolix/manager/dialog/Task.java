package com.norrolix.manager.dialog;

import com.norrolix.common.persistence.dao.DataAccessException;

/**
 * A statement to run as one row of a task table: its state, when it started and ended
 * (milliseconds), and the failure when it failed. A new task is waiting.
 */
class Task {
	private final String sql;
	/**
	 * The status changes only through setStatus, and both times stay 0 until they are set.
	 */
	private TaskStatus status = TaskStatus.WAITING;
	private long startTime;
	private long endTime;
	/**
	 * This stays null unless a failure is recorded through setE.
	 */
	private DataAccessException e;

	public Task(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public DataAccessException getE() {
		return e;
	}

	public void setE(DataAccessException e) {
		this.e = e;
	}
}
