package com.norrolix.manager.view.navigator.tree.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.node.AgentNode;
import com.norrolix.manager.view.navigator.tree.node.AlertsNode;
import com.norrolix.manager.view.navigator.tree.node.JobsNode;
import com.norrolix.manager.view.navigator.tree.node.OperatorsNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Choosing the agent type in the agent node's menu keeps the choice in the preferences; the menu then
 * marks it and the agent node lists the folders of that type.
 */
class AgentTypeActionTest {

	/** The preferences are read through the editors plug-in; outside a workbench it gets an empty store. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@Test
	void choosingTheSchedulerKeepsItAndTheAgentListsJobsOnly() {
		Agent agent = new Agent();
		agent.setEnable(true);
		AgentNode node = new AgentNode(null, agent);
		// Before any choice is made, the node lists jobs, alerts and operators.
		assertEquals(List.of(JobsNode.class, AlertsNode.class, OperatorsNode.class), types(node.getChildren()));

		try {
			typeAction(node, Agent.AGENT_TYPE_DBMS_SCHEDULER).doRun();
		} catch (NullPointerException noWorkbenchPage) {
			// after keeping the choice the action closes the agent editors of the workbench page; a test has no page
		}
		assertEquals(Agent.AGENT_TYPE_DBMS_SCHEDULER, ManagerPreference.getAgentType());
		// getChildren(true) is needed because plain getChildren keeps the children loaded by the
		// first call above.
		assertEquals(List.of(JobsNode.class), types(node.getChildren(true)));
		// Only the entry of the type in force carries an image, the mark.
		assertNotNull(typeAction(node, Agent.AGENT_TYPE_DBMS_SCHEDULER).getImageDescriptor());
		assertNull(typeAction(node, Agent.AGENT_TYPE_SP).getImageDescriptor());
		// choosing the type in force again changes nothing and closes no editor
		typeAction(node, Agent.AGENT_TYPE_DBMS_SCHEDULER).doRun();
	}

	/** the entry of the agent node's "switch agent type" menu for the type */
	private static AgentTypeAction typeAction(AgentNode node, int type) {
		for (IAction action : node.getSingleActions()) {
			if (action instanceof MenuAction) {
				// The menu's entries are indexed by agent type, so the type constant is the index.
				// Only the first MenuAction is searched, and with none the result is null.
				return (AgentTypeAction) ((MenuAction) action).getActions()[type];
			}
		}
		return null;
	}

	private static List<Class<?>> types(ITreeNode[] nodes) {
		List<Class<?>> types = new ArrayList<>();
		for (ITreeNode node : nodes) {
			types.add(node.getClass());
		}
		return types;
	}
}
