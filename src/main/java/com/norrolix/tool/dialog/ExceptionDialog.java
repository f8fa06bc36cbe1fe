package com.norrolix.tool.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;

/**
 * Error dialog for a caught exception: the message, and on demand the details (for a SQL
 * exception its error code and state, then the stack trace of the whole cause chain).
 */
public class ExceptionDialog extends IconAndMessageDialog {

	protected Throwable exception;

	protected boolean sqlException;

	private String[] buttonLabels;

	private int[] buttonIds;

	private int defaultButtonIndex;

	private Text detailText;

	private Button detailButton;

	public ExceptionDialog(Shell parentShell, String message, Throwable ex, boolean sqlException) {
		super(parentShell);
		// A null message becomes "", which gives an empty message area.
		this.message = message == null ? "" : message; //$NON-NLS-1$
		this.exception = ex;
		this.sqlException = sqlException;
		// SWT.RESIZE is added because the detail area can be large.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * labels and ids are parallel arrays; defaultButtonIndex indexes both.
	 */
	private void setButtons(String[] labels, int[] ids, int defaultButtonIndex) {
		this.buttonLabels = labels;
		this.buttonIds = ids;
		this.defaultButtonIndex = defaultButtonIndex;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("tool.dialog.exception_dialog.title")); //$NON-NLS-1$
	}

	@Override
	protected Image getImage() {
		return getErrorImage();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		createMessageArea(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		// This spans both columns of the parent (icon and message), so the details sit below them.
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Without setButtons, the dialog gets OK as its default button, plus Details.
		if (buttonLabels == null) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			detailButton = createButton(parent, IDialogConstants.DETAILS_ID,
					Messages.getMessage("tool.dialog.exception_dialog.details.right"), false); //$NON-NLS-1$
			return;
		}
		for (int i = 0; i < buttonLabels.length; i++) {
			Button button = createButton(parent, buttonIds[i], buttonLabels[i], i == defaultButtonIndex);
			if (buttonIds[i] == IDialogConstants.DETAILS_ID) {
				detailButton = button;
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.DETAILS_ID) {
			toggleDetailArea();
			return;
		}
		// Every other button closes the dialog with its id as the return code; showExceptionDialog
		// returns that id.
		setReturnCode(buttonId);
		close();
	}

	/** Shows or hides the detail text below the message and resizes the shell to match. */
	private void toggleDetailArea() {
		Point windowSize = getShell().getSize();
		// The preferred size is measured before and after the change. The window keeps the user's
		// width and current height, and only grows or shrinks by the difference; for example,
		// 500x300 with a preferred height going from 200 to 420 becomes 500x520.
		Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (detailText != null && !detailText.isDisposed()) {
			detailText.dispose();
			detailText = null;
			detailButton.setText(Messages.getMessage("tool.dialog.exception_dialog.details.right")); //$NON-NLS-1$
		} else {
			detailText = new Text((Composite) getDialogArea(),
					SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			detailText.setText(getDetail());
			GridData data = new GridData(GridData.FILL_BOTH);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			// The detail area is twelve text lines tall.
			data.heightHint = detailText.getLineHeight() * 12;
			detailText.setLayoutData(data);
			detailButton.setText(Messages.getMessage("tool.dialog.exception_dialog.details.left")); //$NON-NLS-1$
		}
		((Composite) getDialogArea()).layout();
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
	}

	/**
	 * The detail text: for SQL exceptions each chained exception's error code, SQL state and
	 * message, then the stack trace.
	 */
	protected String getDetail() {
		if (exception == null) {
			return message;
		}
		StringBuilder sb = new StringBuilder();
		if (sqlException) {
			Throwable t = exception;
			// This finds the first SQLException in the cause chain. If there is none, e stays null
			// and only the stack trace is written.
			while (t != null && !(t instanceof SQLException)) {
				t = t.getCause();
			}
			SQLException e = (SQLException) t;
			while (e != null) {
				sb.append("[").append(e.getErrorCode()).append("] "); //$NON-NLS-1$ //$NON-NLS-2$
				if (e.getSQLState() != null) {
					sb.append("(").append(e.getSQLState()).append(") "); //$NON-NLS-1$ //$NON-NLS-2$
				}
				sb.append(e.getMessage()).append(System.lineSeparator());
				// getNextException follows the driver's chained SQL exceptions, which are separate
				// from the cause chain.
				e = e.getNextException();
			}
			// The blank line before the trace is added only when SQL lines were written.
			if (sb.length() > 0) {
				sb.append(System.lineSeparator());
			}
		}
		StringWriter writer = new StringWriter();
		// printStackTrace also writes the "Caused by" sections of the whole cause chain.
		exception.printStackTrace(new PrintWriter(writer));
		sb.append(writer);
		return sb.toString();
	}

	private static boolean isSQLException(Throwable t) {
		for (Throwable cause = t; cause != null; cause = cause.getCause()) {
			if (cause instanceof SQLException) {
				return true;
			}
			// This stops on a throwable that is its own cause, so the loop always ends.
			if (cause.getCause() == cause) {
				break;
			}
		}
		return false;
	}

	private static String messageOf(String message, Throwable t) {
		// A blank message falls back to the exception's message, then its class name, then "".
		if (message != null && message.trim().length() > 0) {
			return message;
		}
		if (t != null && t.getMessage() != null) {
			return t.getMessage();
		}
		return t == null ? "" : t.getClass().getName(); //$NON-NLS-1$
	}

	/** Opens the error dialog for the exception; the message defaults to the exception's. */
	public static void showException(Shell shell, String message, Throwable t) {
		// A null or disposed parent shell is replaced by the active workbench shell.
		if (shell == null || shell.isDisposed()) {
			shell = WorkbenchManager.getActiveShell();
		}
		new ExceptionDialog(shell, messageOf(message, t), t, isSQLException(t)).open();
	}

	/** Opens the error dialog; sqlException asks for the SQL error code and state in the details. */
	public static void showException(Shell shell, String message, Throwable t, boolean sqlException) {
		if (shell == null || shell.isDisposed()) {
			shell = WorkbenchManager.getActiveShell();
		}
		new ExceptionDialog(shell, messageOf(message, t), t, sqlException).open();
	}

	/**
	 * Opens the error dialog for a throwable, with the given message or else the throwable's;
	 * without a throwable, a plain error message.
	 */
	public static void showCommonException(Shell shell, String message, Throwable t) {
		if (t == null) {
			openError(shell, message);
		} else {
			showException(shell, message, t);
		}
	}

	/** A plain error message, without details. */
	public static void openError(Shell shell, String message) {
		if (shell == null || shell.isDisposed()) {
			shell = WorkbenchManager.getActiveShell();
		}
		MessageDialog.openError(shell, Messages.getMessage("tool.dialog.exception_dialog.title"), message); //$NON-NLS-1$
	}

	/** The error dialog for the throwable, under the given message. */
	public static void openError(Shell shell, String message, Throwable t) {
		showCommonException(shell, message, t);
	}

	/**
	 * Opens the error dialog with the given buttons; a button whose id is
	 * IDialogConstants.DETAILS_ID toggles the details. Returns the id of the button that closed it.
	 */
	public static int showExceptionDialog(Shell shell, String message, Throwable t, String[] labels, int[] ids,
			int defaultButtonIndex) {
		ExceptionDialog dialog = new ExceptionDialog(shell, messageOf(message, t), t, isSQLException(t));
		dialog.setButtons(labels, ids, defaultButtonIndex);
		return dialog.open();
	}

}
