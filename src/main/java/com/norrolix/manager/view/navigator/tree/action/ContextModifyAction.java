/*
 * Edits the Context held by the selected node in a modify-mode dialog. On OK, the dialog's context
 * is stored back on the node and the node is refreshed.
 */
package com.norrolix.manager.view.navigator.tree.action;

import org.eclipse.jface.window.Window;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ContextDialog;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * 修改 Context 属性操作
 */
public class ContextModifyAction extends TreeNodeAction {

	public ContextModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("com.norrolix.manager.action.context_modify_action"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// 2: modify mode
		ContextDialog dialog = new ContextDialog((Context) treeNode
				.getNodeObject(), 2);
		if (dialog.open() == Window.OK) {
			// The node takes whatever context the dialog returns; on cancel the node keeps its old
			// object and is not refreshed.
			treeNode.setNodeObject(dialog.getContext());
			((NavigatorTreeNode) treeNode).refresh();
		}
	}
}
