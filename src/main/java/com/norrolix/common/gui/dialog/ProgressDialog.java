package com.norrolix.common.gui.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a task on a background thread while a progress dialog shows its title and name. The dialog's
 * Cancel button (when the task is cancelable) tells the task through {@link Task#setCanceled(boolean)};
 * the task itself decides when to stop. A failure goes to {@link Task#handleException(Throwable)} on
 * the UI thread, a finished task to {@link Task#afterFinish()}.
 */
public class ProgressDialog extends ProgressMonitorDialog {

	/** the plug-in named in the status of an error */
	private static final String PLUGIN_ID = "com.norrolix.manager";

	/** how often the cancel button is polled, in milliseconds */
	private static final long POLL_INTERVAL = 100;

	private final Task task;

	private ProgressDialog(Shell parent, Task task) {
		super(parent);
		this.task = task;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		String title = task.getTitle();
		if (title != null) {
			shell.setText(title);
		}
	}

	/**
	 * Runs the task and returns when it is finished (or failed).
	 */
	public static void runWithProgress(Shell shell, final Task task) {
		final ProgressDialog dialog = new ProgressDialog(shell, task);
		final Throwable[] thrown = new Throwable[1];
		try {
			// With fork true the runnable runs off the UI thread. The dialog's Cancel only sets
			// monitor.isCanceled(), which the loop below polls.
			dialog.run(true, task.isCancelable(), (IProgressMonitor monitor) -> {
				monitor.beginTask(task.getName() == null ? "" : task.getName(), IProgressMonitor.UNKNOWN);
				// The task gets its own thread so this loop can pass Cancel on while it works. The
				// task is never stopped by force.
				Thread worker = new Thread(() -> {
					try {
						task.run();
					} catch (Throwable t) {
						thrown[0] = t;
					}
				}, "ProgressDialog task");
				// Daemon, so a task still running after the wait ends does not keep the JVM alive.
				worker.setDaemon(true);
				worker.start();
				boolean cancelSent = false;
				while (worker.isAlive()) {
					// Cancel is passed to the task once only.
					if (!cancelSent && monitor.isCanceled()) {
						task.setCanceled(true);
						cancelSent = true;
					}
					try {
						// Waits up to POLL_INTERVAL (100 ms) for the task, then checks Cancel
						// again.
						worker.join(POLL_INTERVAL);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						task.setCanceled(true);
						// On interrupt the wait ends and the task is only flagged as cancelled; it
						// may still be running.
						break;
					}
				}
				monitor.done();
			});
		} catch (InvocationTargetException e) {
			// A failure of the runnable itself is unwrapped and handled like one thrown by the
			// task.
			thrown[0] = e.getCause();
		} catch (InterruptedException e) {
			task.setCanceled(true);
		}
		// A failure takes precedence over a cancel. afterFinish runs only when the task neither
		// failed nor was flagged cancelled, even if it ran to the end.
		if (thrown[0] != null) {
			task.handleException(thrown[0]);
		} else if (!task.isCanceled()) {
			task.afterFinish();
		}
	}

	/**
	 * Work for {@link ProgressDialog#runWithProgress(Shell, Task)}. {@link #run()} runs off the UI
	 * thread.
	 */
	public abstract static class Task {

		/**
		 * Volatile, because it is set from the dialog's thread and read on the task's thread.
		 */
		private volatile boolean canceled;

		/** the work; runs on a background thread */
		public abstract void run() throws Exception;

		/** the dialog's window title */
		public abstract String getTitle();

		/** the text shown above the progress bar */
		public abstract String getName();

		/** whether the dialog offers a Cancel button */
		public boolean isCancelable() {
			return true;
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		public boolean isCanceled() {
			return canceled;
		}

		/**
		 * Called on the UI thread once {@link #run()} has finished without failing or being
		 * cancelled; a task that shows what it fetched does it here. Nothing else is due by default.
		 */
		public void afterFinish() {
		}

		/**
		 * Called on the UI thread with what {@link #run()} threw; shows its message in an error box, with the stack
		 * trace under Details.
		 */
		public void handleException(Throwable t) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			// String.valueOf makes a null message read "null" rather than throw.
			MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, String.valueOf(t.getMessage()), t);
			// One status per trace line, with tabs turned into four spaces, so Details lists the
			// trace line by line.
			for (String line : trace.toString().split("\\R")) {
				status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
			}
			ErrorDialog.openError(null, getName(), null, status);
		}
	}
}
