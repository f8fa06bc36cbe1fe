package com.norrolix.isql.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.isql.model.AutoReplaceItem;
import com.norrolix.tool.Globals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Preference values and pages, read from the store the editors plug-in keeps.
 */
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
		// A stored value is multiplied by 1000 when read, so a stored 30 reads as 30000.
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

	/** An abbreviation added on the auto-replace page stays through filtering and is saved with the rows a filter hides. */
	@Test
	void autoReplaceRowAddedThenFilteredIsSaved() throws Exception {
		// Start from the default list so earlier runs leave no items; the file written next holds
		// the single "sf" row.
		IsqlPreference.setDefaultAutoReplaceItemList();
		Files.writeString(Path.of(Globals.AUTO_REPLACE_FILE_PATH), "[{\"key\":\"sf\",\"value\":\"select * from \",\"desc\":\"\"}]",
				StandardCharsets.UTF_8);
		Shell shell = new Shell(Display.getDefault());
		try {
			AutoReplacePreferencePage page = new AutoReplacePreferencePage();
			page.createControl(shell);
			// The first tool item of the first toolbar adds a row, which lands at index 1 after
			// the file's "sf" row.
			Controls.find(shell, ToolBar.class).get(0).getItem(0).notifyListeners(SWT.Selection, new Event());
			AutoReplaceItem added = (AutoReplaceItem) page.autoReplaceTv.getElements()[1];
			added.setKey("ss");
			added.setValue("select ");
			Text filter = Controls.find(shell, Text.class).get(0);
			// Filtering to "sf" and then clearing the filter must not lose the added row; the
			// count of 2 proves both rows come back.
			filter.setText("sf");
			filter.notifyListeners(SWT.KeyUp, new Event());
			filter.setText("");
			filter.notifyListeners(SWT.KeyUp, new Event());
			assertEquals(2, page.autoReplaceTv.getElements().length);
			// Save while the filter still hides "ss": the expected list shows the hidden row is
			// saved too, after "sf".
			filter.setText("sf");
			filter.notifyListeners(SWT.KeyUp, new Event());
			assertTrue(page.performOk());
			assertEquals(List.of("sf", "ss"), IsqlPreference.getAutoReplaceItemList().stream().map(AutoReplaceItem::getKey).toList());
		} finally {
			shell.dispose();
			// This rewrote the shared auto-replace file, so the defaults are put back even when an
			// assertion fails.
			IsqlPreference.setDefaultAutoReplaceItemList();
		}
	}
}
