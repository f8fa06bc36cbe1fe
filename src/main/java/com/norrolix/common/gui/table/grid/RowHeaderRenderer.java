/*
 * Paints a Grid row header and measures it: paint fills the bounds last given through setBounds,
 * draws the header image vertically centered after a margin, then the text right-aligned.
 * computeSize adds up the same text, image and margins.
 */
package com.norrolix.common.gui.table.grid;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.IRenderer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws a Grid row header: the item's header image, then its header text (or its row number),
 * right-aligned.
 */
public class RowHeaderRenderer implements IRenderer {

	private static final int MARGIN = 3;

	private Rectangle bounds = new Rectangle(0, 0, 0, 0);

	@Override
	public void paint(GC gc, Object value) {
		GridItem item = (GridItem) value;
		gc.fillRectangle(bounds);
		int x = bounds.x + MARGIN;
		Image image = item.getHeaderImage();
		if (image != null && !image.isDisposed()) {
			Rectangle imageBounds = image.getBounds();
			gc.drawImage(image, x, bounds.y + (bounds.height - imageBounds.height) / 2);
			x += imageBounds.width + MARGIN;
		}
		String text = text(item);
		Point extent = gc.textExtent(text);
		// The image limits right alignment: with x 0, width 40, a 16-wide image and 10-wide text,
		// the text starts at 40-10-3 = 27; at width 30 that would be 17, below 22, so 22 is used.
		gc.drawString(text, Math.max(x, bounds.x + bounds.width - extent.x - MARGIN),
				bounds.y + (bounds.height - extent.y) / 2, true);
	}

	private static String text(GridItem item) {
		// With no header text, the first item shows 1.
		return item.getHeaderText() != null ? item.getHeaderText() : String.valueOf(item.getParent().indexOf(item) + 1);
	}

	@Override
	public Point computeSize(GC gc, int wHint, int hHint, Object value) {
		GridItem item = (GridItem) value;
		Point extent = gc.textExtent(text(item));
		int width = extent.x + 2 * MARGIN;
		Image image = item.getHeaderImage();
		if (image != null && !image.isDisposed()) {
			width += image.getBounds().width + MARGIN;
		}
		// A positive hint replaces the measured size.
		return new Point(wHint > 0 ? wHint : width, hHint > 0 ? hHint : extent.y + 2 * MARGIN);
	}

	@Override
	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}
}
