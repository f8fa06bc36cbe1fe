/*
 * Stands in for Nebula Opal's Launcher (not served from Maven Central): a grid of items, each an image above
 * a text; clicking an item selects it and notifies the selection listeners.
 */
package org.eclipse.nebula.widgets.opal.launcher;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class Launcher extends Composite {

	private static final int ITEM_MARGIN = 6;

	private final List<Canvas> items = new ArrayList<Canvas>();

	private int selection = -1;

	private int itemMinimumWidth = SWT.DEFAULT;

	private int itemStyle = SWT.CENTER;

	private Color selectedBackground;

	public Launcher(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, true);
		setLayout(layout);
	}

	public void addItem(String title, Image image) {
		Canvas item = new Canvas(this, SWT.DOUBLE_BUFFERED);
		item.setData("title", title);
		item.setData("image", image);
		item.setBackground(getBackground());
		item.setFont(getFont());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.minimumWidth = itemMinimumWidth;
		item.setLayoutData(data);
		updateSizeHint(item);
		final int index = items.size();
		item.addListener(SWT.Paint, event -> paintItem(item, index, event.gc));
		item.addListener(SWT.MouseUp, event -> select(index));
		item.addListener(SWT.Resize, event -> item.redraw());
		items.add(item);
		layout(true);
	}

	private void paintItem(Canvas item, int index, GC gc) {
		Rectangle area = item.getClientArea();
		if (index == selection && selectedBackground != null) {
			gc.setBackground(selectedBackground);
			gc.fillRoundRectangle(0, 0, area.width, area.height, 8, 8);
		}
		String title = (String) item.getData("title");
		Image image = (Image) item.getData("image");
		gc.setFont(item.getFont());
		Point textSize = gc.textExtent(title == null ? "" : title);
		int y = ITEM_MARGIN;
		if (image != null && !image.isDisposed()) {
			Rectangle imageBounds = image.getBounds();
			gc.drawImage(image, alignedX(area.width, imageBounds.width), y);
			y += imageBounds.height + ITEM_MARGIN;
		}
		if (title != null) {
			gc.drawString(title, alignedX(area.width, textSize.x), y, true);
		}
	}

	private int alignedX(int areaWidth, int width) {
		if (itemStyle == SWT.LEFT) {
			return ITEM_MARGIN;
		}
		if (itemStyle == SWT.RIGHT) {
			return areaWidth - width - ITEM_MARGIN;
		}
		return (areaWidth - width) / 2;
	}

	private void select(int index) {
		int previous = selection;
		selection = index;
		if (previous >= 0 && previous < items.size()) {
			items.get(previous).redraw();
		}
		items.get(index).redraw();
		Event event = new Event();
		event.item = items.get(index);
		event.index = index;
		notifyListeners(SWT.Selection, event);
	}

	/** The index of the item last clicked, -1 if none. */
	public int getSelection() {
		return selection;
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public void setNumberOfColumns(int numberOfColumns) {
		((GridLayout) getLayout()).numColumns = numberOfColumns;
		layout(true);
	}

	public void setNumColumns(int numberOfColumns) {
		setNumberOfColumns(numberOfColumns);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		((GridLayout) getLayout()).horizontalSpacing = horizontalSpacing;
		layout(true);
	}

	public void setItemMinimumWidth(int itemMinimumWidth) {
		this.itemMinimumWidth = itemMinimumWidth;
		for (Canvas item : items) {
			((GridData) item.getLayoutData()).minimumWidth = itemMinimumWidth;
			updateSizeHint(item);
		}
		layout(true);
	}

	/** The alignment of the items' image and text: SWT.LEFT, SWT.CENTER or SWT.RIGHT. */
	public void setItemStyle(int itemStyle) {
		this.itemStyle = itemStyle;
		redrawItems();
	}

	public void setSelectedItemBackgroundColor(Color selectedBackground) {
		this.selectedBackground = selectedBackground;
		redrawItems();
	}

	public void setSelectedBackground(Color selectedBackground) {
		setSelectedItemBackgroundColor(selectedBackground);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		for (Canvas item : items) {
			item.setBackground(color);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		for (Canvas item : items) {
			item.setFont(font);
			updateSizeHint(item);
		}
		layout(true);
	}

	/** Sizes an item to its image above its text. */
	private void updateSizeHint(Canvas item) {
		String title = (String) item.getData("title");
		Image image = (Image) item.getData("image");
		GC gc = new GC(item);
		try {
			gc.setFont(item.getFont());
			Point textSize = gc.textExtent(title == null ? "" : title);
			int width = textSize.x;
			int height = textSize.y + 2 * ITEM_MARGIN;
			if (image != null && !image.isDisposed()) {
				Rectangle imageBounds = image.getBounds();
				width = Math.max(width, imageBounds.width);
				height += imageBounds.height + ITEM_MARGIN;
			}
			GridData data = (GridData) item.getLayoutData();
			data.widthHint = Math.max(width + 2 * ITEM_MARGIN, itemMinimumWidth);
			data.heightHint = height;
		} finally {
			gc.dispose();
		}
	}

	private void redrawItems() {
		for (Canvas item : items) {
			item.redraw();
		}
	}
}
