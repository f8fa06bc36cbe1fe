/*
 * Lists the agent's jobs under a folderable node, choosing which agent service query to run from
 * the agent type stored in ManagerPreference. Each job becomes a JobNode added with its folders.
 * The agent type read while loading is kept in a field that later drives the menu and
 * getAgentType().
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.Jobs;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.manager.view.navigator.tree.action.JobCreateAction;
import com.norrolix.manager.view.navigator.tree.action.JobHistoryAction;
import com.norrolix.manager.view.navigator.tree.action.JobRunningStatusAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class JobsNode extends FolderableNode {
    /**
     * Stays 0, the int default, until doLoadChildren has run; the menu and getAgentType read
     * whatever value the last load stored.
     */
    private int agentType;
	
    public JobsNode(ITreeNode parent, Jobs nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.jobs.job");
	}
	
	@Override
	protected void doLoadChildren() {
		IAgentService agentService = ServiceLocator.getService(IAgentService.class);
		agentType = ManagerPreference.getAgentType();
		List<Job> jobList = new ArrayList<Job>();
		// An agent type matching none of the three constants leaves the empty list in place, so no
		// children are added.
		if(agentType == Agent.AGENT_TYPE_SP){
			jobList = agentService.getJobSPList(null,false);
		}else if(agentType == Agent.AGENT_TYPE_DBMS_SCHEDULER){
			jobList = agentService.getJobDBMSSchedulerList(null,false);
		}else if(agentType == Agent.AGENT_TYPE_DBMS_JOB){
			jobList = agentService.getJobDBMSJobList(null, false);
		}
		for (Job job : jobList) {
			addChild(new JobNode(this, job),job.folders,0);
		}
	}
	
	@Override
	protected void doLoadChildrenPaged() {
		// Paged loading performs the same full load; jobs are not split into pages.
		doLoadChildren();
	}
	
	@Override
	public IAction[] getSingleActions() {
		checkScriptActions();
		JobHistoryAction jobHistoryClearAction = new JobHistoryAction(this, false);
		// The history action built with false is disabled when the last loaded agent type is the
		// DBMS scheduler; the menu is the same for every user type.
		jobHistoryClearAction.setEnabled(agentType != Agent.AGENT_TYPE_DBMS_SCHEDULER);
		return new IAction[] { 
				new JobCreateAction(this),
				exportScriptMenuAction,
				separatorAction,
			    getFilterSettingAction(),
			    getFilterRemoveAction(),
			    separatorAction,
			    new JobRunningStatusAction(this),
			    separatorAction,
			    new JobHistoryAction(this, true),
			    jobHistoryClearAction,
			    separatorAction,
			    refreshAction};
	}
	
	//由于job节点只是agent的子节点,因此屏蔽其与函数过程节点的一些相关功能
	protected void initExportScriptActions() {
		super.initExportScriptActions();		
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	public int getAgentType() {
		return agentType;
	}
	
}
