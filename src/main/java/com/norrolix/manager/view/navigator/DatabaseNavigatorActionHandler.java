/*
 * Forwards a command to the action that the database navigator view registered as its global
 * handler under the command's ID. Execution does nothing if the view is not open, has no action
 * bars, or has no action for that ID.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;

public class DatabaseNavigatorActionHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IAction action = getAction(event.getCommand().getId());
		if (action != null) {
			action.run();
		}
		// The result is always null, so the action's outcome is not reported back.
		return null;
	}

	protected IAction getAction(String id) {
		IViewPart vpart = WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
		if (vpart != null) {
			IActionBars bars = vpart.getViewSite().getActionBars();
			if (bars != null) {
				return bars.getGlobalActionHandler(id);
			}
		}
		return null;
	}

}
