/*
 * Runs CommonTableViewer and its cell editors on a fresh shell for each test. A cell edit passes
 * through the viewer's validator, and only a valid value reaches the row and the content
 * listeners. Check buttons of a button editor follow their rows when a row is removed. A tick set
 * while a row is drawn is recomputed on refresh. A tree-style table type shows nodes as grid items
 * in display order.
 */
package com.norrolix.common.gui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommonTableViewerTest {

	private Shell shell;

	/**
	 * Error messages that SizeTableViewer received in processInvalidValue, in order; the edit test
	 * expects exactly one after the refused value.
	 */
	private final List<String> refused = new ArrayList<String>();

	/** a row: a name and a size */
	static class Row {
		String name;

		int size;

		Row(String name, int size) {
			this.name = name;
			this.size = size;
		}
	}

	/** the size column (1) is editable and must be a number of at least 1 */
	class SizeTableViewer extends CommonTableViewer {
		SizeTableViewer(Shell parent) {
			super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		}

		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			Row row = (Row) element;
			// Column 0 shows the name; any other column shows the size as a decimal string.
			return columnIndex == 0 ? row.name : String.valueOf(row.size);
		}

		@Override
		protected boolean canModify(Object element, int columnIndex) {
			return columnIndex == 1;
		}

		@Override
		public TableCellEditorValidator createTableCellEditorValidator() {
			return new TableCellEditorValidator(this);
		}

		@Override
		public String isValid(int row, int column, Object value) {
			// The pattern accepts only digits with no leading zero, so 0, -3 and 007 are refused;
			// -3 edited in row 1 gives "size of row 1 must be a positive number".
			if (column == 1 && !value.toString().matches("[1-9][0-9]*")) {
				return "size of row " + row + " must be a positive number";
			}
			// Other columns and sizes that pass fall back to the base check.
			return super.isValid(row, column, value);
		}

		@Override
		public void processInvalidValue(Control editorControl, String errorMessage) {
			// Records the message instead of showing it, so the test can read it.
			refused.add(errorMessage);
		}

		@Override
		protected void modify(Object element, int columnIndex, Object value) {
			((Row) element).size = Integer.parseInt(value.toString());
			// The row is updated before the base call; the test expects one content change for
			// each accepted value.
			super.modify(element, columnIndex, value);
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

	@Test
	void cellEditGoesThroughValidatorIntoTheRowAndInvalidValueIsRefused() {
		SizeTableViewer viewer = new SizeTableViewer(shell);
		Row first = new Row("a", 1);
		Row second = new Row("b", 2);
		viewer.setElements(new String[] { "name", "size" }, new Object[] { first, second });
		int[] changes = new int[1];
		viewer.addContentChangedListener(() -> changes[0]++);

		TableCellModifier modifier = viewer.getCellModifier();
		// The column is passed as the string "1"; second is row 1 of the table.
		modifier.modify(second, "1", "42");
		assertEquals(42, second.size);
		// Row 1, column 1 must show the new size, which proves the table was updated and not only
		// the Row object.
		assertEquals("42", viewer.getItemText(1, 1));
		assertEquals(1, changes[0]);
		assertEquals(0, refused.size());

		// -3 fails the pattern, so the size stays 42, one message is recorded and no further
		// content change is counted.
		modifier.modify(second, "1", "-3");
		assertEquals(42, second.size);
		assertEquals(List.of("size of row 1 must be a positive number"), refused);
		assertEquals(1, changes[0]);
	}

	@Test
	void checkButtonsFollowTheirRowsWhenRowsAreRemoved() {
		SizeTableViewer viewer = new SizeTableViewer(shell);
		Row first = new Row("a", 1);
		Row second = new Row("b", 2);
		viewer.setElements(new String[] { "use", "size" }, new Object[] { first, second });
		TableButtonCellEditor checks = new TableButtonCellEditor(viewer, SWT.CHECK);
		viewer.setCellEditor(0, checks);
		viewer.activeCellEditor(0);
		// getButton takes the column and then the row, as the checks after the removal show, so
		// (0, 1) is the second row's button.
		Button secondButton = checks.getButton(0, 1);
		assertNotNull(secondButton);

		// Removing the first row must renumber the second row's button to row 0 rather than leave
		// a gap.
		viewer.remove(first);
		assertEquals(0, checks.getTableCell(secondButton).getRow());
		assertEquals(secondButton, checks.getButton(0, 0));

		// Deactivating column 0, row 0 drops that button, so looking it up again returns null.
		viewer.deactiveCellEditor(0, 0);
		assertNull(checks.getButton(0, 0));
	}

	@Test
	void rowsThatTickThemselvesWhileDrawnKeepThatTickAfterARefresh() {
		// a row is ticked while it is drawn when its size is positive
		CommonTableViewer viewer = new CommonTableViewer(shell, SWT.CHECK | SWT.FULL_SELECTION) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				// The tick is set while the row is drawn, so refresh must redraw the row; once
				// size becomes 0 the tick is cleared.
				setChecked(element, ((Row) element).size > 0);
				return ((Row) element).name;
			}
		};
		Row row = new Row("a", 1);
		viewer.setElements(new String[] { "name" }, new Object[] { row });
		assertTrue(viewer.isChecked(0));
		row.size = 0;
		viewer.refresh();
		assertFalse(viewer.isChecked(0));
	}

	/** a node with children given up front */
	static class Node extends com.norrolix.common.tree.AbstractTreeNode {
		Node(Node parent, String name, Node... children) {
			super(parent, name);
			// Children are linked both ways, and loaded is set so that the tree never needs to
			// load them; loadChildren only marks the node.
			for (Node child : children) {
				addChild(child);
				child.setParent(this);
			}
			loaded = true;
		}

		@Override
		protected void loadChildren() {
			loaded = true;
		}
	}

	@Test
	void treeKindShowsNodesAsGridItemsInDisplayOrder() {
		CommonTableViewer viewer = new CommonTableViewer(shell) {
			@Override
			public int getTableType() {
				// The table type returned here is what makes the viewer build GridItems and tree
				// rows, as the checks below confirm.
				return 4;
			}
		};
		Node leaf = new Node(null, "leaf");
		Node root = new Node(null, "root", leaf);
		Node other = new Node(null, "other");
		viewer.setElements(new String[] { "name" }, new Object[] { root, other });
		// Only the two roots count before expanding, because the leaf under root is still hidden.
		assertEquals(2, viewer.getElementCount());
		assertEquals(other, viewer.getElement(1));

		// After expandAll the leaf sits between its parent and other, so other moves from index 1
		// to index 2.
		viewer.expandAll();
		assertEquals(3, viewer.getElementCount());
		assertEquals(leaf, viewer.getElement(1));
		assertEquals(2, viewer.indexOf(other));
		org.eclipse.swt.widgets.Item[] roots = viewer.getRootItems();
		assertEquals(org.eclipse.nebula.widgets.grid.GridItem.class, roots[0].getClass());
		assertEquals(root, roots[0].getData());
		assertEquals("leaf", viewer.getItem(1).getText());

		// a cell editor made on the Grid leaves the grid's whole width to its tree
		new TableComboBoxCellEditor(viewer.getTable(), new String[] { "x" }, SWT.READ_ONLY);
		// The grid gets a fixed size first, so the widths are compared at a known size.
		viewer.getTable().setSize(300, 100);
		assertEquals(viewer.getTable().getClientArea().width, viewer.getEditorParent().getBounds().width);
	}
}
