/*
 * Leaf node for a single ObjectPolicy: it shows the policy name with a fixed policy icon, opens
 * the policy property dialog, and offers alter, drop, refresh and property actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.ObjectPolicyPropertyDialog;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.view.navigator.tree.action.ObjectPolicyAlterAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 策略Node
 *
 */
public class ObjectPolicyNode extends NavigatorTreeNode {
	
	
	public ObjectPolicyNode(final ITreeNode parent, final ObjectPolicy nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		// This always returns false, so the node reports no children whatever its model holds.
		return false;
	}

	
	 @Override 
	 public String getCollapseImage() { 
        return Images.TABLE_POLICY; 
	 } 

	public void property() {
		new ObjectPolicyPropertyDialog((ObjectPolicy) nodeObject).open();
	}
	
	@Override
	public String getExpandImage() {
		// The collapsed icon is reused, so the image does not change when the node is expanded.
		return getCollapseImage();
	}
	
	@Override
	public String getText() {
		// The cast relies on the constructor, which only accepts an ObjectPolicy as the node
		// object.
		return ((ObjectPolicy) nodeObject).getPolicy_name();
	}
	public IAction[] getSingleActions() {
		return new IAction[] {
				       new ObjectPolicyAlterAction(this),
				separatorAction,
				dropAction,
				separatorAction,
				refreshAction,
				propertyAction};
	}
}
