/*
 * Leaf node for one Parameter model whose icon shows whether it is a return value; its only action
 * is refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Parameter;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 参数
 * 
 */
public class ParameterNode extends NavigatorTreeNode {
	public ParameterNode(final ITreeNode parent, final Parameter nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		// This is fixed at false, so the node reports no children.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode#getCollapseImage()
	 */
	@Override
	public String getCollapseImage() {
		Parameter parameter = (Parameter) nodeObject;
		// A type equal to Parameter.TYPE_RETURN gets the return icon, and any other type gets the
		// plain parameter icon. There is no getExpandImage override here, so the expanded icon
		// comes from the superclass.
		return parameter.getType() == Parameter.TYPE_RETURN ? Images.PROCEDURE_RETURN : Images.PROCEDURE_PARAMETER;
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] {
				refreshAction };
	}
}
