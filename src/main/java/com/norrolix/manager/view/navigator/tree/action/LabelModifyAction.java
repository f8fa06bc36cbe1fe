/*
 * Edits the Label behind the selected node through LabelDialog and refreshes only that node when
 * the dialog returns OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.LabelDialog;
import com.norrolix.manager.model.Label;
import com.norrolix.manager.view.navigator.tree.node.LabelNode;

import org.eclipse.jface.window.Window;

public class LabelModifyAction extends TreeNodeAction {

	public LabelModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.label_modify_action.modify_label"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		Label label = (Label) treeNode.getNodeObject();

		LabelDialog dialog = new LabelDialog(label, 2);
		// Unlike key modification, the parent node is not refreshed here.
		if (dialog.open() == Window.OK) {
			((LabelNode) treeNode).refresh();
		}
	}

}
