package com.norrolix.tool.part;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * The actions of one part, by key (the action's command id, else its id).
 */
public class ActionRegistry {

	/**
	 * Insertion order is kept, so getActions lists the actions in the order they were registered.
	 */
	private final Map<String, IAction> actions = new LinkedHashMap<String, IAction>();

	/** Registers the action under its command id, or its id when it has none. */
	public void registerAction(IAction action) {
		// Keyed by command id first, so the global action keys of ActionBarContributor find the
		// action.
		String key = action.getActionDefinitionId() != null ? action.getActionDefinitionId() : action.getId();
		registerAction(key, action);
	}

	public void registerAction(String key, IAction action) {
		// A second action under the same key replaces the first without disposing it.
		actions.put(key, action);
	}

	public IAction getAction(String key) {
		return actions.get(key);
	}

	public void removeAction(String key) {
		actions.remove(key);
	}

	public Collection<IAction> getActions() {
		// A read-only view: it shows later registrations and removals.
		return Collections.unmodifiableCollection(actions.values());
	}

	/** Disposes the actions that hold resources and forgets all. */
	public void dispose() {
		for (IAction action : actions.values()) {
			// Only workbench actions are disposed; other actions are just forgotten.
			if (action instanceof IWorkbenchAction) {
				((IWorkbenchAction) action).dispose();
			}
		}
		actions.clear();
	}

}
