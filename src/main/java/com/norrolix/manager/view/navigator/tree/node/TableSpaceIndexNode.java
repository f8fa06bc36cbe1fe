/*
 * Leaf node for one index in a table space; its icon reflects whether the index is valid, and its
 * property action opens the index dialog by id.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.IndexPropertyDialog;
import com.norrolix.manager.model.TableSpaceIndex;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class TableSpaceIndexNode extends NavigatorTreeNode {

	public TableSpaceIndexNode(ITreeNode parent, TableSpaceIndex nodeObject){
		super(parent, nodeObject);
	}

	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		TableSpaceIndex index = (TableSpaceIndex)nodeObject;
		// Invalid indexes get the disabled index icon, and because the expanded image reuses this
		// method, both states match.
		if(!index.isValid()){
			return Images.INDEX_DISABLED;
		} else {
			return Images.INDEX;
		}
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}
	
	@Override
	public void property() {
		// Only the id is passed, so the dialog works from that id rather than from this model
		// object.
		IndexPropertyDialog dialog = new IndexPropertyDialog(((TableSpaceIndex)nodeObject).getId());
		dialog.open();
	}
	
	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{
				propertyAction
		};
	}

}
