/*
 * Opens MViewRefreshDialog for the MView behind the selected node. The dialog result is ignored,
 * and no tree node is refreshed here.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.MViewRefreshDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.MView;

/**
 * 物化视图刷新Action
 * 
 */
public class MViewRefreshAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public MViewRefreshAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.m_view_refresh_action.update"), treeNode);

	}

	@Override
	protected void doRun() throws Exception {
		// If the node object is not an MView, the cast throws before any dialog opens.
		MView mview = (MView) treeNode.getNodeObject();

		MViewRefreshDialog dialog = new MViewRefreshDialog(mview);
		dialog.open();

	}

}
