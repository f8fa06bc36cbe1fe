package com.norrolix.common.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a pool of threads and keeps the future of each task it was given, so that they
 * can be canceled together.
 */
public class TaskRunner {

	/**
	 * At least 1; the pool uses it as both core and maximum size.
	 */
	protected final int threadCount;
	protected final Map<ITask, Future<TaskStatus>> taskFutureMap = new ConcurrentHashMap<ITask, Future<TaskStatus>>();
	/**
	 * Volatile so threads other than the one in cancelAll see the change. It is true only while
	 * cancelAll runs.
	 */
	protected volatile boolean doingCancelAll = false;
	private boolean continueAwaitWhenCanceling = false;
	private ThreadPoolExecutor threadPoolExecutor;

	public TaskRunner(int threadCount) {
		// A count of zero or less would make ThreadPoolExecutor throw, so it is raised to 1.
		this.threadCount = Math.max(1, threadCount);
	}

	/** The pool the tasks run on: threadCount threads. */
	protected ThreadPoolExecutor createThreadPoolExecutor() {
		// Core and maximum size are equal and the queue is unbounded, so tasks beyond threadCount
		// wait in the queue and are never rejected.
		return new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	private synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		// Made on first use and again after shutdown, so the runner takes tasks after being shut
		// down.
		if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
			threadPoolExecutor = createThreadPoolExecutor();
		}
		return threadPoolExecutor;
	}

	public void submit(ITask task) {
		// Keyed by the task: giving the same task twice keeps only the newer future.
		taskFutureMap.put(task, getThreadPoolExecutor().submit(task));
	}

	/** Whether cancelAll waits for each running task to have stopped. */
	public void setContinueAwaitWhenCanceling(boolean continueAwaitWhenCanceling) {
		this.continueAwaitWhenCanceling = continueAwaitWhenCanceling;
	}

	/**
	 * Cancels every task given to the runner that waits or runs: a waiting one is taken off the
	 * pool, each is told the cause.
	 */
	public void cancelAll(String cause) {
		doingCancelAll = true;
		try {
			// The map allows removal while it is walked, so dropping waiting tasks here does not
			// break the loop.
			for (Map.Entry<ITask, Future<TaskStatus>> entry : taskFutureMap.entrySet()) {
				ITask task = entry.getKey();
				// Read once, so the checks below act on the state before the task was told to
				// cancel.
				TaskStatus status = task.getTaskStatus();
				if (status != TaskStatus.RUNNING && status != TaskStatus.WAITING) {
					continue;
				}
				if (status == TaskStatus.WAITING) {
					// A waiting task is taken out of the queue without interrupting anything. A
					// running one stays in the map.
					entry.getValue().cancel(false);
					taskFutureMap.remove(task);
				}
				task.cancel(cause);
				if (continueAwaitWhenCanceling && status == TaskStatus.RUNNING) {
					try {
						// Blocks until the running task has ended; a cancellation or failure ends
						// the wait the same way.
						entry.getValue().get();
					} catch (Exception e) {
						// the task is stopped either way
					}
				}
			}
		} finally {
			doingCancelAll = false;
		}
	}

	/** Stops the pool, interrupting the tasks still running. */
	public synchronized void shutdown() {
		if (threadPoolExecutor != null) {
			// Interrupts running tasks and drops queued ones.
			threadPoolExecutor.shutdownNow();
		}
		taskFutureMap.clear();
	}
}
