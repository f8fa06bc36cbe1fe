/*
 * Shows one subprocedure of a package in the navigator tree, with debug and refresh actions.
 * Expanding it creates a single parameters child, which in turn lists this procedure's parameters.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.SubParameters;
import com.norrolix.manager.model.SubProcedure;
import com.norrolix.manager.view.navigator.tree.action.DebugMenuAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的子过程节点
 * 
 */
public class SubProcedureNode extends ScriptableNode {

	public SubProcedureNode(ITreeNode parent, SubProcedure subProcNodeObject) {
		super(parent, subProcNodeObject);
	}

	@Override
	public String getCollapseImage() {
		return Images.PROCEDURE;
	}

	@Override
	protected void doLoadChildren() {
		// A new SubParameters wrapper is built on each load and linked to this procedure so
		// SubParametersNode can reach getParamList.
		SubParameters params = new SubParameters();
		params.setProcedure((SubProcedure) nodeObject);
		addChild(new SubParametersNode(this, params));
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { new DebugMenuAction(this), separatorAction, refreshAction };
	}

}
