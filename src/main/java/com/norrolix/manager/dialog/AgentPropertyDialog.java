/*
 * Shows an agent in the read-only BasePropertyDialog, with the agent's name in the title, the
 * agent image and no DDL page.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

/**
 * The Agent property dialog.<br>
 */
public class AgentPropertyDialog extends BasePropertyDialog {

	/**
	 * the agent to show property
	 */
	private Agent agent;

	/**
	 * Construction
	 * 
	 * @param agent
	 */
	public AgentPropertyDialog(Agent agent) {
		this.agent = agent;
	}

	protected String getTitle() {
		// The agent name fills the first argument of the title message.
		return Messages.getMessage("manager.dialog.agent_property_dialog.title.agent_property", new Object[] { agent.getName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.AGENT);
	}

	protected boolean showDDLPage() {
		return false;
	}

	protected SQLRow[] getProperty() {
		// Returns five rows, each built with SQLRow(3), and sets no values in them here.
		SQLRow[] rows = new SQLRow[5];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		return rows;
	}

	@Override
	public DatabaseObject getDatabaseObject() {
		return agent;
	}

}
