package com.norrolix.common.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the tasks. {@link #call()} runs {@link #beforeRun()}, {@link #doRun()} and
 * {@link #afterRun()} and tells the listeners how the task went: {@link #taskEnded()} when it
 * is still running at the end, {@link #taskFailed(Throwable)} when it throws,
 * {@link #taskCanceled(String)} when it was canceled. Subclasses may set {@link #taskStatus}
 * themselves while running.
 */
public abstract class Task implements ITask {

	/**
	 * Volatile, since it is set by the running task and read by the executor and by cancel on
	 * other threads.
	 */
	protected volatile TaskStatus taskStatus = TaskStatus.WAITING;
	protected volatile long startTime;
	protected volatile long endTime;
	/**
	 * Copy-on-write, so listeners may be added or removed while events go out.
	 */
	protected final List<ITaskListener> listeners = new CopyOnWriteArrayList<ITaskListener>();

	private String taskName;
	private final List<ITask> dependentTasks = new ArrayList<ITask>();
	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
	/**
	 * Non-null once taskCanceled has told the listeners; "" when no cause was given.
	 */
	private volatile String cancelCause;

	/** The work of the task. */
	protected abstract void doRun() throws Throwable;

	/** Preparation before the work; the base only checks that the task is running. */
	protected void beforeRun() throws Throwable {
		if (taskStatus != TaskStatus.RUNNING) {
			throw new IllegalStateException(getTaskName() + " is not running");
		}
	}

	/** Completion after the work; the base only checks that the task has started. */
	protected void afterRun() throws Throwable {
		if (taskStatus == TaskStatus.WAITING) {
			throw new IllegalStateException(getTaskName() + " never started");
		}
	}

	@Override
	public TaskStatus call() {
		// A task canceled before it started returns with no further events.
		if (taskStatus == TaskStatus.CANCELED) {
			return taskStatus;
		}
		taskStarted();
		try {
			beforeRun();
			doRun();
			afterRun();
			// doRun may already have ended the task itself; then no second event goes out.
			if (taskStatus == TaskStatus.RUNNING) {
				taskEnded();
			} else if (taskStatus == TaskStatus.CANCELED && cancelCause == null) {
				taskCanceled(null);
			}
		} catch (Throwable t) {
			// An exception after a cancel counts as the cancel, not as a failure. Its message is
			// the cause if the listeners were not yet told.
			if (taskStatus == TaskStatus.CANCELED) {
				if (cancelCause == null) {
					taskCanceled(t.getMessage());
				}
			} else {
				taskFailed(t);
			}
		}
		return taskStatus;
	}

	public void taskStarted() {
		taskStatus = TaskStatus.RUNNING;
		startTime = System.currentTimeMillis();
		TaskEvent event = new TaskEvent(this);
		for (ITaskListener listener : listeners) {
			listener.taskStarted(event);
		}
	}

	public void taskEnded() {
		taskEnded(null);
	}

	public void taskEnded(String message) {
		taskStatus = TaskStatus.FINISHED;
		endTime = System.currentTimeMillis();
		TaskEvent event = new TaskEvent(this, message);
		for (ITaskListener listener : listeners) {
			listener.taskEnded(event);
		}
	}

	public void taskFailed(Throwable cause) {
		taskStatus = TaskStatus.ERROR;
		endTime = System.currentTimeMillis();
		TaskEvent event = new TaskEvent(this, cause);
		for (ITaskListener listener : listeners) {
			listener.taskFailed(event);
		}
	}

	public void taskCanceled(String cause) {
		// "" rather than null, so call() sees the cancel as reported. The event still gets the
		// null cause.
		cancelCause = cause == null ? "" : cause;
		taskStatus = TaskStatus.CANCELED;
		endTime = System.currentTimeMillis();
		TaskEvent event = new TaskEvent(this, cause);
		for (ITaskListener listener : listeners) {
			listener.taskCanceled(event);
		}
	}

	@Override
	public synchronized void cancel(String cause) {
		if (taskStatus == TaskStatus.WAITING || taskStatus == TaskStatus.RUNNING) {
			taskCanceled(cause);
		}
	}

	@Override
	public void resetStatus() {
		// A reset is refused while the task runs.
		if (taskStatus == TaskStatus.RUNNING) {
			throw new IllegalStateException(getTaskName() + " is running");
		}
		taskStatus = TaskStatus.WAITING;
		cancelCause = null;
		startTime = 0;
		endTime = 0;
	}

	@Override
	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public TaskStatus getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(TaskStatus taskStatus) {
		this.taskStatus = taskStatus;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public void addDependentTask(ITask task) {
		dependentTasks.add(task);
	}

	@Override
	public List<ITask> getDependentTasks() {
		// The list itself, not a copy.
		return dependentTasks;
	}

	@Override
	public void addTaskListener(ITaskListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTaskListener(ITaskListener listener) {
		listeners.remove(listener);
	}

	@Override
	public Object getData(String key) {
		return data.get(key);
	}

	/** Keeps a value on the task; a null value removes the key. */
	@Override
	public void setData(String key, Object value) {
		// ConcurrentHashMap holds no null values, so a null removes the key instead.
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}

	@Override
	public String toString() {
		return taskName;
	}
}
