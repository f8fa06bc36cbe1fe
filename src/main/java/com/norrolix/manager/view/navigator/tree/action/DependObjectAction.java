/*
 * Context-menu action that opens the dependency dialog for the tree node it was built with, which
 * must be a NavigatorTreeNode because doRun casts it to one.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DependObjectDialog;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class DependObjectAction extends TreeNodeAction
{
	public DependObjectAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.depend_object_action.view_depend_relation"), treeNode);
	}
	@Override
	public void doRun() throws Exception
	{
		// The dialog's return value is ignored, so nothing in the tree changes here whatever the
		// user does.
		DependObjectDialog dialog =new DependObjectDialog((NavigatorTreeNode) treeNode);
		dialog.open();
	}
}
