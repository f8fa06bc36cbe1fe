/*
 * Represents one policy label as a leaf node. It shows the label value as its text and uses the
 * level image whether collapsed or expanded. property() opens a LabelPropertyDialog on the same
 * Label, and the menu offers create, modify, drop, refresh and property.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.LabelPropertyDialog;
import com.norrolix.manager.model.Label;
import com.norrolix.manager.view.navigator.tree.action.LabelCreateAction;
import com.norrolix.manager.view.navigator.tree.action.LabelModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 策略标号节点。
 * 
 */
public class LabelNode extends NavigatorTreeNode {

	public LabelNode(ITreeNode parent, Label nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.LEVEL;
	}

	@Override
	public String getExpandImage() {

		return getCollapseImage();
	}

	@Override
	public String getText() {
		return ((Label) nodeObject).getLabel_value();
	}

	public void property() {
		new LabelPropertyDialog((Label) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { new LabelCreateAction(this),
				new LabelModifyAction(this), separatorAction, dropAction,
				separatorAction, refreshAction, propertyAction };
	}
}
