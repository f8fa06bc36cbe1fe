/*
 * Opens the rebuild dialog for the selected node's index and refreshes the node only when the
 * dialog closes with OK, so a cancelled dialog leaves the tree unchanged.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.IndexRebuildDialog;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;

import org.eclipse.jface.dialogs.IDialogConstants;

public class IndexRebuildAction extends TreeNodeAction
{
	
	public IndexRebuildAction(ITreeNode treeNode) 
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.index_rebuild_action.rebuild"), treeNode);
	}
	
	@Override
	public void doRun()
	{
		// The node must both wrap an Index and be an IndexNode, since the refresh below casts it.
		Index index = (Index)treeNode.getNodeObject();
		IndexRebuildDialog dialog = new IndexRebuildDialog(index);
		
		if (dialog.open() == IDialogConstants.OK_ID) 
		{
			((IndexNode)treeNode).refresh();
		}		
	}



}
