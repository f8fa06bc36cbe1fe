package com.norrolix.isql.editor;

import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.event.IStructuralChangeEvent;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.tool.action.AddRowColorAction;

/**
 * A grid of database rows (result sets, browsed tables, debugger results). Over the common table it
 * adds what data needs: column headers with the column type and comment, null values shown with
 * the null-display text in their own color, rows colored by the value of a cell, sorting that a
 * subclass can veto, cell selection and pasting a block of text into the selected cells.
 * <p>
 * Subclasses give the columns ({@link #getColumns()}) and the text of a null
 * ({@link #getNullDisplay()}).
 */
public abstract class DataTableViewer extends CommonTableViewer {

	private static final String LABEL_NULL_VALUE = "NULL_VALUE"; //$NON-NLS-1$

	/**
	 * Followed by the red, green and blue values, so each distinct color has one label, e.g.
	 * ROW_COLOR_255_200_0.
	 */
	private static final String LABEL_ROW_COLOR = "ROW_COLOR_"; //$NON-NLS-1$

	/** how many rows are measured when columns are fitted to their content */
	private static final int MEASURED_ROWS = 200;

	/** the viewer showing the rows, set when it is made */
	protected ColumnViewer proxy;

	/** colors of rows by the key column:text (see {@link AddRowColorAction#rowColorKey}); null when off */
	private Map<String, RGB> rowColors;

	/** colors made for the grid, disposed with it */
	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	/** the labels whose styles are registered in the NatTable */
	private final Set<String> registeredLabels = new HashSet<String>();

	private final TableViewerComparator comparator = new TableViewerComparator();

	/** whether pasting over cells that hold values asks first */
	private boolean needAsk = true;

	/** how many rows the column widths were fitted to; -1 when the columns changed since */
	private int fittedRows = -1;

	public DataTableViewer(Composite parent) {
		super(parent);
	}

	public DataTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public ColumnViewer getProxy() {
		ColumnViewer viewer = super.getProxy();
		// The grid is configured only on the first call, so its listeners and label accumulator
		// are added once.
		if (proxy == null) {
			proxy = viewer;
			configure(viewer);
		}
		return viewer;
	}

	private void configure(ColumnViewer viewer) {
		// Every Color made by getColor is disposed here, when the control goes.
		viewer.getControl().addDisposeListener(e -> {
			for (Color color : colors.values()) {
				color.dispose();
			}
			colors.clear();
		});
		if (!(viewer instanceof NatTableViewer)) {
			return;
		}
		NatTableViewer natTableViewer = (NatTableViewer) viewer;
		TextPainter headerPainter = getColumnHeaderTextPainter();
		if (headerPainter != null) {
			// under the header's own background (a selected column's header shows light text on a dark one)
			natTableViewer.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,
					new BackgroundPainter(headerPainter), DisplayMode.NORMAL, GridRegion.COLUMN_HEADER);
		}
		DataLayer dataLayer = natTableViewer.getBodyLayer().getDataLayer();
		// The grid's own accumulator is kept and asked first, so its labels still apply alongside
		// the null and row color labels.
		final IConfigLabelAccumulator ownLabels = dataLayer.getConfigLabelAccumulator();
		dataLayer.setConfigLabelAccumulator((labels, columnPosition, rowPosition) -> {
			if (ownLabels != null) {
				ownLabels.accumulateConfigLabels(labels, columnPosition, rowPosition);
			}
			Object row = natTableViewer.getRowElement(rowPosition);
			// Positions past the last row have no element and get no extra labels.
			if (row == null) {
				return;
			}
			Object text = getColumnText(row, columnPosition);
			if (text == null || isNullText(text.toString())) {
				labels.addLabel(LABEL_NULL_VALUE);
			}
			RGB rowColor = getRowColor(row);
			if (rowColor != null) {
				String label = LABEL_ROW_COLOR + rowColor.red + "_" + rowColor.green + "_" + rowColor.blue; //$NON-NLS-1$ //$NON-NLS-2$
				// The style is registered while cells are being labeled, the first time each color
				// is met.
				registerStyle(natTableViewer, label, CellStyleAttributes.BACKGROUND_COLOR, rowColor);
				labels.addLabel(label);
			}
		});
		RGB nullColor = getNullValueFgColor();
		if (nullColor != null) {
			registerStyle(natTableViewer, LABEL_NULL_VALUE, CellStyleAttributes.FOREGROUND_COLOR, nullColor);
		}
		// Rows may reach the grid without passing through this class (subclasses add them to the
		// viewer), so the widths follow the grid's own changes.
		natTableViewer.getNatTable().addLayerListener(event -> {
			// Structural changes include rows added to the viewer directly; fitColumns does
			// nothing unless the count of measured rows changed.
			if (event instanceof IStructuralChangeEvent) {
				fitColumns();
			}
		});
	}

	private void registerStyle(NatTableViewer natTableViewer, String label,
			org.eclipse.nebula.widgets.nattable.style.ConfigAttribute<Color> attribute, RGB rgb) {
		// add returns false for a label already seen, so each label's style is registered once.
		if (registeredLabels.add(label)) {
			Style style = new Style();
			style.setAttributeValue(attribute, getColor(rgb));
			natTableViewer.getConfigRegistry().registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style,
					DisplayMode.NORMAL, label);
		}
	}

	private Color getColor(RGB rgb) {
		// One Color per RGB, shared by every cell of that color until the control is disposed.
		return colors.computeIfAbsent(rgb, key -> new Color(getTable().getDisplay(), key));
	}

	// ------------------------------------------------------------------ columns

	/** the columns of the rows shown */
	public abstract SQLColumn[] getColumns();

	/** the text shown for a null value; null shows nothing */
	protected abstract String getNullDisplay();

	/** whether a cell's text stands for a null value */
	protected boolean isNullText(String text) {
		String nullDisplay = getNullDisplay();
		// With a null display text, only a null cell value counts as null.
		return nullDisplay != null && nullDisplay.equals(text);
	}

	/** the color of null values; null for the grid's own */
	public RGB getNullValueFgColor() {
		return null;
	}

	/** the type shown in the column's header: the type name */
	public String getColumnType(int columnIndex) {
		SQLColumn column = getColumn(getColumns(), columnIndex);
		return column == null ? null : column.getTypeName();
	}

	/**
	 * The type of the column with its length, or precision and scale, as written in SQL, e.g.
	 * VARCHAR(50), DECIMAL(10,2), INT.
	 */
	public String getColumnTypeHint(int columnIndex) {
		SQLColumn column = getColumn(getColumns(), columnIndex);
		if (column == null || column.getTypeName() == null) {
			return null;
		}
		switch (column.getType()) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
			// A size of 0 or less gives the bare type name; VARCHAR of size 50 gives VARCHAR(50).
			return column.getSize() > 0 ? column.getTypeName() + "(" + column.getSize() + ")" : column.getTypeName(); //$NON-NLS-1$ //$NON-NLS-2$
		case Types.DECIMAL:
		case Types.NUMERIC:
			if (column.getSize() <= 0) {
				return column.getTypeName();
			}
			// A scale of 0 is left out: size 10 gives DECIMAL(10), and scale 2 gives
			// DECIMAL(10,2).
			return column.getTypeName() + "(" + column.getSize() //$NON-NLS-1$
					+ (column.getScale() > 0 ? "," + column.getScale() : "") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		default:
			return column.getTypeName();
		}
	}

	private static SQLColumn getColumn(SQLColumn[] columns, int columnIndex) {
		// A null array or an index out of range gives null rather than an exception.
		return columns == null || columnIndex < 0 || columnIndex >= columns.length ? null : columns[columnIndex];
	}

	/** whether the column headers show the column type */
	public boolean showColumnTypeHint() {
		return false;
	}

	/** whether the column headers show the column comment */
	public boolean showColumnComment() {
		return false;
	}

	/** the painter of the column headers of the NatTable kind; null for NatTable's own */
	public TextPainter getColumnHeaderTextPainter() {
		return null;
	}

	/** the widest a column is made when columns are fitted to their content; 0 or less for no limit */
	public int getMaxColumnWidth() {
		return 0;
	}

	/**
	 * Makes the columns, their headers being the names followed, on further lines, by the type and
	 * the comment when those are shown, and sets the rows.
	 */
	@Override
	public void setElements(String[] columnNames, Object[] elements) {
		// Copied so the caller's array keeps the bare names.
		String[] headers = columnNames == null ? null : columnNames.clone();
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				headers[i] = getHeaderText(headers[i], i);
			}
		}
		// Reset so the new columns are measured even when the row count is unchanged.
		fittedRows = -1;
		super.setElements(headers, elements);
		fitColumns();
	}

	private String getHeaderText(String name, int columnIndex) {
		StringBuilder header = new StringBuilder(name == null ? "" : name); //$NON-NLS-1$
		if (showColumnTypeHint()) {
			String type = getColumnType(columnIndex);
			if (type != null && !type.isEmpty()) {
				header.append('\n').append(type);
			}
		}
		if (showColumnComment()) {
			SQLColumn column = getColumn(getColumns(), columnIndex);
			if (column != null && column.getComment() != null && !column.getComment().isEmpty()) {
				header.append('\n').append(column.getComment());
			}
		}
		return header.toString();
	}

	@Override
	public void setElements(Object[] elements) {
		super.setElements(elements);
		fitColumns();
	}

	@Override
	public void add(Object[] newElements) {
		super.add(newElements);
		fitColumns();
	}

	/**
	 * Fits the NatTable columns to the header and the first rows when columns are resized
	 * automatically, no wider than {@link #getMaxColumnWidth()}; again only when the columns or the
	 * number of measured rows changed.
	 */
	private void fitColumns() {
		if (!isAutoResizeColumns() || !(getProxy() instanceof NatTableViewer)) {
			return;
		}
		NatTableViewer natTableViewer = (NatTableViewer) proxy;
		// At most 200 rows are measured, which bounds the work on large results.
		int rows = Math.min(natTableViewer.getRowCount(), MEASURED_ROWS);
		// The same measured count means the widths are already fitted; e.g. rows added past 200
		// don't refit.
		if (rows == fittedRows) {
			return;
		}
		fittedRows = rows;
		NatTable natTable = natTableViewer.getNatTable();
		DataLayer dataLayer = natTableViewer.getBodyLayer().getDataLayer();
		String[] headers = getColumnNames();
		// A GC holds a system resource and is disposed in the finally block.
		GC gc = new GC(natTable);
		try {
			for (int column = 0; column < headers.length; column++) {
				int width = widestLine(gc, headers[column]);
				for (int row = 0; row < rows; row++) {
					Object text = getColumnText(natTableViewer.getRowElement(row), column);
					width = Math.max(width, widestLine(gc, text == null ? "" : text.toString())); //$NON-NLS-1$
				}
				// 12 pixels are added to the widest text, e.g. 88 becomes 100, before the limit
				// applies.
				width += 12;
				if (getMaxColumnWidth() > 0) {
					width = Math.min(width, getMaxColumnWidth());
				}
				dataLayer.setColumnWidthByPosition(column, width, true);
			}
		} finally {
			gc.dispose();
		}
		natTable.redraw();
	}

	private static int widestLine(GC gc, String text) {
		int width = 0;
		// Headers span several lines (name, type, comment), so the widest line sets the width, not
		// the whole text.
		for (String line : text.split("\r\n|\n|\r")) { //$NON-NLS-1$
			width = Math.max(width, gc.textExtent(line).x);
		}
		return width;
	}

	// ------------------------------------------------------------------ row colors

	/**
	 * Colors rows by the value of a cell: the map holds, by {@link AddRowColorAction#rowColorKey},
	 * the color of rows whose column holds the text. The color actions of the grid add to it.
	 */
	public void enableRowColor(Map<String, RGB> rowColors) {
		this.rowColors = rowColors;
		// The same map object is put on the table, so entries added there by the color actions
		// color rows here too.
		getTable().setData(AddRowColorAction.ROW_COLOR_DATA, rowColors);
	}

	private RGB getRowColor(Object element) {
		if (rowColors == null || rowColors.isEmpty()) {
			return null;
		}
		// Columns are tried left to right and the first match wins.
		for (int column = 0; column < getColumnCount(); column++) {
			RGB rgb = rowColors.get(AddRowColorAction.rowColorKey(column, getColumnText(element, column)));
			if (rgb != null) {
				return rgb;
			}
		}
		return null;
	}

	@Override
	protected Color getColumnBackground(Object element, int columnIndex) {
		RGB rgb = getRowColor(element);
		return rgb == null ? super.getColumnBackground(element, columnIndex) : getColor(rgb);
	}

	@Override
	protected Color getColumnForeground(Object element, int columnIndex) {
		Object text = getColumnText(element, columnIndex);
		RGB nullColor = getNullValueFgColor();
		if (nullColor != null && (text == null || isNullText(text.toString()))) {
			return getColor(nullColor);
		}
		return super.getColumnForeground(element, columnIndex);
	}

	// ------------------------------------------------------------------ sorting

	/**
	 * Called before the rows are sorted by a column.
	 * @return true when the column can't be sorted (the subclass has told the user why)
	 */
	public boolean handleExceptionBeforeSort(int column) {
		return false;
	}

	/** called when the user picks a column by its header */
	protected void onSelectionColumn(int columnIndex) {
		setSelection(columnCells(columnIndex));
	}

	private Point[] columnCells(int columnIndex) {
		Point[] cells = new Point[getElementCount()];
		for (int row = 0; row < cells.length; row++) {
			cells[row] = new Point(columnIndex, row);
		}
		return cells;
	}

	/** the order of the rows: the column sorted by and the direction */
	public TableViewerComparator getTableViewerComparator() {
		return comparator;
	}

	/**
	 * Sorts the rows by the column (a header click): up, or reversed when they are sorted by it;
	 * null values come first going up. Nothing happens when the subclass vetoes the sort.
	 */
	@Override
	public void sortByColumn(int columnIndex) {
		// The column is selected even when the sort is then vetoed.
		onSelectionColumn(columnIndex);
		if (handleExceptionBeforeSort(columnIndex)) {
			return;
		}
		comparator.setColumn(columnIndex);
		Control control = getTable();
		if (control instanceof Table) {
			TableColumn column = ((Table) control).getColumn(columnIndex);
			((Table) control).setSortColumn(column);
			((Table) control).setSortDirection(comparator.getDirection());
		}
		// The comparator is already set, so only a refresh re-sorts in the new direction; setting
		// it the first time sorts.
		if (getProxy().getComparator() == comparator) {
			proxy.refresh();
		} else {
			proxy.setComparator(comparator);
		}
	}

	@Override
	protected int compare(int columnIndex, Object element1, Object element2) {
		Object text1 = getColumnText(element1, columnIndex);
		Object text2 = getColumnText(element2, columnIndex);
		boolean null1 = text1 == null || isNullText(text1.toString());
		boolean null2 = text2 == null || isNullText(text2.toString());
		if (null1 || null2) {
			// Going up, nulls come before values; going down they come last. Two nulls are equal.
			return null1 == null2 ? 0 : null1 ? -1 : 1;
		}
		return super.compare(columnIndex, element1, element2);
	}

	/** orders the rows by a column through {@link DataTableViewer#compare(int, Object, Object)} */
	public class TableViewerComparator extends ViewerComparator {

		private int column = -1;

		private int direction = SWT.NONE;

		/** sorts by the column going up, or turns the direction when sorted by it already */
		void setColumn(int column) {
			if (this.column == column) {
				// The first click on a column sorts up; each further click on it turns the
				// direction.
				direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
			} else {
				this.column = column;
				direction = SWT.UP;
			}
		}

		public int getColumn() {
			return column;
		}

		/** SWT.UP, SWT.DOWN, or SWT.NONE when not sorted */
		public int getDirection() {
			return direction;
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Before any column is picked, the order is left as it is.
			if (column < 0) {
				return 0;
			}
			int result = DataTableViewer.this.compare(column, e1, e2);
			return direction == SWT.DOWN ? -result : result;
		}
	}

	// ------------------------------------------------------------------ rows and cells

	/** the rows as they are held by the grid */
	public Object[] getRawElements() {
		return getElements();
	}

	/** selects cells (x the column, y the row); the other kinds select the cells' rows */
	public void setSelection(Point[] cells) {
		if (getProxy() instanceof NatTableViewer) {
			SelectionLayer selectionLayer = ((NatTableViewer) proxy).getBodyLayer().getSelectionLayer();
			selectionLayer.clear();
			for (Point cell : cells) {
				// The last argument adds each cell to the selection rather than replacing it.
				selectionLayer.doCommand(new SelectCellCommand(selectionLayer, cell.x, cell.y, false, true));
			}
			return;
		}
		// A set, so a row with several selected cells is selected once.
		Set<Object> rows = new HashSet<Object>();
		for (Point cell : cells) {
			Object element = getElement(cell.y);
			if (element != null) {
				rows.add(element);
			}
		}
		proxy.setSelection(new StructuredSelection(rows.toArray()));
	}

	/** adds the grid's entries to its context menu; the menu is put on the grid when it has none */
	public void setMenuManager(MenuManager menuManager) {
		// A menu already on the grid is kept; the manager's menu is made only when there is none.
		if (getTable().getMenu() == null) {
			getTable().setMenu(menuManager.createContextMenu(getTable()));
		}
	}

	/** whether pasting over cells that hold values asks the user first */
	public void setNeedAsk(boolean needAsk) {
		this.needAsk = needAsk;
	}

	/**
	 * Pastes a block of text into cells: the i-th group of selected cells (a row of the selection)
	 * takes the i-th line of text, cell by cell, the lines and their parts repeating when the
	 * selection is larger. Cells that can't be edited are left; a value the grid refuses stops the
	 * paste with its message.
	 * @param cellStrings the lines of text, split into the cells' values
	 * @param selectedCells the selected cells (x the column, y the row), row by row
	 */
	public void setMultCells(List<String[]> cellStrings, List<Point[]> selectedCells) {
		if (cellStrings.isEmpty() || selectedCells.isEmpty()) {
			return;
		}
		// It asks only when some target cell holds text that is neither empty nor the null
		// display.
		if (needAsk && hasValue(selectedCells) && !SimpleMessageDialog.openConfirm(getShell(),
				Messages.getMessage("isql.editor.data_table_viewer.paste_overwrite"))) { //$NON-NLS-1$
			return;
		}
		for (int i = 0; i < selectedCells.size(); i++) {
			String[] values = cellStrings.get(i % cellStrings.size());
			Point[] cells = selectedCells.get(i);
			for (int j = 0; j < cells.length; j++) {
				Object element = getElement(cells[j].y);
				if (element == null || values.length == 0 || !canModify(element, cells[j].x)) {
					continue;
				}
				// Values repeat across the row's cells: 3 values over 4 cells give values 0, 1, 2,
				// 0.
				String value = values[j % values.length];
				String error = isValid(cells[j].y, cells[j].x, value);
				// The first invalid value stops the paste, and cells changed before it stay
				// changed.
				if (error != null) {
					processInvalidValue(getTable(), error);
					return;
				}
				modify(element, cells[j].x, value);
			}
		}
	}

	private boolean hasValue(List<Point[]> selectedCells) {
		for (Point[] cells : selectedCells) {
			for (Point cell : cells) {
				Object element = getElement(cell.y);
				Object text = element == null ? null : getColumnText(element, cell.x);
				if (text != null && !text.toString().isEmpty() && !isNullText(text.toString())) {
					return true;
				}
			}
		}
		return false;
	}
}
