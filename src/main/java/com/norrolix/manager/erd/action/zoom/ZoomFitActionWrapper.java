package com.norrolix.manager.erd.action.zoom;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.action.Action;

public class ZoomFitActionWrapper extends Action {

    private final Type type;
    private ZoomManager zoomManager;

    public void setZoomManager(ZoomManager zoomManager) {
        this.zoomManager = zoomManager;
    }

    public ZoomFitActionWrapper(Type type) {
        super(type.title);
        this.type = type;
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.FIT));
    }

    @Override
    public void run() {
        // Until a zoom manager is set, this falls back to the default Action run.
        if (zoomManager == null) {
            super.run();
        } else {
            switch (type) {
                case FIT:
                    // Only FIT has its own behaviour here; FIT_WIDTH, FIT_HEIGHT and any other
                    // type reset the zoom to 100 percent.
                    zoomManager.setZoomAsText(ZoomManager.FIT_ALL);
                    break;
                case FIT_WIDTH:
                case FIT_HEIGHT:
                default:
                    zoomManager.setZoom(1.0);
            }
        }
    }

    public enum Type {
        FIT(Messages.getMessage("manager.erd.action.Zoom.fit")),
        FIT_WIDTH(Messages.getMessage("manager.erd.action.Zoom.fitWidth")),
        FIT_HEIGHT(Messages.getMessage("manager.erd.action.Zoom.fitHeight"));

        /**
         * Localised label, read once when the enum is loaded and used as the action text.
         */
        final String title;

        Type(String title) {
            this.title = title;
        }
    }
}
