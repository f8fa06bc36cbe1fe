/*
 * Builds the general isql settings page from JFace field editors over IsqlPreference's store. It
 * has checkboxes for session and execution options, a combo for what to do after an error, a
 * memory-limit checkbox with a dependent minimum-free-memory field, and a combo for the SQL file
 * encoding. The limit checkbox enables or disables the memory field whenever its value is loaded,
 * reset to default or toggled. The page saves nothing itself; FieldEditorPreferencePage loads and
 * stores each added editor.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class IsqlPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Saved in their string form through the continueWhenError combo, so the preference holds "0",
	 * "1" or "2".
	 */
	public static final int		ERROR_STOP			= 0;
	public static final int		ERROR_CONTINUE		= 1;
	public static final int		ERROR_CONFIRM		= 2;
	private ComboFieldEditor	errorFieldEditor;
	private IntegerFieldEditor	minFreeMemoryFieldEditor;
	private ComboFieldEditor	sqlFileEncodingFieldEditor;

	public IsqlPreferencePage()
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
		BooleanFieldEditor multiSessionFieldEditor = new BooleanFieldEditor("isql.multiSession", Messages.getMessage("isql.preference.isql_preference_page.mult_session"),
				fieldParentComposite);
		BooleanFieldEditor autoOpenEditorFieldEditor = new BooleanFieldEditor("isql.autoOpenEditor", Messages.getMessage("isql.preference.isql_preference_page.open_editor_after_connect"),
				fieldParentComposite);
		BooleanFieldEditor autoCommitFieldEditor = new BooleanFieldEditor("isql.autoCommit", Messages.getMessage("isql.preference.isql_preference_page.auto_commit"), fieldParentComposite);
		BooleanFieldEditor escapeProcessingFieldEditor = new BooleanFieldEditor("isql.escapeProcessing", Messages.getMessage("isql.preference.isql_preference_page.escape_processing"),
				fieldParentComposite);
		BooleanFieldEditor showPlanFieldEditor = new BooleanFieldEditor("isql.showPlan", Messages.getMessage("isql.preference.isql_preference_page.show_execute_plan"), fieldParentComposite);
		// Each pair is the label shown in the combo and the value saved for it.
		String[][] errorInfos =
		{
				{ Messages.getMessage("isql.preference.isql_preference_page.execute_after_error_stop"), String.valueOf(ERROR_STOP) },
				{ Messages.getMessage("isql.preference.isql_preference_page.execute_after_error_appear"), String.valueOf(ERROR_CONTINUE) },
				{ Messages.getMessage("isql.preference.isql_preference_page.execute_after_error_info"), String.valueOf(ERROR_CONFIRM) } };
		errorFieldEditor = new ComboFieldEditor("isql.continueWhenError", Messages.getMessage("isql.preference.isql_preference_page.execute_error"), errorInfos, fieldParentComposite);
		BooleanFieldEditor closePreviousResultPagesFieldEditor = new BooleanFieldEditor("isql.closePreviousResultPages", Messages
				.getMessage("isql.preference.isql_preference_page.close_resultset_and_execute_plan_before_execute_sql"), fieldParentComposite);
		BooleanFieldEditor suportSqlLogViewFieldEditor = new BooleanFieldEditor("isql.sqlLog", Messages.getMessage("isql.preference.isql_preference_page.sql_log"),
				fieldParentComposite);
		BooleanFieldEditor limitMemoryFieldEditor = new BooleanFieldEditor("isql.limitMemory", Messages.getMessage("isql.preference.isql_preference_page.limit_memory"), fieldParentComposite)
		{
			// The memory field is usable only while this box is checked; the three overrides cover
			// a user toggle, loading the stored value and restoring the default.
			@Override
			protected void valueChanged(boolean oldValue, boolean newValue)
			{
				super.valueChanged(oldValue, newValue);
				// minFreeMemoryFieldEditor is assigned further down, but these overrides run only
				// on load, reset or toggle, which FieldEditorPreferencePage does after
				// createFieldEditors has returned.
				minFreeMemoryFieldEditor.setEnabled(newValue, fieldParentComposite);
			}

			@Override
			protected void doLoad()
			{
				super.doLoad();
				minFreeMemoryFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}

			@Override
			protected void doLoadDefault()
			{
				super.doLoadDefault();
				minFreeMemoryFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}
		};
		// The leading spaces indent the label so that it reads as a sub-option of the memory
		// limit.
		minFreeMemoryFieldEditor = new IntegerFieldEditor("isql.minFreeMemory", "   " + Messages.getMessage("isql.preference.isql_preference_page.min_reserve_memory"),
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
		// Sets a first enabled state before any value is loaded; doLoad then replaces it based on
		// the stored value.
		minFreeMemoryFieldEditor.setEnabled(limitMemoryFieldEditor.getBooleanValue(), fieldParentComposite);
		// Zero and negative values are rejected.
		minFreeMemoryFieldEditor.setValidRange(1, Integer.MAX_VALUE);
		// Auto-detect is saved as an empty string; the local choice saves the JVM's file.encoding
		// as it was when the page was built.
		String[][] encodings =
		{
				{ Messages.getMessage("isql.preferencepage.sqlfileencoding.auto_detect"), "" },
				{ Messages.getMessage("isql.preferencepage.sqlfileencoding.local"), System.getProperty("file.encoding") },
				{ "GB2312", "GB2312" }, { "GBK", "GBK" }, { "GB18030", "GB18030" }, { "UTF-8", "UTF-8" }, { "UTF-16", "UTF-16" }, { "ISO-8859-1", "ISO-8859-1" } };
		sqlFileEncodingFieldEditor = new ComboFieldEditor("isql.sqlFileEncoding", Messages.getMessage("isql.preferencepage.sqlfileencoding.label.text"), encodings, fieldParentComposite);

		// The order of the addField calls is the order on screen, so auto-open is shown before
		// multi-session even though it was built second.
		addField(autoOpenEditorFieldEditor);
		addField(multiSessionFieldEditor);
		addField(autoCommitFieldEditor);
		addField(escapeProcessingFieldEditor);
		addField(showPlanFieldEditor);
		addField(errorFieldEditor);
		addField(closePreviousResultPagesFieldEditor);
		addField(suportSqlLogViewFieldEditor);
		addField(limitMemoryFieldEditor);
		addField(minFreeMemoryFieldEditor);
		addField(sqlFileEncodingFieldEditor);
	}
}
