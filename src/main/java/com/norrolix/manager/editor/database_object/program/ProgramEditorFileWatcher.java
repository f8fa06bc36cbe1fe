/*
 * Reacts to changes in the editor's program file on the UI thread. When the file is modified, it
 * asks whether to reload, re-parses the file at the input's path and passes the parsed SQLs with
 * the answer to the form. When the file is deleted, it asks whether to keep the editor: if so it
 * clears the form's SQLs, otherwise it closes the editor without saving.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.file.FileWatcher;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class ProgramEditorFileWatcher extends FileWatcher {

    private ProgramEditor editor;

    public ProgramEditorFileWatcher(File file, ProgramEditor editor) {
        super(file);
        this.editor = editor;
    }

    @Override
    public void fileModified() {
        // asyncExec runs the dialog and the form update on the UI thread without blocking the
        // caller.
        Display.getDefault().asyncExec(() -> {
            boolean rst = SimpleMessageDialog.openQuestion(editor.getShell(),
                    Messages.getMessage("isql.editor.sql_editor.comfirm_reload"));

            ProgramEditorInput input = (ProgramEditorInput) editor.getEditorInput();
            String programFilePath = input.getProgramFilePath();
            File sqlFile = new File(programFilePath);
            // The file is re-parsed even when the user declines; the answer only becomes the flag
            // passed to setSqls.
            Pair<String, List<Pair<Integer, String>>> openFileParseResult =
                    OpenFileHandler.parseProgramFileToSql(editor.getSession(), sqlFile);
            List<Pair<Integer, String>> sqls = openFileParseResult.getValue();
            editor.getProgramForm().setSqls(sqls, rst);

            editor.updateEditorStatus();
        });
    }

    @Override
    public void fileDeleted() {
        Display.getDefault().asyncExec(() -> {
            boolean keep = SimpleMessageDialog.openQuestion(editor.getShell(),
                    Messages.getMessage("isql.editor.sql_editor.comfirm_keep"));

            if (keep) {
                editor.getProgramForm().setSqls(null, false);
                editor.updateEditorStatus();
            } else {
                // Passing false closes the editor without prompting to save its content.
                WorkbenchManager.getActivePage().closeEditor(editor, false);
            }
        });
    }

}
