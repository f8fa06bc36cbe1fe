package com.norrolix.common.gui.table.grid;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.widgets.grid.CommonGrid;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import com.norrolix.common.gui.table.CommonTableViewer;

/**
 * Shows the rows of a {@link CommonTableViewer} in a Grid. The Grid draws with a tree, which this viewer
 * drives as a JFace tree viewer; every row the viewer makes is a {@link GridItem} of the Grid, carrying
 * the row's element as its data, so callers can work with the Grid's items and columns.
 */
public class GridTableViewer extends TreeViewer implements ICheckable {

	/** the key under which a Grid's tree item holds its grid item */
	private static final String ITEM_KEY = Grid.class.getName() + ".item";

	private final CommonTableViewer commonTableViewer;

	private final CommonGrid grid;

	private final ListenerList<ICheckStateListener> checkStateListeners = new ListenerList<ICheckStateListener>();

	public GridTableViewer(CommonTableViewer commonTableViewer, Composite parent, int style) {
		// SWT.FULL_SELECTION is always added to the caller's style.
		this(commonTableViewer, new CommonGrid(parent, style | SWT.FULL_SELECTION));
	}

	private GridTableViewer(CommonTableViewer commonTableViewer, CommonGrid grid) {
		// The viewer drives the Grid's inner tree, which has to be found before super() can take
		// it.
		super(treeOf(grid));
		this.commonTableViewer = commonTableViewer;
		this.grid = grid;
		// The grid gets a back reference to this viewer.
		grid.setGridTableViewer(this);
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		// A plain TreeViewer sends no check events. Check-box clicks on the tree (detail
		// SWT.CHECK) are turned here into ICheckStateListener events with the row's element and
		// its new state.
		getTree().addListener(SWT.Selection, event -> {
			if (event.detail == SWT.CHECK && event.item instanceof TreeItem) {
				TreeItem item = (TreeItem) event.item;
				CheckStateChangedEvent checkEvent = new CheckStateChangedEvent(this, item.getData(), item.getChecked());
				for (ICheckStateListener listener : checkStateListeners) {
					listener.checkStateChanged(checkEvent);
				}
			}
		});
	}

	@Override
	public void addCheckStateListener(ICheckStateListener listener) {
		// ListenerList keeps each listener once, so adding one twice notifies it once.
		checkStateListeners.add(listener);
	}

	@Override
	public void removeCheckStateListener(ICheckStateListener listener) {
		checkStateListeners.remove(listener);
	}

	@Override
	public boolean getChecked(Object element) {
		// False also when the element has no tree item, for example a child not yet created under
		// a collapsed node.
		Widget item = testFindItem(element);
		return item instanceof TreeItem && ((TreeItem) item).getChecked();
	}

	@Override
	public boolean setChecked(Object element, boolean state) {
		// Returns false and keeps no state when the element has no item.
		Widget item = testFindItem(element);
		if (item instanceof TreeItem) {
			((TreeItem) item).setChecked(state);
			return true;
		}
		return false;
	}

	private static Tree treeOf(Grid grid) {
		for (org.eclipse.swt.widgets.Control child : grid.getChildren()) {
			if (child instanceof Tree) {
				return (Tree) child;
			}
		}
		// Thrown when the grid has no Tree child, since the viewer has no widget to drive.
		throw new IllegalStateException("the grid has no tree");
	}

	public CommonTableViewer getCommonTableViewer() {
		return commonTableViewer;
	}

	public Grid getGrid() {
		return grid;
	}

	/** the grid item standing for a tree item of the grid, or null */
	public static GridItem toGridItem(TreeItem treeItem) {
		// Null for a null or disposed item, or when no grid item is stored under ITEM_KEY.
		return treeItem == null || treeItem.isDisposed() ? null : (GridItem) treeItem.getData(ITEM_KEY);
	}

	/** adds a grid column at the end and returns the tree column it draws with */
	public TreeColumn addColumn(int style) {
		// A new GridColumn brings a tree column at the end with it, so the last tree column is the
		// new one.
		new GridColumn(grid, style);
		Tree tree = getTree();
		return tree.getColumn(tree.getColumnCount() - 1);
	}

	@Override
	protected Item newItem(Widget parent, int style, int index) {
		// Creating a GridItem creates its tree item at the same position, and that tree item is
		// returned. A negative index appends. Example: a parent with 3 children and index -1 gives
		// position 3, so getItem(3) is the new item.
		if (parent instanceof TreeItem) {
			TreeItem parentItem = (TreeItem) parent;
			int position = index < 0 ? parentItem.getItemCount() : index;
			new GridItem(toGridItem(parentItem), SWT.NONE, position);
			return parentItem.getItem(position);
		}
		Tree tree = getTree();
		int position = index < 0 ? tree.getItemCount() : index;
		new GridItem(grid, SWT.NONE, position);
		return tree.getItem(position);
	}

	@Override
	protected void associate(Object element, Item item) {
		// After super() sets the tree item's data, the grid item gets the element too, so callers
		// working with grid items see the same element.
		super.associate(element, item);
		GridItem gridItem = item instanceof TreeItem ? toGridItem((TreeItem) item) : null;
		if (gridItem != null) {
			gridItem.setData(element);
		}
	}
}
