/*
 * Enables or disables the job on the selected node through the agent service, with the direction
 * fixed at construction by the enable flag, which also picks the menu label. Each direction asks
 * for confirmation, calls the service, refreshes the node and reports success. A data-access
 * failure shows an exception dialog and stops before the refresh.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.manager.view.navigator.tree.node.JobNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;

public class JobEnableAction extends TreeNodeAction 
{
	
	/**
	 * Set once in the constructor; true runs the enable path, false the disable path.
	 */
	private boolean enable;

	public JobEnableAction(ITreeNode treeNode, boolean enable) 
	{
		super(enable ? Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.enable_job") : 
			Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.disable_job"), treeNode);
		this.enable = enable;
	}

	@Override
	protected void doRun() 
	{
		Job job = null;
		// Only a JobNode supplies the job; both paths then read its type and name for the prompt.
		if (treeNode instanceof JobNode)
		{
			job = (Job)treeNode.getNodeObject();
		}
		
		if (enable)
		{
			// DBMS_JOB jobs are named in the prompt by their id in double quotes, e.g. id 42
			// becomes "42", and other types use the full name. Declining returns without calling
			// the service.
			if (!SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.make_sure_to_enable", new Object[]{job.getType() == Job.TYPE_DBMS_JOB ? (new StringBuilder("\"")).append(job.getId()).append("\"").toString() : job.getFullName()}))) 
				return;
			
			IAgentService agentService = ServiceLocator.getService(IAgentService.class);
			try
			{
				agentService.enableJob(job);
			}
			catch (DataAccessException e)
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.enable_job_fail"), e);
				return;
			}
			
			((NavigatorTreeNode)treeNode).refresh();
			// The information dialog appears only after both the service call and the refresh have
			// run.
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.enable_job_success"));
		}
		else
		{
			if (!SimpleMessageDialog.openConfirm(this.getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.make_sure_to_disable", new Object[]{job.getType() == Job.TYPE_DBMS_JOB ? (new StringBuilder("\"")).append(job.getId()).append("\"").toString() : job.getFullName()}))) 
				return;
			
			IAgentService agentService = ServiceLocator.getService(IAgentService.class);
			try
			{
				agentService.disableJob(job);
			}
			catch (DataAccessException e)
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.disable_job_fail"), e);
				return;
			}
			
			((NavigatorTreeNode)treeNode).refresh();
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_enable_action.disable_job_success"));
		}
	}

}
