/*
 * Shows one table that lives in a huge tablespace, as a leaf node. Its only action opens the
 * general table property dialog, using the table id.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TablePropertyDialog;
import com.norrolix.manager.model.HugeTableSpaceTable;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class HugeTableSpaceTableNode extends NavigatorTreeNode {

	public HugeTableSpaceTableNode(ITreeNode parent, HugeTableSpaceTable nodeObject) {
		super(parent, nodeObject);
	}
	
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.TABLE;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public void property() {
		// The dialog receives only the table id, not the tablespace, so it is the same dialog used
		// for tables elsewhere.
		new TablePropertyDialog(((HugeTableSpaceTable) nodeObject).getId()).open();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { propertyAction };
	}

}
