/*
 * Leaf node for one user of a table space. It never has children, shows the user image whether
 * collapsed or expanded, and offers only the property action.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.UserPropertyDialog;
import com.norrolix.manager.model.TableSpaceUser;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TableSpaceUserNode extends NavigatorTreeNode {
	public TableSpaceUserNode(ITreeNode parent, TableSpaceUser nodeObject) {
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	public String getCollapseImage() {
		return Images.USER;
	}

	public String getExpandImage() {
		return getCollapseImage();
	}

	public void property() {
		// The dialog receives only the user's id, not the TableSpaceUser object itself.
		UserPropertyDialog propertyDialog = new UserPropertyDialog(((TableSpaceUser) this.nodeObject).getId());
		propertyDialog.open();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { this.propertyAction};
	}
}
