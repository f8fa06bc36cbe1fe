package com.norrolix.common.gui.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.i18n.Messages;

/**
 * Message boxes: error, warning, information, questions and a box with caller-chosen buttons.
 * A null shell opens the box over the active shell of the display.
 */
public class SimpleMessageDialog extends MessageDialog {

	/**
	 * The titles are fixed text; the button labels come from Messages.
	 */
	private static final String TITLE_ERROR = "Error";

	private static final String TITLE_WARNING = "Warning";

	private static final String TITLE_INFORMATION = "Information";

	private static final String TITLE_QUESTION = "Question";

	private static final String TITLE_CONFIRM = "Confirm";

	/** return code of each button, in button order */
	private final int[] buttonReturnCodes;

	/** return code when the box is closed without a button */
	private final int closeReturnCode;

	protected SimpleMessageDialog(Shell parentShell, String title, String message, int kind,
			String[] buttonLabels, int[] buttonReturnCodes, int defaultIndex, int closeReturnCode) {
		// No title image; the kind picks the icon.
		super(parentShell, title, null, message, kind, defaultIndex, buttonLabels);
		this.buttonReturnCodes = buttonReturnCodes;
		this.closeReturnCode = closeReturnCode;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// buttonId is the button's index among the labels, so returnCodes needs an entry for each
		// label. Without return codes, the index itself is returned.
		setReturnCode(buttonReturnCodes == null ? buttonId : buttonReturnCodes[buttonId]);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		super.handleShellCloseEvent();
		// Set after super.handleShellCloseEvent, so closing the box without a button returns
		// closeReturnCode.
		setReturnCode(closeReturnCode);
	}

	private static int open(Shell shell, int kind, String title, String message, String[] labels,
			int[] returnCodes, int defaultIndex, int closeReturnCode) {
		SimpleMessageDialog dialog = new SimpleMessageDialog(shell, title, message, kind, labels, returnCodes,
				defaultIndex, closeReturnCode);
		int result = dialog.open();
		// A result of SWT.DEFAULT (-1) is also reported as closeReturnCode.
		return result == SWT.DEFAULT ? closeReturnCode : result;
	}

	private static String ok() {
		return Messages.getMessage("common.gui.dialog.simple_message_dialog.ok");
	}

	private static String cancel() {
		return Messages.getMessage("common.gui.dialog.simple_message_dialog.cancel");
	}

	public static void openError(Shell shell, String message) {
		// A single OK button and no return codes, so the result is the index 0.
		open(shell, ERROR, TITLE_ERROR, message, new String[] { ok() }, null, 0, IDialogConstants.OK_ID);
	}

	/**
	 * Shows the message followed by the cause's message and stack trace.
	 */
	public static void openError(Shell shell, String message, Throwable throwable) {
		if (throwable == null) {
			openError(shell, message);
			return;
		}
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		// E.g. "Save failed", a blank line, the cause's message, a blank line, then the trace. A
		// null message reads "null".
		String text = message + "\n\n" + String.valueOf(throwable.getMessage()) + "\n\n" + trace;
		open(shell, ERROR, TITLE_ERROR, text, new String[] { ok() }, null, 0, IDialogConstants.OK_ID);
	}

	public static void openWarning(Shell shell, String message) {
		open(shell, WARNING, TITLE_WARNING, message, new String[] { ok() }, null, 0, IDialogConstants.OK_ID);
	}

	public static void openInformation(Shell shell, String message) {
		open(shell, INFORMATION, TITLE_INFORMATION, message, new String[] { ok() }, null, 0, IDialogConstants.OK_ID);
	}

	/**
	 * @return true when the user chose Yes
	 */
	public static boolean openQuestion(Shell shell, String message) {
		int result = open(shell, QUESTION, TITLE_QUESTION, message,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
				new int[] { IDialogConstants.YES_ID, IDialogConstants.NO_ID }, 0, IDialogConstants.NO_ID);
		return result == IDialogConstants.YES_ID;
	}

	/**
	 * @return true when the user chose OK
	 */
	public static boolean openConfirm(Shell shell, String message) {
		int result = open(shell, CONFIRM, TITLE_CONFIRM, message, new String[] { ok(), cancel() },
				new int[] { IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID }, 0, IDialogConstants.CANCEL_ID);
		return result == IDialogConstants.OK_ID;
	}

	/**
	 * Yes / No / Cancel.
	 * @return IDialogConstants.YES_ID, NO_ID or CANCEL_ID (also when the box is closed)
	 */
	public static int openQuestionConfirm(Shell shell, String message) {
		return open(shell, QUESTION_WITH_CANCEL, TITLE_QUESTION, message,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL },
				new int[] { IDialogConstants.YES_ID, IDialogConstants.NO_ID, IDialogConstants.CANCEL_ID }, 0,
				IDialogConstants.CANCEL_ID);
	}

	/**
	 * A box with the caller's buttons.
	 * @param icon SWT.ICON_ERROR, ICON_INFORMATION, ICON_QUESTION, ICON_WARNING or 0
	 * @param returnCodes what each button returns, in button order
	 * @param closeReturnCode what closing the box without a button returns
	 */
	public static int openCustom(Shell shell, int icon, String title, String message, String[] buttonLabels,
			int[] returnCodes, int closeReturnCode) {
		// The first button is always the default.
		return open(shell, toKind(icon), title, message, buttonLabels, returnCodes, 0, closeReturnCode);
	}

	private static int toKind(int icon) {
		switch (icon) {
		case SWT.ICON_ERROR:
			return ERROR;
		case SWT.ICON_INFORMATION:
			return INFORMATION;
		case SWT.ICON_QUESTION:
			return QUESTION;
		case SWT.ICON_WARNING:
			return WARNING;
		default:
			// Any other value, 0 included, gives a box without an icon.
			return NONE;
		}
	}
}
