package com.norrolix.common.gui.tree;

import org.eclipse.jface.action.IAction;

import com.norrolix.common.tree.ITreeNode;

/**
 * A tree node shown in the tool's tree viewers: a loadable node that also offers context-menu
 * actions (none by default).
 */
public abstract class AbstractTreeNode extends com.norrolix.common.tree.AbstractTreeNode implements IActionFactory {

	public AbstractTreeNode() {
		super();
	}

	public AbstractTreeNode(ITreeNode parent) {
		super(parent, null);
	}

	public AbstractTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * @param needLoad true to load the children again on next access, false to take the current
	 *            children as loaded
	 */
	public void setNeedLoad(boolean needLoad) {
		// A false value for loaded makes the next access load the children again.
		this.loaded = !needLoad;
	}

	@Override
	public IAction[] getSingleActions() {
		// Subclasses override these to offer actions; callers always get a fresh empty array here.
		return new IAction[0];
	}

	@Override
	public IAction[] getMultiActions() {
		return new IAction[0];
	}
}
