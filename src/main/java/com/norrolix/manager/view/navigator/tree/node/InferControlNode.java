/*
 * A leaf tree node whose only menu entry is an InferControlAction bound to itself; opening its
 * properties runs that same action instance, so both paths do identical work.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.InferControl;
import com.norrolix.manager.view.navigator.tree.action.InferControlAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class InferControlNode extends NavigatorTreeNode {
    /**
     * Created once per node and shared by the menu and property().
     */
    IAction action = new InferControlAction(this);
	
	public InferControlNode(ITreeNode parent, InferControl nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
	
	public String getCollapseImage() {
		return Images.INFER;
	}
	
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { 	
				action 
		};
	}

	public void property() {
		action.run();
	}
}
