/*
 * Switches a table's advanced log on or off, or truncates it, through the table DAO, then reports
 * the outcome in a dialog. The two constructor flags pick one of three message keys for the menu
 * label, the failure text and the success text, and truncate wins over enable in each of them. A
 * DataAccessException shows an error dialog naming the table and returns before the success
 * message, so the user sees exactly one of the two dialogs.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Table;
import com.norrolix.tool.dialog.ExceptionDialog;

public class TableAdvancedLogAction extends TreeNodeAction {
	/**
	 * Chooses between the enable and disable texts only when truncate is false, but it is passed
	 * to advancedLog in every mode.
	 */
	private boolean enable;

	private boolean truncate;

	public TableAdvancedLogAction(ITreeNode treeNode, boolean enable,
			boolean truncate) {
		super(
				Messages.getMessage(truncate ? "manager.view.navigator.tree.action.table_advanced_log_action.truncate"
						: (enable ? "manager.view.navigator.tree.action.table_advanced_log_action.enable"
								: "manager.view.navigator.tree.action.table_advanced_log_action.disable")),
				treeNode);
		this.enable = enable;
		this.truncate = truncate;
	}

	@Override
	protected void doRun() throws Exception {
		Table table = (Table) treeNode.getNodeObject();
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.advancedLog(table, enable, truncate);
			// Truncating does not change whether the log is on, so the model flag is synced only
			// for enable or disable, and only after the DAO call has returned normally.
			if(!truncate) {
				table.setAdvancedLog(enable);
			}
		} catch (DataAccessException e) {
			ExceptionDialog
					.showException(
							getShell(),
							Messages.getMessage(
									truncate ? "manager.view.navigator.tree.action.table_advanced_log_action.truncate_fail"
											: enable ? "manager.view.navigator.tree.action.table_advanced_log_action.enable_fail"
													: "manager.view.navigator.tree.action.table_advanced_log_action.disable_fail",
									table.getFullName()), e);
			return;
		}
		SimpleMessageDialog
				.openInformation(
						getShell(),
						Messages.getMessage(
								truncate ? "manager.view.navigator.tree.action.table_advanced_log_action.truncate_success"
										: enable ? "manager.view.navigator.tree.action.table_advanced_log_action.enable_success"
												: "manager.view.navigator.tree.action.table_advanced_log_action.disable_success",
								table.getFullName()));
	}
}
