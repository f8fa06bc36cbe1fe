/*
 * Creates a sequence under a sequences folder node. A fresh Sequence takes the folder's schema and
 * is edited in the sequence dialog. On OK, a SequenceNode wrapping that same object is added to
 * the tree viewer.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SequenceDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class SequenceCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public SequenceCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.sequence_create_action.new_sequence"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {

		Sequences seqs = (Sequences) treeNode.getNodeObject();
		Sequence sequence = new Sequence();
		// The schema is set before the dialog opens, so the new sequence belongs to the folder's
		// schema.
		sequence.setSchema(seqs.getSchema());

		SequenceDialog dialog = new SequenceDialog(sequence, 1);

		if (dialog.open() == Window.OK) {
			// The node wraps the local sequence rather than an object read back from the dialog,
			// unlike the synonym and schema create actions.
			SequenceNode sequenceNode = new SequenceNode(treeNode, sequence);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(sequenceNode);
		}
	}

}
