/*
 * A read-only, two-column table of constraint models that shows a constraint's name and its column
 * list, with text filled in only for unique constraints.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class UniqueTableViewer extends CommonTableViewer {
	/** The column name */
	private final String[] columnNames = { Messages.getMessage("manager.dialog.table_dialog.tableview_constraint_name"), Messages.getMessage("manager.dialog.table_dialog.property_constraintcol") };

	public UniqueTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}

	/**
	 * Columns keep the fixed widths from getColumnWidth instead of resizing.
	 */
	public boolean isAutoResizeColumns() {
		return false;
	}

	public void addElement(ConstraintModel cons) {
		// The newly added constraint becomes the selected row.
		add(cons);
		selectElement(cons);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		// Rows of any other constraint type stay in the table but show empty cells in both
		// columns.
		ConstraintModel cons = (ConstraintModel) element;
		// only unique constraints are shown
		if (cons.getType() == ConstraintModel.CONS_UK) {
			switch (columnIndex) {
			case 0:
				text = cons.getConsName();
				break;
			case 1:
				// The column list is rendered with Arrays.toString, so columns id and name show as
				// "[id, name]".
				text = Arrays.toString(cons.getUnique().getColumns());
				break;
			default:
				break;
			}
		}
		return text;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		return columnIndex == 0 ? 75 : 150;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		// No cell can be edited.
		return false;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

}
