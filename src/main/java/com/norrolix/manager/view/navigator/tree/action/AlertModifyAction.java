/*
 * Edits the Alert held by the selected node in an AlertDialog and refreshes that node once the
 * dialog closes with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AlertDialog;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.view.navigator.tree.node.AlertNode;

import org.eclipse.jface.window.Window;

/**
 * 修改Alert动作
 */
public class AlertModifyAction extends TreeNodeAction {
	
	public AlertModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.alert_modify_action.modify"), treeNode);
	}

	@Override
	protected void doRun() {
		// The node must hold an Alert and be an AlertNode, as the refresh cast below also
		// requires.
		Alert alert = (Alert)treeNode.getNodeObject();
		// 2: 编辑模式
		AlertDialog dialog = new AlertDialog(alert, 2);
        final int ret = dialog.open();
        // On cancel the node is left untouched.
        if (ret == Window.OK) {
        	((AlertNode) treeNode).refresh();
        }
	}

}
