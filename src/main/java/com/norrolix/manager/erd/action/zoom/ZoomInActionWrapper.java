/*
 * Action that forwards to a GEF ZoomInAction injected through the setter, giving menus a stable
 * action with its own label and icon before the real zoom action exists. With no delegate set,
 * running it does only what Action's default run does.
 */
package com.norrolix.manager.erd.action.zoom;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.jface.action.Action;

public class ZoomInActionWrapper extends Action {
    private ZoomInAction zoomInAction;

    public ZoomInActionWrapper() {
        super(Messages.getMessage("manager.erd.action.Zoom.zoomIn"));
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.ZOOM_IN));
    }

    @Override
    public void run() {
        // The delegate is read at run time, so replacing it through the setter takes effect on the
        // next click.
        if (zoomInAction != null) {
            zoomInAction.run();
        } else {
            super.run();
        }
    }

    public ZoomInAction getZoomInAction() {
        return zoomInAction;
    }

    public void setZoomInAction(ZoomInAction zoomInAction) {
        this.zoomInAction = zoomInAction;
    }
}
