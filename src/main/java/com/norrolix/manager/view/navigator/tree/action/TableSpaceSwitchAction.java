/*
 * Switches the tablespace held by the selected node through the tablespace DAO, then shows a
 * success message and refreshes the node. A DataAccessException shows an error dialog and returns,
 * so neither the message nor the refresh happens after a failure.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class TableSpaceSwitchAction extends TreeNodeAction {
	public TableSpaceSwitchAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_space_switch_action.switch"), treeNode);
	}

	@Override
	protected void doRun() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		TableSpace ts = (TableSpace) treeNode.getNodeObject();
		try {
			// Only DataAccessException is handled; any other exception leaves doRun without a
			// dialog.
			tsDao.switchTableSpace(ts);
		} catch (DataAccessException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_space_switch_action.fail"), e);
			return;
		}
		// The refresh follows the success dialog, so the tree updates only after the user closes
		// it.
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_space_switch_action.success"));
		((NavigatorTreeNode) treeNode).refresh();
	}
}
