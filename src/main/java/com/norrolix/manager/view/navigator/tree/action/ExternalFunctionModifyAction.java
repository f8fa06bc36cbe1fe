/*
 * Opens the external function dialog in modify mode on the object held by the selected tree node.
 * When the user confirms, it puts the dialog's external function back into that node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ExternalFunctionDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.ExternalFunction;

import org.eclipse.jface.window.Window;

public class ExternalFunctionModifyAction extends TreeNodeAction implements
		DiagramIncompatibleAction {

	public ExternalFunctionModifyAction(ITreeNode treeNode) {
		super(Messages
				.getMessage("manager.view.navigator.tree.action.procedure_modify_action.modify"),
				treeNode);
	}

	@Override
	public void doRun() {
		// The node object must be an ExternalFunction, or the cast throws; on cancel the node
		// keeps its original object.
		ExternalFunction extFunc = (ExternalFunction) treeNode.getNodeObject();
		// mode 2: modify
		ExternalFunctionDialog dialog = new ExternalFunctionDialog(extFunc,
				2);
		int result = dialog.open();
		if (result == Window.OK) {
			ExternalFunction newFunc = dialog.getExternalFunction();
			treeNode.setNodeObject(newFunc);
		}
	}
}
