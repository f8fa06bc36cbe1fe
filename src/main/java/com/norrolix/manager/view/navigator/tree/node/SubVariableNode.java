/*
 * Shows one package variable as a leaf node, labelled with its name and type, with only a refresh
 * action.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.SubVariable;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的变量节点
 * 
 */
public class SubVariableNode extends ScriptableNode {

	public SubVariableNode(ITreeNode parent, SubVariable variable) {
		super(parent, variable);
	}

	@Override
	public String getCollapseImage() {
		return Images.VARIABLE_VIEW;
	}

	@Override
	public String getText() {
		SubVariable var = (SubVariable) nodeObject;
		// String.valueOf prints a null name as "null". For name v_count and type INT the label is
		// "v_count (INT)".
		return new StringBuilder(String.valueOf(var.getName())).append(" (").append(var.getType()).append(")").toString();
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
