/*
 * Read-only list of a table's constraints, one ConstraintModel per row showing its trimmed name
 * and its type label. addElement appends a constraint and selects it.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.table.ConstraintModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 约束table表
 * 
 */
class ConstraintTableViewer extends CommonTableViewer {
	private final String[] columnNames = {
			Messages.getMessage("manager.dialog.table_dialog.tableview_constraint_name"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_constraint_type") };

	public ConstraintTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		initTableViewer();
	}

	private void initTableViewer() {
		this.setElements(columnNames, null);
	}

	public void addElement(ConstraintModel cons) {
		add(cons);
		// Moves the selection to the row just added, replacing any earlier selection.
		selectElement(cons);
	}

	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		// Every element added must be a ConstraintModel, or this cast fails.
		ConstraintModel cons = (ConstraintModel) element;
		switch (columnIndex) {
		case 0:
			text = cons.getConsName();
			break;
		case 1:
			text = cons.getTypeName();
			break;
		default:
			break;
		}
		return text;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		return 150;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		// Only the name column is forced left; the type column keeps the base class style.
		if (columnIndex == 0) {
			return SWT.LEFT;
		} else {
			return super.getColumnStyle(columnIndex);
		}
	}
}
