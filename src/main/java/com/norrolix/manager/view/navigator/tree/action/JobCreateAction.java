/*
 * Creates a new job from the navigator tree, choosing the dialog by the agent type stored in the
 * manager preferences. For each handled type it first walks up from the selected node to its
 * enclosing JobsNode, builds an empty Job of the matching type and opens the dialog in create
 * mode. Only on OK is a JobNode for that job added to the owner tree viewer. The two DBMS types
 * also need the current session's database server version, parsed by parseDBSvnNumber, to be at
 * least 176517; otherwise no dialog opens.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.job.dbmsjob.JobDBMSJobDialog;
import com.norrolix.manager.dialog.job.dbmsscheduler.JobDBMSSchedulerDialog;
import com.norrolix.manager.dialog.job.sp.JobDialog;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.node.JobNode;
import com.norrolix.manager.view.navigator.tree.node.JobsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.Dialog;

public class JobCreateAction extends TreeNodeAction 
{

	public JobCreateAction(ITreeNode treeNode) 
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.job_create_action.new_job"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() 
	{
		int type = ManagerPreference.getAgentType();
		
		Session session = SessionContext.currentSession();
		// A missing session leaves db null, which makes both DBMS branches skip their dialogs.
		Database db = session != null ? (Database)session.get("DATABASE") : null;
		
		if (type == Agent.AGENT_TYPE_SP)
		{
			// The loop replaces the action's treeNode field with the ancestor JobsNode, so the new
			// node is parented there and the later cast succeeds; it requires such an ancestor to
			// exist.
			while (!( treeNode instanceof JobsNode) )
			{
				treeNode = treeNode.getParent();
			}
			
			Job job = new Job();
			job.setType(Job.TYPE_SP_JOB);
			// view mode 1: create
			JobDialog dialog = new JobDialog(job, 1);
			if (dialog.open() == Dialog.OK)
			{
				JobNode node = new JobNode(treeNode, job);
				((JobsNode)treeNode).getOwnerTreeViewer().addNode(node);
			}
		}
		else if (type == Agent.AGENT_TYPE_DBMS_SCHEDULER)
		{
			while (!(treeNode instanceof JobsNode))
			{
				treeNode = treeNode.getParent();
			}
			
			Job job = new Job();
			job.setType(Job.TYPE_DBMS_SCHEDULER);

			if (db != null && StringUtil.parseDBSvnNumber(db.getServerVersion()) >= 176517L)
			{
				JobDBMSSchedulerDialog dialog = new JobDBMSSchedulerDialog(job, 1);
				if (dialog.open() == Dialog.OK)
				{
					JobNode node = new JobNode(treeNode, job);
					((JobsNode)treeNode).getOwnerTreeViewer().addNode(node);
				}
			}
		}
		else if (type == Agent.AGENT_TYPE_DBMS_JOB)
		{
			while (!(treeNode instanceof JobsNode))
			{
				treeNode = treeNode.getParent();
			}
			
			Job job = new Job();
			job.setType(Job.TYPE_DBMS_JOB);

			if (db != null && StringUtil.parseDBSvnNumber(db.getServerVersion()) >= 176517L)
			{
				JobDBMSJobDialog dialog = new JobDBMSJobDialog(job, 1);
				if (dialog.open() == Dialog.OK)
				{
					JobNode node = new JobNode(treeNode, job);
					((JobsNode)treeNode).getOwnerTreeViewer().addNode(node);
				}
			}
		}
	}

}
