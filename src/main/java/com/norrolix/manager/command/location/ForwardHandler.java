/*
 * Binds the forward command to the shared ForwardAction, registering that action on first
 * construction if none exists yet.
 */
package com.norrolix.manager.command.location;

import org.eclipse.jface.action.IAction;

/**
 * 前进Handler
 */
public class ForwardHandler extends FindLocationHandler {

	public ForwardHandler() {
		IAction action = getAction(FORWARD);
		if (action == null) {
			actions.put(FORWARD, new ForwardAction());
		}
	}

	@Override
	protected String getCommandId() {
		return FORWARD;
	}
}
