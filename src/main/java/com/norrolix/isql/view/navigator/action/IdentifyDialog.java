/*
 * Modal name prompt used by the new-script and new-group actions. It shows a label and a text
 * field pre-filled with a suggested name, and OK closes it only once the trimmed input is
 * non-empty. Callers read the result through getIdentifyContent after open returns OK.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class IdentifyDialog extends AbstractDialog {
	private Text identifyText;
	/**
	 * Holds the trimmed text from the last OK attempt, and stays null if OK was never pressed.
	 */
	private String identifyContent;
	private String orgName;
	private String typeName;

	public IdentifyDialog(Shell parent, String orgName, String typeName) {
		super(parent);
		this.orgName = orgName;
		this.typeName = typeName;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// typeName is passed as the message argument, so one message key serves both callers.
		newShell.setText(Messages.getMessage("isql.view.navigator.action.new_group_action.title.object_name", new Object[]{typeName}));
		SWTUtility.centerShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("isql.view.navigator.action.new_group_action.label.object_name", new Object[]{typeName}));
		identifyText = new Text(rootContainer, SWT.BORDER);
		identifyText.setText(orgName);
		// Selecting the suggested name lets the user replace it just by typing.
		identifyText.selectAll();
		identifyText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		return rootContainer;
	}
	
	@Override
	protected void okPressed() {
		// Skipping super.okPressed keeps the dialog open after a failed check.
		if (checkField()) {
			super.okPressed();
		}
	}
	
	private boolean checkField() {
		// Whitespace-only input trims to an empty string, shows an error and puts focus back on
		// the field.
		identifyContent = StringUtil.trimToEmpty(identifyText.getText());
		if (StringUtil.isEmpty(identifyContent)) {
			SimpleMessageDialog.openError(getShell(), 
							Messages.getMessage("isql.view.navigator.action.new_group_action.error.invalid_object_name"));
			identifyText.setFocus();
			return false;
		}
		return true;
	}
	
	public String getIdentifyContent() {
		return identifyContent;
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
}
