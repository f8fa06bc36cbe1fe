/*
 * Captures the pixels the browser widget shows right now and returns them as ImageData the caller
 * keeps.
 */
package com.norrolix.manager.editor.table_browse.gis.util;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Pictures of the GIS viewer.
 */
public class GisImageUtil {

    /**
     * What the browser shows right now, as image data.
     */
    public static ImageData getBrowserImage(Browser browser) {
        Point size = browser.getSize();
        // At least 1x1, because SWT cannot create an image of zero width or height. A browser of
        // size 0 gives a single pixel.
        Image image = new Image(browser.getDisplay(), Math.max(1, size.x), Math.max(1, size.y));
        GC gc = new GC(browser);
        try {
            gc.copyArea(image, 0, 0);
            return image.getImageData();
        } finally {
            gc.dispose();
            image.dispose();
        }
    }
}
