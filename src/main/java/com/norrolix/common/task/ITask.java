package com.norrolix.common.task;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A unit of work a {@link TaskExecutor} runs once the tasks it depends on have finished.
 */
public interface ITask extends Callable<TaskStatus> {

	/** Runs the task and returns how it ended; failures end up in the status, not thrown. */
	@Override
	TaskStatus call();

	String getTaskName();

	/** What kind of work the task does, as its owner numbers them. */
	int getTaskType();

	/** Whether the task runs on the executor's threads (else in the thread that schedules it). */
	boolean isAsync();

	/**
	 * WAITING until the task starts; it ends as FINISHED, ERROR or CANCELED.
	 */
	TaskStatus getTaskStatus();

	/** When the task started (milliseconds); 0 before it started. */
	long getStartTime();

	/** When the task ended (milliseconds); 0 before it ended. */
	long getEndTime();

	/** Makes this task wait for the given one, and be canceled when that one does not finish. */
	void addDependentTask(ITask task);

	/**
	 * The tasks this one waits for, added by addDependentTask.
	 */
	List<ITask> getDependentTasks();

	/** Stops the task if it waits or runs; it ends as canceled with the cause. */
	void cancel(String cause);

	/** Makes a task that ended without finishing ready to run again. */
	void resetStatus();

	void addTaskListener(ITaskListener listener);

	void removeTaskListener(ITaskListener listener);

	/**
	 * The value kept under the key, or null when there is none.
	 */
	Object getData(String key);

	/**
	 * A null value removes the key.
	 */
	void setData(String key, Object value);
}
