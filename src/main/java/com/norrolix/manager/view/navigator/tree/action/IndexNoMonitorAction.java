/*
 * Turns off monitoring for the index held by the selected tree node. It asks the table DAO to set
 * monitoring to false and, on success, refreshes that node so it shows the change. A data-access
 * failure is shown in an exception dialog with the index's full name instead.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class IndexNoMonitorAction extends TreeNodeAction implements DiagramIncompatibleAction
{

	public IndexNoMonitorAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.index_monitor_action.disable"), treeNode);
	}
	
	@Override
	protected void doRun() throws Exception
	{
		// The selected node's object must be an Index, or this cast throws.
		Index index = (Index) treeNode.getNodeObject();
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try
		{
			tabDao.monitorIndex(index, false);
		}
		catch (DataAccessException e)
		{
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.index_monitor_action.disable_fail", new Object[]{index.getFullName()}), e);
			// Returning here skips the refresh, so the node keeps its previous display after a
			// failed change.
			return;
		}
		((NavigatorTreeNode) treeNode).refresh();
	}
	
}
