package com.norrolix.common.gui.table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.grid.GridTableTreeViewer;
import com.norrolix.common.gui.table.grid.GridTableViewer;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.tree.ITreeNode;

/**
 * A table of row elements with named columns, the base of the tool's tables. Subclasses say what each
 * cell shows ({@link #getColumnText(Object, int)}, images, colors), how columns look, which cells can be
 * edited ({@link #canModify(Object, int)}), how an edit is checked ({@link #isValid(int, int, Object)})
 * and how it goes into the row ({@link #modify(Object, int, Object)}).
 * <p>
 * The widget is made on first use, after the subclass is constructed, by the kind
 * {@link #getTableType()} names: 4 a tree of {@link ITreeNode}s, 5 a NatTable for large results,
 * any other a plain table. The style SWT.CHECK gives rows a check box. Row indexes are display order
 * (for a tree: the visible rows from the top).
 */
public class CommonTableViewer implements ISelectionProvider {

	/** the rows, in the order they were given */
	protected Object[] elements = new Object[0];

	/**
	 * The parent and style are kept so that the widget can be made later, on first use.
	 */
	private final Composite parent;

	private final int style;

	/** the viewer that shows the rows, made on first use; see {@link #getProxy()} */
	protected ColumnViewer proxy;

	private String[] columnNames = new String[0];

	private final Map<Integer, CellEditor> columnEditors = new HashMap<Integer, CellEditor>();

	/** editors of single cells, by row element and column */
	private final Map<Object, Map<Integer, CellEditor>> cellEditors = new IdentityHashMap<Object, Map<Integer, CellEditor>>();

	private final List<TableControlCellEditor> controlCellEditors = new ArrayList<TableControlCellEditor>();

	private final List<IContentChangedListener> contentChangedListeners = new ArrayList<IContentChangedListener>();

	private TableCellModifier cellModifier;

	private TableCellEditorValidator validator;

	/**
	 * A separate flag, so that a null validator is asked for only once as well.
	 */
	private boolean validatorCreated;

	private boolean sortable;

	/**
	 * -1 means the rows are not sorted.
	 */
	private int sortColumn = -1;

	private int sortDirection = SWT.NONE;

	/**
	 * The row is in display order; used as the column of getSelectedCells.
	 */
	private TableCell focusCell;

	private TableCell editingCell;

	public CommonTableViewer(Composite parent) {
		this(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	public CommonTableViewer(Composite parent, int style) {
		this.parent = parent;
		this.style = style;
	}

	// ------------------------------------------------------------------ widget

	/**
	 * The viewer that shows the rows: a TableViewer, a TreeViewer or a NatTableViewer (see
	 * {@link #getTableType()}).
	 */
	public ColumnViewer getProxy() {
		// Made lazily because creation calls getTableType and other overrides, which need the
		// subclass to be fully constructed.
		if (proxy == null) {
			createProxy();
		}
		return proxy;
	}

	private void createProxy() {
		// Made first, so getCellModifier never returns null once the widget exists.
		cellModifier = new TableCellModifier(this);
		int type = getTableType();
		if (type == 4) {
			GridTableTreeViewer treeViewer = new GridTableTreeViewer(this, parent, style);
			treeViewer.setContentProvider(new TreeContentProvider());
			proxy = treeViewer;
		} else if (type == 2 || type == 3) {
			GridTableViewer gridViewer = new GridTableViewer(this, parent, style);
			gridViewer.setContentProvider(new FlatContentProvider());
			proxy = gridViewer;
		} else if (type == 5) {
			proxy = new NatTableViewer(this, parent, style);
		} else {
			Table table = new Table(parent, style);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			// Only the plain kind gets a checkbox viewer, and only with SWT.CHECK in the style.
			TableViewer tableViewer = (style & SWT.CHECK) != 0 ? new CheckboxTableViewer(table) : new TableViewer(table);
			tableViewer.setContentProvider(new TableContentProvider());
			proxy = tableViewer;
		}
		Control control = proxy.getControl();
		// Records the clicked cell so that getSelectedCells uses the column last clicked.
		control.addListener(SWT.MouseDown, e -> {
			TableCell cell = getTableCell(e.x, e.y);
			if (cell != null) {
				focusCell = cell;
			}
		});
		proxy.addSelectionChangedListener(e -> {
			int[] rows = getSelectionIndices();
			// When the selection moves (by keys or by code) to rows without the focus row, focus
			// goes to the first selected row, keeping its column (0 when none was set).
			if (rows.length > 0 && (focusCell == null || Arrays.stream(rows).noneMatch(r -> r == focusCell.getRow()))) {
				focusCell = new TableCell(rows[0], focusCell == null ? 0 : focusCell.getColumn());
			}
		});
		// The input is this viewer; the content providers ignore it and return the elements.
		proxy.setInput(this);
	}

	/**
	 * The widget: a Table, a Grid or a NatTable.
	 */
	public Composite getTable() {
		// For the Grid kinds the Grid itself is returned, not the viewer's control.
		if (getProxy() instanceof GridTableViewer) {
			return ((GridTableViewer) proxy).getGrid();
		}
		return (Composite) proxy.getControl();
	}

	/** the table of the plain kind, otherwise null */
	private Table table() {
		// Calling getProxy here makes the widget when it does not exist yet.
		return getProxy() instanceof TableViewer ? ((TableViewer) proxy).getTable() : null;
	}

	/** the widget that cell editors and cell controls are best made in: the table or the Grid's tree */
	Composite getEditorParent() {
		if (table() != null) {
			return table();
		}
		// The NatTable kind has neither, so its widget is used.
		return tree() != null ? tree() : getTable();
	}

	/** the tree a Grid kind draws with, otherwise null */
	private Tree tree() {
		return getProxy() instanceof TreeViewer ? ((TreeViewer) proxy).getTree() : null;
	}

	/** the item callers see for a row item: the Grid's item for the Grid kinds */
	private Item exposed(Item item) {
		// Tree items of a Grid viewer are turned into GridItems, so callers see one item type per
		// kind.
		if (item instanceof TreeItem && proxy instanceof GridTableViewer) {
			return GridTableViewer.toGridItem((TreeItem) item);
		}
		return item;
	}

	public Shell getShell() {
		return getTable().getShell();
	}

	/**
	 * @return 4 for a tree (in a Grid), 2 or 3 for a table in a Grid, 5 for a NatTable, otherwise a
	 *         plain table (1 by default)
	 */
	public int getTableType() {
		// Read once, when the widget is made; a later change has no effect.
		return 1;
	}

	/** whether the NatTable kind shows row numbers in a row header */
	public boolean isRowHeaderVisible() {
		return true;
	}

	/** whether columns are fitted to their content whenever the rows are set */
	public boolean isAutoResizeColumns() {
		return false;
	}

	// ------------------------------------------------------------------ columns

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected int getColumnWidth(int columnIndex) {
		return 100;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * the column widget (TableColumn, or GridColumn for the Grid kinds); for the NatTable kind an
	 * item carrying the column's header text
	 */
	public Item getColumn(int index) {
		if (table() != null) {
			return table().getColumn(index);
		}
		if (proxy instanceof GridTableViewer) {
			return ((GridTableViewer) proxy).getGrid().getColumn(index);
		}
		return getProxy() instanceof NatTableViewer ? ((NatTableViewer) proxy).getColumnItem(index) : null;
	}

	/** the column widgets in the order they are shown */
	public Item[] getColumnsInOrder() {
		// The NatTable kind gives an empty array.
		List<Item> columns = new ArrayList<Item>();
		if (table() != null) {
			for (int index : table().getColumnOrder()) {
				columns.add(table().getColumn(index));
			}
		} else if (proxy instanceof GridTableViewer) {
			Grid grid = ((GridTableViewer) proxy).getGrid();
			for (int index : grid.getColumnOrder()) {
				columns.add(grid.getColumn(index));
			}
		}
		return columns.toArray(new Item[0]);
	}

	/**
	 * Nothing happens for the NatTable kind.
	 */
	public void setColumnResizable(int columnIndex, boolean resizable) {
		if (table() != null) {
			table().getColumn(columnIndex).setResizable(resizable);
		} else if (tree() != null) {
			tree().getColumn(columnIndex).setResizable(resizable);
		}
	}

	/** whether clicking a column header sorts the rows by that column (see {@link #compare}) */
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
		// Dropping the sort column means the next sort starts ascending, and the rows go back to
		// the order given.
		if (!sortable && getProxy() instanceof ColumnViewer) {
			sortColumn = -1;
			getProxy().setComparator(null);
		}
	}

	/**
	 * Orders two rows by a column: numerically when both texts are numbers, otherwise by text.
	 */
	protected int compare(int columnIndex, Object element1, Object element2) {
		// Both texts must parse: "10" sorts after "9" numerically; with "" or any text that is not
		// a number, the pair is compared as text ignoring case. "1.0" and "1.00" compare equal.
		String text1 = textOf(element1, columnIndex);
		String text2 = textOf(element2, columnIndex);
		try {
			return new BigDecimal(text1.trim()).compareTo(new BigDecimal(text2.trim()));
		} catch (NumberFormatException e) {
			return text1.compareToIgnoreCase(text2);
		}
	}

	/** sorts the rows by the column, or reverses the order when they are sorted by it (sortable viewers) */
	public void sortByColumn(int columnIndex) {
		sortBy(columnIndex);
	}

	private void sortBy(int columnIndex) {
		if (!sortable) {
			return;
		}
		// A click on the same column reverses the order; a new column starts ascending.
		if (sortColumn == columnIndex) {
			sortDirection = sortDirection == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			sortColumn = columnIndex;
			sortDirection = SWT.UP;
		}
		if (table() != null) {
			table().setSortColumn(table().getColumn(columnIndex));
			table().setSortDirection(sortDirection);
		} else if (tree() != null) {
			tree().setSortColumn(tree().getColumn(columnIndex));
			tree().setSortDirection(sortDirection);
		}
		getProxy().setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// The comparator reads sortColumn and sortDirection when it compares, not when it
				// is made.
				int result = CommonTableViewer.this.compare(sortColumn, e1, e2);
				return sortDirection == SWT.DOWN ? -result : result;
			}
		});
		// Controls placed over cells must follow their rows after the rows are reordered.
		layoutControlCellEditors();
	}

	// ------------------------------------------------------------------ cell content

	/** what the cell shows; its toString() is the text, null shows nothing */
	protected Object getColumnText(Object element, int columnIndex) {
		// By default every column shows the element's toString().
		return element == null ? null : element.toString();
	}

	/** the cell's content for callers outside the viewer */
	public Object getColumnTextPublic(Object element, int columnIndex) {
		return getColumnText(element, columnIndex);
	}

	protected Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/** the cell's text color; null for the widget's own */
	protected Color getColumnForeground(Object element, int columnIndex) {
		return null;
	}

	/** the cell's background color; null for the widget's own */
	protected Color getColumnBackground(Object element, int columnIndex) {
		return null;
	}

	/** the cell's image for callers outside the viewer */
	public Image getColumnImagePublic(Object element, int columnIndex) {
		return getColumnImage(element, columnIndex);
	}

	/** the cell's text color for callers outside the viewer */
	public Color getColumnForegroundPublic(Object element, int columnIndex) {
		return getColumnForeground(element, columnIndex);
	}

	private String textOf(Object element, int columnIndex) {
		Object text = getColumnText(element, columnIndex);
		// Null becomes "", so sorting, filtering and labels never see null.
		return text == null ? "" : text.toString();
	}

	/** the text of a cell */
	public String getItemText(int row, int column) {
		return textOf(getElement(row), column);
	}

	// ------------------------------------------------------------------ rows

	/**
	 * Makes the columns and sets the rows.
	 * @param elements the rows; null for none
	 */
	public void setElements(String[] columnNames, Object[] elements) {
		this.columnNames = columnNames == null ? new String[0] : columnNames;
		// Columns are made before the rows are set so that the label providers exist when the rows
		// are shown.
		createColumns();
		setElements(elements == null ? new Object[0] : elements);
	}

	/** replaces the rows */
	public void setElements(Object[] elements) {
		getProxy();
		// A clone keeps the caller's later changes out, and keeps the array's runtime element type
		// that toElementArray relies on.
		this.elements = elements == null ? new Object[0] : elements.clone();
		// Cell editors set for rows that are no longer present are dropped; rows are matched by
		// identity, not equals.
		Map<Object, Boolean> kept = new IdentityHashMap<Object, Boolean>();
		for (Object element : this.elements) {
			kept.put(element, Boolean.TRUE);
		}
		cellEditors.keySet().removeIf(element -> !kept.containsKey(element));
		refreshRows();
		if (isAutoResizeColumns()) {
			packColumns();
		}
	}

	/**
	 * Shows only the rows whose text in one of the columns contains the filter text (ignoring case);
	 * an empty filter shows all.
	 */
	public <T> void filterElements(T[] allElements, String filter, int[] columns) {
		if (filter == null || filter.isEmpty()) {
			setElements(allElements);
			return;
		}
		String lowerFilter = filter.toLowerCase();
		List<Object> shown = new ArrayList<Object>();
		// An element is shown once even when several columns match, because of the break; the
		// filter "ab" matches "xAbc".
		for (T element : allElements) {
			for (int column : columns) {
				if (textOf(element, column).toLowerCase().contains(lowerFilter)) {
					shown.add(element);
					break;
				}
			}
		}
		setElements(shown.toArray());
	}

	/** the rows, in the order they were given */
	public Object[] getElements() {
		// This is the internal array itself, which the content providers also return.
		return elements;
	}

	public int getElementCount() {
		// The tree kind counts only visible rows (inside expanded nodes); the NatTable kind counts
		// its own rows.
		if (getProxy() instanceof NatTableViewer) {
			return ((NatTableViewer) proxy).getRowCount();
		}
		if (proxy instanceof TreeViewer) {
			return getVisibleTreeItems().size();
		}
		return table().getItemCount();
	}

	/** the row element at a row index (display order); null when there is no such row */
	public Object getElement(int row) {
		// A negative row gives null without asking the widget.
		if (row < 0) {
			return null;
		}
		if (getProxy() instanceof NatTableViewer) {
			return ((NatTableViewer) proxy).getRowElement(row);
		}
		Item item = rowItem(row);
		return item == null ? null : item.getData();
	}

	/** the row index (display order) of the element; -1 when it is not shown */
	public int indexOf(Object element) {
		if (element == null) {
			return -1;
		}
		if (getProxy() instanceof NatTableViewer) {
			return ((NatTableViewer) proxy).indexOfElement(element);
		}
		// The row index is read from the item, so it is display order, not the position in
		// elements.
		Item item = findItem(element);
		if (item instanceof TableItem) {
			return table().indexOf((TableItem) item);
		}
		if (item instanceof TreeItem) {
			return getVisibleTreeItems().indexOf(item);
		}
		return -1;
	}

	/** the item showing the element, or null */
	Item findItem(Object element) {
		Widget widget = getProxy().testFindItem(element);
		return widget instanceof Item ? (Item) widget : null;
	}

	/** the widget item of a row (display order), or null */
	private Item rowItem(int row) {
		if (table() != null) {
			return row >= 0 && row < table().getItemCount() ? table().getItem(row) : null;
		}
		if (tree() != null) {
			List<TreeItem> items = getVisibleTreeItems();
			return row >= 0 && row < items.size() ? items.get(row) : null;
		}
		// The NatTable kind is asked for its item directly.
		return ((NatTableViewer) proxy).getItem(row);
	}

	/** the item of a row (display order; a GridItem for the Grid kinds), or null */
	public Item getItem(int row) {
		getProxy();
		return exposed(rowItem(row));
	}

	/** the item showing the element (a GridItem for the Grid kinds), or null */
	public Item getItem(Object element) {
		if (getProxy() instanceof NatTableViewer) {
			return ((NatTableViewer) proxy).getItem(indexOf(element));
		}
		return exposed(findItem(element));
	}

	/** the items of all rows (display order; GridItems for the Grid kinds) */
	public Item[] getItems() {
		List<Item> items = new ArrayList<Item>();
		for (int row = 0; row < getElementCount(); row++) {
			items.add(getItem(row));
		}
		return items.toArray(new Item[0]);
	}

	/** the items of the top-level rows */
	public Item[] getRootItems() {
		if (tree() != null) {
			List<Item> items = new ArrayList<Item>();
			for (TreeItem item : tree().getItems()) {
				items.add(exposed(item));
			}
			return items.toArray(new Item[0]);
		}
		return getItems();
	}

	/**
	 * Depth first, each parent before its children, and only into expanded items, which matches
	 * the rows from the top.
	 */
	private List<TreeItem> getVisibleTreeItems() {
		List<TreeItem> items = new ArrayList<TreeItem>();
		for (TreeItem item : tree().getItems()) {
			collectVisible(item, items);
		}
		return items;
	}

	private static void collectVisible(TreeItem item, List<TreeItem> items) {
		items.add(item);
		if (item.getExpanded()) {
			for (TreeItem child : item.getItems()) {
				// Items without data are not rows (such as the viewer's placeholder items) and are
				// left out.
				if (child.getData() != null) {
					collectVisible(child, items);
				}
			}
		}
	}

	/**
	 * The rows as an array of the same element type as the current rows (subclasses may read
	 * {@link #elements} as an array of their row type), or of Object when a row does not fit it.
	 */
	private Object[] toElementArray(List<Object> rows) {
		// With String[] elements and only String rows the result is a String[]; one Integer among
		// them gives an Object[]. A null row fits any type.
		Class<?> type = elements.getClass().getComponentType();
		for (Object row : rows) {
			if (row != null && !type.isInstance(row)) {
				return rows.toArray();
			}
		}
		return rows.toArray((Object[]) java.lang.reflect.Array.newInstance(type, rows.size()));
	}

	/** adds a row at the end */
	public void add(Object element) {
		add(new Object[] { element });
	}

	/** adds rows at the end */
	public void add(Object[] newElements) {
		getProxy();
		// elements is updated before the widget, so a refresh of the NatTable kind reads the new
		// rows.
		rowsAdded(newElements);
		if (proxy instanceof TableViewer) {
			((TableViewer) proxy).add(newElements);
		} else if (proxy instanceof TreeViewer) {
			((TreeViewer) proxy).add(proxy.getInput(), newElements);
		} else {
			proxy.refresh();
		}
		layoutControlCellEditors();
		if (isAutoResizeColumns()) {
			packColumns();
		}
		// Listeners are told only after the widget shows the change.
		notifyContentChanged();
	}

	/**
	 * Records rows added at the end without showing them; the NatTable kind calls it when rows are
	 * added to it directly, so that the rows stay when it is refreshed.
	 */
	public void rowsAdded(Object[] newElements) {
		List<Object> all = new ArrayList<Object>(Arrays.asList(elements));
		// Adding an object that is already a row keeps both entries.
		all.addAll(Arrays.asList(newElements));
		elements = toElementArray(all);
	}

	/** removes a row */
	public void remove(Object element) {
		remove(new Object[] { element });
	}

	/** removes rows */
	public void remove(Object[] removed) {
		getProxy();
		rowsRemoved(removed);
		if (proxy instanceof TableViewer) {
			((TableViewer) proxy).remove(removed);
		} else if (proxy instanceof TreeViewer) {
			((TreeViewer) proxy).remove(removed);
		} else {
			proxy.refresh();
		}
		layoutControlCellEditors();
		notifyContentChanged();
	}

	/**
	 * Records rows removed without taking them off the widget; the NatTable kind calls it when rows
	 * are removed from it directly.
	 */
	public void rowsRemoved(Object[] removed) {
		// Matching is by identity: an equal but distinct object stays, and an object present twice
		// is removed twice.
		Map<Object, Boolean> gone = new IdentityHashMap<Object, Boolean>();
		for (Object element : removed) {
			gone.put(element, Boolean.TRUE);
			cellEditors.remove(element);
		}
		List<Object> kept = new ArrayList<Object>();
		for (Object element : elements) {
			if (!gone.containsKey(element)) {
				kept.add(element);
			}
		}
		elements = toElementArray(kept);
	}

	/**
	 * Removes rows; with selectNext the row that takes the first removed row's place (or the new last
	 * row) is selected.
	 */
	public void remove(Object[] removed, boolean selectNext) {
		// Integer.MAX_VALUE stands for "none found". Indexes are read before removal, as removed
		// rows have none afterwards.
		int first = Integer.MAX_VALUE;
		for (Object element : removed) {
			int row = indexOf(element);
			if (row >= 0) {
				first = Math.min(first, row);
			}
		}
		remove(removed);
		if (selectNext && first != Integer.MAX_VALUE && getElementCount() > 0) {
			// Rows 0 to 4, removing 1 and 3, selects the new row 1 (old row 2); removing row 4 of
			// 5 selects the new last row, 3.
			setSelection(Math.min(first, getElementCount() - 1));
		}
	}

	/** removes all rows */
	public void clear() {
		setElements(new Object[0]);
	}

	/** shows the rows again from their elements */
	public void refresh() {
		getProxy().refresh();
		if (proxy instanceof CheckboxTableViewer) {
			// its refresh puts back the ticks from before it; rows that tick themselves while drawn show theirs
			proxy.update(elements, null);
		}
		layoutControlCellEditors();
	}

	/** shows the new rows and tells the content listeners */
	private void refreshRows() {
		refresh();
		notifyContentChanged();
	}

	/** shows one row again from its element */
	public void refresh(Object element) {
		getProxy().refresh(element);
		layoutControlCellEditors();
	}

	/** scrolls the row into view */
	public void reveal(Object element) {
		getProxy().reveal(element);
	}

	private void packColumns() {
		if (table() != null) {
			for (TableColumn column : table().getColumns()) {
				column.pack();
			}
		} else if (tree() != null) {
			for (TreeColumn column : tree().getColumns()) {
				column.pack();
			}
		}
		layoutControlCellEditors();
	}

	// ------------------------------------------------------------------ tree

	/** shows the children of the root as the top rows (tree kind); the root is the viewer's input */
	public void setInput(ITreeNode root) {
		// The root is the input but not a row; its children become the top rows.
		getProxy().setInput(root);
		setElements(root.getChildren());
	}

	public void expandAll() {
		if (getProxy() instanceof TreeViewer) {
			((TreeViewer) proxy).expandAll();
			layoutControlCellEditors();
		}
	}

	public boolean isExpanded(ITreeNode node) {
		return getProxy() instanceof TreeViewer && ((TreeViewer) proxy).getExpandedState(node);
	}

	/** expands the node when collapsed, collapses it when expanded */
	public void expandOrCollapseTreeNode(ITreeNode node) {
		if (getProxy() instanceof TreeViewer) {
			TreeViewer treeViewer = (TreeViewer) proxy;
			treeViewer.setExpandedState(node, !treeViewer.getExpandedState(node));
			layoutControlCellEditors();
		}
	}

	// ------------------------------------------------------------------ order

	/**
	 * Moves the selected elements one place up or down within all (in place); an element at the edge
	 * stays, and a selected element never jumps over another selected one.
	 */
	protected void newOrder(Object[] all, Object[] selected, boolean up) {
		Map<Object, Boolean> isSelected = new IdentityHashMap<Object, Boolean>();
		for (Object element : selected) {
			isSelected.put(element, Boolean.TRUE);
		}
		if (up) {
			// The up pass runs from the top, so a selected block moves as one: [a,B,C,d] with B
			// and C selected gives [B,C,a,d].
			for (int i = 1; i < all.length; i++) {
				if (isSelected.containsKey(all[i]) && !isSelected.containsKey(all[i - 1])) {
					Object moved = all[i];
					all[i] = all[i - 1];
					all[i - 1] = moved;
				}
			}
		} else {
			// The down pass runs from the bottom for the same reason.
			for (int i = all.length - 2; i >= 0; i--) {
				if (isSelected.containsKey(all[i]) && !isSelected.containsKey(all[i + 1])) {
					Object moved = all[i];
					all[i] = all[i + 1];
					all[i + 1] = moved;
				}
			}
		}
	}

	/** moves the selected rows one place up or down and keeps them selected */
	public void upAndDown(boolean up) {
		Object[] selected = getSelectionElements();
		if (selected.length == 0) {
			return;
		}
		// The reorder is done on a copy; elements are kept by identity, so their cell editors
		// stay.
		Object[] all = elements.clone();
		newOrder(all, selected, up);
		setElements(all);
		// The selection is set again after the rows are replaced.
		selectElements(selected);
	}

	/** moves one row one place up or down and selects it */
	public void upAndDown(Object element, boolean up) {
		Object[] all = elements.clone();
		newOrder(all, new Object[] { element }, up);
		setElements(all);
		selectElement(element);
	}

	/** the row after the element's row, or null at the end */
	public Object next(Object element) {
		int row = indexOf(element);
		// getElement gives null past the last row.
		return row < 0 ? null : getElement(row + 1);
	}

	/** the row before the element's row, or null at the start */
	public Object prev(Object element) {
		int row = indexOf(element);
		// Both the first row and an element not shown give null.
		return row <= 0 ? null : getElement(row - 1);
	}

	/** null-safe text equality */
	protected boolean equals(String text1, String text2) {
		return text1 == null ? text2 == null : text1.equals(text2);
	}

	// ------------------------------------------------------------------ selection

	@Override
	public ISelection getSelection() {
		return getProxy().getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		// true scrolls the selection into view.
		getProxy().setSelection(selection, true);
	}

	/** selects the row (display order) */
	public void setSelection(int row) {
		Object element = getElement(row);
		setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element));
	}

	public Object[] getSelectionElements() {
		// Every viewer kind here is a StructuredViewer, whose selection is structured.
		return ((IStructuredSelection) getProxy().getSelection()).toArray();
	}

	/** the selected rows (display order), ascending */
	public int[] getSelectionIndices() {
		Object[] selected = getSelectionElements();
		int[] rows = new int[selected.length];
		for (int i = 0; i < selected.length; i++) {
			// Selected elements not shown (such as inside a collapsed node) give -1 and sort
			// first.
			rows[i] = indexOf(selected[i]);
		}
		Arrays.sort(rows);
		return rows;
	}

	public boolean isSelect(Object element) {
		for (Object selected : getSelectionElements()) {
			// Identity, not equals.
			if (selected == element) {
				return true;
			}
		}
		return false;
	}

	/** selects all rows (all cells of the NatTable kind) */
	public void selectAll() {
		if (getProxy() instanceof NatTableViewer) {
			((NatTableViewer) proxy).getNatTable().doCommand(new SelectAllCommand());
		} else {
			// For the tree kind, elements holds only the top rows, so only they are selected.
			setSelection(new StructuredSelection(elements));
		}
	}

	public void selectElement(Object element) {
		setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element));
	}

	public void selectElements(Object[] selected) {
		setSelection(new StructuredSelection(selected));
	}

	/**
	 * The selected cells as points (x the column, y the row); in a table or tree of rows, the cell of
	 * each selected row in the column last clicked.
	 */
	public Point[] getSelectedCells() {
		if (getProxy() instanceof NatTableViewer) {
			return ((NatTableViewer) proxy).getSelectedCells();
		}
		// Column 0 until a cell has been clicked.
		int column = focusCell == null ? 0 : focusCell.getColumn();
		List<Point> cells = new ArrayList<Point>();
		for (int row : getSelectionIndices()) {
			cells.add(new Point(column, row));
		}
		return cells.toArray(new Point[0]);
	}

	/** the cell last clicked or moved to, or null */
	public TableCell getFocusCell() {
		if (getProxy() instanceof NatTableViewer) {
			return ((NatTableViewer) proxy).getFocusCell();
		}
		return focusCell;
	}

	/** the cell at a point of the widget, or null */
	public TableCell getTableCell(int x, int y) {
		Point point = new Point(x, y);
		if (table() != null) {
			Table table = table();
			TableItem item = table.getItem(point);
			if (item != null) {
				// Max with 1 lets a table without columns still report column 0 for a click on an
				// item.
				for (int column = 0; column < Math.max(1, table.getColumnCount()); column++) {
					if (item.getBounds(column).contains(point)) {
						return new TableCell(table.indexOf(item), column);
					}
				}
			}
			return null;
		}
		if (tree() != null) {
			TreeItem item = tree().getItem(point);
			if (item != null) {
				for (int column = 0; column < Math.max(1, tree().getColumnCount()); column++) {
					if (item.getBounds(column).contains(point)) {
						// The row is in display order, as getVisibleTreeItems counts it.
						return new TableCell(getVisibleTreeItems().indexOf(item), column);
					}
				}
			}
			return null;
		}
		return ((NatTableViewer) proxy).getTableCell(x, y);
	}

	// ------------------------------------------------------------------ check boxes

	public void addCheckStateListener(ICheckStateListener listener) {
		// Viewers without check boxes ignore this.
		if (getProxy() instanceof ICheckable) {
			((ICheckable) proxy).addCheckStateListener(listener);
		}
	}

	public void setChecked(Object element, boolean checked) {
		if (getProxy() instanceof ICheckable) {
			((ICheckable) proxy).setChecked(element, checked);
		}
	}

	public void setChecked(int row, boolean checked) {
		setChecked(getElement(row), checked);
	}

	public boolean getChecked(Object element) {
		return getProxy() instanceof ICheckable && ((ICheckable) proxy).getChecked(element);
	}

	public boolean isChecked(int row) {
		return getChecked(getElement(row));
	}

	/** colors the background of one cell of a row item (until the row is shown again) */
	public void setBackground(Item item, int column, Color color) {
		if (item instanceof TableItem) {
			((TableItem) item).setBackground(column, color);
		} else if (item instanceof TreeItem) {
			((TreeItem) item).setBackground(column, color);
		} else if (item instanceof GridItem) {
			((GridItem) item).setBackground(column, color);
		}
	}

	public boolean isChecked(Item item) {
		if (item instanceof TableItem) {
			return ((TableItem) item).getChecked();
		}
		if (item instanceof TreeItem) {
			return ((TreeItem) item).getChecked();
		}
		if (item instanceof GridItem) {
			return ((GridItem) item).getChecked();
		}
		return false;
	}

	// ------------------------------------------------------------------ listeners

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		getProxy().addSelectionChangedListener(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		getProxy().removeSelectionChangedListener(listener);
	}

	/** listens to the widget's selection (single click) and default selection (double click, Enter) */
	public void addSelectionListener(SelectionListener listener) {
		if (table() != null) {
			table().addSelectionListener(listener);
		} else if (proxy instanceof GridTableViewer) {
			((GridTableViewer) proxy).getGrid().addSelectionListener(listener);
		} else {
			((NatTableViewer) proxy).addSelectionListener(listener);
		}
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		// A null listener is ignored.
		if (listener != null) {
			getProxy().addDoubleClickListener(listener);
		}
	}

	public void removeDoubleClickListener(IDoubleClickListener listener) {
		getProxy().removeDoubleClickListener(listener);
	}

	public void addDragSupport(int operations, Transfer[] transferTypes, DragSourceListener listener) {
		getProxy().addDragSupport(operations, transferTypes, listener);
	}

	public void addContentChangedListener(IContentChangedListener listener) {
		contentChangedListeners.add(listener);
	}

	public void removeContentChangedListener(IContentChangedListener listener) {
		contentChangedListeners.remove(listener);
	}

	/** tells the content listeners that rows or values changed */
	protected void notifyContentChanged() {
		// A copy, so a listener may remove itself while it is being told.
		for (IContentChangedListener listener : new ArrayList<IContentChangedListener>(contentChangedListeners)) {
			listener.contentChanged();
		}
	}

	// ------------------------------------------------------------------ editing

	/** whether the cell may be edited; no cell may by default */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/**
	 * Puts an edited value into the row. The default shows the value as the cell's text; subclasses
	 * store it in the row's element (and call this to show it). Content listeners are told.
	 */
	protected void modify(Object element, int columnIndex, Object value) {
		Item item = findItem(element);
		// A null value shows as empty text.
		String text = value == null ? "" : value.toString();
		if (item instanceof TableItem) {
			((TableItem) item).setText(columnIndex, text);
		} else if (item instanceof TreeItem) {
			((TreeItem) item).setText(columnIndex, text);
		} else if (getProxy() instanceof NatTableViewer) {
			((NatTableViewer) proxy).contentChanged(element, columnIndex);
		}
		notifyContentChanged();
	}

	/**
	 * Checks an edited value before it goes into the row.
	 * @return the error message, or null when the value is valid (every value is by default)
	 */
	public String isValid(int row, int column, Object value) {
		return null;
	}

	/**
	 * Called with an edited value that {@link #isValid(int, int, Object)} refused; the value is not
	 * put into the row. The default shows the message.
	 */
	public void processInvalidValue(Control editorControl, String errorMessage) {
		SimpleMessageDialog.openError(getShell(), errorMessage);
	}

	/**
	 * The validator that checks edits; null (the default) when edits are not checked. Subclasses that
	 * check edits return a {@link TableCellEditorValidator} of themselves.
	 */
	public TableCellEditorValidator createTableCellEditorValidator() {
		return null;
	}

	/** the validator made by {@link #createTableCellEditorValidator()}, made once */
	public TableCellEditorValidator getCellEditorValidator() {
		if (!validatorCreated) {
			validator = createTableCellEditorValidator();
			validatorCreated = true;
		}
		return validator;
	}

	/** the modifier that carries edits into the rows */
	public TableCellModifier getCellModifier() {
		// Makes the widget, which makes the modifier.
		getProxy();
		return cellModifier;
	}

	/** the cell being edited now, or null */
	public TableCell getEditingCell() {
		return editingCell;
	}

	/** style of the default text editor of a column */
	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * Called before an editor opens on a cell, after it has the cell's value; subclasses fill or
	 * adjust the editor here.
	 */
	public void beforeCellEditorActivated(int rowIndex, int columnIndex, Control control) {
		// Overrides should call this so that getEditingCell reports the cell; setValue clears it.
		editingCell = new TableCell(rowIndex, columnIndex);
	}

	/**
	 * Whether all rows of the column use the column's editor; when false the editor is asked per row
	 * from {@link #getCellEditor(Object, int)}.
	 */
	protected boolean isSameEditor(int columnIndex) {
		return true;
	}

	/** sets the editor of a column */
	public void setCellEditor(int columnIndex, CellEditor editor) {
		columnEditors.put(columnIndex, editor);
	}

	/** sets the editor of one cell */
	public void setCellEditor(int row, int columnIndex, CellEditor editor) {
		Object element = getElement(row);
		if (element != null) {
			// Keyed by the row element, so the editor follows its row when rows are sorted or
			// moved, and is dropped when the row goes. A row index with no row sets nothing.
			cellEditors.computeIfAbsent(element, e -> new HashMap<Integer, CellEditor>()).put(columnIndex, editor);
		}
	}

	/** the column's editor: the one set, or a text editor made for the column */
	public CellEditor getCellEditor(int columnIndex) {
		CellEditor editor = columnEditors.get(columnIndex);
		if (editor == null) {
			// Made on first use in the editor parent and kept for the column, so later calls reuse
			// it.
			editor = new TextCellEditor(getEditorParent(), getTextEditorStyle(columnIndex));
			columnEditors.put(columnIndex, editor);
		}
		return editor;
	}

	/** the editor of a cell: the cell's own if set, otherwise the column's */
	public CellEditor getCellEditor(int row, int columnIndex) {
		Object element = getElement(row);
		Map<Integer, CellEditor> editors = element == null ? null : cellEditors.get(element);
		// containsKey lets a null set for one cell be returned as null instead of the column's
		// editor.
		if (editors != null && editors.containsKey(columnIndex)) {
			return editors.get(columnIndex);
		}
		return getCellEditor(columnIndex);
	}

	/** the editor for a row's cell when the column does not use one editor for all rows */
	public CellEditor getCellEditor(Object element, int columnIndex) {
		Map<Integer, CellEditor> editors = cellEditors.get(element);
		if (editors != null && editors.containsKey(columnIndex)) {
			return editors.get(columnIndex);
		}
		return getCellEditor(columnIndex);
	}

	private CellEditor editorFor(Object element, int columnIndex) {
		Map<Integer, CellEditor> editors = cellEditors.get(element);
		if (editors != null && editors.containsKey(columnIndex)) {
			return editors.get(columnIndex);
		}
		// With isSameEditor false, the per-row getCellEditor(Object, int) decides, which
		// subclasses may override.
		return isSameEditor(columnIndex) ? getCellEditor(columnIndex) : getCellEditor(element, columnIndex);
	}

	/** the control of the column's editor, for messages about it */
	Control getEditorControl(int columnIndex) {
		CellEditor editor = columnEditors.get(columnIndex);
		// Falls back to the table widget so a message always has a control.
		return editor == null || editor.getControl() == null ? getTable() : editor.getControl();
	}

	/**
	 * Activates the editor of a cell: a control editor (buttons, links) puts its control in; any other
	 * editor opens on the cell.
	 */
	public void activeCellEditor(int columnIndex, int row) {
		CellEditor editor = getCellEditor(row, columnIndex);
		// Control editors place their own controls; the viewer never opens them.
		if (editor instanceof TableControlCellEditor) {
			((TableControlCellEditor) editor).activate(columnIndex, row);
		} else if (getProxy() instanceof ColumnViewer) {
			Object element = getElement(row);
			if (element != null) {
				proxy.editElement(element, columnIndex);
			}
		}
	}

	/** activates the column's control editor on every row */
	public void activeCellEditor(int columnIndex) {
		for (int row = 0; row < getElementCount(); row++) {
			CellEditor editor = getCellEditor(row, columnIndex);
			if (editor instanceof TableControlCellEditor) {
				((TableControlCellEditor) editor).activate(columnIndex, row);
			}
		}
	}

	/** removes the control of a cell's control editor, or ends the editing of the cell */
	public void deactiveCellEditor(int columnIndex, int row) {
		CellEditor editor = getCellEditor(row, columnIndex);
		if (editor instanceof TableControlCellEditor) {
			((TableControlCellEditor) editor).deactivate(columnIndex, row);
		} else if (getProxy() instanceof ColumnViewer && proxy.isCellEditorActive()) {
			proxy.cancelEditing();
		}
	}

	/** removes the controls of the column's control editors on every row */
	public void deactiveCellEditor(int columnIndex) {
		// Goes over every registered control editor instead of looking editors up per row.
		for (TableControlCellEditor editor : controlCellEditors) {
			editor.deactivateColumn(columnIndex);
		}
	}

	void addControlCellEditor(TableControlCellEditor editor) {
		controlCellEditors.add(editor);
	}

	/** an SWT control editor for the widget; null for the NatTable kind, which holds no controls */
	ControlEditor createControlEditor() {
		if (table() != null) {
			return new TableEditor(table());
		}
		if (tree() != null) {
			return new TreeEditor(tree());
		}
		return null;
	}

	private void layoutControlCellEditors() {
		for (TableControlCellEditor editor : controlCellEditors) {
			editor.layoutControls();
		}
	}

	// ------------------------------------------------------------------ columns and editing support

	private void createColumns() {
		StructuredViewer viewer = getProxy();
		// The NatTable kind takes only the names; it gets no column widgets, label providers or
		// editing support here.
		if (viewer instanceof NatTableViewer) {
			((NatTableViewer) viewer).setColumnNames(columnNames);
			return;
		}
		if (table() != null) {
			for (TableColumn column : table().getColumns()) {
				// Old columns are disposed so that new names rebuild the columns instead of adding
				// to them.
				column.dispose();
			}
		} else {
			for (TreeColumn column : tree().getColumns()) {
				column.dispose();
			}
		}
		for (int i = 0; i < columnNames.length; i++) {
			final int columnIndex = i;
			ViewerColumn viewerColumn;
			Item column;
			if (viewer instanceof TableViewer) {
				TableViewerColumn tableViewerColumn = new TableViewerColumn((TableViewer) viewer, getColumnStyle(i));
				tableViewerColumn.getColumn().setWidth(getColumnWidth(i));
				// Only plain table columns can be dragged to a new place; getColumnsInOrder shows
				// that order.
				tableViewerColumn.getColumn().setMoveable(true);
				// Sorts by the column's index, not its shown position; sortBy does nothing unless
				// sortable.
				tableViewerColumn.getColumn().addListener(SWT.Selection, e -> sortBy(columnIndex));
				viewerColumn = tableViewerColumn;
				column = tableViewerColumn.getColumn();
			} else {
				TreeViewerColumn treeViewerColumn = new TreeViewerColumn((TreeViewer) viewer,
						((GridTableViewer) viewer).addColumn(getColumnStyle(i)));
				treeViewerColumn.getColumn().setWidth(getColumnWidth(i));
				treeViewerColumn.getColumn().addListener(SWT.Selection, e -> sortBy(columnIndex));
				viewerColumn = treeViewerColumn;
				column = treeViewerColumn.getColumn();
			}
			// A null name gives an empty header.
			column.setText(columnNames[i] == null ? "" : columnNames[i]);
			viewerColumn.setLabelProvider(new CellLabelProvider(columnIndex));
			viewerColumn.setEditingSupport(new CellEditingSupport((ColumnViewer) viewer, columnIndex));
		}
	}

	private class CellLabelProvider extends ColumnLabelProvider {
		private final int columnIndex;

		CellLabelProvider(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		@Override
		public String getText(Object element) {
			return textOf(element, columnIndex);
		}

		@Override
		public Image getImage(Object element) {
			return getColumnImage(element, columnIndex);
		}

		@Override
		public Color getForeground(Object element) {
			return getColumnForeground(element, columnIndex);
		}

		@Override
		public Color getBackground(Object element) {
			return getColumnBackground(element, columnIndex);
		}
	}

	private class CellEditingSupport extends EditingSupport {
		private final int columnIndex;

		CellEditingSupport(ColumnViewer viewer, int columnIndex) {
			super(viewer);
			this.columnIndex = columnIndex;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return editorFor(element, columnIndex);
		}

		@Override
		protected boolean canEdit(Object element) {
			// Cells with a control editor never open through the viewer; activeCellEditor places
			// their controls.
			return !(editorFor(element, columnIndex) instanceof TableControlCellEditor)
					&& canModify(element, columnIndex);
		}

		@Override
		protected Object getValue(Object element) {
			// The value is always the cell text; initializeCellEditorValue turns it into what each
			// editor kind takes.
			return textOf(element, columnIndex);
		}

		@Override
		protected void initializeCellEditorValue(CellEditor cellEditor, ViewerCell cell) {
			Object element = cell.getElement();
			Control editorControl = cellEditor.getControl();
			// An editor control made outside the viewer's control is moved to the top of its
			// siblings so it is not hidden.
			if (editorControl != null && editorControl.getParent() != getProxy().getControl()) {
				editorControl.moveAbove(null);
			}
			// The row is in display order; -1 when the element is not shown.
			beforeCellEditorActivated(indexOf(element), columnIndex, cellEditor.getControl());
			String text = textOf(element, columnIndex);
			if (cellEditor instanceof TableComboBoxCellEditor) {
				TableComboBoxCellEditor combo = (TableComboBoxCellEditor) cellEditor;
				int index = combo.getControl().indexOf(text);
				// A read-only combo cannot show free text, so a text not in its items gives index
				// -1 (no choice); an editable one shows the text as typed.
				if (index >= 0 || (combo.getStyle() & SWT.READ_ONLY) != 0) {
					combo.setValue(Integer.valueOf(index));
				} else {
					combo.getControl().setText(text);
				}
			} else if (cellEditor instanceof org.eclipse.jface.viewers.ComboBoxCellEditor) {
				String[] items = ((org.eclipse.jface.viewers.ComboBoxCellEditor) cellEditor).getItems();
				// -1 when the text is not one of the items.
				cellEditor.setValue(Integer.valueOf(Arrays.asList(items).indexOf(text)));
			} else if (cellEditor instanceof org.eclipse.jface.viewers.CheckboxCellEditor) {
				// Only "true", ignoring case, ticks the box.
				cellEditor.setValue(Boolean.valueOf(text));
			} else {
				cellEditor.setValue(text);
			}
		}

		@Override
		protected void setValue(Object element, Object value) {
			try {
				cellModifier.apply(element, columnIndex, value);
			} finally {
				// Cleared even when applying the value throws.
				editingCell = null;
			}
		}
	}

	private class TableContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// The live array is returned and the input is ignored, so a refresh shows the current
			// rows.
			return elements;
		}
	}

	private class FlatContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return elements;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// The Grid table kinds are flat: no row has children.
			return new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}

	private class TreeContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return elements;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return parentElement instanceof ITreeNode ? ((ITreeNode) parentElement).getChildren() : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			// A top row reports no parent, so the viewer stops at the rows it was given instead of
			// climbing to the nodes above them.
			for (Object top : elements) {
				if (top == element) {
					return null;
				}
			}
			return element instanceof ITreeNode ? ((ITreeNode) element).getParent() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof ITreeNode && ((ITreeNode) element).hasChildren();
		}
	}
}
