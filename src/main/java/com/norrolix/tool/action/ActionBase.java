package com.norrolix.tool.action;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.tool.WorkbenchManager;

/**
 * Base of the tool's actions: a JFace action that knows the shell to open its dialogs on.
 */
public class ActionBase extends Action {

	public ActionBase() {
		super();
	}

	public ActionBase(String text) {
		super(text);
	}

	public ActionBase(String text, int style) {
		super(text, style);
	}

	/** The shell of the active workbench window, the parent of the dialogs this action opens. */
	public Shell getShell() {
		// Looked up on every call rather than kept, so dialogs open on whichever workbench window
		// is active when the action runs.
		return WorkbenchManager.getActiveShell();
	}

}
