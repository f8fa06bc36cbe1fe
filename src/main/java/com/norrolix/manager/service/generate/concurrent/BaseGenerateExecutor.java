/*
 * Builds a human-readable log of one run of a batch of parallel tasks. A fixed thread pool sized
 * by parallelTaskCount runs the tasks. The lifecycle callbacks append timestamped, localized lines
 * to a shared StringBuffer, which getLog returns. before empties the buffer for each run, and
 * beforeTasksStarted writes the opening line. Each task callback writes its started, finished,
 * canceled or failed lines, and afterTasksFinished closes the run with the end time and a counter
 * summary. Canceled and failed tasks also get their cause stored on the task under the key "e",
 * the same string as TASK_ERROR.
 */
package com.norrolix.manager.service.generate.concurrent;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskExecutor;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.util.BaseUtil;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 并发生成数据任务执行器
 */
public class BaseGenerateExecutor extends TaskExecutor {

	/**
	 * Sizes both the TaskRunner and its fixed pool, so this many tasks can run at once.
	 */
	protected int parallelTaskCount;
	private static final String TASK_ERROR = "e";
	private StringBuffer logBuffer = new StringBuffer();

	public BaseGenerateExecutor(int parallelTaskCount) {
		this.parallelTaskCount = parallelTaskCount;
	}

	/**
	 * A null dependent task means the user canceled the run; otherwise the message names the task
	 * passed in.
	 */
	protected String getCancelMsg(ITask dependentTask) {
		if (dependentTask == null) {
			// 用户取消
			return Messages.getMessage("resulttable.tableitem.usercancele");
		} else {
			return Messages.getMessage("resulttable.tableitem.cancelDesc", new Object[] { dependentTask.getTaskName() });
		}
	}

	

	public String getLog() {
		return this.logBuffer.toString();
	}

	/**
	 * The buffer is replaced before the superclass resets, so a second run's getLog no longer
	 * returns the first run's lines.
	 */
	protected void before(boolean reset) {
		this.logBuffer = new StringBuffer();
		super.before(reset);
	}

	/**
	 * The anonymous runner swaps in a fixed-size pool of parallelTaskCount threads; its cancelAll
	 * only delegates to the superclass.
	 */
	protected void createTaskRunner() {
		this.taskRunner = new TaskRunner(this.parallelTaskCount) {
			protected ThreadPoolExecutor createThreadPoolExecutor() {
				return (ThreadPoolExecutor) Executors.newFixedThreadPool(BaseGenerateExecutor.this.parallelTaskCount);
			}

			public void cancelAll(String cause) {
				super.cancelAll(cause);
			}
		};
		this.taskRunner.setContinueAwaitWhenCanceling(true);
	}

	/**
	 * Appends msg and a line separator, plus a second separator when addEmptyLine is set; a null
	 * msg adds nothing, and logLevel is not written into the text.
	 */
	private void log(String msg, Throwable t, boolean addEmptyLine, String logLevel) {
		if (msg == null) {
			return;
		}
		StringBuffer str = new StringBuffer();
		str.append(msg);
		str.append(SystemUtil.LINE_SEPARATOR);
		if (addEmptyLine) {
			str.append(SystemUtil.LINE_SEPARATOR);
		}
		this.logBuffer.append(str.toString());
		// A throwable whose own message is null adds no error line. Otherwise the loop walks to
		// the root cause and logs its message if it has one, falling back to the top-level
		// message. Example: "wrap" caused by "disk full" logs "disk full". The recursive call
		// passes a null throwable, so it stops after one line.
		if (t != null) {
			String errorMsg = t.getMessage();
			if (errorMsg == null) {
				return;
			}
			Throwable thr = t;
			while (true) {
				if (thr.getCause() == null) {
					break;
				}
				thr = thr.getCause();
			}
			if (thr.getMessage() != null) {
				errorMsg = thr.getMessage();
			}
			log(errorMsg, null, false, "error");
		}
	}

	/**
	 * startTime comes from the superclass; the blank line after the start message separates it
	 * from the per-task lines.
	 */
	protected void beforeTasksStarted(List<ITask> tasks) {
		String msg = new StringBuilder(String.valueOf(DateUtil.getDateTime(new Date(this.startTime)))).append(" ")
				.append(Messages.getMessage("manager.service.generate.concurrent.executor.start_log")).toString();
		log(msg, null, true, "info");
	}

	protected void afterTasksFinished(boolean successful) {
		// endTime is set here before formatting, so the elapsed time passed to getTimeUsedStr is
		// endTime minus startTime.
		this.endTime = System.currentTimeMillis();
		String msg = new StringBuilder(String.valueOf(DateUtil.getDateTime(new Date(this.endTime)))).append(" ")
				.append(Messages.getMessage("manager.service.generate.concurrent.executor.end_log")).toString();
		log(msg, null, false, "info");

		// The status pattern receives five arguments in this order: total, finished, failed and
		// canceled counts, then the elapsed-time text.
		msg = MessageFormat.format(Messages.getMessage("page.label.status"), new Object[] { Integer.valueOf(this.taskCount),
				Integer.valueOf(this.finishedCount), Integer.valueOf(this.failedCount), Integer.valueOf(this.canceledCount),
				BaseUtil.getTimeUsedStr(this.endTime - this.startTime) });
		log(msg, null, true, "info");
	}

	protected void taskStarted(TaskEvent event) {
		String msg = new StringBuilder(String.valueOf(DateUtil.getDateTime(new Date())))
				.append(" ").append(Messages.getMessage("message.taskStarted", new Object[]{event.getTask().getTaskName()}))
				.toString();
		log(msg, null, false, "info");
	}

	public void taskUpdated(TaskEvent event) {
	}

	/**
	 * The blank line after each finished message separates one task's block from the next.
	 */
	public void taskEnded(TaskEvent event) {
		super.taskEnded(event);

		ITask task = event.getTask();
		String msg = new StringBuilder(String.valueOf(DateUtil.getDateTime(new Date()))).append(" ")
				.append(Messages.getMessage("message.taskFinished", new Object[] { task.getTaskName() })).toString();
		log(msg, null, true, "info");
	}

	public void taskCanceled(TaskEvent event) {
		super.taskCanceled(event);

		ITask task = event.getTask();
		String cause = event.getMessage();
		// The cause is stored on the task before logging; a null cause is stored too, but log
		// skips it, so only the header line appears.
		task.setData("e", cause);
		String msg = new StringBuilder(String.valueOf(DateUtil.getDateTime(new Date()))).append(" ")
				.append(Messages.getMessage("message.taskCanceled", new Object[] { task.getTaskName() })).toString();
		log(msg, null, false, "warning");
		log(cause, null, true, "warning");
	}

	public void taskFailed(TaskEvent event) {
		super.taskFailed(event);

		ITask task = event.getTask();
		Throwable t = event.getException();
		// The header line is followed by one line with the root-cause message, taken from the
		// exception passed to log.
		task.setData("e", t);
		String msg = new StringBuilder(String.valueOf(DateUtil.getDateTime(new Date()))).append(" ")
				.append(Messages.getMessage("message.taskFailed", new Object[] { task.getTaskName() })).toString();
		log(msg, t, false, "error");
	}
}
