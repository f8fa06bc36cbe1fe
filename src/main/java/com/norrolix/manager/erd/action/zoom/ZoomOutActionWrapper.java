/*
 * Action that forwards to a GEF ZoomOutAction set after construction, carrying its own label and
 * icon. While the delegate is null, run falls back to Action's default behaviour instead of
 * zooming.
 */
package com.norrolix.manager.erd.action.zoom;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.jface.action.Action;

public class ZoomOutActionWrapper extends Action {
    private ZoomOutAction zoomOutAction;

    public ZoomOutActionWrapper() {
        super(Messages.getMessage("manager.erd.action.Zoom.zoomOut"));
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.ZOOM_OUT));
    }

    @Override
    public void run() {
        // The null check is needed because the delegate is injected later and may be absent when
        // the menu is first shown.
        if (zoomOutAction != null) {
            zoomOutAction.run();
        } else {
            super.run();
        }
    }

    public ZoomOutAction getZoomOutAction() {
        return zoomOutAction;
    }

    public void setZoomOutAction(ZoomOutAction zoomOutAction) {
        this.zoomOutAction = zoomOutAction;
    }
}
