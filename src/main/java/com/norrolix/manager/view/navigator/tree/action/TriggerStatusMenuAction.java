/*
 * Submenu action that holds an enable and a disable TriggerStatusAction built on the same tree
 * node. It uses a default label from the messages when no label is given.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;

public class TriggerStatusMenuAction extends MenuAction implements DiagramIncompatibleAction {
	
	private TriggerStatusAction enableAction;
	private TriggerStatusAction disableAction;

	public TriggerStatusMenuAction(ITreeNode treeNode) {
		this(treeNode, Messages.getMessage("manager.view.navigator.tree.action.trigger_status_menu_action.trigger_manager"));
	}
	
	public TriggerStatusMenuAction(ITreeNode treeNode, String actionName) {
		super(actionName);
		
		enableAction = new TriggerStatusAction(treeNode, true);
		disableAction = new TriggerStatusAction(treeNode, false);

		addAction(enableAction);
		addAction(disableAction);
	}

	/**
	 * Enabling or disabling the menu passes the same state down to both child actions, so neither
	 * stays active under a disabled menu.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		enableAction.setEnabled(enabled);
		disableAction.setEnabled(enabled);
	}
	
}
