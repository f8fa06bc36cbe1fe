/*
 * Asks the user for a new directory and, once the dialog is confirmed, hangs a DirectoryNode for
 * it under the node the action was built on, using that node's owning tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DirectoryDialog;
import com.norrolix.manager.view.navigator.tree.node.DirectoryNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class DirectoryCreateAction extends TreeNodeAction
{
	public DirectoryCreateAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("com.norrolix.manager.action.directory_create_action"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() throws Exception
	{
		// mode 1: create a new directory
		DirectoryDialog dialog = new DirectoryDialog(null, 1);
		// On cancel nothing is added to the tree.
		if (dialog.open() == Window.OK)
		{
			// The new node's parent is the bound node and its object is whatever directory the
			// dialog produced; addNode on the owning viewer puts it into the displayed tree.
			DirectoryNode dirNode =  new DirectoryNode(treeNode, dialog.getDirectory());
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(dirNode);
		}

	}
}
