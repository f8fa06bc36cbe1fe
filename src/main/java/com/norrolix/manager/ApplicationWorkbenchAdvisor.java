package com.norrolix.manager;

import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Opens the main window on the program's perspective.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}
}
