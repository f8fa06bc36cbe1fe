/*
 * Leaf node for one directory path of a table space, shown with the directory icon and offering
 * only a property action.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.TableSpacePropertyDialog;
import com.norrolix.manager.model.TableSpacePath;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TableSpacePathNode extends NavigatorTreeNode {

	public TableSpacePathNode(ITreeNode parent, TableSpacePath nodeObject){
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
		// The dialog receives the path's owning table space together with the path object itself.
		TableSpacePropertyDialog dialog = new TableSpacePropertyDialog(((TableSpacePath)nodeObject).getTs(), (TableSpacePath)nodeObject);
		dialog.open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{
				propertyAction
		};
	}
}
