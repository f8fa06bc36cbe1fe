/*
 * Edits an existing constraint from its tree node. The constraint's type picks the check or unique
 * dialog, opened with mode value 2, and the node is refreshed only when the dialog ends with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.CheckConstraintDialog;
import com.norrolix.manager.dialog.UniqueConstraintDialog;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.view.navigator.tree.node.ConstraintNode;

import org.eclipse.jface.window.Window;

public class ConstraintModifyAction extends TreeNodeAction {
	public ConstraintModifyAction(ITreeNode treeNode) {
		super(
				Messages
						.getMessage("manager.view.navigator.tree.action.constraint_modify_action.modify"),
				treeNode);
	}

	public void doRun() {
		ConstraintNode constraintNode = (ConstraintNode) treeNode;
		Constraint constraint = (Constraint) constraintNode.getNodeObject();
		int ret;

		// Any type other than TYPE_CHECK is cast to UniqueConstraint, so only these two kinds may
		// reach this action.
		if (Constraint.TYPE_CHECK == constraint.getType()) {
			CheckConstraintDialog dialog = new CheckConstraintDialog(
					(CheckConstraint) constraint, 2);
			ret = dialog.open();
		} else {
			UniqueConstraintDialog dialog = new UniqueConstraintDialog(
					(UniqueConstraint) constraint, 2);
			ret = dialog.open();
		}

		if (ret == Window.OK) {
			((ConstraintNode) treeNode).refresh();
		}
	}
}
