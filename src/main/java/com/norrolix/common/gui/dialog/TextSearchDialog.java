/*
 * Builds a non-blocking find window whose Find Next button hands the search to a subclass's next()
 * method. The text field and the check box copy their values into fields on each edit or click. As
 * a result, getText() and caseSensitive() report the current input without reading the widgets.
 * Find Next starts disabled, and the text field's listener enables it only while the text is
 * non-empty. Every other button closes the window.
 */
package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A modeless find box: a text, a "case sensitive" check and a Find Next button that calls
 * {@link #next()}, which the user of the box implements to search its own content.
 */
public abstract class TextSearchDialog extends Dialog {

	/**
	 * Adding one to CLIENT_ID keeps this id clear of the standard JFace button ids, so
	 * buttonPressed can tell Find Next apart from Close.
	 */
	private static final int NEXT_ID = IDialogConstants.CLIENT_ID + 1;

	private Text searchText;

	private Button caseButton;

	private String text = "";

	private boolean caseSensitive;

	public TextSearchDialog(Shell parentShell, int style) {
		super(parentShell);
		// SWT.MODELESS together with setBlockOnOpen(false) makes open() return at once, so the
		// user can keep working in the searched content while the box stays up.
		setShellStyle(style | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Find");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 2;
		new Label(area, SWT.NONE).setText("Find:");
		searchText = new Text(area, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 240;
		searchText.setLayoutData(data);
		searchText.addModifyListener((ModifyEvent e) -> {
			text = searchText.getText();
			// The button bar is built after the dialog area, so getButton can still return null
			// when the text changes before the bar exists.
			Button nextButton = getButton(NEXT_ID);
			if (nextButton != null) {
				nextButton.setEnabled(!text.isEmpty());
			}
		});
		caseButton = new Button(area, SWT.CHECK);
		caseButton.setText("Case sensitive");
		caseButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		caseButton.addListener(SWT.Selection, e -> caseSensitive = caseButton.getSelection());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button starts disabled because the text field starts empty. It is also the default
		// button, so pressing Enter runs Find Next.
		createButton(parent, NEXT_ID, "Find Next", true).setEnabled(false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == NEXT_ID) {
			next();
		} else {
			// Any id other than NEXT_ID, Close included, ends up here and closes the box.
			close();
		}
	}

	/** the text to find */
	public String getText() {
		return text;
	}

	public boolean caseSensitive() {
		return caseSensitive;
	}

	/**
	 * Finds and shows the next occurrence of {@link #getText()} after the current position.
	 */
	protected abstract void next();
}
