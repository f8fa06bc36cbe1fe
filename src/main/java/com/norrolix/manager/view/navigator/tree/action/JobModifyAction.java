/*
 * Edits the selected job in a dialog opened in modify mode, picked by the agent type in the
 * manager preferences. Only the SP type opens a dialog unconditionally. The DBMS_JOB type opens
 * one only when the session database's parsed server version is at least 176517, and any other
 * type returns without a dialog. On OK, a JobNode for the job is built under the enclosing
 * JobsNode, marked as needing a load and refreshed.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.job.dbmsjob.JobDBMSJobDialog;
import com.norrolix.manager.dialog.job.sp.JobDialog;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.node.JobNode;
import com.norrolix.manager.view.navigator.tree.node.JobsNode;

import org.eclipse.jface.dialogs.Dialog;

public class JobModifyAction extends TreeNodeAction {

	public JobModifyAction(ITreeNode treeNode) 
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.job_modify_action.modify"), treeNode);
	}

	@Override
	protected void doRun() 
	{
		// The job is taken before the loops below move treeNode up to its JobsNode ancestor, so it
		// comes from the originally selected node.
		Job job = (Job)treeNode.getNodeObject();
		
		Session session = SessionContext.currentSession();
		Database db = session != null ? (Database)session.get("DATABASE") : null;
		
		int type = ManagerPreference.getAgentType();
		if (type == Agent.AGENT_TYPE_SP)
		{
			while (!(treeNode instanceof JobsNode))
			{
				treeNode = treeNode.getParent();
			}
			
			// view mode 2: modify
			JobDialog dialog = new JobDialog(job, 2);
			if (dialog.open() == Dialog.OK)
			{
				JobNode node = new JobNode(treeNode, job);
				node.setNeedLoad(true);
				node.refresh();
			}
		}
		else if (type == Agent.AGENT_TYPE_DBMS_JOB)
		{
			while (!(treeNode instanceof JobsNode))
			{
				treeNode = treeNode.getParent();
			}

			if (db != null && StringUtil.parseDBSvnNumber(db.getServerVersion()) >= 176517L)
			{
				JobDBMSJobDialog dialog = new JobDBMSJobDialog(job, 2);
				if (dialog.open() == Dialog.OK)
				{
					JobNode node = new JobNode(treeNode, job);
					node.setNeedLoad(true);
					node.refresh();
				}
			}
		}
	}

}
