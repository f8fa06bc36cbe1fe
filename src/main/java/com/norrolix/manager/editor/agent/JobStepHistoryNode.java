/*
 * Leaf tree node wrapping one JobStepHistory; it reports no children and loads none.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.manager.model.JobStepHistory;

class JobStepHistoryNode extends AbstractTreeNode {

	public JobStepHistoryNode(AbstractTreeNode parent, JobStepHistory step) {
		super(parent, step);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	protected void loadChildren() {
	}

}
