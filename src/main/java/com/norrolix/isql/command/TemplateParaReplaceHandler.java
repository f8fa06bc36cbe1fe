/*
 * Opens the template parameter replacement dialog on the active editor's SQL text viewer. The
 * active editor is cast to SqlEditor without a check, so it must be one, and the dialog is given
 * the viewer before it opens.
 */
package com.norrolix.isql.command;

import com.norrolix.isql.dialog.TemplateParaReplaceDialog;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;

public class TemplateParaReplaceHandler extends AbstractHandler implements IHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        TemplateParaReplaceDialog dialog = new TemplateParaReplaceDialog(WorkbenchManager.getActiveShell());
        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        dialog.setSQLViewer(((SqlEditor) editorPart).getSqlTextViewer());
        dialog.open();
        return null;
    }
}
