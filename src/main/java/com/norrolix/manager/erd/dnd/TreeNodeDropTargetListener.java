/*
 * Lets a GEF viewer accept drops from the template transfer, turning each dragged template into a
 * creation request built by TreeNodeFactory.
 */
package com.norrolix.manager.erd.dnd;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.requests.CreationFactory;

public class TreeNodeDropTargetListener extends TemplateTransferDropTargetListener {
    public TreeNodeDropTargetListener(EditPartViewer viewer) {
        super(viewer);
    }

    @Override
    protected CreationFactory getFactory(Object template) {
        return new TreeNodeFactory(template);
    }
}
