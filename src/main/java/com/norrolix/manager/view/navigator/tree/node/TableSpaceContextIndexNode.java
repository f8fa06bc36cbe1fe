/*
 * Leaf node for one context index in a table space: it never reports children, shows the context
 * index icon, and its only menu entry opens the context index property dialog on the wrapped model
 * object.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ContextIndexPropertyDialog;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TableSpaceContextIndexNode extends NavigatorTreeNode {

	public TableSpaceContextIndexNode(ITreeNode parent, ContextIndex nodeObject){
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.CONTEXT_INDEX;
	}
	
	@Override
	public void property() {
		// The cast relies on the constructor accepting only a ContextIndex.
		ContextIndexPropertyDialog dialog = new ContextIndexPropertyDialog((ContextIndex)nodeObject);
		dialog.open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{
				propertyAction
		};
	}
}
