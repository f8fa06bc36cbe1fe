/*
 * Sets up a flat field-editor preference page bound to the isql preference store;
 * createFieldEditors adds no editors, so the page shows no settings.
 */
package com.norrolix.isql.preference;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ExecuteLogPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	public ExecuteLogPreferencePage()
	{
		super(FLAT);
		setPreferenceStore(IsqlPreference.getPreferenceStore());
	}
	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected void createFieldEditors()
	{
	}
}
