/*
 * Asks the user for a numeric observer group id and applies it through the data-watch DAO under
 * the session given to the constructor. okPressed validates and parses the text into oguid, then
 * runs the dialog's service step. service makes the session current and passes oguid to the DAO.
 * The dialog closes only when that step returns no error.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DWMonitorSettingDialog extends AbstractDialog {
	private NumberTextViewer oguidText;
	
	/**
	 * Holds the parsed id from okPressed until service reads it; it stays 0 until a non-empty
	 * value is entered.
	 */
	private long oguid = 0;
	private Session session;

	public DWMonitorSettingDialog(Shell parent, Session session) {
		super(parent);
		this.session = session;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.getMessage("manager.dialog.d_w_monitor_setting_dialog.title.set_observer_group_id"));
		SWTUtility.centerShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		
		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.d_w_monitor_setting_dialog.label.observer_group_id"));
		oguidText = new NumberTextViewer(rootContainer, SWT.BORDER);
		oguidText.getControl().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		return rootContainer;
	}

	@Override
	protected void okPressed() {
		String val = StringUtil.trimToEmpty(oguidText.getControl().getText());
		// Empty or all-blank input shows an error and keeps the dialog open.
		if(StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.d_w_monitor_setting_dialog.error.id_can_not_be_null"));
			return;
		}
		// Long.valueOf throws NumberFormatException for text that is not a decimal long, for
		// example a value above 9223372036854775807.
		this.oguid = Long.valueOf(val);
		
		Throwable t = doService();
		if(t != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.d_w_monitor_setting_dialog.error.configure_observer_group_id_fail") ,t);
			return;
		}
		super.okPressed();
	}

	protected void service() {
		// The stored session is made current first, so the DAO is fetched and called only after
		// this dialog's session is in place.
		SessionContext.setCurrentSession(session);
		IDataWatchDao dataWatchDao = DaoFactory.getDao(IDataWatchDao.class);
		dataWatchDao.setOguid(oguid);
	}
}
