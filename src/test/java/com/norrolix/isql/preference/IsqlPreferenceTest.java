package com.norrolix.isql.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IsqlPreferenceTest {

	/** The preferences live in the editors plug-in's store; outside a workbench it gets an in-memory one. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	/** The autosave interval is kept in seconds and read in milliseconds. */
	@Test
	void saveIntervalIsKeptInSecondsAndReadInMilliseconds() {
		new PreferenceInitializer().initializeDefaultPreferences();
		IPreferenceStore store = IsqlPreference.getPreferenceStore();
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
