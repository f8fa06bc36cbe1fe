package com.norrolix.common.gui.navigator.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

/**
 * A node of a resource navigator. It reaches the navigator's viewer through its root, and offers a
 * separator for its action lists.
 */
public abstract class ResourceNode extends AbstractTreeNode {

	/** a separator to put between groups of the node's actions */
	protected SeparatorAction separatorAction = new SeparatorAction();

	public ResourceNode() {
		super();
	}

	public ResourceNode(ITreeNode parent) {
		super(parent);
	}

	public ResourceNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/** the viewer that shows this node (the viewer set on the root), or null when not shown */
	@Override
	public ResourceViewer getTree() {
		Object tree = super.getTree();
		// Viewers of other kinds give null here; getViewer returns them.
		return tree instanceof ResourceViewer ? (ResourceViewer) tree : null;
	}

	/** the viewer set on the root, of any kind (a dialog's tree viewer too, which getTree leaves out) */
	public Object getViewer() {
		return super.getTree();
	}

	/** the viewer that shows this node's tree */
	public ResourceViewer getOwnerTreeViewer() {
		return getTree();
	}

	/**
	 * Loads the children again and shows them, keeping the node's expanded state.
	 */
	public void refresh() {
		reload();
		ResourceViewer viewer = getOwnerTreeViewer();
		// Nothing is shown again once the viewer's widget is gone.
		if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			// The root is shown through the viewer's input and has no item of its own, so only a
			// child's expanded state is read.
			boolean expanded = getParent() != null && viewer.getExpandedState(this);
			// Refreshing the root refreshes the whole input.
			viewer.refresh(getParent() == null ? viewer.getInput() : this);
			// Puts back the expanded state read before the refresh.
			if (expanded) {
				viewer.setExpandedState(this, true);
			}
		}
	}
}
