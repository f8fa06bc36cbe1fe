package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.Globals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SQL editor's line/block comment and auto-replace commands, run on an SQL text viewer without a workbench. */
class SqlEditorCommentAndAutoReplaceTest {

	@BeforeAll
	static void editorWithoutWorkbench() throws Exception {
		EditorsPluginWithoutWorkbench.install();
	}

	@Test
	void commentsAreToggledAndAnAbbreviationFromTheAutoReplaceFileIsExpanded() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			SqlTextViewer viewer = new SqlTextViewer(shell, null, null, false, SWT.MULTI);
			viewer.setDocument(new Document("select 1 from dual;\nselect 2 from dual;\n"));
			// the editor's commands work on its text viewer and its document
			SqlEditor editor = new SqlEditor() {
				@Override
				public IDocument getDocument() {
					return viewer.getDocument();
				}
			};
			// The anonymous editor is never initialised, so its source viewer is put into the
			// private field by reflection. The comment commands read the viewer from that field.
			Field sourceViewer = AbstractTextEditor.class.getDeclaredField("fSourceViewer");
			sourceViewer.setAccessible(true);
			sourceViewer.set(editor, viewer);
			StyledText text = viewer.getTextWidget();

			// The second line starts at 20, so the selection from 3 to 25 touches both lines and
			// both get commented. A second call takes the markers off again.
			text.setSelection(3, 25);
			editor.lineComment();
			assertEquals("--select 1 from dual;\n--select 2 from dual;\n", text.getText());
			editor.lineComment();
			assertEquals("select 1 from dual;\nselect 2 from dual;\n", text.getText());

			// The range 27 to 35 covers "2 from d", and the markers go round exactly that span.
			text.setSelection(27, 35);
			editor.addBlockComment();
			assertEquals("select 1 from dual;\nselect /*2 from d*/ual;\n", text.getText());
			// with the caret inside a block comment, the comment around it is removed
			text.setSelection(31);
			editor.removeBlockComment();
			assertEquals("select 1 from dual;\nselect 2 from dual;\n", text.getText());

			// the list the preference page keeps in the file, read again when the editor asks for it
			IsqlPreference.setDefaultAutoReplaceItemList();
			Files.writeString(Path.of(Globals.AUTO_REPLACE_FILE_PATH),
					"[{\"key\":\"sf\",\"value\":\"select * from \",\"desc\":\"\"}]", StandardCharsets.UTF_8);
			text.setText("select 1;\nsf");
			// The caret sits right after "sf" at 10 + 2. The abbreviation is replaced and the
			// caret ends up at 10 + 14 = 24.
			text.setSelection(12);
			editor.autoReplace();
			assertEquals("select 1;\nselect * from ", text.getText());
			assertEquals(24, text.getCaretOffset());
		} finally {
			shell.dispose();
			IsqlPreference.setDefaultAutoReplaceItemList();
		}
	}
}
