/*
 * Base for toolbar toggles tied to a diagram editor; it stores the editor and, on rebind, makes
 * the toolbar re-read the checked state.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.ColumnStyleOption;
import com.norrolix.manager.erd.model.Schema;

import org.eclipse.jface.action.Action;

public class EditorToggleAction extends Action implements EditorAction {
    protected SchemaDiagramEditor editor;

    public EditorToggleAction(int style, SchemaDiagramEditor editor) {
        super(null, style);
        this.editor = editor;
    }

    @Override
    public void setEditor(SchemaDiagramEditor editor) {
        this.editor = editor;
        // 用于刷新UI
        boolean checked = isChecked();
        // Old and new values are passed as opposites so listeners see a change and refresh from
        // isChecked, which subclasses may derive from the new editor's schema.
        firePropertyChange(CHECKED, !checked, checked);
    }

    @Override
    public void run() {
        if (editor == null)
            return;
        Schema schema = editor.getSchema();
        ColumnStyleOption columnStyleOption = schema.getColumnStyleOption();
        schema.setColumnStyleOption(columnStyleOption);
    }
}
