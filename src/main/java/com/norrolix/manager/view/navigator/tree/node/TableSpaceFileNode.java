/*
 * Leaf node for one data file of a table space, with a fixed file icon in both states and a
 * property action only.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TableSpacePropertyDialog;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TableSpaceFileNode extends NavigatorTreeNode {

	public TableSpaceFileNode(ITreeNode parent, TableSpaceFile nodeObject){
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.TABLE_SPACE_FILE;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public void property() {
		TableSpaceFile tsFile = (TableSpaceFile)nodeObject;
		// The dialog opens for the owning table space, with this file's path passed alongside it
		// rather than the file object itself.
		TableSpacePropertyDialog dialog = new TableSpacePropertyDialog(tsFile.getTableSpace(), tsFile.getFilePath());
		dialog.open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{
				propertyAction
		};
	}

}
