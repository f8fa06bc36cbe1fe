/*
 * Shows one type declared in a package as a leaf with only a refresh action. hasChildren returns
 * false, so it never expands, and getText keeps the inherited label.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.SubType;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的子类型节点
 * 
 */
public class SubTypeNode extends ScriptableNode {

	public SubTypeNode(ITreeNode parent, SubType nodeObject) {
		super(parent, nodeObject);
	}


	@Override
	public String getCollapseImage() {
		return Images.TYPE;
	}

	@Override
	public String getText() {
		return super.getText();
	}
	
	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { refreshAction };
	}

}
