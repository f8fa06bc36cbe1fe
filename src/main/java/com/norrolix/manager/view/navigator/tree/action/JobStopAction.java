/*
 * Stops the jobs selected in the database navigator by opening the shared execute/stop dialog in
 * stop mode. Like the execute action, it reads the selection from the navigator's tree viewer,
 * falls back to the common viewer, and sets treeNode to the first selected node. Unlike it, no
 * running-status check is made before the dialog opens.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.JobExecuteStopDialog;
import com.norrolix.manager.view.navigator.DatabaseNavigator;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.JobNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.Arrays;

import org.eclipse.jface.viewers.Viewer;

public class JobStopAction extends TreeNodeAction 
{
	
	public JobStopAction() 
	{
		this(null);
	}

	public JobStopAction(ITreeNode treeNode) 
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.job_stop_action.stop_job"), treeNode);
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
		// Taking the node from the selection at run time is what lets the no-argument constructor,
		// which passes null, still work.
		treeNode = selectNodes[0];
		
		JobExecuteStopDialog dialog = null;
		// Every selected node must be a job node; otherwise no dialog is opened.
		if (Arrays.stream(selectNodes).allMatch(node -> node instanceof JobNode))
		{
			// false selects stop mode.
			dialog = new JobExecuteStopDialog(selectNodes, false);
		}
		
		if (dialog != null) dialog.open();
	}

}
