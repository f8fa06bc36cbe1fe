/*
 * Builds a preference page for SQL prompt settings by placing SWT checkboxes, text fields and
 * combos by hand in a three-column grid instead of using field editors. Values come in from
 * IsqlPreference's PromptConfig plus a separate update interval through initFieldValues. They go
 * out in performOk, which copies the stored config, overwrites it from the widgets after range
 * checks, and saves it. The enable checkbox governs every other child control through
 * changeFieldItemsStatus, which is rerun whenever values are loaded because setSelection fires no
 * listener. performDefaults reloads the same widgets from a default config.
 */
package com.norrolix.isql.preference.assistant;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.assistant.SQLAssistantUtil;
import com.norrolix.common.sql.assistant.prompt.PromptUtil;
import com.norrolix.common.sql.assistant.prompt.config.PromptConfig;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Implements IWorkbenchPreferencePage so the workbench can host it. All state lives in the widget
 * fields, which are created in createFieldEditors and read back in performOk.
 */
public class SQLPromptPreferencePage extends FieldEditorPreferencePage
		implements  IWorkbenchPreferencePage {

	/**
	 * Master switch: it is the one child that changeFieldItemsStatus leaves enabled. When it is
	 * cleared, performOk changes only the enable flag and keeps the other stored values.
	 */
	private Button enableButton;
	private Button addDoubleQuoteButton;
	private Button ignoreSchemaNameButton;
	private Button showInCurSchemaButton;
	private Button addTableNameForColumnButton;
	private Button maintainColumnCreationOrderButton;
	/**
	 * Holds the interval, which is not a PromptConfig property; performOk passes it to
	 * SQLAssistantUtil under the key updatePromptsInterval.
	 */
	private Text updatePromptsIntervlText;
	private Text maxDisplayCountText;
	private Text minCharCountText;
	private Text minCharCountForFunText;
	private Text delayText;
	/**
	 * The selection index maps directly to PromptConfig's strFilterType: 0 is the "contain" item
	 * and 1 the "start" item, in setItems order. codingStyleCombo likewise uses 0 for uppercase
	 * and 1 for lowercase.
	 */
	private Combo strFilterTypeCombo;
	private Combo codingStyleCombo;
	
	/**
	 * Kept so changeFieldItemsStatus can walk its children, labels included, as the set of
	 * controls to toggle.
	 */
	private Composite fieldParentComposite;
	
	/**
	 * Creates a new preference page.
	 */
	public SQLPromptPreferencePage() {
		// FLAT layout style. The page uses IsqlPreference's store, from which createFieldEditors
		// reads the initial update interval.
		super(FLAT);
		setPreferenceStore(IsqlPreference.getPreferenceStore());
	}

	/**
	 * Nothing is needed from the workbench; all setup happens in createFieldEditors.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		fieldParentComposite = getFieldEditorParent();

		// Three columns: checkboxes span all three. A label, a one-column text and a unit or tips
		// label fill a row. A label plus a two-column text or combo also fill a row.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		fieldParentComposite.setLayout(gridLayout);
		
		GridData buttonGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		GridData textGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		GridData text2GridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		
		enableButton = new Button(fieldParentComposite, SWT.CHECK);
		enableButton.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.enable"));
		enableButton.setLayoutData(buttonGridData);
		
		// Toggling the master checkbox enables or disables every other control at once.
		enableButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				changeFieldItemsStatus(enableButton.getSelection());
			}

		});

		addDoubleQuoteButton = new Button(fieldParentComposite, SWT.CHECK);
		addDoubleQuoteButton.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.add_double_quotation"));		
		addDoubleQuoteButton.setLayoutData(buttonGridData);

		ignoreSchemaNameButton = new Button(fieldParentComposite, SWT.CHECK);
		ignoreSchemaNameButton.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.ignore_sch_name"));		
		ignoreSchemaNameButton.setLayoutData(buttonGridData);

		showInCurSchemaButton = new Button(fieldParentComposite, SWT.CHECK);
		showInCurSchemaButton.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.show_in_cur_sch"));
		showInCurSchemaButton.setLayoutData(buttonGridData);

		addTableNameForColumnButton = new Button(fieldParentComposite, SWT.CHECK);
		addTableNameForColumnButton.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.add_table_name_for_column"));
		addTableNameForColumnButton.setLayoutData(buttonGridData);

		maintainColumnCreationOrderButton = new Button(fieldParentComposite, SWT.CHECK);
		maintainColumnCreationOrderButton.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.maintain_column_creation_order"));
		maintainColumnCreationOrderButton.setLayoutData(buttonGridData);

		Label updatePromptsIntervlLabel = new Label(fieldParentComposite, SWT.NONE);
		updatePromptsIntervlLabel.setText(
				Messages.getMessage("isql.preference.sql_prompt_preference_page.update_interval"));
		
		updatePromptsIntervlText = new Text(fieldParentComposite, SWT.BORDER);
		updatePromptsIntervlText.setLayoutData(textGridData);
		
		Label updatePromptsIntervlUnitLabel = new Label(fieldParentComposite, SWT.NONE);
		updatePromptsIntervlUnitLabel.setText(
				Messages.getMessage("isql.preference.sql_prompt_preference_page.update_interval_unit"));
		
		// This row has no unit label, so its text uses text2GridData and spans two columns to
		// complete the row.
		Label maxDisplayCountLabel = new Label(fieldParentComposite, SWT.NONE);
		maxDisplayCountLabel.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.max_display_count"));

		maxDisplayCountText = new Text(fieldParentComposite, SWT.BORDER);
		maxDisplayCountText.setLayoutData(text2GridData);

		Label minCharCountLabel = new Label(fieldParentComposite, SWT.NONE);
		minCharCountLabel.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.min_char_count"));

		minCharCountText = new Text(fieldParentComposite, SWT.BORDER);
		minCharCountText.setLayoutData(textGridData);

		Label minCharCountTipsLabel = new Label(fieldParentComposite, SWT.NONE);
		minCharCountTipsLabel.setText(
				Messages.getMessage("isql.preference.sql_prompt_preference_page.min_char_count.tips"));

		Label minCharCountForFunLabel = new Label(fieldParentComposite, SWT.NONE);
		minCharCountForFunLabel.setText(
				Messages.getMessage("isql.preference.sql_prompt_preference_page.min_char_count_for_fun"));

		minCharCountForFunText = new Text(fieldParentComposite, SWT.BORDER);
		minCharCountForFunText.setLayoutData(textGridData);

		Label minCharCountForFunTipsLabel = new Label(fieldParentComposite, SWT.NONE);
		minCharCountForFunTipsLabel.setText(
				Messages.getMessage("isql.preference.sql_prompt_preference_page.min_char_count_for_fun.tips"));
		
		Label delayLabel = new Label(fieldParentComposite, SWT.NONE);
		delayLabel.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.delay"));
		
		delayText = new Text(fieldParentComposite, SWT.BORDER);
		delayText.setLayoutData(textGridData);
		
		Label delayUnitLabel = new Label(fieldParentComposite, SWT.NONE);
		delayUnitLabel.setText(
				Messages.getMessage("isql.preference.sql_prompt_preference_page.delay_unit"));

		Label strFilterTypeLabel = new Label(fieldParentComposite, SWT.NONE);
		strFilterTypeLabel.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.str_filter_type"));

		// READ_ONLY prevents typed text, so performOk's getSelectionIndex yields an item index
		// rather than free input.
		strFilterTypeCombo = new Combo(fieldParentComposite, SWT.BORDER | SWT.READ_ONLY);
		strFilterTypeCombo.setItems(new String[] {
				Messages.getMessage("isql.preference.sql_prompt_preference_page.str_filter_type.contain"),
				Messages.getMessage("isql.preference.sql_prompt_preference_page.str_filter_type.start"),
		});

		strFilterTypeCombo.setLayoutData(text2GridData);
		
		Label codingStyleLabel = new Label(fieldParentComposite, SWT.NONE);
		codingStyleLabel.setText(Messages.getMessage("isql.preference.sql_prompt_preference_page.coding_style"));

		codingStyleCombo = new Combo(fieldParentComposite, SWT.BORDER | SWT.READ_ONLY);
		codingStyleCombo.setItems(new String[]{
				Messages.getMessage("isql.preference.sql_prompt_preference_page.coding_style.uppercase"),
				Messages.getMessage("isql.preference.sql_prompt_preference_page.coding_style.lowercase"),
		});
		codingStyleCombo.setLayoutData(text2GridData);

		// An empty label takes one cell of a new row; as a child it is enabled and disabled along
		// with the rest.
		new Label(fieldParentComposite, SWT.NONE);
		
		// The interval shown on open comes from this store key, while performDefaults and
		// performOk go through SQLAssistantUtil's cache-update settings under
		// updatePromptsInterval.
		initFieldValues(IsqlPreference.getPromptConfig(), 
				getPreferenceStore().getInt("isql.editor.sqlPrompt.updateInterval"));

		// setSelection in initFieldValues raises no selection event, so the enabled state must be
		// applied explicitly here.
		changeFieldItemsStatus(enableButton.getSelection());
	}

	/**
	 * Disables labels as well as inputs, so the whole form greys out. enableButton is skipped so
	 * the user can switch it back on.
	 */
	private void changeFieldItemsStatus(boolean enabled) {
		Control[] controls = fieldParentComposite.getChildren();
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] != enableButton) {
				controls[i].setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Fills every widget from promptConfig and the separately passed interval. It does not touch
	 * enabled states, so each caller follows it with changeFieldItemsStatus. Combo.select ignores
	 * an out-of-range index and leaves the combo unchanged.
	 */
	private void initFieldValues(PromptConfig promptConfig, int updatePromptsIntervl) {
		enableButton.setSelection(promptConfig.isEnable());
		addDoubleQuoteButton.setSelection(promptConfig.isAddDoubleQuote());
		ignoreSchemaNameButton.setSelection(promptConfig.isIgnoreSchemaName());
		showInCurSchemaButton.setSelection(promptConfig.isShowInCurSchema());
		addTableNameForColumnButton.setSelection(promptConfig.isAddTableNameForColumn());
		maintainColumnCreationOrderButton.setSelection(promptConfig.isMaintainColumnCreationOrder());
		updatePromptsIntervlText.setText(String.valueOf(
				updatePromptsIntervl));
		maxDisplayCountText.setText(String.valueOf(promptConfig.getMaxDisplayCount()));
		minCharCountText.setText(String.valueOf(promptConfig.getMinCharCount()));
		minCharCountForFunText.setText(String.valueOf(promptConfig.getMinCharCountForFun()));
		delayText.setText(String.valueOf(promptConfig.getDelay()));
		strFilterTypeCombo.select(promptConfig.getStrFilterType());
		codingStyleCombo.select(promptConfig.getCodingStyle());
	}
	
	@Override
	protected void performDefaults() {
		// Defaults come from getDefualtPromptConfig and the default cache-update interval. Only
		// the widgets change; nothing is saved until performOk.
		super.performDefaults();

		initFieldValues(getDefualtPromptConfig(), 
				SQLAssistantUtil.getCacheUpdateConfigProp("updatePromptsInterval", true));
		// The default enable value may differ from what was shown, and setSelection raised no
		// event, so the other controls are re-enabled or disabled here.
		changeFieldItemsStatus(enableButton.getSelection());
	}

	@Override
	public boolean performOk() {
		// A copy of the current settings: the shared config changes only when they are saved.
		PromptConfig oldPromptConfig = getDefualtPromptConfig();
		oldPromptConfig.reset(IsqlPreference.getPromptConfig());
		
		boolean enable = enableButton.getSelection();
		
		// Starting from the stored values means that with prompting off, the remaining settings
		// keep their saved values rather than taking the widget contents.
		oldPromptConfig.setEnable(enable);
		
		// Each numeric field is trimmed, range-checked, then parsed. The first bad value shows a
		// warning naming the field and its bounds, then returns false, which keeps the page open
		// and skips the save below. Example: max display count " 50 " trims to "50", lies in
		// 10..1000, and is stored as 50; "5" fails and nothing reaches savePromptConfig.
		if (oldPromptConfig.isEnable()) {
			oldPromptConfig.setAddDoubleQuote(addDoubleQuoteButton.getSelection());
			oldPromptConfig.setIgnoreSchemaName(ignoreSchemaNameButton.getSelection());
			oldPromptConfig.setShowInCurSchema(showInCurSchemaButton.getSelection());
			oldPromptConfig.setAddTableNameForColumn(addTableNameForColumnButton.getSelection());
			oldPromptConfig.setMaintainColumnCreationOrder(maintainColumnCreationOrderButton.getSelection());
			
			//设置更新提示的间隔
			int minValue = 10;
			int maxValue = Integer.MAX_VALUE;
			String valueStr = StringUtil.trimToEmpty(updatePromptsIntervlText.getText());
			if (!checkValueRange(valueStr, minValue, maxValue)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage(
						"isql.preference.sql_prompt_preference_page.value_is_illegal_with_range",
						new Object[] {
						Messages.getMessage("isql.preference.sql_prompt_preference_page.check_item_update_interval"),
						minValue, maxValue}));
				return false;
			}
			// The interval is handed to SQLAssistantUtil's cache-update settings at this point,
			// separately from the PromptConfig that is saved after all fields pass.
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("updatePromptsInterval", Integer.parseInt(valueStr));
			SQLAssistantUtil.setCacheUpdateConfigProps(map);

			//设置最大提示的数量
			valueStr = StringUtil.trimToEmpty(maxDisplayCountText.getText());
			minValue = 10;
			maxValue = 1000;
			if (!checkValueRange(valueStr, minValue, maxValue)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage(
						"isql.preference.sql_prompt_preference_page.value_is_illegal_with_range",
						new Object[] {
						Messages.getMessage("isql.preference.sql_prompt_preference_page.check_item_max_display_count"),
						minValue, maxValue}));
				return false;
			}
			oldPromptConfig.setMaxDisplayCount(Integer.parseInt(valueStr));

			//设置触发最小字符的配置
			valueStr = StringUtil.trimToEmpty(minCharCountText.getText());
			minValue = 0;
			maxValue = 10;
			if (!checkValueRange(valueStr, minValue, maxValue)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage(
						"isql.preference.sql_prompt_preference_page.value_is_illegal_with_range",
						new Object[] {
						Messages.getMessage("isql.preference.sql_prompt_preference_page.check_item_min_char_count"),
						minValue, maxValue}));
				return false;
			}
			oldPromptConfig.setMinCharCount(Integer.parseInt(valueStr));
			
			//设置函数提示最小字符的配置
			valueStr = StringUtil.trimToEmpty(minCharCountForFunText.getText());
			minValue = 0;
			maxValue = 10;
			if (!checkValueRange(valueStr, minValue, maxValue)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage(
						"isql.preference.sql_prompt_preference_page.value_is_illegal_with_range",
						new Object[] {
						Messages.getMessage("isql.preference.sql_prompt_preference_page.check_item_min_char_count_for_fun"),
						minValue, maxValue}));
				return false;
			}
			oldPromptConfig.setMinCharCountForFun(Integer.parseInt(valueStr));
			
			//设置触发延时的配置
			valueStr = StringUtil.trimToEmpty(delayText.getText());
			minValue = 0;
			maxValue = 10000;
			if (!checkValueRange(valueStr, minValue, maxValue)) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage(
						"isql.preference.sql_prompt_preference_page.value_is_illegal_with_range",
						new Object[] {
						Messages.getMessage("isql.preference.sql_prompt_preference_page.check_item_delay"),
						minValue, maxValue}));
				return false;
			}
			oldPromptConfig.setDelay(Integer.parseInt(valueStr));
			
			// Stores the item index, the same index that initFieldValues selected from this config
			// field.
			oldPromptConfig.setStrFilterType(strFilterTypeCombo.getSelectionIndex());
			oldPromptConfig.setCodingStyle(codingStyleCombo.getSelectionIndex());
		}
		
		//保存配置信息
		IsqlPreference.savePromptConfig(oldPromptConfig);
	
		// Reached only when every check passed or prompting is disabled. The inherited performOk
		// stores field editors, of which this page adds none via addField.
		return super.performOk();
	}
	
	/**
	 * Both bounds are inclusive: with 0..10, the values 0 and 10 pass and 11 fails. The value is
	 * parsed as a long, so a number just past the int range, such as 3000000000 against a max of
	 * Integer.MAX_VALUE, fails the range check. Otherwise it would make the callers' later
	 * Integer.parseInt throw. Text that StringUtil.isInteger rejects fails before any parsing.
	 */
	private static boolean checkValueRange(String valueStr, long min, long max) {
		if (!StringUtil.isInteger(valueStr)) {
			return false;
		}
		long value = Long.parseLong(valueStr);
		
		if (value < min || value > max) {
			return false;
		}
		
		return true;
	}

	/**
	 * Public and static so other code can obtain the same default config. performDefaults loads it
	 * into the widgets, and performOk uses it as the object the stored settings are copied into.
	 */
	public static PromptConfig getDefualtPromptConfig() {
		return PromptUtil.getDefualtPromptConfig(0);
	}
}
