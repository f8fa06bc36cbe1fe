package com.norrolix.common.gui.busy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.event.Notifiable;
import com.norrolix.common.gui.util.SWTUtility;

/**
 * Runs a worker on a background thread while the user interface stays responsive: the UI thread
 * keeps handling events, with a busy cursor, until the worker is done or {@link #cancel()} is called.
 * Without a shell the worker runs on the calling thread.
 */
public class BusyExecutor implements Runnable {

	protected Shell shell;

	public Display display;

	public Notifiable worker;

	/** set by {@link #cancel()}: stop waiting for the worker */
	protected volatile boolean cancel;

	private Thread thread;

	public BusyExecutor(Shell shell) {
		this(shell, null);
	}

	public BusyExecutor(Shell shell, Notifiable worker) {
		this.shell = shell;
		this.display = shell == null ? Display.getDefault() : shell.getDisplay();
		this.worker = worker;
	}

	/** runs the worker with a busy cursor until it is done */
	public static void execute(Shell shell, AbstractNotifiable worker) {
		new BusyExecutor(shell, worker).run();
	}

	public void setWorker(Notifiable worker) {
		this.worker = worker;
	}

	public Shell getShell() {
		return shell;
	}

	/** stops waiting for the worker; the worker itself runs on */
	public void cancel() {
		// Sets the flag that stops the wait loop.
		cancel = true;
		// Wakes a UI thread sleeping in the wait loop so it sees the flag at once rather than at
		// the next event.
		display.wake();
	}

	@Override
	public void run() {
		// Reset on each run, so an executor whose wait was cancelled can be run again.
		cancel = false;
		// With no usable shell, or when called off the display's thread, there is no event loop to
		// keep running here. The worker then runs inline and blocks the caller.
		if (shell == null || shell.isDisposed() || Display.getCurrent() != display) {
			worker.run();
			return;
		}
		SWTUtility.showBusyCursor(shell);
		try {
			startWorker();
			waitWorker();
		} finally {
			// Restored in finally, so an exception while starting or waiting never leaves the busy
			// cursor on.
			SWTUtility.showNormalCursor(shell);
		}
	}

	/** starts the worker on its own thread */
	protected void startWorker() {
		// Captured so that a setWorker call during the run does not change the job the thread
		// runs.
		final Notifiable job = worker;
		thread = new Thread(() -> {
			try {
				job.run();
			} finally {
				if (!display.isDisposed()) {
					// Wakes the UI thread out of display.sleep() so the loop notices the thread
					// has ended. This is skipped once the display is gone.
					display.wake();
				}
			}
		}, "BusyExecutor worker");
		// Daemon, so a worker still running after a cancelled wait does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * handles UI events until the worker's thread ends (or, when a subclass starts the worker its own
	 * way, until the worker is done) or the wait is cancelled
	 */
	protected void waitWorker() {
		// With a thread, the loop waits for the thread to end. Without one, it polls the worker's
		// isDone(). The loop also stops if the display is disposed, so it cannot spin on a dead
		// display.
		while (!cancel && (thread != null ? thread.isAlive() : !worker.isDone()) && !display.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
