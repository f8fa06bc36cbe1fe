/*
 * Context-menu action that empties the table behind its tree node once the user confirms. doRun
 * asks for confirmation, showing the table's full name, and then calls the table DAO's truncate. A
 * DataAccessException shows an error dialog and ends the run; otherwise a success message follows.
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

public class TableTruncateAction extends TreeNodeAction {

	
	public TableTruncateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_truncate_action.clear_data"), treeNode);
	}

	protected void doRun() {
		Table table = (Table) this.treeNode.getNodeObject();
		
		boolean confirmed = SimpleMessageDialog.openConfirm(getShell(),
				Messages.getMessage("manager.view.navigator.tree.action.table_truncate_action.make_sure_to_clear") + "(" + table.getFullName() + ")?");
		if (!confirmed)
			return;
		
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

		try {
			tabDao.truncateTable(table);
		} catch(DataAccessException e) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("manager.view.navigator.tree.action.table_truncate_action.table_record_clear_fail"), e);
			
			// Returning here keeps the success message from appearing after a failed truncate.
			return;
		}
		
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_truncate_action.table_record_clear_success"));
	}

}
