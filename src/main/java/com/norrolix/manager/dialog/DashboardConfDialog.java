/*
 * Shows one dashboard configuration entry (name, type, value, description) in a resizable dialog.
 * Mode 3 shows it read-only, and mode 2 lets only the value be edited. On OK in mode 2,
 * checkFields trims the typed text into tempValue and requires it to keep the numeric kind of the
 * current value. After the user confirms, the dialog's session is made current and whatever the
 * DAO's setConf returns is written back into conf. Any other actionType gets an empty title and
 * the base dialog's cancel behaviour, and OK then closes without saving.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.model.dashboard.Conf;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DashboardConfDialog extends AbstractDialog {
	/**
	 * The entry being shown; after a successful save in mode 2 its value is replaced in place, so
	 * a caller holding the same object sees the stored value.
	 */
	private Conf conf;
	// actionType 2:参数设置 3:查看参数属性
	private int actionType;
	private Session session;
	private IDashboardDao dashboardDao = DaoFactory.getDao(IDashboardDao.class);

	/**
	 * Trimmed value text that checkFields writes and okPressed sends to setConf, so checkFields
	 * must run before the save.
	 */
	private String tempValue;

	private Text valueText;

	public DashboardConfDialog(Shell parentShell, Conf conf, int actionType, Session session) {
		super(parentShell, SWT.DIALOG_TRIM|SWT.RESIZE|SWT.MAX|SWT.MIN);
		this.conf = conf;
		this.actionType = actionType;
		this.session = session;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title names the entry, using the property pattern in mode 3 and the modify pattern
		// in mode 2.
		if (actionType == 3) {
			newShell.setText(MessageFormat.format(Messages.getMessage("homeEditor.dashboard.property_ini_arg"),
					conf.getName()));
		} else if(actionType == 2){
			newShell.setText(MessageFormat.format(Messages.getMessage("homeEditor.dashboard.modify_ini_arg"),
					conf.getName()));
		} else {
			newShell.setText("");
		}
		// The size is set before centering so the centred position is computed from the final
		// size.
		newShell.setSize(810, 660);
		SWTUtility.centerShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(4, false));
		GridData lableGridData = new GridData(SWT.FILL, SWT.CENTER, false,false, 1, 1);
		lableGridData.widthHint = 100;
		GridData textGridData = new GridData(SWT.FILL, SWT.CENTER, true,false, 3, 1);
		Text nameText;
		{
			Label nameLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			nameLabel.setLayoutData(lableGridData);
			nameLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.ini_name"))).append(":")
					.toString());
			nameText = new Text(composite, SWT.LEFT | SWT.BORDER);
			nameText.setLayoutData(textGridData);
			nameText.setText(conf.getName());
		}
		Text typeText;
		{
			Label typeLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			typeLabel.setLayoutData(lableGridData);
			typeLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.ini_kind"))).append(":")
					.toString());
			typeText = new Text(composite, SWT.LEFT | SWT.BORDER);
			typeText.setLayoutData(textGridData);
			typeText.setText(conf.getType());
		}
		{
			Label valueLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			valueLabel.setLayoutData(lableGridData);
			valueLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.ini_value"))).append(":")
					.toString());
			valueText = new Text(composite, SWT.LEFT | SWT.BORDER);
			valueText.setLayoutData(textGridData);
			valueText.setText(conf.getValue());
		}
		Text descText;
		{
			Label descLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			descLabel.setLayoutData(lableGridData);
			descLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.ini_desc"))).append(":")
					.toString());
			descText = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
			// Only the description grabs extra vertical space, so it absorbs any growth when the
			// dialog is resized.
			descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true, 3, 1));
			descText.setText(conf.getDescription());
		}
		
		// Mode 3 makes every field non-editable, which still allows text to be selected. Mode 2
		// disables every field except the value, so only the value can change.
		if (actionType == 3) {
			nameText.setEditable(false);
			typeText.setEditable(false);
			valueText.setEditable(false);
			descText.setEditable(false);
		} else if(actionType == 2){
			nameText.setEnabled(false);
			typeText.setEnabled(false);
			descText.setEnabled(false);
		}

		return composite;
	}

	/**
	 * A view-only dialog (mode 3) offers just OK; other unknown modes defer to the base class.
	 */
	protected boolean hasCancelButton() {
		if (actionType == 3) {
			return false;
		} else if(actionType == 2){
			return true;
		} else {
			return super.hasCancelButton();
		}
	}
	protected void okPressed() {
		if (actionType == 2) {
			// A value of the wrong kind, or a missing session, keeps the dialog open with focus on
			// the value and no message shown.
			if (!checkFields() || session == null) {
				valueText.setFocus();
				return;
			}
			// If the user declines the question, control falls through to super.okPressed and the
			// dialog closes with conf unchanged.
			if(SimpleMessageDialog.openQuestion(this.getShell(),MessageFormat.format(Messages.getMessage("homeEditor.dashboard.question_modify_ini"), conf.getName()))){
				// The dialog's session becomes the current one before the DAO call.
				SessionContext.setCurrentSession(session);
				// The value returned by setConf, not the typed text, becomes the new value of
				// conf. A value the server refuses is shown and the dialog stays open.
				try {
					conf.setValue(dashboardDao.setConf(conf.getName(), tempValue));
				} catch (RuntimeException e) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("homeEditor.dashboard.modify_ini"), e);
					valueText.setFocus();
					return;
				}
			}
		}
		super.okPressed();
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
	/**
	 * A value is accepted when old and new both count as long, both as double, or neither counts
	 * as either. For example, an old value that counts as a long with new text that counts as
	 * neither is rejected. Two non-numeric texts always pass.
	 */
	private boolean checkFields() {
		tempValue = StringUtil.trimToEmpty(valueText.getText());
		if ((StringUtil.isLong(conf.getValue()) && StringUtil.isLong(tempValue))
				|| (StringUtil.isDouble(conf.getValue()) && StringUtil.isDouble(tempValue))
				|| (!StringUtil.isLong(conf.getValue()) && !StringUtil.isDouble(conf.getValue())
						&& !StringUtil.isLong(tempValue) && !StringUtil.isDouble(tempValue))) {
			return true;
		} else {
			return false;
		}

	}
}
