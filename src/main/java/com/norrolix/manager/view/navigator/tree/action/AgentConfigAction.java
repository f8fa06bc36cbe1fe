/*
 * Opens the configuration dialog for the node's Agent and refreshes the agent node only when the
 * dialog closes with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AgentConfigDialog;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.view.navigator.tree.node.AgentNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class AgentConfigAction extends TreeNodeAction {
	public AgentConfigAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.agent_config_action.configure_agent_property"), treeNode);
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.ENV_EDIT));
	}

	protected void doRun() {
		// The node must carry an Agent object and must be an AgentNode for the refresh below.
		Agent agent = (Agent) treeNode.getNodeObject();
		AgentConfigDialog dialog = new AgentConfigDialog(agent);
		int ret = dialog.open();
		if(ret == Window.OK)
			((AgentNode) treeNode).refresh();
	}
}
