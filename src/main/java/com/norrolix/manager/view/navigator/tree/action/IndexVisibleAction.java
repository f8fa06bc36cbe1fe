/*
 * Makes the selected node's index visible by calling the table DAO with true, then refreshes the
 * node. When the DAO throws a data-access exception, the error is shown with the index's full name
 * and the refresh is skipped.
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

public class IndexVisibleAction extends TreeNodeAction implements DiagramIncompatibleAction
{
	
	public IndexVisibleAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.index_visible_action.visible"), treeNode);
	}

	@Override
	protected void doRun() throws Exception 
	{
		// The selected node's object must be an Index, or this cast throws.
		Index index = (Index)treeNode.getNodeObject();
		ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
		try 
		{
			tabDao.visibleIndex(index, true);
		}
		catch (DataAccessException e) 
		{
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.index_visible_action.visible_fail", new Object[]{index.getFullName()}), e);
			// Returning early keeps the node unrefreshed after a failed change.
			return;
		}
		((NavigatorTreeNode)treeNode).refresh();
	}



}
