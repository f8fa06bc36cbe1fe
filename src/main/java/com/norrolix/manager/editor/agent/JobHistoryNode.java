/*
 * Tree node for one job run in the stored-procedure history table. It has no parent and holds the
 * JobHistory. On demand it turns each step-list entry into a JobStepHistoryNode child, and it
 * reports children only when that list is non-empty.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.model.JobStepHistory;

class JobHistoryNode extends AbstractTreeNode
{

	public JobHistoryNode(JobHistory js)
	{
		super(null, js);
	}

	@Override
	protected void loadChildren()
	{
		JobHistory js = (JobHistory) nodeObject;
		if (js.getStepList() == null || js.getStepList().size() <= 0) { return; }
		for (JobStepHistory step : js.getStepList())
		{
			JobStepHistoryNode node = new JobStepHistoryNode(this, step);
			addChild(node);
		}
	}

	@Override
	public boolean hasChildren()
	{
		JobHistory js = (JobHistory) nodeObject;
		if (js.getStepList() != null && js.getStepList().size() > 0) { return true; }
		return false;
	}
	
}
