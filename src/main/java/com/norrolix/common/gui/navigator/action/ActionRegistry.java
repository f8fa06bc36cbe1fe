package com.norrolix.common.gui.navigator.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;

/**
 * The actions of a {@link ResourceActionProvider} by id (a global action id or the provider's own).
 */
public class ActionRegistry {

	/**
	 * Keeps registration order for getActions(). Registering an id again replaces its action but
	 * keeps its place.
	 */
	private final Map<String, IAction> actions = new LinkedHashMap<String, IAction>();

	private final ResourceActionProvider provider;

	ActionRegistry(ResourceActionProvider provider) {
		this.provider = provider;
	}

	/** registers the action under the id; a resource action is connected to the provider */
	public void registerAction(String id, IAction action) {
		actions.put(id, action);
		// Only resource actions are connected; other actions are just stored.
		if (action instanceof ResourceAction) {
			((ResourceAction) action).actionProvider = provider;
		}
	}

	public void removeAction(String id) {
		actions.remove(id);
	}

	public IAction getAction(String id) {
		return actions.get(id);
	}

	/** the registered actions, in registration order */
	public IAction[] getActions() {
		return actions.values().toArray(new IAction[0]);
	}
}
