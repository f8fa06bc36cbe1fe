/*
 * Action that turns the delta option of the table behind its tree node on or off, in the direction
 * set by the enable flag passed to the constructor. doRun calls the table DAO first and copies the
 * flag onto the Table model only when that call succeeds. A DataAccessException shows an error
 * naming the table and returns before the success message.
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

public class TableWithDeltaAction extends TreeNodeAction {

	private boolean enable = false;

	public TableWithDeltaAction(ITreeNode treeNode, boolean enable) {
		super(Messages.getMessage(enable 
				? "manager.view.navigator.tree.action.table_with_delta_action.enable" 
						: "manager.view.navigator.tree.action.table_with_delta_action.disable"),
				treeNode);
		this.enable = enable;
	}

	protected void doRun() throws Exception {
		Table table = (Table) this.treeNode.getNodeObject();
		
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try {
			tabDao.withDelta(table, enable);
			// Placing this after the DAO call means a failed change leaves the in-memory table as
			// it was, so the tree never shows a state the DAO rejected.
			table.setWithDelta(enable);
		} catch(DataAccessException e) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage(enable 
							? "manager.view.navigator.tree.action.table_with_delta_action.enable_fail" 
									: "manager.view.navigator.tree.action.table_with_delta_action.disable_fail", new Object[]{table.getFullName()}), e);
			
			return;
		}
		
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage(enable 
				? "manager.view.navigator.tree.action.table_with_delta_action.enable_success" 
						: "manager.view.navigator.tree.action.table_with_delta_action.disable_success", new Object[]{table.getFullName()}));
	}

}
