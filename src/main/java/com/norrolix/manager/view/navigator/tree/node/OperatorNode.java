/*
 * Leaf node for one Operator: it shows a fixed operator icon, opens the operator property dialog,
 * and offers create, modify, drop, refresh and property actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.OperatorPropertyDialog;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.view.navigator.tree.action.OperatorCreateAction;
import com.norrolix.manager.view.navigator.tree.action.OperatorModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 操作员
 * 
 */
public class OperatorNode extends NavigatorTreeNode {
	public OperatorNode(final ITreeNode parent, final Operator nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		// This returns false unconditionally, so the node reports no children.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#getCollapseImage()
	 */
	@Override
	public String getCollapseImage() {
		return Images.AGENT_OPERATOR;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#getExpandImage()
	 */
	@Override
	public String getExpandImage() {
		// The node uses the same icon whether it is expanded or collapsed.
		return getCollapseImage();
	}

	@Override
	public void property() {
		new OperatorPropertyDialog((Operator) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		// OperatorCreateAction receives this leaf node, while OperatorsNode builds the same action
		// with the folder node. The list does not vary by user type.
		return new IAction[] {
				new OperatorCreateAction(this), 
				new OperatorModifyAction(this), 
				separatorAction, 
				dropAction, 
				separatorAction,
				refreshAction,
				propertyAction };
	}
}
