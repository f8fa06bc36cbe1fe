package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.gui.util.SWTUtility;

/**
 * Base of the tool's dialogs: OK (and optionally Cancel) buttons, a hook after the contents are
 * created, and {@link #doService()} which runs the dialog's {@link #service()} with a busy cursor and
 * a progress bar and hands back what it threw instead of throwing it. An open dialog is registered with
 * the session current when it opens, so {@link DialogManager} can close it when that session goes.
 */
public class AbstractDialog extends TrayDialog {

	/** whether closing the shell (window button, Escape) closes the dialog */
	protected boolean canClose = true;

	private ProgressBar progressBar;

	private boolean canceled;

	public AbstractDialog(Shell parentShell) {
		// Modal and resizable by default.
		this(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
	}

	public AbstractDialog(Shell parentShell, int shellStyle) {
		super(parentShell);
		setShellStyle(shellStyle);
		setHelpAvailable(false);
	}

	@Override
	public void create() {
		super.create();
		// Runs before centring, so any size change afterCreate makes is counted in the centred
		// position.
		afterCreate();
		SWTUtility.centerShell(getShell());
	}

	/**
	 * Called once the shell and its contents exist, before the dialog shows.
	 */
	protected void afterCreate() {
		if (getOkButton() != null) {
			// OK becomes the default button, so Enter presses it.
			getShell().setDefaultButton(getOkButton());
		}
	}

	@Override
	public int open() {
		// Registered under the session current at open. With no current session the dialog is not
		// registered, so DialogManager never closes it.
		DialogManager.register(SessionContext.currentSession(), this);
		return super.open();
	}

	@Override
	public boolean close() {
		// Unregistered only when the close went through; a dialog that stays open stays known to
		// its session.
		boolean closed = super.close();
		if (closed) {
			DialogManager.unregister(this);
		}
		return closed;
	}

	@Override
	protected void handleShellCloseEvent() {
		// With canClose false, the window's close button and Escape do nothing.
		if (canClose) {
			super.handleShellCloseEvent();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (isShowProgressBar()) {
			((org.eclipse.swt.layout.GridLayout) parent.getLayout()).numColumns++;
			progressBar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.widthHint = 120;
			progressBar.setLayoutData(data);
			// Hidden until doService shows it.
			progressBar.setVisible(false);
		}
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.ok"), true);
		if (hasCancelButton()) {
			createButton(parent, IDialogConstants.CANCEL_ID,
					Messages.getMessage("common.gui.dialog.abstract_dialog.cancel"), false);
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// With a progress bar, the button bar spans the dialog's width so the bar has room to
		// stretch.
		if (progressBar != null) {
			((GridData) buttonBar.getLayoutData()).grabExcessHorizontalSpace = true;
			((GridData) buttonBar.getLayoutData()).horizontalAlignment = SWT.FILL;
		}
		return buttonBar;
	}

	/** whether the button bar has a Cancel button beside OK */
	protected boolean hasCancelButton() {
		return true;
	}

	/** whether a progress bar shows in the button bar while {@link #doService()} runs */
	protected boolean isShowProgressBar() {
		return true;
	}

	public Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	@Override
	protected void cancelPressed() {
		// Set before the dialog closes, so isCanceled() is already true when open() returns.
		setCanceled(true);
		super.cancelPressed();
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Runs {@link #service()} with a busy cursor, the buttons disabled and the progress bar shown.
	 * @return what the service threw, or null when it succeeded
	 */
	protected Throwable doService() {
		// An array, so the lambda can hand out what it caught.
		final Throwable[] thrown = new Throwable[1];
		// Disabled so OK and Cancel cannot be pressed again while the service runs.
		setButtonsEnabled(false);
		if (progressBar != null && !progressBar.isDisposed()) {
			progressBar.setVisible(true);
		}
		try {
			// showWhile runs service() on this thread, under the busy cursor, and returns when it
			// is done.
			BusyIndicator.showWhile(getShell() == null ? null : getShell().getDisplay(), () -> {
				try {
					service();
				} catch (Throwable t) {
					// Everything, errors included, is returned to the caller rather than thrown.
					thrown[0] = t;
				}
			});
		} finally {
			// Runs in finally, so the bar is hidden and the buttons are enabled again whatever
			// happened.
			if (progressBar != null && !progressBar.isDisposed()) {
				progressBar.setVisible(false);
			}
			setButtonsEnabled(true);
		}
		return thrown[0];
	}

	private void setButtonsEnabled(boolean enabled) {
		for (int id : new int[] { IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID }) {
			Button button = getButton(id);
			if (button != null && !button.isDisposed()) {
				button.setEnabled(enabled);
			}
		}
	}

	/**
	 * The work the dialog does on OK, run by {@link #doService()}; dialogs that call doService
	 * override it. A dialog without work of its own has nothing to run here.
	 */
	protected void service() {
		// a dialog that does not override this has no work to run
	}
}
