/*
 * Offers a menu entry for one agent type, and the entry for the type stored in the preferences
 * carries a marker icon. Running it stores the new type as a code in the preference store and
 * closes the job and alert editors. It then refreshes and expands the agent node and tells the
 * user the switch succeeded.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.editor.agent.AlertHistoryBrowseEditor;
import com.norrolix.manager.editor.agent.JobHistoryBrowseEditor;
import com.norrolix.manager.editor.agent.JobRunningStatusEditor;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.node.AgentNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class AgentTypeAction extends TreeNodeAction{
	private int  type;
	public AgentTypeAction(ITreeNode treeNode,int type) {
		// The label is SP, or DBMS_SCHEDULER, and any other value gets the DBMS_JOB label.
		super(type==Agent.AGENT_TYPE_SP?Messages.getMessage("manager.view.navigator.tree.action.agent_type_action.agent_type_sp"):
			type==Agent.AGENT_TYPE_DBMS_SCHEDULER?Messages.getMessage("manager.view.navigator.tree.action.agent_type_action.agent_type_dbms_scheduler"):Messages.getMessage("manager.view.navigator.tree.action.agent_type_action.agent_type_dbms_job"), treeNode);
		this.type=type;
		// Only the entry for the currently stored type gets the icon.
		if(ManagerPreference.getAgentType()==type)
			this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.BREAKPOINT_NO_ENABLE_NO));
	}

	@Override
	protected void doRun() {
		// Choosing the type that is already active does nothing, so no editors are closed.
		if(ManagerPreference.getAgentType()==this.type){
			return;
		}
		// Types are stored under "manager.agentTypeName" as "0", "1" or "2". An unmatched type
		// writes nothing, but the editors are still closed and success is still reported.
		if(type==Agent.AGENT_TYPE_SP){
			ManagerPreference.getPreferenceStore().setValue("manager.agentTypeName",	"0");
		}else if(type==Agent.AGENT_TYPE_DBMS_SCHEDULER){
			ManagerPreference.getPreferenceStore().setValue("manager.agentTypeName",	"1");
		}else if(type==Agent.AGENT_TYPE_DBMS_JOB){
			ManagerPreference.getPreferenceStore().setValue("manager.agentTypeName",	"2");
		}
		// Open job history, job running status and alert history editors are closed, and
		// exceptions from closing are ignored.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		for (IEditorReference ref : refs) {
			IEditorPart editor = ref.getEditor(false);
			if (editor instanceof JobHistoryBrowseEditor
					|| editor instanceof JobRunningStatusEditor
					|| editor instanceof AlertHistoryBrowseEditor) {
				try {
					WorkbenchManager.getActivePage().closeEditor(editor, true);
				} catch (Exception e) {
				}
			}
		}
		// The node is refreshed first so that the expansion shows the children for the newly
		// chosen type.
		AgentNode node = (AgentNode) treeNode;
		node.refresh();
		node.getOwnerTreeViewer().expand(node);
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.agent_type_action.switch_agent_type_success"));
	}
}
