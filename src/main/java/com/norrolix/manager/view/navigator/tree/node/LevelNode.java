/*
 * Leaf node for one policy level, drawn with the level image in both states. property() opens a
 * LevelPropertyDialog on the wrapped Level. Its menu adds create, rename, drop, refresh and
 * property actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.LevelPropertyDialog;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.view.navigator.tree.action.LevelCreateAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 可用值节点。
 * 
 */
public class LevelNode extends NavigatorTreeNode {

	public LevelNode(ITreeNode parent, Level nodeObject) {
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

	public void property() {
		new LevelPropertyDialog((Level) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { new LevelCreateAction(this), separatorAction,
				new RenameAction(this), dropAction, separatorAction,
				refreshAction, propertyAction };
	}
}
