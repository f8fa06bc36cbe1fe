/*
 * Lets the user set or clear a table's space limit, where the string "0" stands for no limit. The
 * constructor records the table's current limit, and createDialogArea shows it, unchecking the box
 * and disabling the number field when it is "0". okPressed runs checkField to derive the new
 * value, and service calls the DAO only if that value differs from the original. The result is
 * copied onto the table object only after success.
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
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Table;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 表空间限额对话框
 */
public class SpaceLimitDialog extends AbstractDialog {

	private NumberTextViewer limitTv;

	private Button limitBtn;

	private String limitSpace;

	/**
	 * Original limit, trimmed so null becomes empty; service compares against it to skip unchanged
	 * saves.
	 */
	private String orgLimitSpace;

	private boolean limit = true;

	/**
	 * Session that was current when the dialog was built; service makes it current again.
	 */
	private Session session;

	private Table table;

	private ITableDao tableDao;

	public SpaceLimitDialog(Shell parent, DatabaseObject dbobj) {
		super(parent);
		this.tableDao = DaoFactory.getDao(ITableDao.class);
		this.session = SessionContext.currentSession();
		// The object must be a Table; any other type fails this cast.
		this.table = (Table) dbobj;
		this.orgLimitSpace = StringUtil.trimToEmpty(this.table.getLimitSpace());
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.space_limit_dialog.title"));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.SpaceLimitDialog");
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(4, false);
		comp.setLayout(gl);

		Label limitLabel = new Label(comp, SWT.NONE);
		limitLabel.setText(Messages.getMessage("manager.dialog.space_limit_dialog.label_limit"));

		this.limitTv = new NumberTextViewer(comp, SWT.BORDER);
		this.limitTv.getControl().setText(orgLimitSpace);
		this.limitTv.getControl().selectAll();
		this.limitTv.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Label limitInfoLabel = new Label(comp, SWT.NONE);
		limitInfoLabel.setText("(M:1~1048576)");

		limitBtn = new Button(comp, SWT.CHECK);
		limitBtn.setSelection(true);
		limitBtn.setText(Messages.getMessage("manager.dialog.space_limit_dialog.btn_limit"));
		// A stored "0" means unlimited, so the dialog opens with the limit unchecked and the field
		// disabled.
		if (StringUtil.equals("0", orgLimitSpace)) {
			limitTv.getControl().setEnabled(false);
			limitBtn.setSelection(false);
		}
		limitBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				limitTv.getControl().setEnabled(limitBtn.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return comp;
	}
	
	protected void okPressed() {
		if (checkField()) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.space_limit_dialog.error_spacelimit_fail"), t); 
				return;
			}
			// The in-memory table is updated only after the DAO call succeeded or was skipped, so
			// a failure leaves it unchanged.
			table.setLimitSpace(limitSpace);
			table.setSpaceLimited(limit);
			super.okPressed();
		}
	}
	
	protected void service() {
		// Example: original "100" with the box checked and the field still "100" makes no DAO
		// call; unchecking gives "0", which differs, so the limit is removed.
		if (StringUtil.equals(orgLimitSpace, limitSpace)) {
			return;
		}
		// Makes the captured session current before the DAO call, so the call does not depend on
		// whichever session is current when OK is pressed.
		SessionContext.setCurrentSession(session);
		tableDao.modifyTableSpaceLimit(table, limitSpace, limit);
	}

	private boolean checkField() {
		// When unchecked, the result is always "0" and the field is not read. When checked, a
		// non-empty trimmed value is required; otherwise it shows an error and focuses the field.
		limit = limitBtn.getSelection();
		if (limit) {
			limitSpace = StringUtil.trimToEmpty(limitTv.getControl().getText());
			if (StringUtil.isEmpty(limitSpace)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.space_limit_dialog.error_spacelimit_invalid"));
				limitTv.getControl().setFocus();
				return false;
			}
		} else {
			limitSpace = "0";
		}
		return true;
	}

}
