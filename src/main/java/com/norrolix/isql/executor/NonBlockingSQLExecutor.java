/*
 * Runs the statements prepared by SQLExecutor on a single background thread while a busy cursor is
 * shown, then hands after() to the display for the wrap-up. doExecute gives the worker to the
 * inner SQLBusyExecutor, whose startWorker queues two tasks on one single-thread executor: the
 * worker run, whose first ExecuteResult lands in future, then the after() call. The executor has
 * one thread, so after() starts only once the worker task has returned. At that point
 * waitForFinish can read the finished future.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

/**
 * 非阻塞式的SQL语句执行器，在这个类中，SQL语句的执行分为两步：<br>
 * 1、使用BusyExecutor执行已拆分好的语句。<br>
 * 2、使用独立的线程进行BusyExecutor操作完成后的收尾工作。<br>
 */
public class NonBlockingSQLExecutor extends SQLExecutor {

	private static Log log = LogFactory.getLog(NonBlockingSQLExecutor.class);
	/**
	 * 执行SQL的线程池
	 */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 捕获异步调用的返回信息
     */
	private Future<ExecuteResult> future;
	/**
	 * 执行过程中的遮罩处理，此处使用SQLBusyExecutor
	 */
	private BusyExecutor busyExecutor;

	/**
	 * A null shell makes SQLBusyExecutor.run execute the worker inline, so future stays null.
	 */
	public NonBlockingSQLExecutor(Shell shell, Session session) {
		super(session);
		busyExecutor = new SQLBusyExecutor(shell);
	}

	@Override
	protected boolean before() {
		// Cleared on every run so a rejected or inline run never returns the previous run's result
		// from waitForFinish.
		future = null;
		return super.before();
	}

	@Override
	protected void doExecute() {
		busyExecutor.setWorker(worker);
		// With a null shell the worker has already finished here; otherwise run returns as soon as
		// both tasks are queued.
		busyExecutor.run();
		if (worker.getThrowable() != null) {
			ExceptionDialog.showException(busyExecutor.getShell(),
					Messages.getMessage("isql.executor.non_blocking_s_q_l_executor.system_error"), //$NON-NLS-1$
					worker.getThrowable());
		}
	}
	
	@Override
	public ExecuteResult waitForFinish() {
		if (future != null) {
			try {
				// Blocks until the worker task ends; a worker exception or an interruption is
				// logged and null is returned.
				return future.get();
			} catch (Throwable t) {
				log.error(t.getMessage(), t);
			}
		}
		return null;
	}

	@Override
	public void stop() {
		super.stop();
		
		busyExecutor.cancel();
	}

	@Override
	public void shutdown() {
		super.shutdown();

		// Queued tasks still run, but the executor accepts no new ones.
		executor.shutdown();
	}
	
	class SQLBusyExecutor extends BusyExecutor {

		public SQLBusyExecutor(Shell shell) {
			super(shell);
		}

		/**
		 * 执行SQL操作
		 */
		@Override
		public void run() {
			// Clears any cancel left over from the previous run.
			cancel = false;
	
			if (shell == null) {
				worker.run();
				return;
			}
	
			SWTUtility.showBusyCursor(shell);
	
			startWorker();
	
			SWTUtility.showNormalCursor(shell);
		}

		/**
		 * 启动任务，启动任务包含2个部分： 1. 用于执行SQL并返回结果（Callable）。 2. 在界面线程中进行收尾处理（Runnable）。
		 * 这两个操作依次提交到executor中执行。
		 */
		protected void startWorker() {
			future = executor.submit(new Callable<ExecuteResult>() {
				public ExecuteResult call() throws Exception {
					// Binds the session on the pool thread before the worker uses it.
					SessionContext.setCurrentSession(session);
					worker.run();
					display.wake();
					return ((SQLExecutorWorker) worker).getFirstExecuteResult();
				}
			});

			// Queued behind the worker task, so after() runs only once the worker task has
			// returned.
			executor.submit(new Runnable() {
				public void run() {
					display.syncExec(new Runnable() {
						public void run() {
							after();
						}
					});
				}
			});
		}
	}

}
