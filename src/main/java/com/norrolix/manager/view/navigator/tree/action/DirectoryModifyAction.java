/*
 * Edits the directory held by the bound node in a dialog and, when the dialog is confirmed, swaps
 * the node's object for the edited one.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DirectoryDialog;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.jface.dialogs.IDialogConstants;

public class DirectoryModifyAction extends TreeNodeAction
{
	public DirectoryModifyAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("com.norrolix.manager.action.directory_modify_action"), treeNode);
	}

	@Override
	protected void doRun() throws Exception
	{
		// mode 2: modify an existing directory
		DirectoryDialog dialog =new DirectoryDialog((Directory) this.treeNode.getNodeObject() , 2);
		if(dialog.open() == IDialogConstants.OK_ID)
		{
			// The dialog's directory replaces the node object before refresh, so the refreshed
			// node shows the edited values; on cancel the node stays as it was.
			this.treeNode.setNodeObject(dialog.getDirectory());
			((NavigatorTreeNode) this.treeNode).refresh();
		}
	}
}
