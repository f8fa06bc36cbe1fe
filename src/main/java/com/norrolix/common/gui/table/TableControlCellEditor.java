package com.norrolix.common.gui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * An editor that puts a live control (a button, a link) into table cells, one per activated cell,
 * instead of editing one cell at a time. Controls belong to the row's element, so they follow the row
 * when rows are added, removed or reordered. Selection listeners are given per column (they go to every
 * control of the column) or per cell.
 */
public abstract class TableControlCellEditor extends CellEditor {

	protected final CommonTableViewer viewer;

	private final int controlStyle;

	private final Map<Integer, List<SelectionListener>> columnListeners = new HashMap<Integer, List<SelectionListener>>();

	/**
	 * One entry per active cell; activate checks for an existing entry, so there is never a second
	 * for the same element and column.
	 */
	private final List<CellControl> cellControls = new ArrayList<CellControl>();

	/** listeners of single cells, keyed by the cell's element and column */
	private final List<Object[]> cellListeners = new ArrayList<Object[]>();

	private Object value;

	protected TableControlCellEditor(CommonTableViewer viewer, int style) {
		super();
		this.viewer = viewer;
		this.controlStyle = style;
		// Registers with the viewer so it can reach this editor's cell controls.
		viewer.addControlCellEditor(this);
	}

	/** creates the control shown in one cell */
	protected abstract Control createCellControl(Composite parent, int style);

	/** horizontal place of the control in its cell: SWT.LEFT, SWT.CENTER or SWT.RIGHT */
	protected int getHorizontalAlignment() {
		return SWT.CENTER;
	}

	/** whether the control fills the cell's width */
	protected boolean isGrabHorizontal() {
		return false;
	}

	/** adds the listener to every control in the column, those already there and those to come */
	public void addSelectionListener(int column, SelectionListener listener) {
		// Kept here so that controls activate makes later get the listener too.
		columnListeners.computeIfAbsent(column, c -> new ArrayList<SelectionListener>()).add(listener);
		for (CellControl cell : cellControls) {
			if (cell.column == column) {
				addControlListener(cell.control, listener);
			}
		}
	}

	/** adds the listener to the control of one cell */
	public void addSelectionListener(int row, int column, SelectionListener listener) {
		// The listener is bound to the row's element, not its index, so it stays with the row when
		// rows move.
		Object element = viewer.getElement(row);
		cellListeners.add(new Object[] { element, column, listener });
		CellControl cell = find(element, column);
		if (cell != null) {
			addControlListener(cell.control, listener);
		}
	}

	private void addControlListener(Control control, SelectionListener listener) {
		// Each call wraps the listener anew, so adding the same listener twice makes it run twice.
		control.addListener(SWT.Selection, e -> listener.widgetSelected(new org.eclipse.swt.events.SelectionEvent(e)));
		control.addListener(SWT.DefaultSelection,
				e -> listener.widgetDefaultSelected(new org.eclipse.swt.events.SelectionEvent(e)));
	}

	/** the control in the cell, or null when the cell is not active */
	public Control getControl(int column, int row) {
		CellControl cell = find(viewer.getElement(row), column);
		return cell == null ? null : cell.control;
	}

	/** the cell a control of this editor stands in now, or null when it is not one of them */
	public TableCell getTableCell(Control control) {
		for (CellControl cell : cellControls) {
			if (cell.control == control) {
				return new TableCell(viewer.indexOf(cell.element), cell.column);
			}
		}
		return null;
	}

	/** puts a control into the cell; nothing happens when it has one */
	void activate(int column, int row) {
		Object element = viewer.getElement(row);
		// Returning here keeps at most one control per cell.
		if (element == null || find(element, column) != null) {
			return;
		}
		ControlEditor editor = viewer.createControlEditor();
		// When the viewer gives no editor, the cell stays inactive and no control is made.
		if (editor == null) {
			return;
		}
		Control control = createCellControl(viewer.getEditorParent(), controlStyle);
		List<SelectionListener> listeners = columnListeners.get(column);
		if (listeners != null) {
			for (SelectionListener listener : listeners) {
				addControlListener(control, listener);
			}
		}
		for (Object[] cellListener : cellListeners) {
			// Elements are compared by identity, as in find, so an equal but distinct object does
			// not match.
			if (cellListener[0] == element && ((Integer) cellListener[1]) == column) {
				addControlListener(control, (SelectionListener) cellListener[2]);
			}
		}
		editor.horizontalAlignment = getHorizontalAlignment();
		editor.grabHorizontal = isGrabHorizontal();
		// The natural size becomes the minimum width, so a narrow column does not squeeze the
		// control.
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		editor.minimumWidth = size.x;
		CellControl cell = new CellControl(element, column, control, editor);
		cellControls.add(cell);
		place(cell);
	}

	/** removes the control of the cell */
	void deactivate(int column, int row) {
		CellControl cell = find(viewer.getElement(row), column);
		if (cell != null) {
			dispose(cell);
			cellControls.remove(cell);
		}
	}

	/** removes the controls of every row of the column */
	void deactivateColumn(int column) {
		// Removing through the iterator avoids ConcurrentModificationException.
		for (Iterator<CellControl> it = cellControls.iterator(); it.hasNext();) {
			CellControl cell = it.next();
			if (cell.column == column) {
				dispose(cell);
				it.remove();
			}
		}
	}

	/** removes the controls of rows that are no longer in the viewer, and moves the others to their rows */
	void layoutControls() {
		for (Iterator<CellControl> it = cellControls.iterator(); it.hasNext();) {
			CellControl cell = it.next();
			// A control disposed elsewhere is dropped too, and its editor is disposed with it.
			if (cell.control.isDisposed() || viewer.indexOf(cell.element) < 0) {
				dispose(cell);
				it.remove();
			} else {
				place(cell);
			}
		}
		// Per-cell listeners of removed rows are forgotten; if the same element comes back later,
		// it does not get them again.
		cellListeners.removeIf(l -> viewer.indexOf(l[0]) < 0);
	}

	private void place(CellControl cell) {
		Item item = viewer.findItem(cell.element);
		// When the item is missing or of the other kind, the control is not moved, only laid out
		// again.
		if (cell.editor instanceof TableEditor && item instanceof TableItem) {
			((TableEditor) cell.editor).setEditor(cell.control, (TableItem) item, cell.column);
		} else if (cell.editor instanceof TreeEditor && item instanceof TreeItem) {
			((TreeEditor) cell.editor).setEditor(cell.control, (TreeItem) item, cell.column);
		}
		cell.editor.layout();
	}

	private void dispose(CellControl cell) {
		// The control may already be disposed, for example with its parent, so it is checked
		// first.
		cell.editor.dispose();
		if (!cell.control.isDisposed()) {
			cell.control.dispose();
		}
	}

	private CellControl find(Object element, int column) {
		if (element == null) {
			return null;
		}
		for (CellControl cell : cellControls) {
			// Identity, not equals: two equal elements in different rows keep separate controls.
			if (cell.element == element && cell.column == column) {
				return cell;
			}
		}
		return null;
	}

	/** removes every control of this editor */
	@Override
	public void deactivate() {
		// Clears every cell; column and cell listeners are kept for later activations.
		super.deactivate();
		for (CellControl cell : cellControls) {
			dispose(cell);
		}
		cellControls.clear();
	}

	@Override
	public void dispose() {
		deactivate();
		super.dispose();
	}

	@Override
	protected Control createControl(Composite parent) {
		// This control is not in cellControls, so getTableCell gives null for it.
		return createCellControl(parent, controlStyle);
	}

	@Override
	protected Object doGetValue() {
		// The value is only stored; the cell controls do not show it.
		return value;
	}

	@Override
	protected void doSetValue(Object value) {
		this.value = value;
	}

	@Override
	protected void doSetFocus() {
		TableCell cell = viewer.getFocusCell();
		// Focus moves only when the focused cell has an active control.
		Control control = cell == null ? null : getControl(cell.getColumn(), cell.getRow());
		if (control != null) {
			control.setFocus();
		}
	}

	private static final class CellControl {
		final Object element;

		final int column;

		final Control control;

		final ControlEditor editor;

		CellControl(Object element, int column, Control control, ControlEditor editor) {
			this.element = element;
			this.column = column;
			this.control = control;
			this.editor = editor;
		}
	}
}
