package com.norrolix.tool.part;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributes a part's actions to its action bars: the actions registered under the declared
 * global action keys become the handlers of those workbench commands while the part is active.
 * Serves editors (as their contributor) and views (through ViewPartBase).
 */
public abstract class ActionBarContributor extends EditorActionBarContributor {

	private final List<String> globalActionKeys = new ArrayList<String>();

	@Override
	public void init(IActionBars bars, IWorkbenchPage page) {
		// Cleared first so a repeated init does not keep the keys of an earlier one. The list is
		// complete before the superclass init runs.
		globalActionKeys.clear();
		declareGlobalActionKeys();
		super.init(bars, page);
	}

	/** Declares, through addGlobalActionKey, the command ids the part's actions handle. */
	protected abstract void declareGlobalActionKeys();

	protected void addGlobalActionKey(String key) {
		// Null and duplicate keys are ignored, so each command gets one handler.
		if (key != null && !globalActionKeys.contains(key)) {
			globalActionKeys.add(key);
		}
	}

	@Override
	public void setActiveEditor(IEditorPart editor) {
		// Editors take the same path as views.
		setActivePart(editor);
	}

	/** Binds the global action keys to the part's registered actions. */
	public void setActivePart(IWorkbenchPart part) {
		// With no part or no registry, every declared key's handler is set to null, so those
		// commands have no handler for the part.
		ActionRegistry registry = part == null ? null : part.getAdapter(ActionRegistry.class);
		IActionBars bars = getActionBars();
		for (String key : globalActionKeys) {
			IAction action = registry == null ? null : registry.getAction(key);
			bars.setGlobalActionHandler(key, action);
		}
		// Needed so the changed handlers reach the menus and toolbars.
		bars.updateActionBars();
	}

}
