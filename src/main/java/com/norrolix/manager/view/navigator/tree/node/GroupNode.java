/*
 * Shows one group as a leaf node. Its property action opens GroupPropertyDialog on the group. The
 * context menu offers create, modify, rename, drop, refresh and property, with modify disabled for
 * a group whose parent id is "-1".
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.GroupPropertyDialog;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.view.navigator.tree.action.GroupCreateAction;
import com.norrolix.manager.view.navigator.tree.action.GroupModifyAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class GroupNode extends NavigatorTreeNode {

	/**
	 * Created once per node, unlike the create and rename actions, so a disable set in
	 * getSingleActions persists into later menus of this node.
	 */
	private IAction modifyAction = new GroupModifyAction(this);

	public GroupNode(ITreeNode parent, Group nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * Always a leaf, so it never loads or expands.
	 */
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.GROUP;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public void property() {
		new GroupPropertyDialog((Group)nodeObject).open();

	}

	@Override
	public IAction[] getSingleActions() {
		Group group = (Group) nodeObject;
		// Compares the parent id with the string "-1"; StringUtil.equals is used instead of
		// calling a method on a possibly null id.
		if (StringUtil.equals("-1", group.getParentId())) {
			modifyAction.setEnabled(false);
		}
		return new IAction[] { new GroupCreateAction(this), modifyAction, separatorAction, new RenameAction(this), dropAction, separatorAction,
				refreshAction, propertyAction };
	}
}
