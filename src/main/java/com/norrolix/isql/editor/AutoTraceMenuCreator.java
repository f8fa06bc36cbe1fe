/*
 * Lazily provides the drop-down menu of an execute action: getMenu(Control) has the action build
 * its autoTraceMenu when that field is null or disposed and otherwise returns the existing
 * instance, while dispose releases it and clears the field so a later request rebuilds it.
 */
package com.norrolix.isql.editor;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

class AutoTraceMenuCreator implements IMenuCreator {

	private final SqlEditor.ExecuteAction executeAction;

	AutoTraceMenuCreator(SqlEditor.ExecuteAction executeAction) {
		super();
		
		this.executeAction = executeAction;
	}

	@Override
	public Menu getMenu(Menu parent) {
		// Menu-parented requests get no submenu.
		return null;
	}

	@Override
	public Menu getMenu(Control parent) {
		if ((executeAction.autoTraceMenu == null) || executeAction.autoTraceMenu.isDisposed()) {
			executeAction.createAutoTraceMenu();
		}
		return executeAction.autoTraceMenu;
	}

	@Override
	public void dispose() {
		// Nothing to dispose if the menu was never created, because autoTraceMenu is still null then.
		if (executeAction.autoTraceMenu != null) {
			executeAction.autoTraceMenu.dispose();
		}
		executeAction.autoTraceMenu = null;
	}

}
