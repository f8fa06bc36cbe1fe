/*
 * Editor input holding a navigator tree node and, optionally, the DialogEditorAdapter that
 * DatabaseObjectEditor retrieves in createPartControl to build its pages and behaviour.
 */
package com.norrolix.manager.editor_dialog;

import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class DatabaseObjectEditorInput extends BaseEditorInput {

    /**
     * Leaves the adapter null, so getDialogEditorAdapter returns null for this input.
     */
    public DatabaseObjectEditorInput(NavigatorTreeNode treeNode) {
        super(treeNode);

    }

    protected DialogEditorAdapter dialogEditorAdapter = null;

    public DatabaseObjectEditorInput(DialogEditorAdapter adapter, NavigatorTreeNode treeNode) {
        super(treeNode);
        dialogEditorAdapter = adapter;
    }

    public DialogEditorAdapter getDialogEditorAdapter() {
        return dialogEditorAdapter;
    }
}
