/*
 * Opens the huge table space dialog in modify mode on the selected node's object and refreshes
 * that node when the user confirms.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.HugeTableSpaceDialog;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.view.navigator.tree.node.HugeTableSpaceNode;

import org.eclipse.jface.window.Window;

public class HugeTableSpaceModifyAction extends TreeNodeAction {

	public HugeTableSpaceModifyAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.huge_table_space_modify_action.modify_huge_table_space"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		HugeTableSpace hts = (HugeTableSpace) treeNode.getNodeObject();
		HugeTableSpaceDialog dialog = new HugeTableSpaceDialog(hts,
				2);
		// Any exception from the dialog propagates out of doRun, and cancel leaves the node as it
		// was.
		if (dialog.open() == Window.OK) {
			((HugeTableSpaceNode) treeNode).refresh();
		}
	}
}
