/*
 * Paints the diagram's printable figure into an off-screen SWT image as large as the whole drawing
 * and saves it to a file in the format chosen at construction. initialize must supply the figure
 * before export runs.
 */
package com.norrolix.manager.erd.export;

import java.io.File;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/**
 * Saves a picture of the whole diagram, not only the visible part, in one SWT image format.
 */
public class ExportAsImage implements IExportHandler {

    private final int imageFormat;
    private IFigure figure;

    /**
     * imageFormat is one of SWT.IMAGE_PNG, SWT.IMAGE_JPEG, SWT.IMAGE_BMP.
     */
    public ExportAsImage(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * figure is the layer holding everything printable of the diagram.
     */
    public void initialize(IFigure figure) {
        this.figure = figure;
    }

    @Override
    public void export(File file) {
        // A freeform layer's extent covers all of its children, including parts at negative
        // coordinates; any other figure uses its bounds.
        Rectangle area = figure instanceof FreeformFigure
                ? ((FreeformFigure) figure).getFreeformExtent().getCopy()
                : figure.getBounds().getCopy();
        // SWT images need a positive size, so an empty diagram still gives a 1 by 1 image.
        Image image = new Image(Display.getDefault(), Math.max(1, area.width), Math.max(1, area.height));
        GC gc = new GC(image);
        SWTGraphics graphics = new SWTGraphics(gc);
        try {
            graphics.setBackgroundColor(ColorConstants.white);
            graphics.fillRectangle(0, 0, area.width, area.height);
            // Shifts drawing so the area's top-left corner lands at the image origin; for example,
            // an extent starting at (-40, 10) moves painting 40 right and 10 up.
            graphics.translate(-area.x, -area.y);
            figure.paint(graphics);
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] { image.getImageData() };
            loader.save(file.getAbsolutePath(), imageFormat);
        } finally {
            // Disposing in finally frees the native graphics context and image even when painting
            // or saving throws.
            graphics.dispose();
            gc.dispose();
            image.dispose();
        }
    }

    @Override
    public void dispose() {
        figure = null;
    }
}
