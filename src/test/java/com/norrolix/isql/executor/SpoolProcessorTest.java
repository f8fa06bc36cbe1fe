/*
 * Sets the spool preferences (file, newline row separator, comma column separator, double-quote
 * text quote and no heading), then drives one SpoolProcessor through begin, writeExecuteItems,
 * writeResult, writeMessage and end. Finally it compares the file's whole text.
 */
package com.norrolix.isql.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.isql.preference.IsqlPreference;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Spooling a run to a file: the run's messages, the statements echoed and the result rows, as set on the spool preference page. */
class SpoolProcessorTest {

	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@Test
	void aRunGoesToTheSpoolFileWithItsStatementsAndRows(@TempDir Path temp) throws Exception {
		Path spool = temp.resolve("spool.txt");
		IPreferenceStore store = IsqlPreference.getPreferenceStore();
		// The temporary directory gives each run a fresh spool file.
		store.setValue("isql.spool.file", spool.toString());
		store.setValue("isql.spool.rowSeparator", "\n");
		store.setValue("isql.spool.columnSeparator", ",");
		store.setValue("isql.spool.textQuote", "\"");
		store.setValue("isql.spool.heading", false);
		store.setValue("isql.spool.data.file_type", 1);

		SpoolProcessor processor = new SpoolProcessor();
		processor.begin("2 statements");
		ExecuteItem item = new ExecuteItem();
		item.sql = "select ID, NAME from T";
		processor.writeExecuteItems(List.of(item));
		// One row holding an int and a null. In the expected file the number is quoted as "1",
		// while the null is written as NULL without quotes.
		processor.writeResult(new String[] { "ID", "NAME" }, new Object[] { new SQLRow(new Object[] { 1, null }) });
		processor.writeMessage("1 row");
		processor.end("done");

		// Each call's text lands on its own line in call order, each line ended by the row
		// separator.
		assertEquals("2 statements\nselect ID, NAME from T\n\"1\",NULL\n1 row\ndone\n",
				new String(Files.readAllBytes(spool), StandardCharsets.UTF_8));
	}
}
