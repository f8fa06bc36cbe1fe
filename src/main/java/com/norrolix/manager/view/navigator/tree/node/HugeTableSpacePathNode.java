/*
 * Shows one path of a huge tablespace as a leaf node whose only menu entry is property. That opens
 * the tablespace property dialog with both the owning tablespace and this path.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.HugeTableSpacePropertyDialog;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class HugeTableSpacePathNode extends NavigatorTreeNode {

	public HugeTableSpacePathNode(ITreeNode parent, HugeTableSpacePath nodeObject) {
		super(parent, nodeObject);
	}
	
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.DIRECTORY;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public void property() {
		// Uses the two-argument dialog constructor, passing the tablespace taken from the path
		// model together with the path itself; HugeTableSpaceNode uses the one-argument
		// constructor.
		new HugeTableSpacePropertyDialog(((HugeTableSpacePath) nodeObject).getHugeTs(), (HugeTableSpacePath) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { propertyAction };
	}

}
