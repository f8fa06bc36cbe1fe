/*
 * Tree viewer whose selection moves the owning content form to the chosen SQL node. In search mode
 * the form selects that node's text; in any other mode it puts the cursor at the node's start.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;

public class ProgramContentTreeViewer extends CommonTreeViewer {

    private ProgramContentForm programContentForm;

    public ProgramContentTreeViewer(Composite parent, int style,
            ProgramContentForm programContentForm) {
        super(parent, style);
        this.programContentForm = programContentForm;
    }

    @Override
    protected void selectionChanged(SelectionChangedEvent event) {
        ITreeNode treeNode = getSelectionNode();
        // A null selection or a node of another type fails this test, so the form is left as it
        // is.
        if (!(treeNode instanceof SQLTreeNode)) {
            return;
        }

        SQLTreeNode sqlTreeNode = (SQLTreeNode) treeNode;
        if (programContentForm.getStatus().action == ProgramContentForm.ProgramStatus.ACTION_SEARCH) {
            programContentForm.selectText(sqlTreeNode);
        } else {
            programContentForm.setFocusInStart(sqlTreeNode);
        }
    }
}
