/*
 * Adds a label under the LabelsNode that owns the clicked node. A new Label takes the policy of
 * the enclosing Labels object and is edited in LabelDialog. It becomes a LabelNode in the owning
 * tree viewer only on OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.LabelDialog;
import com.norrolix.manager.model.Label;
import com.norrolix.manager.model.Labels;
import com.norrolix.manager.view.navigator.tree.node.LabelNode;
import com.norrolix.manager.view.navigator.tree.node.LabelsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class LabelCreateAction extends TreeNodeAction {

	public LabelCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.label_create_action.new_label"), treeNode);

		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() throws Exception {
		// Climbs parents until a LabelsNode is reached, and the loop has no other exit, so one
		// must be an ancestor. The inherited treeNode then keeps pointing at it.
		while (true) {
			if (treeNode instanceof LabelsNode) {
				break;
			}

			treeNode = treeNode.getParent();
		}

		Labels labels = (Labels) treeNode.getNodeObject();
		Label label = new Label();
		// The policy is set before the dialog opens, so the dialog edits a label already tied to
		// that policy.
		label.setPolicy(labels.getPolicy());

		LabelDialog dialog = new LabelDialog(label, 1);
		if (dialog.open() == Window.OK) {
			LabelNode node = new LabelNode(treeNode, label);
			((LabelsNode) treeNode).getOwnerTreeViewer().addNode(node);
		}
	}
}
