/*
 * Action that switches the long-row setting of the table behind its tree node on or off, in the
 * direction set by the enable flag given at construction. The flag picks the menu label, the DAO
 * call, the value stored on the model and the message keys. The model is updated only after the
 * DAO call returns, so a DataAccessException leaves it unchanged and shows an error naming the
 * table.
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

public class TableUsingLongRowAction extends TreeNodeAction {

	private boolean enable;

	public TableUsingLongRowAction(ITreeNode treeNode, boolean enable) {
		super(Messages.getMessage(enable 
				? "manager.view.navigator.tree.action.table_using_long_row_action.enable" 
						: "manager.view.navigator.tree.action.table_using_long_row_action.disable"),
				treeNode);
		this.enable = enable;
	}

	protected void doRun() throws Exception {
		Table table = (Table) this.treeNode.getNodeObject();
		
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.usingLongRow(table, enable);
			// The model stores this setting as an int: 1 when enabled, 2 when disabled.
			table.setLongRow(enable ? 1 : 2);
		} catch(DataAccessException e) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage(enable 
							? "manager.view.navigator.tree.action.table_using_long_row_action.enable_fail" 
									: "manager.view.navigator.tree.action.table_using_long_row_action.disable_fail", new Object[]{table.getFullName()}), e);
			
			return;
		}
		
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage(enable 
				? "manager.view.navigator.tree.action.table_using_long_row_action.enable_success" 
						: "manager.view.navigator.tree.action.table_using_long_row_action.disable_success", new Object[]{table.getFullName()}));
	}

}
