/*
 * Editor input for the running-status editor. From a JobsNode it builds a Job that carries only
 * the type matching the node's agent type; from other nodes, job stays null. Two inputs are equal
 * when they share the same session object and either both jobs are null or their full names match.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.view.navigator.tree.node.JobsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class JobRunningStatusEditorInput extends BaseEditorInput {

	private Job job;

	public JobRunningStatusEditorInput(NavigatorTreeNode treeNode) {
		super(treeNode);
		if (treeNode instanceof JobsNode) {
			// 如果是JobsNode, 则取出作业类型，其他类型不予考虑.
			JobsNode node = (JobsNode) treeNode;
			job = new Job();
			// An agent type outside these three leaves the new Job with its default type.
			if (node.getAgentType() == Agent.AGENT_TYPE_SP) {
				job.setType(Job.TYPE_SP_JOB);
			} else if (node.getAgentType() == Agent.AGENT_TYPE_DBMS_SCHEDULER) {
				job.setType(Job.TYPE_DBMS_SCHEDULER);
			} else if (node.getAgentType() == Agent.AGENT_TYPE_DBMS_JOB) {
				job.setType(Job.TYPE_DBMS_JOB);
			}
		}
	}

	@Override
	public String getName() {
		return Messages.getMessage("manager.editor.agent.job_running_status_editor.title");
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof JobRunningStatusEditorInput) {
			JobRunningStatusEditorInput objInput = (JobRunningStatusEditorInput) obj;
			// Sessions are compared by reference, so equal but separate session objects count as
			// different.
			if (this.getTreeNode().getSession() != objInput.getTreeNode().getSession()) {
				return false;
			}

			Job thisJob = this.job;
			Job objJob = objInput.job;
			if (thisJob == null) {
				if (objJob == null)
					return true;
				return false;
			} else if (objJob == null) {
				return false;
			}

			String objFullName = null;
			String thisFullName = null;
			objFullName = thisJob.getFullName();
			thisFullName = objJob.getFullName();
			// Once both jobs are present, matching full names are the only path to true.
			if (thisFullName.equals(objFullName)) {
				return true;
			}
		}
		return false;
	}

	public Job getJob() {
		return job;
	}

}
