/*
 * Runs the export dialog three times against one temporary directory and reads back what it leaves
 * there after each OK. The helper creates the dialog and fills the first two text fields found in
 * its shell. It then selects a radio button by index and calls okPressed, so the test depends on
 * the order in which Controls.find returns widgets. The three exports run in sequence on one shell
 * because the second and third depend on the privs.sql written by the first.
 */
package com.norrolix.manager.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The privilege report's SQL form writes the DDL to dir/name.sql; without overwrite an existing file is kept. */
class ExportPrivDilaogTest {

	/**
	 * JUnit gives each test a fresh directory, so the two-file count checked later can only
	 * include files written by these exports.
	 */
	@TempDir
	Path directory;

	/** Fills the directory and name fields and picks the radio (0 overwrite, 1 rename), then presses OK. */
	private void export(Shell shell, String ddl, int radio) {
		ExportPrivDilaog dialog = new ExportPrivDilaog(shell, ddl);
		dialog.create();
		List<Text> texts = Controls.find(dialog.getShell(), Text.class);
		texts.get(0).setText(directory.toString());
		texts.get(1).setText("privs");
		// Only buttons with the SWT.RADIO style bit are kept, so the index 0 or 1 counts among the
		// radio buttons alone and never lands on another button.
		List<Button> radios = Controls.find(dialog.getShell(), Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0)
				.collect(Collectors.toList());
		radios.get(radio).setSelection(true);
		dialog.okPressed();
	}

	@Test
	void sqlReportIsWrittenAndAnExistingFileKeptUnlessOverwritten() throws Exception {
		Shell shell = new Shell();
		try {
			export(shell, "grant SELECT on \"SALES\".\"ORDERS\" to \"CLERK\";", 0);
			Path written = directory.resolve("privs.sql");
			assertEquals("grant SELECT on \"SALES\".\"ORDERS\" to \"CLERK\";", Files.readString(written).trim());

			export(shell, "grant INSERT on \"SALES\".\"ORDERS\" to \"CLERK\";", 1);
			assertTrue(Files.readString(written).contains("SELECT"));
			try (Stream<Path> files = Files.list(directory)) {
				List<String> names = files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
				// Two names mean the rename export added one file beside privs.sql. After sorting,
				// privs.sql comes first because '.' sorts before '_', so index 1 holds the renamed
				// file, for example privs_1.sql.
				assertEquals(2, names.size(), names.toString());
				assertTrue(names.get(1).matches("privs_\\d+\\.sql"), names.toString());
			}

			// Overwrite replaces the contents of privs.sql in place rather than adding a file, so
			// its text now holds UPDATE.
			export(shell, "grant UPDATE on \"SALES\".\"ORDERS\" to \"CLERK\";", 0);
			assertTrue(Files.readString(written).contains("UPDATE"));
		} finally {
			shell.dispose();
		}
	}
}
