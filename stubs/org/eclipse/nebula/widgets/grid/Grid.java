/*
 * Stands in for Nebula's Grid (not served from Maven Central): a table or tree of GridItems in GridColumns,
 * with optional row headers, drawn by an SWT Tree it wraps. Items are counted in display order, children after
 * their parent, as Nebula's Grid counts them.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class Grid extends Composite {

	static final String ITEM_KEY = Grid.class.getName() + ".item";

	private static final int ROW_HEADER_WIDTH = 40;

	private static final int ROW_HEADER_MARGIN = 3;

	/** Events of the wrapped tree that the Grid's own listeners receive, with the item a GridItem. */
	private static final int[] FORWARDED_EVENTS = { SWT.Selection, SWT.DefaultSelection, SWT.MouseDown, SWT.MouseUp,
			SWT.MouseDoubleClick, SWT.MouseMove, SWT.MouseHover, SWT.MouseExit, SWT.KeyDown, SWT.KeyUp, SWT.MenuDetect,
			SWT.Expand, SWT.Collapse, SWT.FocusIn, SWT.FocusOut, SWT.Traverse };

	private final Tree tree;

	private final List<GridColumn> columns = new ArrayList<GridColumn>();

	private TreeColumn rowHeaderColumn;

	private IRenderer rowHeaderRenderer;

	public Grid(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		tree = new Tree(this, SWT.FULL_SELECTION
				| (style & (SWT.SINGLE | SWT.MULTI | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_FOCUS)));
		// the tree alone fills the grid: cell editors made on the grid are placed over it by their viewer
		setLayout(new Layout() {
			@Override
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				return tree.computeSize(wHint, hHint, flushCache);
			}

			@Override
			protected void layout(Composite composite, boolean flushCache) {
				tree.setBounds(composite.getClientArea());
			}
		});
		for (int eventType : FORWARDED_EVENTS) {
			tree.addListener(eventType, this::forward);
		}
		tree.addListener(SWT.PaintItem, this::paintRowHeader);
	}

	private void forward(Event treeEvent) {
		Event event = new Event();
		event.type = treeEvent.type;
		event.detail = treeEvent.detail;
		event.x = treeEvent.x;
		event.y = treeEvent.y;
		event.width = treeEvent.width;
		event.height = treeEvent.height;
		event.button = treeEvent.button;
		event.count = treeEvent.count;
		event.stateMask = treeEvent.stateMask;
		event.character = treeEvent.character;
		event.keyCode = treeEvent.keyCode;
		event.keyLocation = treeEvent.keyLocation;
		event.time = treeEvent.time;
		event.doit = treeEvent.doit;
		event.index = treeEvent.index;
		event.item = treeEvent.item instanceof TreeItem ? toGridItem((TreeItem) treeEvent.item) : treeEvent.item;
		notifyListeners(treeEvent.type, event);
		treeEvent.doit = event.doit;
		treeEvent.detail = event.detail;
	}

	/** Draws the row header cell: the renderer's painting, or the item's header image and text (by default its row number). */
	private void paintRowHeader(Event event) {
		if (rowHeaderColumn == null || event.index != 0 || !(event.item instanceof TreeItem)) {
			return;
		}
		GridItem item = toGridItem((TreeItem) event.item);
		if (item == null) {
			return;
		}
		Rectangle bounds = ((TreeItem) event.item).getBounds(0);
		if (rowHeaderRenderer != null) {
			rowHeaderRenderer.setBounds(bounds);
			rowHeaderRenderer.paint(event.gc, item);
			return;
		}
		GC gc = event.gc;
		int x = bounds.x + ROW_HEADER_MARGIN;
		Image image = item.getHeaderImage();
		if (image != null && !image.isDisposed()) {
			Rectangle imageBounds = image.getBounds();
			gc.drawImage(image, x, bounds.y + (bounds.height - imageBounds.height) / 2);
			x += imageBounds.width + ROW_HEADER_MARGIN;
		}
		String text = item.getHeaderText() != null ? item.getHeaderText() : String.valueOf(indexOf(item) + 1);
		Point extent = gc.textExtent(text);
		gc.drawString(text, Math.max(x, bounds.x + bounds.width - extent.x - ROW_HEADER_MARGIN),
				bounds.y + (bounds.height - extent.y) / 2, true);
	}

	Tree getTree() {
		return tree;
	}

	/** The tree column index of a grid column index: the row header column, when shown, comes first. */
	int toTreeColumn(int gridColumnIndex) {
		return rowHeaderColumn == null ? gridColumnIndex : gridColumnIndex + 1;
	}

	void addColumn(GridColumn column, int index) {
		if (index < 0 || index >= columns.size()) {
			columns.add(column);
		} else {
			columns.add(index, column);
		}
	}

	void removeColumn(GridColumn column) {
		columns.remove(column);
	}

	static GridItem toGridItem(TreeItem treeItem) {
		return treeItem == null || treeItem.isDisposed() ? null : (GridItem) treeItem.getData(ITEM_KEY);
	}

	private static void collect(TreeItem[] treeItems, List<GridItem> items) {
		for (TreeItem treeItem : treeItems) {
			GridItem item = toGridItem(treeItem);
			if (item != null) {
				items.add(item);
			}
			collect(treeItem.getItems(), items);
		}
	}

	private static GridItem[] toGridItems(TreeItem[] treeItems) {
		List<GridItem> items = new ArrayList<GridItem>();
		for (TreeItem treeItem : treeItems) {
			GridItem item = toGridItem(treeItem);
			if (item != null) {
				items.add(item);
			}
		}
		return items.toArray(new GridItem[items.size()]);
	}

	/** All items, children after their parent. */
	public GridItem[] getItems() {
		checkWidget();
		List<GridItem> items = new ArrayList<GridItem>();
		collect(tree.getItems(), items);
		return items.toArray(new GridItem[items.size()]);
	}

	public int getItemCount() {
		return getItems().length;
	}

	public GridItem getItem(int index) {
		GridItem[] items = getItems();
		if (index < 0 || index >= items.length) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		return items[index];
	}

	/** The item at a point of the grid, null if none. */
	public GridItem getItem(Point point) {
		checkWidget();
		return toGridItem(tree.getItem(point));
	}

	public int indexOf(GridItem item) {
		GridItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	/** The root items. */
	public GridItem[] getRootItems() {
		checkWidget();
		return toGridItems(tree.getItems());
	}

	public GridColumn[] getColumns() {
		checkWidget();
		return columns.toArray(new GridColumn[columns.size()]);
	}

	public int getColumnCount() {
		checkWidget();
		return columns.size();
	}

	public GridColumn getColumn(int index) {
		checkWidget();
		// An index out of range throws the list's IndexOutOfBoundsException in this stub, whereas
		// Nebula's Grid raises an SWT error with ERROR_INVALID_RANGE.
		return columns.get(index);
	}

	public int indexOf(GridColumn column) {
		checkWidget();
		return columns.indexOf(column);
	}

	/** The grid column indices in display order. */
	public int[] getColumnOrder() {
		checkWidget();
		int[] treeOrder = tree.getColumnOrder();
		int offset = rowHeaderColumn == null ? 0 : 1;
		int[] order = new int[columns.size()];
		int next = 0;
		for (int treeIndex : treeOrder) {
			if (treeIndex >= offset) {
				order[next++] = treeIndex - offset;
			}
		}
		return order;
	}

	public void setColumnOrder(int[] order) {
		checkWidget();
		int offset = rowHeaderColumn == null ? 0 : 1;
		int[] treeOrder = new int[order.length + offset];
		for (int i = 0; i < order.length; i++) {
			treeOrder[i + offset] = order[i] + offset;
		}
		tree.setColumnOrder(treeOrder);
	}

	public void setHeaderVisible(boolean visible) {
		checkWidget();
		tree.setHeaderVisible(visible);
	}

	public boolean getHeaderVisible() {
		checkWidget();
		return tree.getHeaderVisible();
	}

	public void setLinesVisible(boolean visible) {
		checkWidget();
		tree.setLinesVisible(visible);
	}

	public boolean getLinesVisible() {
		checkWidget();
		return tree.getLinesVisible();
	}

	/** Shows or hides the row headers, a first column before the grid columns. */
	public void setRowHeaderVisible(boolean visible) {
		checkWidget();
		if (visible && rowHeaderColumn == null) {
			rowHeaderColumn = new TreeColumn(tree, SWT.RIGHT, 0);
			rowHeaderColumn.setWidth(ROW_HEADER_WIDTH);
			rowHeaderColumn.setMoveable(false);
		} else if (!visible && rowHeaderColumn != null) {
			rowHeaderColumn.dispose();
			rowHeaderColumn = null;
		}
	}

	public boolean isRowHeaderVisible() {
		checkWidget();
		return rowHeaderColumn != null;
	}

	public void setRowHeaderRenderer(IRenderer rowHeaderRenderer) {
		checkWidget();
		this.rowHeaderRenderer = rowHeaderRenderer;
		tree.redraw();
	}

	public IRenderer getRowHeaderRenderer() {
		checkWidget();
		return rowHeaderRenderer;
	}

	public GridItem[] getSelection() {
		checkWidget();
		return toGridItems(tree.getSelection());
	}

	public int getSelectionCount() {
		checkWidget();
		return tree.getSelectionCount();
	}

	public int getSelectionIndex() {
		GridItem[] selection = getSelection();
		return selection.length == 0 ? -1 : indexOf(selection[0]);
	}

	public int[] getSelectionIndices() {
		GridItem[] selection = getSelection();
		int[] indices = new int[selection.length];
		for (int i = 0; i < selection.length; i++) {
			indices[i] = indexOf(selection[i]);
		}
		return indices;
	}

	public void setSelection(GridItem[] items) {
		checkWidget();
		TreeItem[] treeItems = new TreeItem[items.length];
		for (int i = 0; i < items.length; i++) {
			treeItems[i] = items[i].getTreeItem();
		}
		tree.setSelection(treeItems);
	}

	public void setSelection(int[] indices) {
		GridItem[] all = getItems();
		List<GridItem> selected = new ArrayList<GridItem>();
		for (int index : indices) {
			if (index >= 0 && index < all.length) {
				selected.add(all[index]);
			}
		}
		setSelection(selected.toArray(new GridItem[selected.size()]));
	}

	public void setSelection(int index) {
		setSelection(new int[] { index });
	}

	/** Adds the item at the index to the selection. */
	public void select(int index) {
		GridItem[] all = getItems();
		if (index >= 0 && index < all.length) {
			tree.select(all[index].getTreeItem());
		}
	}

	public void selectAll() {
		checkWidget();
		tree.selectAll();
	}

	public void deselectAll() {
		checkWidget();
		tree.deselectAll();
	}

	public void showItem(GridItem item) {
		checkWidget();
		tree.showItem(item.getTreeItem());
	}

	public void showSelection() {
		checkWidget();
		tree.showSelection();
	}

	public void showColumn(GridColumn column) {
		checkWidget();
		tree.showColumn(column.getTreeColumn());
	}

	public void remove(int index) {
		getItem(index).dispose();
	}

	public void removeAll() {
		checkWidget();
		tree.removeAll();
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		removeTypedListener(SWT.Selection, listener);
		removeTypedListener(SWT.DefaultSelection, listener);
	}

	/** Paint listeners draw over the rows (the wrapped tree). */
	@Override
	public void addPaintListener(PaintListener listener) {
		tree.addPaintListener(listener);
	}

	@Override
	public void removePaintListener(PaintListener listener) {
		tree.removePaintListener(listener);
	}

	@Override
	public void setMenu(Menu menu) {
		tree.setMenu(menu);
	}

	@Override
	public Menu getMenu() {
		return tree.getMenu();
	}

	@Override
	public boolean setFocus() {
		return tree.setFocus();
	}

	@Override
	public boolean forceFocus() {
		return tree.forceFocus();
	}

	@Override
	public boolean isFocusControl() {
		return tree.isFocusControl();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		tree.setBackground(color);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		tree.setForeground(color);
	}

	@Override
	public void setFont(org.eclipse.swt.graphics.Font font) {
		super.setFont(font);
		tree.setFont(font);
	}

	public int getItemHeight() {
		checkWidget();
		return tree.getItemHeight();
	}
}
