/*
 * Radio menu action that switches the database navigator between grouping by connection and
 * grouping by working set, and stores the chosen mode in the tool preferences; the instance whose
 * type equals the stored mode starts checked.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.preference.ToolPreference;

import org.eclipse.jface.action.IAction;

class ShowModeAction extends ActionBase {

	private DatabaseNavigator view;
	
	private int type;
	
	public ShowModeAction(int type) {
		super((type == 1) ? Messages.getMessage("manager.action.showMode_action.in_connection.title") 
				: Messages.getMessage("manager.action.showMode_action.in_workingSet.title"), IAction.AS_RADIO_BUTTON);
		this.view = (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
		this.type = type;
		this.setChecked(ToolPreference.getNavigatorShowType() == type);
	}
	
	@Override
	public void run() {
		// Choosing a radio item also runs the action of the item being unchecked; this guard
		// ignores that call.
		if(!this.isChecked()) {
			return;
		}
		if(this.type == ToolPreference.getNavigatorShowType()) {
			return;
		}
		// 2 = grouped by working set, otherwise grouped by connection
		if(this.type == 2) {
			this.view.showInWorkingSet();
		} else {
			this.view.showInConnection();
		}
		ToolPreference.setNavigatorShowType(this.type);
	}
}
