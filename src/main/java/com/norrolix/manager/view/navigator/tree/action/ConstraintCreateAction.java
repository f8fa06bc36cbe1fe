/*
 * Creates a new check or unique constraint for a table. It climbs from the given node to the
 * nearest ConstraintsNode, builds an empty constraint bound to that node's table and opens the
 * matching dialog. When the dialog ends with OK, a ConstraintNode for the new constraint is added
 * under the folder.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.CheckConstraintDialog;
import com.norrolix.manager.dialog.UniqueConstraintDialog;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Constraints;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.view.navigator.tree.node.ConstraintNode;
import com.norrolix.manager.view.navigator.tree.node.ConstraintsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class ConstraintCreateAction extends TreeNodeAction {
	// 1 为检查约束,其余为唯一约束
	private int type;

	/**
	 * A type of 1 selects the check-constraint label and dialog; any other value selects the
	 * unique-constraint ones.
	 */
	public ConstraintCreateAction(ITreeNode treeNode, int type) {
		super(1 == type ? Messages
				.getMessage("manager.view.navigator.tree.action.constraint_create_action.new_check_constraint")
				: Messages
						.getMessage("manager.view.navigator.tree.action.constraint_create_action.new_unique_constraint"),
				treeNode);
		this.type = type;
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	public void doRun() {
		// The given node must be a ConstraintsNode or lie below one. The field is replaced, so
		// afterwards the action points at the folder node.
		while (!(treeNode instanceof ConstraintsNode))
			treeNode = treeNode.getParent();
		Constraints constraints = (Constraints) treeNode.getNodeObject();
		if (1 == type) {
			CheckConstraint check = new CheckConstraint();
			check.setTable(constraints.getTable());
			// The second argument 1 marks a new constraint; ConstraintModifyAction passes 2 for an
			// existing one.
			CheckConstraintDialog dialog = new CheckConstraintDialog(check, 1);
			int ret = dialog.open();

			// A cancelled dialog adds no node.
			if (ret == Window.OK) {
				((ConstraintsNode) treeNode).getOwnerTreeViewer().addNode(
						new ConstraintNode(treeNode, check));
			}
		} else {
			UniqueConstraint unique = new UniqueConstraint();
			unique.setTable(constraints.getTable());
			UniqueConstraintDialog dialog = new UniqueConstraintDialog(unique,
					1);
			int ret = dialog.open();

			if (ret == Window.OK) {
				((ConstraintsNode) treeNode).getOwnerTreeViewer().addNode(
						new ConstraintNode(treeNode, unique));
			}
		}
	}
}
