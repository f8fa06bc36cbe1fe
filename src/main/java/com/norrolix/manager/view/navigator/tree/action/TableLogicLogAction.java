/*
 * Turns a table's logic log on or off through the table DAO and mirrors the new state in the Table
 * model. The enable flag fixed at construction chooses the menu label, the DAO argument and the
 * failure and success message keys. On a DataAccessException the error dialog names the table and
 * the method returns before the success message.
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

public class TableLogicLogAction extends TreeNodeAction {
	public TableLogicLogAction(ITreeNode treeNode, boolean enable) {
		super(Messages.getMessage(enable ? "manager.view.navigator.tree.action.table_logic_log_action.enable"
									: "manager.view.navigator.tree.action.table_logic_log_action.disable"), treeNode);
		this.enable = enable;
	}

	/**
	 * Declared after the constructor, but its false initializer runs before the constructor body,
	 * so the value passed in is what doRun sees.
	 */
	private boolean enable = false;

	@Override
	protected void doRun() throws Exception {
		Table table = (Table) treeNode.getNodeObject();
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.logicLog(table, enable);
			// In the same try after the DAO call, so a failed call leaves the model flag
			// unchanged.
			table.setAddLogicLog(enable);
		} catch (DataAccessException e) {
			ExceptionDialog
					.showException(
							getShell(),Messages.getMessage(
									enable ? "manager.view.navigator.tree.action.table_logic_log_action.enable_fail"
											: "manager.view.navigator.tree.action.table_logic_log_action.disable_fail",
									table.getFullName()), e);
			return;
		}
		SimpleMessageDialog
				.openInformation(getShell(),Messages.getMessage(
										enable ? "manager.view.navigator.tree.action.table_logic_log_action.enable_success"
												: "manager.view.navigator.tree.action.table_logic_log_action.disable_success",
										table.getFullName()));
	}
}
