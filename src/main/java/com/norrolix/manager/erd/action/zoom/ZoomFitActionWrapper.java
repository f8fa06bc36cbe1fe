/*
 * Action that zooms the diagram to fit through a GEF ZoomManager supplied after construction. The
 * Type chosen at construction picks between fitting everything, the width or the height, and also
 * supplies the action's label. Until setZoomManager is called, run falls back to Action's default
 * run, which does nothing.
 */
package com.norrolix.manager.erd.action.zoom;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.action.Action;

public class ZoomFitActionWrapper extends Action {

    private final Type type;
    /**
     * May stay null; run checks it on every call rather than assuming it was set.
     */
    private ZoomManager zoomManager;

    /**
     * Can be called at any time, including to swap managers; the next run uses whichever manager
     * is current.
     */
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
        if (zoomManager == null) {
            super.run();
        } else {
            switch (type) {
                case FIT:
                    // FIT, FIT_WIDTH and FIT_HEIGHT each fit the diagram; any other
                    // type resets the zoom to 100 percent.
                    zoomManager.setZoomAsText(ZoomManager.FIT_ALL);
                    break;
                case FIT_WIDTH:
                    zoomManager.setZoomAsText(ZoomManager.FIT_WIDTH);
                    break;
                case FIT_HEIGHT:
                    zoomManager.setZoomAsText(ZoomManager.FIT_HEIGHT);
                    break;
                default:
                    zoomManager.setZoom(1.0);
            }
        }
    }

    /**
     * Each constant's title is looked up through Messages once, when the enum is initialised, and
     * becomes the action text in the constructor.
     */
    public enum Type {
        FIT(Messages.getMessage("manager.erd.action.Zoom.fit")),
        FIT_WIDTH(Messages.getMessage("manager.erd.action.Zoom.fitWidth")),
        FIT_HEIGHT(Messages.getMessage("manager.erd.action.Zoom.fitHeight"));

        final String title;

        Type(String title) {
            this.title = title;
        }
    }
}
