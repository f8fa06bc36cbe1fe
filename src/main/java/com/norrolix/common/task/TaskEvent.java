package com.norrolix.common.task;

/**
 * A change of a task: it started, ended (with a message), failed (with its exception) or was
 * canceled (with the cause).
 */
public class TaskEvent {

	private final ITask task;
	private final String message;
	private final Throwable exception;

	/**
	 * No message and no exception, as for a start.
	 */
	public TaskEvent(ITask task) {
		this(task, null, null);
	}

	public TaskEvent(ITask task, String message) {
		this(task, message, null);
	}

	public TaskEvent(ITask task, Throwable exception) {
		// The message is the exception's; a null exception gives neither.
		this(task, exception == null ? null : exception.getMessage(), exception);
	}

	private TaskEvent(ITask task, String message, Throwable exception) {
		this.task = task;
		this.message = message;
		this.exception = exception;
	}

	public ITask getTask() {
		return task;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}
}
