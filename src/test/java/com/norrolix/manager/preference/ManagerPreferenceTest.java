package com.norrolix.manager.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.manager.model.ConnectionType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ManagerPreferenceTest {

	/** The preferences live in the editors plug-in's store; outside a workbench it gets an in-memory one. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		if (EditorsPlugin.getDefault() == null) {
			final IPreferenceStore store = new PreferenceStore();
			new EditorsPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return store;
				}
			};
		}
	}

	/**
	 * What a page stores under a key of PreferenceConstants is what ManagerPreference reads, and
	 * "restore defaults" brings back the initializer's value.
	 */
	@Test
	void readersTakeThePagesKeysAndTheInitializersDefaults() {
		IPreferenceStore store = ManagerPreference.getPreferenceStore();
		Map<String, Supplier<Boolean>> flags = new LinkedHashMap<>();
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_GENERAL_DISPLAY_LIMIT, ManagerPreference::isDisplayLimit);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_ADD_DOUBLE_QUOTE_FOR_OBJECT_NAME, ManagerPreference::isAddDoubleQuoteForObjectName);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_LOAD_BATCH, ManagerPreference::isNavigatorLoadBatch);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_HOVER_ENABLE, ManagerPreference::isNavigatorHoverEnable);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_SHOW_COLUMN_DETAIL_ON_HEADER, ManagerPreference::isShowColumnDetailOnHeader);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_SEARCH_AUTO_RELOAD, ManagerPreference::isNavigatorSearchAutoReload);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_SEARCH_CASE_SENSITIVE, ManagerPreference::isNavigatorSearchCaseSensitive);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_DOUBLE_CLICK_EXPAND, ManagerPreference::isDoubleClickExpand);
		flags.put(PreferenceConstants.PREFERENCE_MANAGER_PREVIEW_SQL_BEFORE_UPDATE, ManagerPreference::isPreviewSqlBeforeUpdate);
		for (Map.Entry<String, Supplier<Boolean>> flag : flags.entrySet()) {
			store.setValue(flag.getKey(), !store.getDefaultBoolean(flag.getKey()));
			assertEquals(!store.getDefaultBoolean(flag.getKey()), flag.getValue().get(), flag.getKey());
			store.setToDefault(flag.getKey());
			assertEquals(store.getDefaultBoolean(flag.getKey()), flag.getValue().get(), flag.getKey());
		}

		Map<String, Supplier<Object>> values = new LinkedHashMap<>();
		values.put(PreferenceConstants.PREFERENCE_MANAGER_GENERAL_MAX_DISPLAY_ROW, ManagerPreference::getMaxDiaplayRow);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_NAVIGATOR_LOAD_BATCH_SIZE, ManagerPreference::getNavigatorLoadBatchSize);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_OBJECT_SEARCH_BATCH_SIZE, ManagerPreference::getSearchBatchSize);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_AGENT_TYPE_NAME, ManagerPreference::getAgentType);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_TRIGGER_DISPALY_TYPE, ManagerPreference::getTriggerDiaplayType);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_RESULT_COUNT_LIMIT, ManagerPreference::getDebugResultCountLimit);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_FONT_SIZE, ManagerPreference::getTerminalFontSize);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_MENU_ITEM_MAX_COUNT, ManagerPreference::getMaxItemCountInMenu);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_DEFAULT_CMD, ManagerPreference::getDefaultCmd);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_THEME, ManagerPreference::getTerminalTheme);
		values.put(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC, () -> ManagerPreference.getProgramFilePostfixName(1));
		values.put(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG_BODY, () -> ManagerPreference.getProgramFilePostfixName(5));
		values.put(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_ERD, () -> ManagerPreference.getProgramFilePostfixName(12));
		values.put(PreferenceConstants.PREFERENCE_MANAGER_DEFAULT_USER_OBJ_EXPORT_DIR, ManagerPreference::getDefaultExportUserObjDir);
		for (Map.Entry<String, Supplier<Object>> value : values.entrySet()) {
			String key = value.getKey();
			boolean number = value.getValue().get() instanceof Integer;
			store.setValue(key, "7");
			assertEquals(number ? (Object) 7 : "7", value.getValue().get(), key);
			store.setToDefault(key);
			assertEquals(number ? (Object) store.getDefaultInt(key) : store.getDefaultString(key), value.getValue().get(), key);
		}

		// the debug limits: megabytes read as bytes, and no limit once the switch is off
		assertEquals(store.getDefaultInt(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_RESULT_LENGTH_LIMIT) * 1024L * 1024L,
				ManagerPreference.getDebugResultLengthLimit());
		store.setValue(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_ENABLE_RESULT_LIMIT, false);
		assertEquals(Long.MAX_VALUE, ManagerPreference.getDebugResultLengthLimit());
		assertEquals(Integer.MAX_VALUE, ManagerPreference.getDebugResultCountLimit());
		store.setToDefault(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_ENABLE_RESULT_LIMIT);

		// the production connection type's colour, stored per type id
		ConnectionType production = ConnectionType.DEFAULT_CONNECTION_TYPES[1];
		assertEquals(new RGB(production.getColor()[0], production.getColor()[1], production.getColor()[2]),
				ManagerPreference.getProductiveEnvironmentBackGround());
		PreferenceConverter.setValue(store, PreferenceConstants.PREFERENCE_MANAGER_CONNECTION_TYPE_COLOR + "_" + production.getId(), new RGB(1, 2, 3));
		assertEquals(new RGB(1, 2, 3), ManagerPreference.getProductiveEnvironmentBackGround());
		store.setToDefault(PreferenceConstants.PREFERENCE_MANAGER_CONNECTION_TYPE_COLOR + "_" + production.getId());
	}

	/** The program editor page shows its eleven postfix fields, and OK stores what was typed. */
	@Test
	void programPageShowsItsFieldsAndStoresThem() {
		new PreferenceInitializer().initializeDefaultPreferences();
		Shell shell = new Shell(Display.getDefault());
		try {
			ProgramPreferencePage page = new ProgramPreferencePage();
			page.createControl(shell);
			shell.setSize(600, 500);
			page.getControl().setSize(600, 500);
			shell.layout(true, true);
			List<Text> texts = new ArrayList<>();
			collectTexts(shell, texts);
			assertEquals(11, texts.size());
			for (Text text : texts) {
				assertTrue(text.getSize().x > 0 && text.getSize().y > 0, "a postfix field is not laid out");
			}
			assertEquals(".prc", texts.get(0).getText());
			texts.get(0).setText(" .proc ");
			assertTrue(page.performOk());
			assertEquals(".proc", ManagerPreference.getPreferenceStore()
					.getString(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC));
			ManagerPreference.getPreferenceStore().setToDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC);
		} finally {
			shell.dispose();
		}
	}

	private static void collectTexts(Composite parent, List<Text> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				texts.add((Text) child);
			} else if (child instanceof Composite) {
				collectTexts((Composite) child, texts);
			}
		}
	}
}
