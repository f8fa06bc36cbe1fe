/*
 * Stands in for Nebula's PShelf (not served from Maven Central): a stack of item headers of which one, the
 * selected item, shows its body in the space left; clicking a header selects its item and notifies the
 * selection listeners with the item.
 */
package org.eclipse.nebula.widgets.pshelf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;

public class PShelf extends Composite {

	private final List<PShelfItem> items = new ArrayList<PShelfItem>();

	private PShelfItem selection;

	private boolean disposing;

	public PShelf(Composite parent, int style) {
		super(parent, style);
		setLayout(new ShelfLayout());
		addListener(SWT.Dispose, event -> {
			disposing = true;
			for (PShelfItem item : getItems()) {
				item.dispose();
			}
		});
	}

	void addItem(PShelfItem item) {
		items.add(item);
		if (selection == null) {
			setSelection(item);
		} else {
			item.getBodyParent().setVisible(false);
		}
		layout(true);
	}

	void removeItem(PShelfItem item) {
		items.remove(item);
		if (disposing) {
			return;
		}
		if (selection == item) {
			selection = null;
			if (!items.isEmpty()) {
				setSelection(items.get(0));
			}
		}
		layout(true);
	}

	public PShelfItem[] getItems() {
		return items.toArray(new PShelfItem[items.size()]);
	}

	/** The item whose body shows; null when the shelf has no item. */
	public PShelfItem getSelection() {
		return selection;
	}

	public void setSelection(PShelfItem item) {
		if (selection != null && !selection.isDisposed()) {
			selection.getBodyParent().setVisible(false);
		}
		selection = item;
		if (item != null) {
			item.getBodyParent().setVisible(true);
		}
		for (PShelfItem each : items) {
			each.getHeader().redraw();
		}
		layout(true);
	}

	/** A click on an item's header. */
	void headerClicked(PShelfItem item) {
		setSelection(item);
		Event event = new Event();
		event.item = item;
		notifyListeners(SWT.Selection, event);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Selection);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		removeTypedListener(SWT.Selection, listener);
	}

	/** Headers stacked from the top, the selected item's body below its header in the height left. */
	private class ShelfLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			int width = 0;
			int height = 0;
			for (PShelfItem item : items) {
				Point header = item.getHeader().computeSize(wHint, SWT.DEFAULT, flushCache);
				width = Math.max(width, header.x);
				height += header.y;
				if (item == selection) {
					Point body = item.getBodyParent().computeSize(wHint, SWT.DEFAULT, flushCache);
					width = Math.max(width, body.x);
					height += body.y;
				}
			}
			return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			int headersHeight = 0;
			for (PShelfItem item : items) {
				headersHeight += item.getHeader().computeSize(area.width, SWT.DEFAULT, flushCache).y;
			}
			int bodyHeight = Math.max(0, area.height - headersHeight);
			int y = area.y;
			for (PShelfItem item : items) {
				int headerHeight = item.getHeader().computeSize(area.width, SWT.DEFAULT, flushCache).y;
				item.getHeader().setBounds(area.x, y, area.width, headerHeight);
				y += headerHeight;
				if (item == selection) {
					item.getBodyParent().setBounds(area.x, y, area.width, bodyHeight);
					y += bodyHeight;
				}
			}
		}
	}
}
