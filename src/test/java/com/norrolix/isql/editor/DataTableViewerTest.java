/*
 * Exercises DataTableViewer through a subclass that shows rows of two-element String arrays and
 * records refused values. The tests cover sorting by a column, where nulls come first going up and
 * a veto from handleExceptionBeforeSort keeps the column and the order. They cover rows added,
 * selected and removed through the viewer's proxy used as a JFace table viewer, and pasting lines
 * into selected cells, where only editable cells change and a refused value stops the paste. Each
 * test gets its own shell, disposed afterwards.
 */
package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.model.SQLColumn;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataTableViewerTest {

	private Shell shell;

	/**
	 * Filled by processInvalidValue with each error message the viewer reports.
	 */
	private final List<String> refused = new ArrayList<String>();

	/** rows of two columns, NAME and QTY; a null value is shown as NULL; QTY is editable and numeric */
	class GridViewer extends DataTableViewer {
		/**
		 * Returned by handleExceptionBeforeSort; the tests show that true leaves the column and
		 * the order as they were.
		 */
		boolean vetoSort;

		GridViewer(Shell parent) {
			super(parent, SWT.MULTI);
		}

		@Override
		public int getTableType() {
			return 5;
		}

		@Override
		public SQLColumn[] getColumns() {
			return new SQLColumn[] { new SQLColumn("NAME", Types.VARCHAR), new SQLColumn("QTY", Types.INTEGER) };
		}

		@Override
		protected String getNullDisplay() {
			return "NULL";
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			String value = ((String[]) element)[columnIndex];
			// A null cell shows as NULL, through getNullDisplay.
			return value == null ? getNullDisplay() : value;
		}

		@Override
		protected boolean canModify(Object element, int columnIndex) {
			// Only QTY, column 1, is editable, so pastes leave NAME alone.
			return columnIndex == 1;
		}

		@Override
		public String isValid(int row, int column, Object value) {
			// Accepts digits only; null means valid, and anything else is the message that reaches
			// processInvalidValue.
			return String.valueOf(value).matches("\\d+") ? null : "not a number: " + value;
		}

		@Override
		public void processInvalidValue(Control editorControl, String errorMessage) {
			refused.add(errorMessage);
		}

		@Override
		protected void modify(Object element, int columnIndex, Object value) {
			((String[]) element)[columnIndex] = (String) value;
			// The row array is written first, so the tests see the change in place, and then the
			// viewer's own update runs.
			super.modify(element, columnIndex, value);
		}

		@Override
		public boolean handleExceptionBeforeSort(int column) {
			return vetoSort;
		}
	}

	@BeforeEach
	void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	private static List<String> names(GridViewer viewer) {
		List<String> names = new ArrayList<String>();
		// Reads the rows in the viewer's display order, first column only.
		for (int row = 0; row < viewer.getElementCount(); row++) {
			names.add(((String[]) viewer.getElement(row))[0]);
		}
		return names;
	}

	@Test
	void sortingPutsNullsFirstGoingUpAndAVetoKeepsTheOrder() {
		GridViewer viewer = new GridViewer(shell);
		viewer.setElements(new String[] { "NAME", "QTY" }, new Object[] { new String[] { "a", "10" },
				new String[] { "b", null }, new String[] { "c", "9" } });

		// The first sort on a column goes up: b's null QTY comes first, then 9 before 10, compared
		// as numbers rather than text.
		viewer.sortByColumn(1);
		assertEquals(SWT.UP, viewer.getTableViewerComparator().getDirection());
		assertEquals(Arrays.asList("b", "c", "a"), names(viewer));
		// Sorting the same column again goes down and reverses the order, with the null last.
		viewer.sortByColumn(1);
		assertEquals(SWT.DOWN, viewer.getTableViewerComparator().getDirection());
		assertEquals(Arrays.asList("a", "c", "b"), names(viewer));

		// With the veto, the sort on column 0 is not done: the column stays 1 and the order stays
		// the same.
		viewer.vetoSort = true;
		viewer.sortByColumn(0);
		assertEquals(1, viewer.getTableViewerComparator().getColumn());
		assertEquals(Arrays.asList("a", "c", "b"), names(viewer));
	}

	/** the result grid loads, selects and removes rows through its proxy as a table viewer */
	@Test
	void rowsAddedThroughTheProxyStayWhenTheGridIsSortedOrRefreshed() {
		GridViewer viewer = new GridViewer(shell);
		// Starts empty, so every row comes from the proxy.
		viewer.setElements(new String[] { "NAME", "QTY" }, new Object[0]);
		String[] first = { "a", "2" };
		String[] second = { "b", "1" };
		AbstractTableViewer proxy = (AbstractTableViewer) viewer.getProxy();
		// Rows added through the proxy join the viewer's elements in the order given.
		proxy.add(new Object[] { first, second });
		assertEquals(Arrays.asList("a", "b"), names(viewer));

		// Sorting QTY up puts b (1) before a (2), and a refresh keeps both the added rows and the
		// sort.
		viewer.sortByColumn(1);
		assertEquals(Arrays.asList("b", "a"), names(viewer));
		viewer.refresh();
		assertEquals(Arrays.asList("b", "a"), names(viewer));

		// A selection made through the proxy returns the same row objects.
		proxy.setSelection(new StructuredSelection(new Object[] { first }));
		assertArrayEquals(new Object[] { first }, ((IStructuredSelection) proxy.getSelection()).toArray());
		// Removing through the proxy leaves only first among the viewer's elements.
		proxy.remove(new Object[] { second });
		assertEquals(Arrays.asList("a"), names(viewer));
		assertArrayEquals(new Object[] { first }, viewer.getElements());
	}

	@Test
	void pasteFillsEditableCellsRowByRowAndStopsAtARefusedValue() {
		GridViewer viewer = new GridViewer(shell);
		String[] first = { "a", "1" };
		String[] second = { "b", "2" };
		String[] third = { "c", "3" };
		viewer.setElements(new String[] { "NAME", "QTY" }, new Object[] { first, second, third });
		viewer.setNeedAsk(false);

		// Two selected rows of two cells take two lines; the name column is not editable.
		viewer.setMultCells(Arrays.asList(new String[] { "x", "7" }, new String[] { "y", "8" }),
				Arrays.asList(new Point[] { new Point(0, 0), new Point(1, 0) },
						new Point[] { new Point(0, 1), new Point(1, 1) }));
		// Each point is (column, row): the NAME values x and y are skipped, while QTY takes 7 and
		// 8.
		assertArrayEquals(new String[] { "a", "7" }, first);
		assertArrayEquals(new String[] { "b", "8" }, second);

		// A single line repeats over the rows.
		viewer.setMultCells(Collections.singletonList(new String[] { "9" }),
				Arrays.asList(new Point[] { new Point(1, 1) }, new Point[] { new Point(1, 2) }));
		assertArrayEquals(new String[] { "b", "9" }, second);
		assertArrayEquals(new String[] { "c", "9" }, third);

		// A refused value stops the paste at its cell.
		viewer.setMultCells(Collections.singletonList(new String[] { "bad" }),
				Arrays.asList(new Point[] { new Point(1, 0) }, new Point[] { new Point(1, 2) }));
		// The value for row 0 is refused, so neither row 0 nor row 2 changes: first keeps 7 and
		// third keeps 9.
		assertEquals(Arrays.asList("not a number: bad"), refused);
		assertArrayEquals(new String[] { "a", "7" }, first);
		assertArrayEquals(new String[] { "c", "9" }, third);
	}
}
