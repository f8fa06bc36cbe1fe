/*
 * Rebinds an action to whichever diagram editor is currently active.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.manager.erd.editor.SchemaDiagramEditor;

public interface EditorAction {
    void setEditor(SchemaDiagramEditor editor);
}
