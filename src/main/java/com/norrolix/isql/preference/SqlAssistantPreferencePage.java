/*
 * Shows a preference page for the SQL assistant, backed by the store returned by IsqlPreference.
 * The boolean and integer settings are field editors, which FieldEditorPreferencePage loads,
 * stores and resets itself. The four delimiter check buttons are plain SWT widgets, so initField,
 * performDefaults and applyAndOkForSpecialCharacter read and write their keys by hand. The enable
 * editor gates every other control, and the special-character editor also gates the four buttons.
 * Both editors reapply that gating after a user change, a load and a load of defaults.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SqlAssistantPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private BooleanFieldEditor assistantEnableFieldEditor;

	private BooleanFieldEditor quoteObjectFieldEditor;

	private BooleanFieldEditor ignoreSchNameFieldEditor;

	private BooleanFieldEditor specialCharacterFieldEditor;

	private IntegerFieldEditor updateIntervalTimeFieldEditor;

	private Button spaceCharButton;

	private Button tabCharButton;

	private Button openBracketCharButton;

	private Button commaCharButton;

	private IntegerFieldEditor resultLimitFieldEditor;

	public SqlAssistantPreferencePage() {
		// GRID lays the editors out in shared columns; the button row at 118 spans two of them to
		// line up with the integer editors.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(IsqlPreference.getPreferenceStore());

	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {

		final Composite fieldParentComposite = getFieldEditorParent();

		assistantEnableFieldEditor = new BooleanFieldEditor("isql.editor.assistant.enable",
				Messages.getMessage("isql.preference.sql_assistant_preference_page.enable_sql_assist"),
				fieldParentComposite) {

			@Override
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				// Any change to the main switch is pushed to the dependent editors at once, not
				// only when the page is saved.
				setEnabledForAssistantEnable(getBooleanValue(), fieldParentComposite);
			}

			@Override
			protected void doLoad() {
				super.doLoad();
				// Loading runs once createFieldEditors has built every editor and button, so the
				// fields used by setEnabledForAssistantEnable already exist here.
				setEnabledForAssistantEnable(getBooleanValue(), fieldParentComposite);
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				setEnabledForAssistantEnable(getBooleanValue(), fieldParentComposite);
			}

		};
		addField(assistantEnableFieldEditor);

		quoteObjectFieldEditor = new BooleanFieldEditor("isql.editor.assistant.addDoubleQuoteForObjectName",
				Messages.getMessage("isql.preference.sql_assistant_preference_page.add_double_quotation_for_object_name"),
				fieldParentComposite);
		addField(quoteObjectFieldEditor);

		ignoreSchNameFieldEditor = new BooleanFieldEditor("isql.editor.assistant.ignoreSchName",
				Messages.getMessage("isql.preference.sql_assistant_preference_page.ignore_sch_name"),
				fieldParentComposite);
		addField(ignoreSchNameFieldEditor);
		specialCharacterFieldEditor = new BooleanFieldEditor("isql.editor.assistant.specialCharacter",
				Messages.getMessage("isql.preference.sql_assistant_preference_page.special_character"),
				fieldParentComposite) {

			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				// The buttons depend on both switches, so the shared helper is called instead of
				// using newValue alone.
				setEnabledForSpecialCharacter();
			}

			protected void doLoad() {
				super.doLoad();
				setEnabledForSpecialCharacter();
			}

			protected void doLoadDefault() {
				super.doLoadDefault();
				setEnabledForSpecialCharacter();
			}

		};
		addField(specialCharacterFieldEditor);

		// These buttons are not field editors, so the page framework never loads, saves or resets
		// them; the methods further down do that work.
		Composite buttonsComposite = new Composite(fieldParentComposite, SWT.NONE);

		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 5;
		buttonsComposite.setLayout(gridLayout);
		// Two horizontal cells match the label-plus-text width of the integer editors, so the row
		// fills the page width.
		buttonsComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// spaceCharButton
		spaceCharButton = new Button(buttonsComposite, SWT.CHECK);
		spaceCharButton.setText(Messages.getMessage("isql.preference.sql_assistant_preference_page.space_char"));
		// tabCharButton
		tabCharButton = new Button(buttonsComposite, SWT.CHECK);
		tabCharButton.setText(Messages.getMessage("isql.preference.sql_assistant_preference_page.tab_char"));
		// openBracketCharButton
		openBracketCharButton = new Button(buttonsComposite, SWT.CHECK);
		openBracketCharButton.setText(Messages.getMessage("isql.preference.sql_assistant_preference_page.openbracket_char"));
		// commaCharButton
		commaCharButton = new Button(buttonsComposite, SWT.CHECK);
		commaCharButton.setText(Messages.getMessage("isql.preference.sql_assistant_preference_page.comma_char"));

		resultLimitFieldEditor = new IntegerFieldEditor("isql.editor.assistant.resultLimit",
				Messages.getMessage("isql.preference.sql_assistant_preference_page.result_limit"), fieldParentComposite) {

			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				// The parent passed in is the composite the editor was built with, so using
				// fieldParentComposite here lays it out in the same grid.
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				// Width 80 with BEGINNING alignment gives a short box on the left instead of one
				// stretched across the page.
				gridData.widthHint = 80;
				gridData.horizontalAlignment = GridData.BEGINNING;
			}
		};
		// Zero is accepted; a negative number or text that is not an integer leaves the editor
		// invalid, and it shows an error instead of a value.
		resultLimitFieldEditor.setValidRange(0, Integer.MAX_VALUE);
		addField(resultLimitFieldEditor);

		updateIntervalTimeFieldEditor = new IntegerFieldEditor("isql.editor.assistant.updateInterval",
				Messages.getMessage("isql.preference.sql_assistant_preference_page.update_interval"),
				fieldParentComposite) {

			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = GridData.BEGINNING;
			}
		};
		// 设置最小值为5
		updateIntervalTimeFieldEditor.setValidRange(5, Integer.MAX_VALUE);
		addField(updateIntervalTimeFieldEditor);

		// Sets the button selections from the store; the enablement worked out here is worked out
		// again when the editors' doLoad overrides run.
		initField();

	}

	private void setEnabledForSpecialCharacter() {
		// With the assistant on and special characters off, newValue is false and all four buttons
		// are disabled.
		boolean newValue = assistantEnableFieldEditor.getBooleanValue() && specialCharacterFieldEditor.getBooleanValue();
		spaceCharButton.setEnabled(newValue);
		tabCharButton.setEnabled(newValue);
		openBracketCharButton.setEnabled(newValue);
		commaCharButton.setEnabled(newValue);
	}

	/**
	 * newValue is the state of the main switch; the buttons are handled last because they also
	 * depend on the special-character switch.
	 */
	private void setEnabledForAssistantEnable(boolean newValue, Composite fieldParentComposite) {

		quoteObjectFieldEditor.setEnabled(newValue, fieldParentComposite);
		ignoreSchNameFieldEditor.setEnabled(newValue, fieldParentComposite);

		updateIntervalTimeFieldEditor.setEnabled(newValue, fieldParentComposite);
		resultLimitFieldEditor.setEnabled(newValue, fieldParentComposite);
		specialCharacterFieldEditor.setEnabled(newValue, fieldParentComposite);
		setEnabledForSpecialCharacter();
	}

	@Override
	protected void performDefaults() {
		// super resets each editor through doLoadDefault, which refreshes enablement; initField
		// then reloads stored values, and the lines below replace them with the defaults.
		super.performDefaults();
		
		initField();
		
		spaceCharButton.setSelection(getPreferenceStore().getDefaultBoolean("isql.editor.assistant.spaceChar"));
		
		tabCharButton.setSelection(getPreferenceStore().getDefaultBoolean("isql.editor.assistant.tabChar"));
		
		openBracketCharButton.setSelection(getPreferenceStore().getDefaultBoolean("isql.editor.assistant.openBracketChar"));

		commaCharButton.setSelection(getPreferenceStore().getDefaultBoolean("isql.editor.assistant.comma_char"));
	}

	/**
	 * Copies the current stored values, not the defaults, into the four buttons and updates their
	 * enabled state.
	 */
	private void initField() {

		setEnabledForSpecialCharacter();

		spaceCharButton.setSelection(getPreferenceStore().getBoolean("isql.editor.assistant.spaceChar"));

		tabCharButton.setSelection(getPreferenceStore().getBoolean("isql.editor.assistant.tabChar"));

		openBracketCharButton.setSelection(getPreferenceStore().getBoolean("isql.editor.assistant.openBracketChar"));

		commaCharButton.setSelection(getPreferenceStore().getBoolean("isql.editor.assistant.comma_char"));

	}

	@Override
	public boolean performOk() {
		// The button values are written only when super reports success, so a failed OK leaves
		// their keys unchanged.
		boolean flag = super.performOk();
		if (flag) {
			applyAndOkForSpecialCharacter();
		}
		return flag;
	}

	@Override
	protected void performApply() {
		super.performApply();
		applyAndOkForSpecialCharacter();
	}

	/**
	 * Uses the same four keys that initField and performDefaults read; a key renamed in one place
	 * must be renamed in all three.
	 */
	private void applyAndOkForSpecialCharacter() {
		getPreferenceStore().setValue("isql.editor.assistant.spaceChar", spaceCharButton.getSelection());
		getPreferenceStore().setValue("isql.editor.assistant.tabChar", tabCharButton.getSelection());
		getPreferenceStore().setValue("isql.editor.assistant.openBracketChar", openBracketCharButton.getSelection());
		getPreferenceStore().setValue("isql.editor.assistant.comma_char", commaCharButton.getSelection());
	}
}
