package com.norrolix.common.task;

/**
 * Told of the changes of tasks.
 */
public interface ITaskListener {

	void taskStarted(TaskEvent event);

	void taskUpdated(TaskEvent event);

	void taskEnded(TaskEvent event);

	/**
	 * The event carries the exception the task threw.
	 */
	void taskFailed(TaskEvent event);

	/**
	 * The event message is the cause; null when none was given.
	 */
	void taskCanceled(TaskEvent event);
}
