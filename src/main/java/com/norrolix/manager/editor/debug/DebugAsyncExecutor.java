/*
 * Runs debug calls one after another in the background while a busy indicator is shown. Each call
 * gets its own single-thread executor, but all of them wait in one shared static queue: a call
 * starts at once only if the queue was empty, and each finished call removes itself from the head
 * and starts the next. On the worker thread the session is set before the listener's execute runs,
 * and the listener's onSuccess or onFailure is then called on the UI thread.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

public class DebugAsyncExecutor {

	protected Session session;
	protected AsyncWorker worker;

	private ExecutorService executor;
	private Future<?> future;
	private BusyExecutor busyExecutor;

	/**
	 * The head of this list is the call now running; the others wait in arrival order.
	 */
	protected static List<DebugAsyncExecutor> executors = new ArrayList<DebugAsyncExecutor>();

	private IDebugAsyncListener debugAsyncListener;

	private DebugAsyncExecutor(Shell shell, Session session, IDebugAsyncListener debugAsyncListener) {
		this.session = session;
		executor = Executors.newSingleThreadExecutor();
		this.debugAsyncListener = debugAsyncListener;
		busyExecutor = new AsyncBusyExecutor(shell);
	}

	/**
	 * If another call is already queued, this one only waits in the queue and is started later by
	 * remove().
	 */
	public synchronized static void execute(Shell shell, Session session, IDebugAsyncListener debugAsyncListener) {
		DebugAsyncExecutor debugAsyncExecutor = new DebugAsyncExecutor(shell, session, debugAsyncListener);
		if (!debugAsyncExecutor.add(debugAsyncExecutor)) {
			debugAsyncExecutor.execute();
		}
	}

	private boolean add(DebugAsyncExecutor executor) {
		synchronized (executors) {
			// The size is checked before adding, so true means some earlier call is still running
			// or waiting.
			boolean existExecuting = executors.size() > 0;
			executors.add(executor);
			return existExecuting;
		}
	}

	private void remove() {
		synchronized (executors) {
			// Removes index 0, which is the call that just finished, then starts the next one.
			// This runs in the finally block of after(), so the queue moves on even if a listener
			// callback throws.
			executors.remove(0);
			if (executors.size() > 0) {
				executors.get(0).execute();
			}
		}
	}

	private void execute() {
		worker = new AsyncWorker() {
			protected Object doExecute() throws Throwable {
				// Sets the session on the executor thread so the listener's database work uses
				// this call's session.
				SessionContext.setCurrentSession(session);
				return debugAsyncListener.execute();
			}
		};
		doExecute();
	}

	private void doExecute() {
		busyExecutor.setWorker(worker);
		busyExecutor.run();
	}

	private void after() {
		try {
			waitForFinish();
			if (debugAsyncListener != null) {
				// A non-null throwable on the worker selects onFailure; otherwise the worker's
				// return value goes to onSuccess.
				if (worker.getThrowable() != null) {
					debugAsyncListener.onFailure(worker.getThrowable());
				} else {
					debugAsyncListener.onSuccess(worker.getReturn());
				}
			}
			shutdown();
		} finally {
			remove();
		}
	}

	public void shutdown() {
		busyExecutor.cancel();
		executor.shutdown();
	}

	private void waitForFinish() {
		if (future != null) {
			try {
				future.get();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	class AsyncBusyExecutor extends BusyExecutor {

		public AsyncBusyExecutor(Shell shell) {
			super(shell);
		}

		protected void startWorker() {
			// The first task runs the worker and then wakes the SWT display thread if it is
			// sleeping in its event loop.
			future = executor.submit(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					SessionContext.setCurrentSession(session);
					worker.run();
					display.wake();
					return true;
				}
			});
			// The executor has one thread, so this second task starts only after the worker task
			// ends. It then calls after() on the UI thread through syncExec, which is why the
			// callbacks can touch widgets.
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

	class AsyncWorker extends AbstractNotifiable {
		private Object retObj;

		protected void execute() throws Throwable {
			retObj = doExecute();
		}

		protected Object doExecute() throws Throwable {
			return null;
		}

		public Object getReturn() {
			return retObj;
		}
	}

}
