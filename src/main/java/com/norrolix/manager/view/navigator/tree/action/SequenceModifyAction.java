/*
 * Edits the sequence held by the selected SequenceNode in the sequence dialog and refreshes that
 * node after an OK close.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SequenceDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;

import org.eclipse.jface.window.Window;

public class SequenceModifyAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public SequenceModifyAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.sequence_create_action.modify_sequence"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		// The node object must be a Sequence; a cancelled dialog leaves the tree unchanged.
		Sequence seq = (Sequence) treeNode.getNodeObject();
		SequenceDialog dialog = new SequenceDialog(seq, 2);

		if (dialog.open() == Window.OK) {
			((SequenceNode) treeNode).refresh();
		}
	}
}
