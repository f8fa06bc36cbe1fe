/*
 * Leaf node for one table inside a table space, with a property action that opens the table dialog
 * by the table's id.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TablePropertyDialog;
import com.norrolix.manager.model.TableSpaceTable;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TableSpaceTableNode extends NavigatorTreeNode {

	public TableSpaceTableNode(ITreeNode parent, TableSpaceTable nodeObject){
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		// External tables get their own icon, and the expanded image reuses this choice, so both
		// states show the same picture.
		return ((TableSpaceTable)nodeObject).isExternalTable() ? Images.TABLE_EXTERNAL : Images.TABLE;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	@Override
	public void property() {
		TablePropertyDialog dialog = new TablePropertyDialog(((TableSpaceTable)nodeObject).getId());
		dialog.open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{
				propertyAction
		};
	}
}
