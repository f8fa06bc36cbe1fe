/*
 * Puts text with template parameters of the form <name,type,value> into a SqlTextViewer and opens
 * TemplateParaReplaceDialog on it. It checks that the parameter list has one row per name, that an
 * edited value replaces every occurrence, and that the untouched parameter takes its written
 * value.
 */
package com.norrolix.isql.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.gui.Controls;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.editor.SqlTextViewer;

import java.lang.reflect.Field;

import org.eclipse.jface.text.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The template parameters of the editor text are listed once per name, edited, and all replaced. */
class TemplateParaReplaceDialogTest {

	@Test
	void editedValueReplacesEveryOccurrenceOfItsParameter() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			SqlTextViewer sqlViewer = new SqlTextViewer(shell, null, null, false, SWT.NONE);
			// col appears twice and n once, so two rows are expected.
			sqlViewer.setDocument(new Document("select <col,varchar,NAME> from T where <col,varchar,NAME> > <n,int,5>"));
			TemplateParaReplaceDialog dialog = new TemplateParaReplaceDialog(shell);
			dialog.setSQLViewer(sqlViewer);
			dialog.create();
			// The dialog's tableViewer field is read by reflection, with its access forced.
			Field field = TemplateParaReplaceDialog.class.getDeclaredField("tableViewer");
			field.setAccessible(true);
			CommonTableViewer tableViewer = (CommonTableViewer) field.get(dialog);
			Object[] rows = tableViewer.getElements();
			assertEquals(2, rows.length);

			// The first row is the col parameter; its cell under property "2" is set to " ID ",
			// and the result shows the spaces gone.
			tableViewer.getCellModifier().modify(rows[0], "2", " ID ");
			String replaceAll = Messages.getMessage("isql.dialog.template_para_replace_dialog.button.replace_all");
			// The Replace All button is found by its localized label and clicked by firing a
			// Selection event.
			Controls.find(dialog.getShell(), Button.class).stream().filter(b -> replaceAll.equals(b.getText())).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			// Both col occurrences become ID, and n takes its written value 5.
			assertEquals("select ID from T where ID > 5", sqlViewer.getTextWidget().getText());
		} finally {
			shell.dispose();
		}
	}
}
