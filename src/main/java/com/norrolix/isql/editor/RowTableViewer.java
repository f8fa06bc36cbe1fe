/*
 * Shows the selected rows of a result table turned on their side: each source column becomes one
 * row, holding the column name followed by that column's value in up to ten selected rows.
 * setElement rebuilds the contents from another viewer's selection. It also records in pointMap
 * how each value cell maps back to its source cell, and the content dialog uses that map to report
 * the source selection. Double-clicking a cell runs the view-content action, and the copy and
 * select-all actions are exposed for the editor to bind. Copying writes the selected cells to the
 * system clipboard as text separated by tabs and newlines.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.editor.table_browse.gis.TableBrowseGisContentDialog;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.action.CopyAction;
import com.norrolix.tool.action.SelectAllAction;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Description: 一行数据展示
 */
public class RowTableViewer extends CommonTableViewer {

	/**
	 * Holds the column metadata and cell text handed to the view-content dialog; the view action
	 * refills it on each run.
	 */
	private TableViewContentOperator viewContentOperator;

	private CopyAction copyAction = new TableCopyAction();

	private SelectAllAction selectAllAction = new TableSelectAllAction();

	private ViewContentAction viewCellAction;

	/**
	 * Supplies the SQL editor session that is given to the content dialog.
	 */
	private ResultTabFolder resultTabFolder;

	/**
	 * Its result set supplies the SQLColumn for each row here, because row i of this table
	 * describes column i of that result set.
	 */
	private ResultTableViewer resultTableViewer;

	public RowTableViewer(Composite parent, ResultTabFolder resultTabFolder,
			ResultTableViewer resultTableViewer) {
		super(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);

		String[] columnNames = new String[] { Messages
				.getMessage("isql.editor.result_tab_item.field_name"),
				Messages.getMessage("isql.editor.result_tab_item.field_value") };
		// Starts with one name column, one value column and no rows until setElement is called.
		setElements(columnNames, new Object[0]);

		this.resultTabFolder = resultTabFolder;
		this.resultTableViewer = resultTableViewer;

		viewContentOperator = new TableViewContentOperator();
		viewCellAction = new ViewContentAction(Messages
				.getMessage("isql.editor.result_table_viewer.view"), Messages
				.getMessage("isql.editor.result_table_viewer.view_data"),
				viewContentOperator) {
			@Override
			public void run() {
				TableCell focusCell = getFocusCell();
				// Column 0 holds field names, not data, so there is nothing to view there.
				if (null == focusCell || focusCell.getColumn() == 0) {
					return;
				}

				// 设置内容、字体，最大长度
				SQLColumn[] sqlColumns = resultTableViewer.getResultSet()
						.getColumns();
				Object element = getElement(focusCell.getRow());
				// Rows here are source columns, so the focused row index picks the matching
				// SQLColumn.
				viewContentOperator.setSqlColumn(sqlColumns[focusCell.getRow()]);
				viewContentOperator.setData(getColumnText(element, focusCell
						.getColumn()));
				setFont(getTable().getFont());
				setMaxLobSize(IsqlPreference.getMaxLobSize());
				setEditable(false);
				super.run();
			}

			protected AbstractViewContentDialog createViewContentDialog() {
				AbstractViewContentDialog dialog = new TableBrowseGisContentDialog(
						getShell(), dialogTitle, operator, editable,
						resultTableViewer, resultTabFolder.getSqlEditor()
								.getSession()) {
					@Override
					protected Point[] getSelectedCells() {// 获得原表选中的Cell
						// Translates this table's selection back to source coordinates through
						// pointMap; cells in the name column have no entry and are dropped.
						List<Point> pointList = new ArrayList<Point>();
						for (Point point : RowTableViewer.this
								.getSelectedCells()) {
							if (pointMap.containsKey(point)) {
								pointList.add(pointMap.get(point));
							}
						}
						return pointList.toArray(new Point[0]);
					}

				};
				return dialog;
			}
		};

		// A double-click opens the focused cell through the view action, so the same column and
		// focus checks apply.
		addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				viewCellAction.run();
			}
		});

		addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
			}
		});
	}

	public int getTableType() {
		return 5;
	}

	public boolean isAutoResizeColumns() {
		return IsqlPreference.isAutoColWidth();
	}

	public int getMaxColumnWidth() {
		return IsqlPreference.getMaxColWidth();
	}

	public boolean isCurCellEditable() {
		return false;
	}

	protected int getColumnStyle(int column) {
		return SWT.LEFT;
	}

	protected int getColumnWidth(int columnIndex) {
		// The name column is 120 wide and every value column is 240 wide.
		return columnIndex == 0 ? 120 : 240;
	}

	public RGB getNullValueFgColor() {
		return ManagerPreference.getNullValueFontColor();
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		Object data = ((Object[]) element)[columnIndex];

		return data;
	}

	public boolean isCellNull(Object element, int columnIndex) {
		Object data = ((Object[]) element)[columnIndex];
		// A cell counts as null when its text is exactly NULL.
		return StringUtil.equals("NULL", data.toString());
	}

	// 设置一行数据 此种方式只用于行展示 一个Column与多行Item不能对等
	private Map<Point, Point> pointMap = new HashMap<Point, Point>();

	public void setElement(CommonTableViewer tableViewer) {
		int[] selectionIndices = tableViewer.getSelectionIndices();
		// With no selection the table is cleared to no rows but keeps its current columns.
		if (null == selectionIndices || selectionIndices.length == 0) {
			setElements(new Object[0]);
			return;
		}

		int colCount = tableViewer.getColumnCount();
		// At most ten selected rows are shown, each as one value column after the name column.
		int rowCount = Math.min(selectionIndices.length, 10);
		// For example, a source with 3 columns and selected rows 4 and 7 gives 3 elements, each
		// [column name, value at row 4, value at row 7].
		Object[][] elements = new Object[colCount][rowCount + 1];
		pointMap.clear();
		for (int col = 0; col < colCount; col++) {
			elements[col][0] = tableViewer.getColumn(col).getText();
			for (int row = 0; row < rowCount; row++) {
				try {
					// The mapping is recorded before the text is read, so it stays even when
					// reading fails and the cell is left as an empty string.
					pointMap.put(new Point(row + 1, col), new Point(col,
							selectionIndices[row]));
					elements[col][row + 1] = tableViewer.getItemText(
							selectionIndices[row], col);
				} catch (Exception e) {
					elements[col][row + 1] = "";
				}
			}
		}

		List<String> columnList = new ArrayList<String>();
		columnList.add(Messages
				.getMessage("isql.editor.result_tab_item.field_name"));
		for (int row = 0; row < rowCount; row++) {
			// Each value column is titled with its 1-based source row number, so selected index 4
			// is shown as row 5.
			columnList.add(MessageFormat.format(Messages
					.getMessage("isql.editor.result_tab_item.field_value_with_row_num"),
					selectionIndices[row] + 1/* 下标0开始和真实的行号是1开始 */));
		}
		String[] columnNames = columnList.toArray(new String[0]);

		setElements(columnNames, elements);
	}

	// 供给外部引用
	public SelectAllAction getSelectAllAction() {
		return selectAllAction;
	}

	public ViewContentAction getViewCellAction() {
		return viewCellAction;
	}

	public CopyAction getCopyAction() {
		return copyAction;
	}

	private class TableSelectAllAction extends SelectAllAction {

		public TableSelectAllAction() {
			super();
			this.setId(ITextEditorActionConstants.SELECT_ALL);
		}

		public void run() {
			selectAll();
		}
	}

	private class TableCopyAction extends CopyAction {

		public TableCopyAction() {
			super();
			this.setId(ITextEditorActionConstants.COPY);
		}

		public void run() {
			// The whole selection is placed on the clipboard as one plain-text string, with a busy
			// cursor shown while it is built.
			SWTUtility.showBusyCursor();
			Clipboard cb = new Clipboard(getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();

			cb.setContents(new Object[] { selectedCells2String() },
					new Transfer[] { textTransfer });
			SWTUtility.showNormalCursor();
		}
	}

	/**
	 * Returns the selected cells without duplicates, sorted row by row and left to right within a
	 * row, and adds each selected column index to the given set.
	 */
	private Point[] getSelectedInfo(Set<Integer> columns) {
		Point[] points = getSelectedCells();

		Set<Point> pointSet = new HashSet<Point>();
		for (Point point : points) {
			pointSet.add(point);
			columns.add(point.x);
		}
		points = pointSet.toArray(new Point[pointSet.size()]);

		Arrays.sort(points, new Comparator<Point>() {

			@Override
			public int compare(Point o1, Point o2) {
				if (o1.y > o2.y) {
					return 1;
				} else if (o1.y == o2.y) {
					if (o1.x > o2.x) {
						return 1;
					} else if (o1.x == o2.x) {
						return 0;
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			}
		});

		return points;
	}

	/**
	 * Joins the selected cell texts with tabs inside a row and newlines between rows, relying on
	 * the row-major order from getSelectedInfo; for example, cells (1,0), (2,0) and (1,1) give A,
	 * tab, B, newline, C, where A, B and C are their texts.
	 */
	private String selectedCells2String() {
		Set<Integer> columns = new HashSet<Integer>();
		Point[] points = getSelectedInfo(columns);

		StringBuilder dataStr = new StringBuilder();
		if (points.length > 0) {

			Item[] items = this.getItems();
			// -1 marks that nothing has been written yet, so no separator comes before the first
			// value.
			int curRow = -1;
			for (Point point : points) {
				if (curRow != -1) {
					if (curRow == point.y) {
						dataStr.append("\t");
					} else {
						dataStr.append("\n");
					}
				}
				dataStr.append(String.valueOf(getColumnText(
						items[point.y].getData(), point.x)));
				curRow = point.y;
			}
		}

		return dataStr.toString();
	}
}
