/*
 * Initialises or clears the agent's database environment, as fixed by the init flag, and
 * dispatches on the agent type to the matching DAO call. Clearing asks the user to confirm for
 * each type first. After a clear, open job and alert history editors are closed and the node is
 * reset to a fresh disabled Agent. Initialising marks the existing Agent enabled and expands the
 * node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.editor.agent.AlertHistoryBrowseEditor;
import com.norrolix.manager.editor.agent.JobHistoryBrowseEditor;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.view.navigator.tree.node.AgentNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class AgentEnvAction extends TreeNodeAction {
	/**
	 * Fixed at construction; chooses the label, the icon and which branch doRun takes.
	 */
	private boolean init = true;
	/**
	 * Compared with the Agent.AGENT_TYPE_* constants. A value that matches none runs no DAO call
	 * but still reaches the success message.
	 */
	private int type;

	public AgentEnvAction(ITreeNode treeNode, boolean init, int type) {
		super(
				init ? Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.init_agent_env") : Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.clear_agent_env"),
				treeNode);
		this.init = init;
		this.type=type;
		this.setImageDescriptor(ImageFactory.getImageDescriptor(init ? Images.ENV_INIT : Images.ENV_CLEAR));
	}

	protected void doRun() {
		AgentNode node = (AgentNode) treeNode;
		Agent agent = (Agent) treeNode.getNodeObject();
		if (!init) {
			try {
				// Each type asks its own confirmation question; answering no returns before
				// anything is changed.
				if(type==Agent.AGENT_TYPE_SP&&!SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.make_sure_to_delete_all_database_object_sp"))){
					    return;
				}
				if(type==Agent.AGENT_TYPE_DBMS_SCHEDULER&&!SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.make_sure_to_delete_all_database_object_dbms_scheduler"))){
					return;
				}
				if(type==Agent.AGENT_TYPE_DBMS_JOB&&!SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.make_sure_to_delete_all_database_object_dbms_job"))){
					return;
				}
				IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
				// SP and DBMS_JOB share one clear call, and DBMS_SCHEDULER has its own.
				if(type==Agent.AGENT_TYPE_SP||type==Agent.AGENT_TYPE_DBMS_JOB){
					agentDao.clearAgentSPAndDBMSJob();
				}else if(type==Agent.AGENT_TYPE_DBMS_SCHEDULER){
					agentDao.clearAgentDBMSScheduler();
				}
			} catch (Exception e) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.clear_agent_fail"), e);
				return;
			}
			// Job history and alert history editors are closed after a clear, and exceptions from
			// closing are ignored.
			IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
			for (IEditorReference ref : refs) {
				IEditorPart editor = ref.getEditor(false);
				if (editor instanceof JobHistoryBrowseEditor || editor instanceof AlertHistoryBrowseEditor) {
					try {
						WorkbenchManager.getActivePage().closeEditor(editor, true);
					}catch (Exception e) {
					}
				}
			}
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.clear_agent_success"));
			
			// The node's Agent is replaced by a new disabled one named Property.AGENT_NAME, and
			// its children are removed. The node is then collapsed before the refresh so that no
			// stale children show.
			agent = new Agent();
			agent.setName(Property.AGENT_NAME);
			agent.setEnable(false);
			treeNode.setNodeObject(agent);
			node.removeChildren();
			node.getOwnerTreeViewer().collapse(node);
			node.refresh();
			return;
		}
		
		try {
			// Initialisation uses the same type dispatch as clearing.
			IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
			if(type==Agent.AGENT_TYPE_SP||type==Agent.AGENT_TYPE_DBMS_JOB){
				agentDao.initAgentSPAndDBMSJob();
			}else if(type==Agent.AGENT_TYPE_DBMS_SCHEDULER){
				agentDao.initAgentDBMSScheduler();
			}
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.init_agent_env_fail"), e);
			return;
		}
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_env_action.init_agent_env_success"));
		// The Agent is updated in place, so the refresh that follows redraws the node as enabled,
		// and the node is then expanded.
		agent.setEnable(true);
		node.refresh();
		node.getOwnerTreeViewer().expand(node);
	}
}
