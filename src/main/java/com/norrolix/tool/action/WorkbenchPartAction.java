package com.norrolix.tool.action;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action of a workbench part, made from one of the shared ActionFactory kinds.
 */
public class WorkbenchPartAction extends ActionBase {

	protected IWorkbenchPart workbenchPart;

	public WorkbenchPartAction(IWorkbenchPart workbenchPart, ActionFactory factory) {
		this.workbenchPart = workbenchPart;
		factory.init(this);
	}

	/** The part's shell; the active shell when there is no part. */
	@Override
	public Shell getShell() {
		// getSite() may be null, so both are checked before asking the site for its shell.
		if (workbenchPart != null && workbenchPart.getSite() != null) {
			return workbenchPart.getSite().getShell();
		}
		return super.getShell();
	}

}
