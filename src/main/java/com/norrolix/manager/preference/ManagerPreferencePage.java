/*
 * Builds the main manager preference page: navigator loading and search options, a browse row
 * limit, display toggles, two colors, agent and trigger radio groups, and a default export
 * directory. All of these are stored in the ManagerPreference store under the keys its accessors
 * read. Two checkboxes each enable or disable one dependent integer field through their
 * valueChanged, doLoad and doLoadDefault overrides. propertyChange writes both colors to the store
 * as soon as the page is valid. performApply and performOk first run check, which refuses an empty
 * export directory before the other fields are saved.
 */
package com.norrolix.manager.preference;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.Globals;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ManagerPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private BooleanFieldEditor loadBatchFieldEditor;

	private IntegerFieldEditor loadBatchSizeFieldEditor;

	private IntegerFieldEditor maxDisplayRowFieldEditor;

	private BooleanFieldEditor addBoubleQuoteFieldEditor;

	private ColorFieldEditor colorFieldEditor;

	private ColorFieldEditor nullCellColorFieldEditor;

	private RadioGroupFieldEditor agentType;
	
	private DirectoryFieldEditor exportUserObjDirectoryFieldEditor;

	public ManagerPreferencePage() {
		super(GRID);
		setPreferenceStore(ManagerPreference.getPreferenceStore());
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Every field editor reports its changes here, and super updates the page's validity. Only a
	 * valid page gets its two color editors stored at once, so a chosen color reaches the store
	 * even before Apply or OK.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if(!isValid()){
			return;
		}
		
		/**
		 * save color to store
		 */
		colorFieldEditor.store();
		nullCellColorFieldEditor.store();
	}

	protected void createFieldEditors() {
		final Composite fieldParentComposite = getFieldEditorParent();

		// These overrides dereference loadBatchSizeFieldEditor, which is assigned just below. They
		// run only when editors are loaded or edited, which happens after createFieldEditors
		// returns.
		loadBatchFieldEditor = new BooleanFieldEditor(
				"manager.navigatorLoadBatch",
				Messages
						.getMessage("manager.preference.manager_preference_page.navigate_load_batch"),
				fieldParentComposite) {

			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				loadBatchSizeFieldEditor.setEnabled(newValue,
						fieldParentComposite);
			}

			// Re-syncs the batch size field with the loaded checkbox value, so the page opens with
			// that field greyed out when batch loading is off.
			protected void doLoad() {
				super.doLoad();
				loadBatchSizeFieldEditor.setEnabled(getBooleanValue(),
						fieldParentComposite);
			}

			protected void doLoadDefault() {
				super.doLoadDefault();
				loadBatchSizeFieldEditor.setEnabled(getBooleanValue(),
						fieldParentComposite);
			}
		};

		// The three leading spaces indent this label under its checkbox.
		loadBatchSizeFieldEditor = new IntegerFieldEditor(
				"manager.navigatorLoadBatchSize",
				"   "
						+ Messages
								.getMessage("manager.preference.manager_preference_page.navigate_load_batch_size"),
				fieldParentComposite) {
			// Lays out in the shared parent, then fixes the text box to a width hint of 80,
			// aligned at the start rather than spanning the column.
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};

		// This runs before any stored value is loaded, so it reflects the checkbox's unloaded
		// state, and the doLoad override corrects it once the value is read.
		loadBatchSizeFieldEditor.setEnabled(loadBatchFieldEditor
				.getBooleanValue(), fieldParentComposite);
		// Rejects 0 and negatives, and an out-of-range entry makes the page invalid, which also
		// stops propertyChange from storing the colors.
		loadBatchSizeFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		// Follows the same pattern as the batch checkbox but toggles maxDisplayRowFieldEditor. The
		// values are read back through ManagerPreference.isDisplayLimit and getMaxDiaplayRow.
		BooleanFieldEditor limitDisplayFieldEditor = new BooleanFieldEditor(
				"manager.displayLimit",
				Messages
						.getMessage("manager.preference.manager_preference_page.limit_browse_line"),
				fieldParentComposite) {
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				maxDisplayRowFieldEditor.setEnabled(newValue,
						fieldParentComposite);
			}

			protected void doLoad() {
				super.doLoad();
				maxDisplayRowFieldEditor.setEnabled(getBooleanValue(),
						fieldParentComposite);
			}

			protected void doLoadDefault() {
				super.doLoadDefault();
				maxDisplayRowFieldEditor.setEnabled(getBooleanValue(),
						fieldParentComposite);
			}
		};

		maxDisplayRowFieldEditor = new IntegerFieldEditor(
				"manager.maxDisplayRow",
				"   "
						+ Messages
								.getMessage("manager.preference.manager_preference_page.max_browse_line"),
				fieldParentComposite) {
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};

		maxDisplayRowFieldEditor.setEnabled(limitDisplayFieldEditor
				.getBooleanValue(), fieldParentComposite);
		maxDisplayRowFieldEditor.setValidRange(1, Integer.MAX_VALUE);
		
		IntegerFieldEditor searchBatchSizeFieldEditor = new IntegerFieldEditor(
				"manager.navigator.objectSearch.batchSize",
				Messages
						.getMessage("manager.preference.manager_preference_page.search_batch_size"),
				fieldParentComposite) {

			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};
		// This field has no controlling checkbox, so it stays enabled.
		searchBatchSizeFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		addBoubleQuoteFieldEditor = new BooleanFieldEditor(
				"manager.addDoubleQuoteForObjectName",
				Messages
						.getMessage("manager.preference.manager_preference_page.add_double_quote_for_object_name"),
				fieldParentComposite);

		// Left null when Globals.DISABLE_JUMP is set. The addField call below tests the same flag,
		// so a null editor is never added.
		BooleanFieldEditor showHomeFieldEditor = null;
		if (!Globals.DISABLE_JUMP) {
			showHomeFieldEditor = new BooleanFieldEditor(
					"manager.showHomeEditor",
					Messages
							.getMessage("manager.preference.manager_preference_page.show_home_editor"),
					fieldParentComposite);
		}

		BooleanFieldEditor navigatorHoverFieldEditor = new BooleanFieldEditor(
				"manager.navigatorHoverEnable",
				Messages
						.getMessage("manager.preference.manager_preference_page.navigator_hover_enable"),
				fieldParentComposite);

		BooleanFieldEditor showColumnDetailOnHeaderEditor = new BooleanFieldEditor(
				"manager.showColumnDetailOnHeader",
				Messages
						.getMessage("manager.preference.manager_preference_page.showColumnDetailOnHeader"),
				fieldParentComposite);

		BooleanFieldEditor searchAutoReload = new BooleanFieldEditor( 
				"manager.navigator.search.auto_reload",
				Messages
						.getMessage("manager.preference.manager_preference_page.navigator_search_auto_reload"),
				fieldParentComposite);
		
		BooleanFieldEditor searchCaseSensitive = new BooleanFieldEditor( 
				"manager.navigator.search.case_sensitive",
				Messages
						.getMessage("manager.preference.manager_preference_page.navigator_search_case_sensitive"),
				fieldParentComposite);
		
		// Writes manager.enable_editor_mode, which ManagerPreference copies into its static
		// isEnableEditorMode only once, at class initialization.
		BooleanFieldEditor enableNewUI = new BooleanFieldEditor( 
				"manager.enable_editor_mode",
				Messages
						.getMessage("manager.preference.manager_preference_page.enable_editor_mode"),
				fieldParentComposite);
		
		BooleanFieldEditor doubleClickExpand = new BooleanFieldEditor(
				"manager.double_click_expand",
				Messages
						.getMessage("manager.preference.manager_preference_page.double_click_expand"),
				fieldParentComposite);
		
		BooleanFieldEditor previewSqlBeforeUpdate = new BooleanFieldEditor(
				"manager.preview_sql_before_update",
				Messages
						.getMessage("manager.preference.manager_preference_page.preview_sql_before_update"),
				fieldParentComposite);
		
		colorFieldEditor = new ColorFieldEditor(
				"manager.connectionTypeColor_2",
				Messages
						.getMessage("manager.preference.manager_preference_page.prod_background_color"),
				fieldParentComposite);

		nullCellColorFieldEditor = new ColorFieldEditor(
				"manager.null_value_color",
				Messages
						.getMessage("manager.preference.manager_preference_page.null_font_color"),
				fieldParentComposite);

		// Each row pairs a label with the string value to store. ManagerPreference.getAgentType
		// reads this key back with getInt, so the values must stay numeric.
		String[][] agentTypeNamesAndValues = new String[][] {
				{
						Messages
								.getMessage("manager.preference.manager_preference_page.agent_type_sp"),
						"0" },
				{
						Messages
								.getMessage("manager.preference.manager_preference_page.agent_type_dbms_scheduler"),
						"1" },
				{
						Messages
								.getMessage("manager.preference.manager_preference_page.agent_type_dbms_job"),
						"2" }, };

		// Passing the row count as the column count puts all three choices on one line.
		agentType = new RadioGroupFieldEditor(
				"manager.agentTypeName",
				Messages
						.getMessage("manager.preference.manager_preference_page.agent_type"),
				agentTypeNamesAndValues.length, agentTypeNamesAndValues,
				fieldParentComposite);
		
		
		String[][] triggerTypeNamesAndValues = new String[][] {
				{
						Messages
								.getMessage("manager.preference.manager_preference_page.trigger_display_type_storage"),
						"0" },
				{
						Messages
								.getMessage("manager.preference.manager_preference_page.trigger_display_type_object"),
						"1" }				
		};
		
		// Uses the same one-line layout for two choices, which getTriggerDiaplayType reads back as
		// an int.
		RadioGroupFieldEditor triggerType = new RadioGroupFieldEditor(
				"manager.triggerDiaplayType",
				Messages
						.getMessage("manager.preference.manager_preference_page.trigger_display_type"),
				triggerTypeNamesAndValues.length, triggerTypeNamesAndValues,
				fieldParentComposite);
		
		exportUserObjDirectoryFieldEditor = new DirectoryFieldEditor(
				"manager.default_user_obj_export_dir",
				Messages.getMessage("manager.preference.manager_preference_page.export_user_obj_dir_label"),
				fieldParentComposite
				);
		
		// Editors appear on the page in this order. An editor created above but not added here
		// would be neither loaded nor stored.
		addField(loadBatchFieldEditor);
		addField(loadBatchSizeFieldEditor);
		addField(limitDisplayFieldEditor);
		addField(maxDisplayRowFieldEditor);
		addField(searchBatchSizeFieldEditor);
		addField(addBoubleQuoteFieldEditor);
		if (!Globals.DISABLE_JUMP) {
			addField(showHomeFieldEditor);
		}
		addField(navigatorHoverFieldEditor);
		addField(showColumnDetailOnHeaderEditor);
		addField(searchAutoReload);
		addField(searchCaseSensitive);
		addField(enableNewUI);
		addField(doubleClickExpand);
		addField(previewSqlBeforeUpdate);
		addField(colorFieldEditor);
		addField(nullCellColorFieldEditor);
		addField(agentType);
		addField(triggerType);
		addField(exportUserObjDirectoryFieldEditor);
		
	}
	
	/**
	 * When check fails, the whole apply is skipped, and the other edited fields stay unsaved.
	 */
	protected void performApply() {
		if(!check()){
			return;
		}
		super.performApply();
	}
	
	
	/**
	 * Runs the directory text through StringUtil.trimToEmpty and isEmpty. When isEmpty reports
	 * true, it shows an error dialog and returns false. A non-empty path is accepted without
	 * checking that it exists.
	 */
	private boolean check(){
		String path = StringUtil.trimToEmpty(exportUserObjDirectoryFieldEditor.getStringValue());
		if(StringUtil.isEmpty(path)){
			SimpleMessageDialog.openError(getShell(), 
					Messages.getMessage("manager.dialog.export_user_object_dialog.dir_cannot_be_null"));
			return false;
		}
		return true;
	}
	
	/**
	 * Returning false without calling super leaves the field values unsaved, and the preference
	 * dialog stays open.
	 */
	@Override
	public boolean performOk() {
		if(!check()){
			return false;
		}
		return super.performOk();
	}
}
