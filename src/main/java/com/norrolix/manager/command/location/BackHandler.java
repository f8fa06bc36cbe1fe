/*
 * Binds the back command to the shared BackAction, registering that action on first construction
 * if none exists yet.
 */
package com.norrolix.manager.command.location;

import org.eclipse.jface.action.IAction;

/**
 * 回退Handler
 */
public class BackHandler extends FindLocationHandler {

	public BackHandler() {
		IAction action = getAction(BACK);
		if (action == null) {
			actions.put(BACK, new BackAction());
		}
	}

	@Override
	protected String getCommandId() {
		return BACK;
	}

}
