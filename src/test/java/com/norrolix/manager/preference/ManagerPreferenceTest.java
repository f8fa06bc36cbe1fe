package com.norrolix.manager.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.manager.model.ConnectionType;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ManagerPreferenceTest {

	/** The preferences live in the editors plug-in's store; outside a workbench it gets an in-memory one. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		// This must run before any ManagerPreference call, or the store has no backing.
		EditorsPluginWithoutWorkbench.preferences();
	}

	/** The debug limits are megabytes read as bytes, or none once switched off; the production connection type has its colour. */
	@Test
	void debugLimitsAndProductionColourFollowTheirRules() {
		// Defaults are initialised in each test because the tests may run in any order.
		new PreferenceInitializer().initializeDefaultPreferences();
		IPreferenceStore store = ManagerPreference.getPreferenceStore();
		// the debug limits: megabytes read as bytes, and no limit once the switch is off
		assertEquals(store.getDefaultInt(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_RESULT_LENGTH_LIMIT) * 1024L * 1024L,
				ManagerPreference.getDebugResultLengthLimit());
		store.setValue(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_ENABLE_RESULT_LIMIT, false);
		// When switched off, both limits become their type's maximum.
		assertEquals(Long.MAX_VALUE, ManagerPreference.getDebugResultLengthLimit());
		assertEquals(Integer.MAX_VALUE, ManagerPreference.getDebugResultCountLimit());
		// Restored so later tests see the default switch.
		store.setToDefault(PreferenceConstants.PREFERENCE_MANAGER_DEBUG_ENABLE_RESULT_LIMIT);

		// the production connection type's colour, stored per type id
		ConnectionType production = ConnectionType.DEFAULT_CONNECTION_TYPES[1];
		// Before any override, the colour comes from the production type's own RGB triple.
		assertEquals(new RGB(production.getColor()[0], production.getColor()[1], production.getColor()[2]),
				ManagerPreference.getProductiveEnvironmentBackGround());
		// The key is the base constant, "_" and the type id.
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
			// Sizes are set and layout is forced so the loop below can detect a field left at zero
			// size.
			shell.setSize(600, 500);
			page.getControl().setSize(600, 500);
			shell.layout(true, true);
			List<Text> texts = Controls.find(shell, Text.class);
			assertEquals(11, texts.size());
			for (Text text : texts) {
				assertTrue(text.getSize().x > 0 && text.getSize().y > 0, "a postfix field is not laid out");
			}
			// The first field is the procedure postfix.
			assertEquals(".prc", texts.get(0).getText());
			// The surrounding spaces are trimmed on OK, so " .proc " is stored as ".proc".
			texts.get(0).setText(" .proc ");
			assertTrue(page.performOk());
			assertEquals(".proc", ManagerPreference.getPreferenceStore()
					.getString(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC));
			// Reset so a later run starts from the default postfix.
			ManagerPreference.getPreferenceStore().setToDefault(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC);
		} finally {
			shell.dispose();
		}
	}
}
