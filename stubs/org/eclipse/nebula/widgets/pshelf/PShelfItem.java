/*
 * Stands in for Nebula's PShelfItem (not served from Maven Central): an item of a PShelf, a header showing its
 * image and text, and a body the shelf shows while the item is selected. The body's content is made by
 * createBoby, which subclasses override.
 */
package org.eclipse.nebula.widgets.pshelf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

public class PShelfItem extends Item {

	private static final int HEADER_MARGIN = 4;

	private final PShelf parent;

	private final Canvas header;

	private final Composite bodyParent;

	private final Composite body;

	public PShelfItem(PShelf parent, int style) {
		super(parent, style);
		this.parent = parent;
		header = new Canvas(parent, SWT.DOUBLE_BUFFERED) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return computeHeaderSize(wHint);
			}
		};
		header.addListener(SWT.Paint, event -> paintHeader(event.gc));
		header.addListener(SWT.MouseUp, event -> parent.headerClicked(this));
		bodyParent = new Composite(parent, SWT.NONE);
		bodyParent.setLayout(new FillLayout());
		body = createBoby(bodyParent);
		parent.addItem(this);
	}

	/** Makes the body's content inside the given composite; an empty composite unless overridden. */
	protected Composite createBoby(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	public Composite getBody() {
		return body;
	}

	public PShelf getParent() {
		return parent;
	}

	Canvas getHeader() {
		return header;
	}

	Composite getBodyParent() {
		return bodyParent;
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		header.redraw();
		parent.layout(true);
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		header.redraw();
		parent.layout(true);
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		if (!header.isDisposed()) {
			header.dispose();
		}
		if (!bodyParent.isDisposed()) {
			bodyParent.dispose();
		}
		parent.removeItem(this);
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// subclassing is allowed
	}

	private Point computeHeaderSize(int wHint) {
		GC gc = new GC(header);
		try {
			int height = gc.getFontMetrics().getHeight();
			int width = gc.textExtent(getText()).x;
			Image image = getImage();
			if (image != null && !image.isDisposed()) {
				Rectangle bounds = image.getBounds();
				height = Math.max(height, bounds.height);
				width += bounds.width + HEADER_MARGIN;
			}
			return new Point(wHint == SWT.DEFAULT ? width + 2 * HEADER_MARGIN : wHint, height + 2 * HEADER_MARGIN);
		} finally {
			gc.dispose();
		}
	}

	private void paintHeader(GC gc) {
		Rectangle area = header.getClientArea();
		boolean selected = parent.getSelection() == this;
		gc.setBackground(header.getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND));
		gc.setForeground(header.getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND));
		gc.fillRectangle(area);
		int x = HEADER_MARGIN;
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			Rectangle bounds = image.getBounds();
			gc.drawImage(image, x, (area.height - bounds.height) / 2);
			x += bounds.width + HEADER_MARGIN;
		}
		gc.drawString(getText(), x, (area.height - gc.getFontMetrics().getHeight()) / 2, true);
		gc.setForeground(header.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(0, area.height - 1, area.width, area.height - 1);
	}
}
