package com.norrolix.common.task;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a list of tasks, each once the tasks it depends on have finished; a task whose dependency
 * fails or is canceled is canceled too. Counts how the tasks end and tells its listeners.
 * {@link #execute(List)} returns at once; {@link #isFinished()} says when every task has ended.
 */
public class TaskExecutor {

	private static final Log log = LogFactory.getLog(TaskExecutor.class);

	/**
	 * Made by createTaskRunner on the first run.
	 */
	protected TaskRunner taskRunner;
	protected volatile long startTime;
	protected volatile long endTime;
	protected volatile int taskCount;
	protected volatile int finishedCount;
	protected volatile int failedCount;
	protected volatile int canceledCount;

	private final List<ITaskListener> listeners = new CopyOnWriteArrayList<ITaskListener>();
	/**
	 * Tasks not yet started or canceled, in the order given, which is the order ready tasks start
	 * in.
	 */
	private final Set<ITask> pending = new LinkedHashSet<ITask>();
	private final List<ITask> tasks = new ArrayList<ITask>();
	/**
	 * Keeps afterTasksFinished to one call per run.
	 */
	private boolean runEnded;
	/**
	 * Forwards each task's events to the hooks below. Started events go to the listeners here,
	 * while the other hooks fire their own events. An override must therefore call super to keep
	 * the counts right and the listeners told.
	 */
	private final ITaskListener taskListener = new ITaskListener() {
		@Override
		public void taskStarted(TaskEvent event) {
			TaskExecutor.this.taskStarted(event);
			fire(event, 0);
		}

		@Override
		public void taskUpdated(TaskEvent event) {
			TaskExecutor.this.taskUpdated(event);
		}

		@Override
		public void taskEnded(TaskEvent event) {
			TaskExecutor.this.taskEnded(event);
		}

		@Override
		public void taskFailed(TaskEvent event) {
			TaskExecutor.this.taskFailed(event);
		}

		@Override
		public void taskCanceled(TaskEvent event) {
			TaskExecutor.this.taskCanceled(event);
		}
	};

	public void addTaskListener(ITaskListener listener) {
		listeners.add(listener);
	}

	/** Starts the tasks; they run on the executor's threads. */
	public void execute(List<ITask> taskList) {
		before(false);
		synchronized (this) {
			runEnded = false;
			tasks.clear();
			tasks.addAll(taskList);
			taskCount = taskList.size();
			pending.clear();
			pending.addAll(taskList);
			for (ITask task : taskList) {
				// Removed first, so a task given twice or run again holds the listener once.
				task.removeTaskListener(taskListener);
				task.addTaskListener(taskListener);
			}
		}
		beforeTasksStarted(new ArrayList<ITask>(taskList));
		// An empty list ends the run at once, as successful.
		if (taskList.isEmpty()) {
			afterTasksFinished(true);
			return;
		}
		schedule();
	}

	/** Runs again those of the tasks that did not finish. */
	public void retryExecute(List<ITask> taskList) {
		before(true);
		List<ITask> retried = new ArrayList<ITask>();
		synchronized (this) {
			runEnded = false;
			for (ITask task : taskList) {
				TaskStatus status = task.getTaskStatus();
				// Only failed and canceled tasks run again, and their count is taken back. Others
				// are skipped.
				if (status == TaskStatus.ERROR) {
					failedCount--;
				} else if (status == TaskStatus.CANCELED) {
					canceledCount--;
				} else {
					continue;
				}
				task.resetStatus();
				task.removeTaskListener(taskListener);
				task.addTaskListener(taskListener);
				// A task new to this executor counts as one more task.
				if (!tasks.contains(task)) {
					tasks.add(task);
					taskCount++;
				}
				pending.add(task);
				retried.add(task);
			}
		}
		beforeTasksStarted(retried);
		if (retried.isEmpty()) {
			// Nothing to retry: reports the result of the tasks as they stand.
			afterTasksFinished(isSuccessful());
			return;
		}
		schedule();
	}

	/**
	 * Sets the counters up for a run: a first run starts them from zero, a retry keeps those of
	 * the tasks that finished. The start time is now.
	 */
	protected void before(boolean retry) {
		if (!retry) {
			taskCount = 0;
			finishedCount = 0;
			failedCount = 0;
			canceledCount = 0;
		}
		startTime = System.currentTimeMillis();
		endTime = 0;
		if (taskRunner == null) {
			createTaskRunner();
		}
	}

	/** Creates the runner of the tasks: one thread. */
	protected void createTaskRunner() {
		taskRunner = new TaskRunner(1);
	}

	/** Called once the tasks of a run are known, before any starts; the base logs the count. */
	protected void beforeTasksStarted(List<ITask> taskList) {
		log.debug(taskList.size() + " tasks to run");
	}

	/** Called once every task of a run has ended; stamps the end time. */
	protected void afterTasksFinished(boolean successful) {
		endTime = System.currentTimeMillis();
	}

	/** Called when a task starts; the base logs it. */
	protected void taskStarted(TaskEvent event) {
		log.debug("Task started: " + event.getTask().getTaskName());
	}

	/** Called when a task reports progress; passed on to the listeners. */
	protected void taskUpdated(TaskEvent event) {
		fire(event, 1);
	}

	protected void taskEnded(TaskEvent event) {
		synchronized (this) {
			// Started tasks have already left pending in schedule, so only the count changes here.
			finishedCount++;
		}
		fire(event, 2);
		afterTaskEnded();
	}

	protected void taskFailed(TaskEvent event) {
		synchronized (this) {
			failedCount++;
		}
		fire(event, 3);
		afterTaskEnded();
	}

	protected void taskCanceled(TaskEvent event) {
		synchronized (this) {
			canceledCount++;
			// A task canceled while waiting leaves pending here, so the run can end.
			pending.remove(event.getTask());
		}
		fire(event, 4);
		afterTaskEnded();
	}

	/** The message a task gets when it is canceled because of the given task (null: by the user). */
	protected String getCancelMsg(ITask dependentTask) {
		// "" when the user canceled.
		return dependentTask == null ? "" : dependentTask.getTaskName();
	}

	/** Cancels the given tasks, or every task when none are given. */
	public void cancel(List<ITask> taskList, String message) {
		// null means all: the tasks still pending are canceled, then the runner is asked to cancel
		// all with the same message.
		if (taskList == null) {
			List<ITask> waiting;
			synchronized (this) {
				waiting = new ArrayList<ITask>(pending);
			}
			for (ITask task : waiting) {
				task.cancel(message);
			}
			if (taskRunner != null) {
				taskRunner.cancelAll(message);
			}
			return;
		}
		for (ITask task : taskList) {
			task.cancel(message);
		}
	}

	/** Stops the threads of the executor. */
	public void shutdown() {
		if (taskRunner != null) {
			taskRunner.shutdown();
		}
	}

	public synchronized boolean isFinished() {
		// For example, 5 tasks with 3 finished, 1 failed and 1 canceled count as finished. With no
		// tasks, it is true.
		return finishedCount + failedCount + canceledCount >= taskCount;
	}

	public synchronized boolean isSuccessful() {
		// True only when every task finished.
		return isFinished() && failedCount == 0 && canceledCount == 0;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public int getFinishedCount() {
		return finishedCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public int getCanceledCount() {
		return canceledCount;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	private void afterTaskEnded() {
		// First starts or cancels the tasks this end frees, so pending is current before the run
		// is judged ended.
		schedule();
		boolean finished;
		synchronized (this) {
			// Several tasks may end at once on different threads; runEnded lets only one of them
			// report the run.
			finished = !runEnded && pending.isEmpty() && isFinished();
			if (finished) {
				runEnded = true;
			}
		}
		if (finished) {
			afterTasksFinished(isSuccessful());
		}
	}

	/** Starts the waiting tasks whose dependencies have finished; cancels those whose dependencies did not. */
	private void schedule() {
		List<ITask> toRun = new ArrayList<ITask>();
		List<ITask> toCancel = new ArrayList<ITask>();
		List<ITask> causes = new ArrayList<ITask>();
		synchronized (this) {
			// A copy, as pending changes inside the loop.
			for (ITask task : new ArrayList<ITask>(pending)) {
				// Drops tasks no longer waiting, such as those canceled directly.
				if (task.getTaskStatus() != TaskStatus.WAITING) {
					pending.remove(task);
					continue;
				}
				ITask failedDependency = null;
				boolean ready = true;
				for (ITask dependency : task.getDependentTasks()) {
					TaskStatus status = dependency.getTaskStatus();
					// One failed or canceled dependency cancels the task even while others still
					// run.
					if (status == TaskStatus.ERROR || status == TaskStatus.CANCELED) {
						failedDependency = dependency;
						break;
					}
					if (status != TaskStatus.FINISHED) {
						ready = false;
					}
				}
				if (failedDependency != null) {
					pending.remove(task);
					toCancel.add(task);
					causes.add(failedDependency);
				} else if (ready) {
					pending.remove(task);
					toRun.add(task);
				}
			}
		}
		// Cancels and starts outside the lock, since both fire events that come back into this
		// executor.
		for (int i = 0; i < toCancel.size(); i++) {
			toCancel.get(i).cancel(getCancelMsg(causes.get(i)));
		}
		for (ITask task : toRun) {
			if (task.isAsync()) {
				taskRunner.submit(task);
			} else {
				// A task that is not async runs in this thread. Its end schedules the next tasks
				// before call returns.
				task.call();
			}
		}
	}

	/**
	 * kind: 0 started, 1 updated, 2 ended, 3 failed, anything else canceled.
	 */
	private void fire(TaskEvent event, int kind) {
		for (ITaskListener listener : listeners) {
			switch (kind) {
			case 0:
				listener.taskStarted(event);
				break;
			case 1:
				listener.taskUpdated(event);
				break;
			case 2:
				listener.taskEnded(event);
				break;
			case 3:
				listener.taskFailed(event);
				break;
			default:
				listener.taskCanceled(event);
				break;
			}
		}
	}
}
