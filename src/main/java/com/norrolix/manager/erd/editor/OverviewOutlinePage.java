/*
 * Shows a shrunken copy of the diagram in the outline view by drawing a draw2d thumbnail on an SWT
 * canvas. The thumbnail follows the editor's viewport and draws the diagram's printable layers. It
 * holds no selection, so the selection methods do nothing or report an empty selection. dispose
 * stops the thumbnail before the page goes away.
 */
package com.norrolix.manager.erd.editor;

import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Outline view page showing a thumbnail of the whole diagram, with the visible part framed; the
 * frame can be dragged to scroll the diagram.
 */
public class OverviewOutlinePage extends Page implements IContentOutlinePage {

    /**
     * The editor's root edit part, whose figure and layers the thumbnail reads.
     */
    private final ScalableFreeformRootEditPart rootEditPart;
    private Canvas overview;
    private ScrollableThumbnail thumbnail;

    public OverviewOutlinePage(ScalableFreeformRootEditPart rootEditPart) {
        this.rootEditPart = rootEditPart;
    }

    @Override
    public void createControl(Composite parent) {
        overview = new Canvas(parent, SWT.NONE);
        // The lightweight system lets draw2d figures paint on the plain SWT canvas.
        LightweightSystem lightweightSystem = new LightweightSystem(overview);
        // The cast relies on the root edit part's figure being a Viewport; the thumbnail tracks
        // its scroll position to place the frame.
        thumbnail = new ScrollableThumbnail((Viewport) rootEditPart.getFigure());
        thumbnail.setBorder(new MarginBorder(3));
        // Only the printable layers are drawn, so selection handles and feedback are left out of
        // the overview.
        thumbnail.setSource(rootEditPart.getLayer(LayerConstants.PRINTABLE_LAYERS));
        lightweightSystem.setContents(thumbnail);
    }

    @Override
    public Control getControl() {
        // Null until createControl has run.
        return overview;
    }

    @Override
    public void setFocus() {
        if (overview != null) {
            overview.setFocus();
        }
    }

    @Override
    public void dispose() {
        if (thumbnail != null) {
            // Stops the thumbnail from following the diagram once the page closes; setting the
            // field to null makes a second dispose skip this step.
            thumbnail.deactivate();
            thumbnail = null;
        }
        super.dispose();
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // the thumbnail has no selection
    }

    @Override
    public ISelection getSelection() {
        // An empty selection rather than null, so callers need no null check.
        return StructuredSelection.EMPTY;
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        // the thumbnail has no selection
    }

    @Override
    public void setSelection(ISelection selection) {
        // the thumbnail has no selection
    }
}
