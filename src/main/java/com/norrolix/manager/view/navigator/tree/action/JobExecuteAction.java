/*
 * Runs the jobs selected in the database navigator after checking that none is already running.
 * The selection is read from the navigator's tree viewer rather than from the node given at
 * construction, which is why the no-argument constructor works, and the first selected node
 * becomes treeNode. If any selected job reports a running status, a warning lists their names and
 * nothing starts. Otherwise the shared execute/stop dialog opens in execute mode.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.JobExecuteStopDialog;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.JobNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.Arrays;

import org.eclipse.jface.viewers.Viewer;

public class JobExecuteAction extends TreeNodeAction 
{
	
	public JobExecuteAction() 
	{
		this(null);
	}

	public JobExecuteAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.job_execute_action.execute_job"), treeNode);
	}

	@Override
	protected void doRun() 
	{
		NavigatorTreeViewer treeViewer = (NavigatorTreeViewer)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator").getAdapter(Viewer.class);
		if (treeViewer == null)
		{
			// fall back to the navigator's common viewer
			DatabaseNavigator dbNavigator = (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
			if(dbNavigator != null)
				treeViewer = (NavigatorTreeViewer)dbNavigator.getCommonViewer();
		}
		if (treeViewer == null) return;
		
		ITreeNode[] selectNodes = treeViewer.getSelectionNodes();
		if (selectNodes == null || selectNodes.length == 0) return;
		treeNode = selectNodes[0];
		// Every selected node must be a job node; otherwise nothing is run.
		if (!Arrays.stream(selectNodes).allMatch(node -> node instanceof JobNode)) return;
		
		IAgentService agentService = ServiceLocator.getService(IAgentService.class);
		StringBuilder name = new StringBuilder();
		for (ITreeNode node : selectNodes)
		{
			Job job = (Job)((JobNode)node).getNodeObject();
			// Each job's status is queried separately; a null status counts as not running.
			JobRunningStatus status = agentService.getJobRunningStatus(job);
			if (status != null && status.getStatus() == JobRunningStatus.RUNNING_STATUS_RUNNING)
			{
				// Names are joined with a trailing comma, e.g. jobs A and B give "A,B,", which the
				// substring below trims to "A,B".
				name.append(job.getName() + ",");
			}
		}
		
		if (name.length() > 0)
		{
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.view.navigator.tree.action.job_execute_action.make_sure_to_execute", new Object[]{name.substring(0, name.length() - 1)}));
			return;
		}
		else
		{
			// true selects execute mode; the stop action passes false to the same dialog.
			JobExecuteStopDialog dialog = new JobExecuteStopDialog(selectNodes, true);
			dialog.open();
		}
	}

}
