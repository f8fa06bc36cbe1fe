/*
 * Lets the user set three integer GIS settings held in the isql preference store: a default SRID,
 * a maximum object size and a minimum zoom level. Each is an IntegerFieldEditor with a narrowed
 * text box and a valid range. FieldEditorPreferencePage loads, validates and stores them, so the
 * page has no save logic of its own.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GisPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * The page's fully qualified class name as a constant, for code that needs this page's id.
	 */
	public static final String	PAGE_ID	= "com.norrolix.isql.preference.GisPreferencePage";

	public GisPreferencePage()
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
		Composite fieldParentComposite = getFieldEditorParent();
		IntegerFieldEditor defaultSRIDFieldEditor = new IntegerFieldEditor("isql.gis.default_srid", Messages.getMessage("isql.preference.gis_preference_page.default_srid"),
				fieldParentComposite)
		{
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns)
			{
				// Lays the editor out in the page's field parent, then narrows the text box to 80
				// pixels and aligns it left instead of letting it stretch across the row.
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = GridData.BEGINNING;
			}
		};
		// A value below 1 or text that is not an integer fails validation and blocks OK; the upper
		// end is Integer.MAX_VALUE.
		defaultSRIDFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		IntegerFieldEditor maxObjectSizeFieldEditor = new IntegerFieldEditor("isql.gis.max_object_size", Messages.getMessage("isql.preference.gis_preference_page.max_object_size"),
				fieldParentComposite)
		{
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns)
			{
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = GridData.BEGINNING;
			}
		};
		maxObjectSizeFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		IntegerFieldEditor minZoomLevelFieldEditor = new IntegerFieldEditor("isql.gis.min_zoom_level", Messages.getMessage("isql.preference.gis_preference_page.min_zoom_level"),
				fieldParentComposite)
		{
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns)
			{
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = GridData.BEGINNING;
			}
		};
		// Only 1 to 18 is accepted, so 0 or 19 shows an error and keeps the page from being
		// applied.
		minZoomLevelFieldEditor.setValidRange(1, 18);

		// Editors appear on the page in the order they are added here.
		addField(defaultSRIDFieldEditor);
		addField(maxObjectSizeFieldEditor);
		addField(minZoomLevelFieldEditor);
	}
}
