package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.IndexDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.view.navigator.tree.node.IndexNode;

import org.eclipse.jface.window.Window;

public class IndexModifyAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public IndexModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.index_modify_action.modify"),
				treeNode);
	}

	@Override
	public void doRun() {
		Index index = (Index) treeNode.getNodeObject();
		// Mode 2 is modify. The index is edited in place, and on confirm only the node refresh
		// is needed.
		IndexDialog dialog = new IndexDialog(index, 2);
		if (dialog.open() == Window.OK) {
			((IndexNode) treeNode).refresh();
		}
	}
}
