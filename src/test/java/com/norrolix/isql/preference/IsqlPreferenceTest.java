package com.norrolix.isql.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IsqlPreferenceTest {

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
	 * What a page stores under its key is what IsqlPreference reads, and "restore defaults" brings
	 * back the initializer's value.
	 */
	@Test
	void readersTakeThePagesKeysAndTheInitializersDefaults() {
		IPreferenceStore store = IsqlPreference.getPreferenceStore();
		Map<String, Supplier<Boolean>> flags = new LinkedHashMap<>();
		flags.put("isql.autoOpenEditor", IsqlPreference::isAutoOpenEditor);
		flags.put("isql.multiSession", IsqlPreference::isMultiSession);
		flags.put("isql.autoCommit", IsqlPreference::isAutoCommit);
		flags.put("isql.escapeProcessing", IsqlPreference::isEscapeProcessing);
		flags.put("isql.showPlan", IsqlPreference::isShowPlan);
		flags.put("isql.closePreviousResultPages", IsqlPreference::closePreviousResultPages);
		flags.put("isql.sqlLog", IsqlPreference::logExecuteSql);
		flags.put("isql.limitMemory", IsqlPreference::isLimitMemory);
		flags.put("isql.editor.syntax.coloring", IsqlPreference::isUseSyntaxColoring);
		flags.put("isql.editor.promitObjectDefinition", IsqlPreference::isObjDefinitionPrompEnable);
		flags.put("isql.editor.assistant.enable", IsqlPreference::isAssistantEnable);
		flags.put("isql.editor.assistant.addDoubleQuoteForObjectName", IsqlPreference::isAddDoubleQuoteForObjectName);
		flags.put("isql.editor.assistant.ignoreSchName", IsqlPreference::isIgnoreSchName);
		flags.put("isql.editor.assistant.specialCharacter", IsqlPreference::isAssistantSpecialCharacterEnable);
		flags.put("isql.editor.assistant.autoUpdateCache", IsqlPreference::isAutoUpdatePrompts);
		flags.put("isql.editor.returnnewline2newline", IsqlPreference::isRn2n);
		flags.put("isql.editor.toggleMarkOccurrences", IsqlPreference::isToggleMarkOccurrences);
		flags.put("isql.editor.foldingMenu", IsqlPreference::isFoldingMenuEnable);
		flags.put("isql.result.pagedResultSet", IsqlPreference::isPagedResultSet);
		flags.put("isql.result.limitResultSet", IsqlPreference::isLimitResultSet);
		flags.put("isql.result.limitResultSetPageCount", IsqlPreference::isLimitResultSetPageCount);
		flags.put("isql.result.autoColWidth", IsqlPreference::isAutoColWidth);
		flags.put("isql.message.not.show", IsqlPreference::isNotShowMessage);
		flags.put("isql.spool.enable", IsqlPreference::isSpool);
		flags.put("isql.spool.echo", IsqlPreference::isEcho);
		flags.put("isql.spool.feedback", IsqlPreference::isFeedBack);
		flags.put("isql.spool.heading", IsqlPreference::isHeading);
		flags.put("isql.spool.timing", IsqlPreference::isTiming);
		flags.put("isql.spool.append", IsqlPreference::isAppend);
		flags.put("isql.enable_save_dirty_editor", IsqlPreference::isEnableSaveDirtyEditor);
		flags.put("isql.showColumnDetailOnHeader", IsqlPreference::isShowColumnDetailOnHeader);
		flags.put("isql.script_manager.custom", IsqlPreference::isEnableModifyScriptManagerPath);
		for (Map.Entry<String, Supplier<Boolean>> flag : flags.entrySet()) {
			store.setValue(flag.getKey(), !store.getDefaultBoolean(flag.getKey()));
			assertEquals(!store.getDefaultBoolean(flag.getKey()), flag.getValue().get(), flag.getKey());
			store.setToDefault(flag.getKey());
			assertEquals(store.getDefaultBoolean(flag.getKey()), flag.getValue().get(), flag.getKey());
		}

		Map<String, Supplier<Object>> values = new LinkedHashMap<>();
		values.put("isql.continueWhenError", IsqlPreference::isContinueWhenError);
		values.put("isql.minFreeMemory", IsqlPreference::getMinFreeMemory);
		values.put("isql.editor.assistant.resultLimit", IsqlPreference::getQueryPromptsLimit);
		values.put("isql.editor.assistant.updateInterval", IsqlPreference::getUpdatePromptsInterval);
		values.put("isql.result.maxLobSize", IsqlPreference::getMaxLobSize);
		values.put("isql.result.pageSize", IsqlPreference::getPageSize);
		values.put("isql.result.maxRows", IsqlPreference::getMaxRows);
		values.put("isql.result.maxPages", IsqlPreference::getMaxPageCount);
		values.put("isql.result.maxColWidth", IsqlPreference::getMaxColWidth);
		values.put("isql.message.text.maxSize", IsqlPreference::getMessageMaxSize);
		values.put("isql.message.sql.maxLength", IsqlPreference::getSqlDiaplayLength);
		values.put("isql.spool.data.file_type", IsqlPreference::getSpoolDataFileType);
		values.put("isql.spool.null", IsqlPreference::getNullString);
		values.put("isql.script_manager.path", IsqlPreference::getScriptManagerPath);
		values.put("isql.gis.default_srid", IsqlPreference::getGisDefaultSrid);
		values.put("isql.gis.max_object_size", IsqlPreference::getGisMaxObjectSize);
		values.put("isql.gis.min_zoom_level", IsqlPreference::getGisMinZoomLevel);
		for (Map.Entry<String, Supplier<Object>> value : values.entrySet()) {
			String key = value.getKey();
			boolean number = value.getValue().get() instanceof Integer;
			store.setValue(key, "7");
			assertEquals(number ? (Object) 7 : "7", value.getValue().get(), key);
			store.setToDefault(key);
			assertEquals(number ? (Object) store.getDefaultInt(key) : store.getDefaultString(key), value.getValue().get(), key);
		}

		// the autosave interval is kept in seconds and read in milliseconds
		assertEquals(store.getDefaultLong("isql.save_interval") * 1000L, IsqlPreference.getSaveInterval());
	}

	/** The syntax colouring page opens with colouring on: its preview is coloured again for the stored styles. */
	@Test
	void syntaxColoringPageOpens() {
		new PreferenceInitializer().initializeDefaultPreferences();
		assertTrue(IsqlPreference.isUseSyntaxColoring());
		Shell shell = new Shell(Display.getDefault());
		try {
			SyntaxColoringPreferencePage page = new SyntaxColoringPreferencePage();
			page.createControl(shell);
			assertTrue(page.getControl() != null && !page.getControl().isDisposed());
		} finally {
			shell.dispose();
		}
	}
}
