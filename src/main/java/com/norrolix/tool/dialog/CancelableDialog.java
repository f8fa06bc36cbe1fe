package com.norrolix.tool.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.i18n.Messages;

/**
 * A title-area dialog whose long work (service()) runs on a background thread while the dialog
 * stays responsive; when supportCancel() allows it, Cancel stops waiting for the work.
 * service() may read widgets only through Display.syncExec.
 */
public class CancelableDialog extends TitleAreaDialog {

	/** The user canceled the running service. */
	protected volatile boolean canceled = false;

	/** The dialog was closed while the service ran. */
	protected volatile boolean closed = false;

	/** A service is running. */
	protected volatile boolean running = false;

	public CancelableDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		// afterCreate runs only once all controls, the buttons included, exist.
		afterCreate();
	}

	/** Called once the dialog's controls exist; fills them. */
	protected void afterCreate() {
	}

	/** Whether the dialog area is put in a scrolled composite. */
	public boolean isScrolled() {
		return false;
	}

	/** Creates the content of the dialog area. */
	protected Composite createScrolledDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
		return composite;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (!isScrolled()) {
			createScrolledDialogArea(area);
			return area;
		}
		final ScrolledComposite scrolled = new ScrolledComposite(area, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		Composite content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new GridLayout());
		createScrolledDialogArea(content);
		scrolled.setContent(content);
		// The minimum size makes scroll bars appear once the dialog is smaller than its content.
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return area;
	}

	/** The work to run off the UI thread. */
	protected void service() {
	}

	/** Whether the running service can be canceled. */
	protected boolean supportCancel() {
		return true;
	}

	/** Stops waiting for the running service; its late result is ignored. */
	protected void cancel() {
		canceled = true;
	}

	/**
	 * Runs service() on a background thread, keeping the UI responsive, until it ends or is
	 * canceled or the dialog closes. Returns what service() threw, or null.
	 */
	protected Throwable doService() {
		// Arrays let the worker thread hand back its result to this method.
		final Throwable[] error = new Throwable[1];
		final boolean[] done = new boolean[1];
		final Display display = getShell().getDisplay();
		String message = getMessage();
		setControlsEnabled(false);
		getShell().setCursor(display.getSystemCursor(SWT.CURSOR_APPSTARTING));
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					service();
				} catch (Throwable t) {
					error[0] = t;
				} finally {
					done[0] = true;
					// Wakes the UI thread out of display.sleep() so the loop sees that the service
					// is done.
					display.wake();
				}
			}
		}, getClass().getSimpleName() + "-service"); //$NON-NLS-1$
		// A daemon thread, so a service still running after a cancel doesn't keep the JVM alive.
		worker.setDaemon(true);
		worker.start();
		try {
			// Runs the event loop here to keep the dialog responsive; cancel or close ends the
			// wait, not the service.
			while (!done[0] && !canceled && !closed) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} finally {
			Shell shell = getShell();
			// The shell may already be gone if the dialog closed during the wait.
			if (shell != null && !shell.isDisposed()) {
				shell.setCursor(null);
				setControlsEnabled(true);
				setMessage(message);
			}
		}
		// After a cancel or close this returns null, even if the service fails later.
		return done[0] ? error[0] : null;
	}

	/** Disables the dialog area and buttons while a service runs; Cancel stays usable if supported. */
	private void setControlsEnabled(boolean enabled) {
		if (getDialogArea() != null && !getDialogArea().isDisposed()) {
			getDialogArea().setEnabled(enabled);
		}
		Control buttonBar = getButtonBar();
		if (buttonBar instanceof Composite && !buttonBar.isDisposed()) {
			for (Control child : ((Composite) buttonBar).getChildren()) {
				if (child instanceof Button) {
					// The Cancel button is recognized by the id stored as its data.
					boolean isCancel = Integer.valueOf(IDialogConstants.CANCEL_ID).equals(child.getData());
					child.setEnabled(enabled || (isCancel && supportCancel()));
				}
			}
		}
		if (!enabled) {
			setMessage(Messages.getMessage("tool.dialog.cancelable_dialog.running")); //$NON-NLS-1$
		}
	}

	@Override
	protected void cancelPressed() {
		// While running, Cancel only stops the wait, and only if supported; the dialog stays open.
		if (running) {
			if (supportCancel()) {
				cancel();
			}
			return;
		}
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// While a service that can't be canceled runs, the window's close box does nothing.
		if (running && !supportCancel()) {
			return;
		}
		super.handleShellCloseEvent();
	}

	@Override
	public boolean close() {
		if (running) {
			// Marks the dialog closed so that doService's loop stops waiting.
			closed = true;
			if (supportCancel()) {
				cancel();
			}
		}
		return super.close();
	}

}
