/*
 * A static-only helper: execute builds the dialog through PreferencesUtil and throws
 * ExecutionException instead of silently opening nothing.
 */
package com.norrolix.tool.command;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

import com.norrolix.tool.WorkbenchManager;

/**
 * Opens the preference dialog restricted to the given pages, the first one selected.
 */
public class PreferenceHandler {

	private PreferenceHandler() {
	}

	public static void execute(String[] preferencePageIds) throws ExecutionException {
		// The first id becomes the selected page, so at least one id is required.
		if (preferencePageIds == null || preferencePageIds.length == 0) {
			throw new ExecutionException("No preference page to open"); //$NON-NLS-1$
		}
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(WorkbenchManager.getActiveShell(),
				preferencePageIds[0], preferencePageIds, null);
		// A null dialog is reported as the first page id not being found.
		if (dialog == null) {
			throw new ExecutionException("Preference page not found: " + preferencePageIds[0]); //$NON-NLS-1$
		}
		dialog.open();
	}

}
