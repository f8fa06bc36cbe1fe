package com.norrolix.common.gui.table.nat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.collections.api.factory.Maps;
import org.eclipse.collections.api.factory.Sets;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.EditableRule;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditBindings;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;

/**
 * Shows the rows of a {@link CommonTableViewer} in a NatTable (for large results): column header, row
 * numbers, cell selection, editing through the owner's cell modifier (so edits are validated), header
 * clicks sorting through the owner. It also keeps the pending changes of an editable result: rows to
 * add, rows to delete and changed cells, which are shown highlighted until cleared.
 * <p>
 * The rows are the owner's elements: rows added to or removed from this viewer are recorded in the
 * owner. An item of this viewer stands for a row (its index, its element as data); a NatTable has no
 * widgets for its rows and columns, so what needs one (JFace's cell editing, viewer rows and columns)
 * is not offered: the NatTable edits its cells itself.
 */
public class NatTableViewer extends AbstractTableViewer {

	/**
	 * Labels the accumulator gives body cells. Each label gets a background colour in the registry
	 * configuration.
	 */
	private static final String LABEL_MODIFIED = "MODIFIED_CELL";

	private static final String LABEL_ADDED = "ADDED_ROW";

	private static final String LABEL_DELETED = "DELETED_ROW";

	static {
		// NatTable takes some of its collections from the Eclipse Collections factories (Sets, Maps),
		// which find their implementation through the context class loader when first used. In the
		// OSGi runtime that loader stops at the API bundle, which does not see the implementation
		// bundle, so the factories would only throw and the table would paint nothing. They are set
		// up here with this bundle's loader, which sees both.
		Thread thread = Thread.currentThread();
		ClassLoader contextLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(NatTableViewer.class.getClassLoader());
		try {
			// Reading the factory fields makes them load while this bundle's loader is set.
			// requireNonNull gives the reads a statement form.
			Objects.requireNonNull(Sets.mutable);
			Objects.requireNonNull(Maps.mutable);
		} finally {
			// The caller's loader is restored even when loading throws.
			thread.setContextClassLoader(contextLoader);
		}
	}

	private final CommonTableViewer owner;

	private final ConfigRegistry configRegistry = new ConfigRegistry();

	/**
	 * The rows as shown, after the viewer's sorting. A row's position in the table is its index
	 * here.
	 */
	private final List<Object> rows = new ArrayList<Object>();

	private final List<Object> rowsToAdd = new ArrayList<Object>();

	private final List<Object> rowsToDelete = new ArrayList<Object>();

	/**
	 * Keyed by identity, so rows with equal values keep separate change marks. Each value holds
	 * the changed column indexes.
	 */
	private final Map<Object, Set<Integer>> modifiedCells = new IdentityHashMap<Object, Set<Integer>>();

	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	private final BodyLayerStack bodyLayer;

	private final NatTable natTable;

	/**
	 * No columns until setColumnNames is called.
	 */
	private String[] columnNames = new String[0];

	public NatTableViewer(CommonTableViewer owner, Composite parent, int style) {
		this.owner = owner;
		IRowDataProvider<Object> bodyDataProvider = new BodyDataProvider();
		bodyLayer = new BodyLayerStack(bodyDataProvider);
		// At most one label per cell: deleted wins over added, which wins over modified. Deleted
		// and added mark the whole row. Modified marks only the changed columns. Positions outside
		// the rows get no label.
		bodyLayer.getDataLayer().setConfigLabelAccumulator((labels, columnPosition, rowPosition) -> {
			Object row = rowPosition >= 0 && rowPosition < rows.size() ? rows.get(rowPosition) : null;
			if (row == null) {
				return;
			}
			if (containsIdentical(rowsToDelete, row)) {
				labels.addLabel(LABEL_DELETED);
			} else if (containsIdentical(rowsToAdd, row)) {
				labels.addLabel(LABEL_ADDED);
			} else if (modifiedCells.containsKey(row) && modifiedCells.get(row).contains(columnPosition)) {
				labels.addLabel(LABEL_MODIFIED);
			}
		});

		// The header reads the columnNames field at call time, so an array replaced by
		// setColumnNames shows without rebuilding the layer.
		IDataProvider columnHeaderDataProvider = new IDataProvider() {
			@Override
			public Object getDataValue(int columnIndex, int rowIndex) {
				return columnNames[columnIndex];
			}

			@Override
			public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
				columnNames[columnIndex] = String.valueOf(newValue);
			}

			@Override
			public int getColumnCount() {
				return columnNames.length;
			}

			@Override
			public int getRowCount() {
				return 1;
			}
		};
		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(new DataLayer(columnHeaderDataProvider), bodyLayer,
				bodyLayer.getSelectionLayer());
		DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyDataProvider);
		DefaultRowHeaderDataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeaderDataProvider);
		// A hidden row header keeps its layer at zero width, so the grid keeps the same regions.
		if (!owner.isRowHeaderVisible()) {
			rowHeaderDataLayer.setColumnWidthByPosition(0, 0);
		}
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, bodyLayer, bodyLayer.getSelectionLayer());
		CornerLayer cornerLayer = new CornerLayer(
				new DataLayer(new DefaultCornerDataProvider(columnHeaderDataProvider, rowHeaderDataProvider)),
				rowHeaderLayer, columnHeaderLayer);
		bodyLayer.addConfiguration(new DefaultEditConfiguration());
		GridLayer gridLayer = new GridLayer(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer);

		// Autoconfiguration is off, so every configuration below applies in the one configure()
		// call. Only SWT.BORDER of the caller's style is passed on.
		natTable = new NatTable(parent, NatTable.DEFAULT_STYLE_OPTIONS | (style & SWT.BORDER), gridLayer, false);
		// The registry must be set before configure(), so configurations register into the one
		// updateBgColor changes later.
		natTable.setConfigRegistry(configRegistry);
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());
		natTable.addConfiguration(new DefaultEditBindings());
		natTable.addConfiguration(new AbstractRegistryConfiguration() {
			@Override
			public void configureRegistry(IConfigRegistry registry) {
				registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, new EditableRule() {
					@Override
					public boolean isEditable(int columnIndex, int rowIndex) {
						// A cell is editable only when its row exists, is not marked for deletion,
						// and the owner's modifier allows it. The column is passed as its index in
						// text form, for example "2".
						Object row = getRowElement(rowIndex);
						return row != null && !containsIdentical(rowsToDelete, row)
								&& owner.getCellModifier().canModify(row, String.valueOf(columnIndex));
					}
				});
				registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, backgroundStyle(SWT.COLOR_INFO_BACKGROUND),
						DisplayMode.NORMAL, LABEL_MODIFIED);
				registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
						backgroundStyle(SWT.COLOR_WIDGET_LIGHT_SHADOW), DisplayMode.NORMAL, LABEL_ADDED);
				registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE,
						backgroundStyle(SWT.COLOR_WIDGET_NORMAL_SHADOW), DisplayMode.NORMAL, LABEL_DELETED);
			}
		});
		natTable.addConfiguration(new AbstractUiBindingConfiguration() {
			@Override
			public void configureUiBindings(UiBindingRegistry registry) {
				registry.registerSingleClickBinding(
						new MouseEventMatcher(SWT.NONE, GridRegion.COLUMN_HEADER, MouseEventMatcher.LEFT_BUTTON),
						(table, event) -> {
							// A click outside any column gives a negative index and does not sort.
							int columnPosition = table.getColumnPositionByX(event.x);
							int columnIndex = table.getColumnIndexByPosition(columnPosition);
							if (columnIndex >= 0) {
								owner.sortByColumn(columnIndex);
							}
						});
			}
		});
		// All configurations must be added before this call.
		natTable.configure();

		// Selection changes in the layer are reported both as JFace selection events and as SWT
		// widgetSelected events. The listener list is copied, so a listener may add or remove
		// listeners while being notified.
		bodyLayer.getSelectionLayer().addLayerListener((ILayerListener) event -> {
			if (event instanceof CellSelectionEvent || event instanceof RowSelectionEvent) {
				fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
				Event swtEvent = new Event();
				swtEvent.widget = natTable;
				swtEvent.display = natTable.getDisplay();
				SelectionEvent selectionEvent = new SelectionEvent(swtEvent);
				for (SelectionListener listener : new ArrayList<SelectionListener>(selectionListeners)) {
					listener.widgetSelected(selectionEvent);
				}
			}
		});
		natTable.addListener(SWT.MouseDoubleClick, e -> {
			// A double-click below the last row gives a negative index and fires nothing.
			if (natTable.getRowIndexByPosition(natTable.getRowPositionByY(e.y)) >= 0) {
				fireDoubleClick(new DoubleClickEvent(this, getSelection()));
			}
		});
		// The content provider ignores the input and always returns the owner's elements.
		setContentProvider((IStructuredContentProvider) input -> owner.getElements());
		hookControl(natTable);
	}

	private Style backgroundStyle(int systemColor) {
		Style cellStyle = new Style();
		// Falls back to the default display when the table does not exist yet.
		cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, natTable == null
				? org.eclipse.swt.widgets.Display.getDefault().getSystemColor(systemColor)
				: natTable.getDisplay().getSystemColor(systemColor));
		return cellStyle;
	}

	/**
	 * Compares by identity, so equal but distinct rows are told apart.
	 */
	private static boolean containsIdentical(List<Object> list, Object element) {
		for (Object item : list) {
			if (item == element) {
				return true;
			}
		}
		return false;
	}

	public NatTable getNatTable() {
		return natTable;
	}

	public BodyLayerStack getBodyLayer() {
		return bodyLayer;
	}

	public ConfigRegistry getConfigRegistry() {
		return configRegistry;
	}

	/** rows added in the table and not yet saved */
	public List<Object> getRowsToAdd() {
		// Returns the list itself. Changes to it show at the next paint.
		return rowsToAdd;
	}

	/** rows marked for deletion and not yet saved */
	public List<Object> getRowsToDelete() {
		return rowsToDelete;
	}

	/** marks a cell as changed */
	public void contentChanged(Object element, int columnIndex) {
		// Marking the same cell twice keeps one mark.
		modifiedCells.computeIfAbsent(element, e -> new HashSet<Integer>()).add(columnIndex);
		natTable.redraw();
	}

	/** takes the changed mark off a cell */
	public void cancelCellModify(int row, int columnIndex) {
		// A row with no element only repaints. An emptied column set is removed, so a key in
		// modifiedCells always has at least one changed column.
		Object element = getRowElement(row);
		Set<Integer> columns = element == null ? null : modifiedCells.get(element);
		if (columns != null) {
			columns.remove(columnIndex);
			if (columns.isEmpty()) {
				modifiedCells.remove(element);
			}
		}
		natTable.redraw();
	}

	/** forgets all pending changes: added and deleted rows and changed cells */
	public void clearAllModify() {
		// The rows themselves stay. Only their marks and pending lists are cleared.
		rowsToAdd.clear();
		rowsToDelete.clear();
		modifiedCells.clear();
		natTable.redraw();
	}

	/** shows the rows in their own order again */
	public void cancelSort() {
		// Removing the comparator refreshes, which reloads the rows in the owner's order.
		setComparator(null);
	}

	/** paints the body with the color */
	public void updateBgColor(Color color) {
		Style cellStyle = new Style();
		cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, color);
		// Registering again replaces the previous body style.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, cellStyle, DisplayMode.NORMAL,
				GridRegion.BODY);
		natTable.setBackground(color);
		natTable.redraw();
	}

	public void setColumnNames(String[] columnNames) {
		// The array is copied, so later changes to the caller's array leave the headers alone.
		// refresh() makes the table read the new column count.
		this.columnNames = columnNames.clone();
		natTable.refresh();
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getRowElement(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public int indexOfElement(Object element) {
		// Identity is tried first. equals() is the fallback, so an equal copy of a row is still
		// found. Returns -1 when neither matches.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) == element) {
				return i;
			}
		}
		return rows.indexOf(element);
	}

	/** an item standing for a row, carrying the row's element as its data; null for no row */
	public Item getItem(int row) {
		Object element = getRowElement(row);
		if (element == null) {
			return null;
		}
		// A new item on every call. Two calls for the same row give different objects. Its text is
		// the row number counted from 1.
		RowItem item = new RowItem(natTable);
		item.setData(element);
		item.setText(String.valueOf(row + 1));
		return item;
	}

	/** an item standing for a column, carrying the column's header text; null for no column */
	public Item getColumnItem(int column) {
		if (column < 0 || column >= columnNames.length) {
			return null;
		}
		// A column item carries only the header text, no data.
		RowItem item = new RowItem(natTable);
		item.setText(columnNames[column]);
		return item;
	}

	/** selects the row */
	public void setSelection(int row) {
		if (row >= 0 && row < rows.size()) {
			// Out-of-range rows are ignored. Without shift or ctrl, the row replaces the current
			// selection.
			bodyLayer.getSelectionLayer().doCommand(
					new SelectRowsCommand(bodyLayer.getSelectionLayer(), 0, new int[] { row }, false, false, row));
		}
	}

	/** the selected cells as points (x the column, y the row) */
	public Point[] getSelectedCells() {
		// Selection positions equal the row and column indexes, since nothing reorders between
		// data and selection.
		PositionCoordinate[] positions = bodyLayer.getSelectionLayer().getSelectedCellPositions();
		Point[] cells = new Point[positions.length];
		for (int i = 0; i < positions.length; i++) {
			cells[i] = new Point(positions[i].columnPosition, positions[i].rowPosition);
		}
		return cells;
	}

	/** the cell the selection started from, or null */
	public TableCell getFocusCell() {
		PositionCoordinate anchor = bodyLayer.getSelectionLayer().getSelectionAnchor();
		if (anchor == null || anchor.rowPosition < 0 || anchor.columnPosition < 0) {
			return null;
		}
		return new TableCell(anchor.rowPosition, anchor.columnPosition);
	}

	/** the body cell at a point of the table, or null */
	public TableCell getTableCell(int x, int y) {
		int columnIndex = natTable.getColumnIndexByPosition(natTable.getColumnPositionByX(x));
		int rowIndex = natTable.getRowIndexByPosition(natTable.getRowPositionByY(y));
		// A point outside the body's columns or rows gives null.
		return columnIndex < 0 || rowIndex < 0 ? null : new TableCell(rowIndex, columnIndex);
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public Control getControl() {
		return natTable;
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		// Only the input maps to a widget. Elements have no items of their own (doFindItem returns
		// null), so per-element updates end in a repaint.
		return element == getInput() ? natTable : null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		return null;
	}

	@Override
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		natTable.redraw();
	}

	@Override
	protected List getSelectionFromWidget() {
		List<Object> selected = new ArrayList<Object>();
		Set<Integer> seen = new HashSet<Integer>();
		// Ranges are end-exclusive. Each row is taken once, positions past the last row are
		// skipped, and the result is sorted into table order.
		for (Range range : bodyLayer.getSelectionLayer().getSelectedRowPositions()) {
			for (int row = range.start; row < range.end; row++) {
				if (seen.add(row) && row < rows.size()) {
					selected.add(rows.get(row));
				}
			}
		}
		selected.sort((a, b) -> Integer.compare(indexOfElement(a), indexOfElement(b)));
		return selected;
	}

	@Override
	protected void internalRefresh(Object element, boolean updateLabels) {
		// A full refresh reloads the rows through sorting and filtering, then drops change marks
		// of rows no longer present by identity. A single element only repaints.
		if (element == null || element == getInput()) {
			rows.clear();
			rows.addAll(Arrays.asList(getSortedChildren(getInput())));
			modifiedCells.keySet().removeIf(row -> !containsIdentical(rows, row));
			natTable.refresh();
		} else {
			natTable.redraw();
		}
	}

	@Override
	public void reveal(Object element) {
		int row = indexOfElement(element);
		if (row >= 0) {
			bodyLayer.getViewportLayer().moveRowPositionIntoViewport(row);
		}
	}

	@Override
	protected void setSelectionToWidget(List list, boolean reveal) {
		// The old selection is always cleared, so a null or empty list leaves nothing selected.
		// Elements not in the rows are skipped.
		bodyLayer.getSelectionLayer().clear();
		if (list == null || list.isEmpty()) {
			return;
		}
		List<Integer> positions = new ArrayList<Integer>();
		for (Object element : list) {
			int row = indexOfElement(element);
			if (row >= 0) {
				positions.add(row);
			}
		}
		if (positions.isEmpty()) {
			return;
		}
		int[] rowPositions = positions.stream().mapToInt(Integer::intValue).toArray();
		// With ctrl set, all found rows stay selected. The first one is moved into view when
		// reveal is set.
		bodyLayer.getSelectionLayer().doCommand(new SelectRowsCommand(bodyLayer.getSelectionLayer(), 0, rowPositions,
				false, true, rowPositions[0]));
		if (reveal) {
			bodyLayer.getViewportLayer().moveRowPositionIntoViewport(rowPositions[0]);
		}
	}

	/** adds rows at the end of the owner's rows and shows them in this viewer's order */
	@Override
	public void add(Object[] elements) {
		owner.rowsAdded(elements);
		refresh();
	}

	/** removes rows from the owner's rows and from the table */
	@Override
	public void remove(Object[] elements) {
		owner.rowsRemoved(elements);
		refresh();
	}

	@Override
	protected int doIndexOf(Item item) {
		return indexOfElement(item.getData());
	}

	@Override
	protected int doGetItemCount() {
		return rows.size();
	}

	/** drops the rows past the count; there are no elements for rows past the last */
	@Override
	protected void doSetItemCount(int count) {
		// The viewer cannot grow past its elements. Shrinking removes the surplus rows through the
		// owner.
		if (count > rows.size()) {
			throw new IllegalArgumentException("no elements for rows past " + rows.size()); //$NON-NLS-1$
		}
		// When count equals the row count, the sublist is empty and nothing is removed.
		doRemove(count, rows.size() - 1);
	}

	@Override
	protected Item[] doGetItems() {
		Item[] items = new Item[rows.size()];
		for (int row = 0; row < items.length; row++) {
			items[row] = getItem(row);
		}
		return items;
	}

	@Override
	protected Item doGetItem(int index) {
		return getItem(index);
	}

	@Override
	protected Item[] doGetSelection() {
		int[] selected = doGetSelectionIndices();
		Item[] items = new Item[selected.length];
		for (int i = 0; i < selected.length; i++) {
			items[i] = getItem(selected[i]);
		}
		return items;
	}

	@Override
	protected int[] doGetSelectionIndices() {
		List<?> selected = getSelectionFromWidget();
		return selected.stream().mapToInt(this::indexOfElement).toArray();
	}

	/** cells are painted from the rows and keep nothing, so clearing repaints */
	@Override
	protected void doClearAll() {
		natTable.redraw();
	}

	@Override
	protected void doClear(int index) {
		natTable.redraw();
	}

	@Override
	protected void doResetItem(Item item) {
		natTable.redraw();
	}

	@Override
	protected void doRemove(int start, int end) {
		// end is inclusive.
		remove(rows.subList(start, end + 1).toArray());
	}

	@Override
	protected void doRemove(int[] indices) {
		Object[] removed = new Object[indices.length];
		for (int i = 0; i < indices.length; i++) {
			// An index outside the rows throws IndexOutOfBoundsException before anything is
			// removed.
			removed[i] = rows.get(indices[i]);
		}
		remove(removed);
	}

	@Override
	protected void doRemoveAll() {
		remove(rows.toArray());
	}

	@Override
	protected void doShowItem(Item item) {
		reveal(item.getData());
	}

	@Override
	protected void doDeselectAll() {
		bodyLayer.getSelectionLayer().clear();
	}

	@Override
	protected void doSetSelection(Item[] items) {
		List<Object> selected = new ArrayList<Object>();
		for (Item item : items) {
			selected.add(item.getData());
		}
		setSelectionToWidget(selected, false);
	}

	@Override
	protected void doSetSelection(int[] indices) {
		// Replaces the selection: clear first, then add.
		bodyLayer.getSelectionLayer().clear();
		doSelect(indices);
	}

	/** adds the rows to the selection */
	@Override
	protected void doSelect(int[] indices) {
		if (indices.length > 0) {
			bodyLayer.getSelectionLayer().doCommand(new SelectRowsCommand(bodyLayer.getSelectionLayer(), 0, indices,
					false, true, indices[0]));
		}
	}

	@Override
	protected void doShowSelection() {
		int[] selected = doGetSelectionIndices();
		if (selected.length > 0) {
			bodyLayer.getViewportLayer().moveRowPositionIntoViewport(selected[0]);
		}
	}

	@Override
	protected Item getItemAt(Point point) {
		TableCell cell = getTableCell(point.x, point.y);
		return cell == null ? null : getItem(cell.getRow());
	}

	@Override
	protected int doGetColumnCount() {
		return columnNames.length;
	}

	/** none: the NatTable edits its cells itself (its edit configuration) */
	@Override
	protected ColumnViewerEditor createViewerEditor() {
		return null;
	}

	@Override
	protected Widget doGetColumn(int index) {
		throw noWidget();
	}

	@Override
	protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
		throw noWidget();
	}

	@Override
	protected ViewerRow getViewerRowFromItem(Widget item) {
		throw noWidget();
	}

	private static UnsupportedOperationException noWidget() {
		return new UnsupportedOperationException("a NatTable has no widgets for its rows and columns"); //$NON-NLS-1$
	}

	/** the data of the body: the owner's cell texts; edits go through the owner's cell modifier */
	private class BodyDataProvider implements IRowDataProvider<Object> {
		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			Object row = getRowElement(rowIndex);
			// Positions past the last row read as null.
			return row == null ? null : owner.getColumnTextPublic(row, columnIndex);
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			Object row = getRowElement(rowIndex);
			if (row != null) {
				// Edits go through the owner's cell modifier, which gets the column index in text
				// form like the editable rule.
				owner.getCellModifier().modify(row, String.valueOf(columnIndex), newValue);
			}
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public Object getRowObject(int rowIndex) {
			return getRowElement(rowIndex);
		}

		@Override
		public int indexOfRowObject(Object rowObject) {
			return indexOfElement(rowObject);
		}
	}

	/** an item with no widget of its own, standing for one row (or column) of the table */
	private static final class RowItem extends Item {
		RowItem(NatTable parent) {
			super(parent, SWT.NONE);
		}

		/**
		 * SWT refuses Item subclasses outside its own packages unless checkSubclass is overridden.
		 */
		@Override
		protected void checkSubclass() {
			// a row item only carries the row's data and text
		}
	}
}
