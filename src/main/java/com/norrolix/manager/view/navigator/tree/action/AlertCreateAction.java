/*
 * Creates a new alert through the alert dialog and, on OK, adds a node for it under the enclosing
 * alerts node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AlertDialog;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.view.navigator.tree.node.AlertNode;
import com.norrolix.manager.view.navigator.tree.node.AlertsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class AlertCreateAction extends TreeNodeAction {
	public AlertCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.alert_create_action.new_alert"), treeNode);
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	protected void doRun() {
		while(!(treeNode instanceof AlertsNode))treeNode=treeNode.getParent();
		Alert alert = new Alert();
		AlertDialog dialog = new AlertDialog(alert, 1);
		int ret = dialog.open();
		// Cancelling the dialog adds nothing to the tree.
		if (ret != Window.OK)
			return;

		// The node is added through the owning viewer's addNode, so that the model and the
		// displayed tree both get the new node.
		AlertNode node = new AlertNode(treeNode, alert);
		((AlertsNode) treeNode).getOwnerTreeViewer().addNode(node);
	}
}
