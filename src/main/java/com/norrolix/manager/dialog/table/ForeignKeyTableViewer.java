/*
 * Shows foreign-key constraints as a read-only, seven-column table. The constructor builds the
 * table with full-row selection, scroll bars and a border, then registers the localized headers.
 * getColumnText turns each ConstraintModel row into cell text, and rows of any other constraint
 * type render as blank cells. addElement appends a constraint and selects it, so the newest row is
 * highlighted. Widths are fixed rather than auto-sized, and no cell can be edited.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Property;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ForeignKeyTableViewer extends CommonTableViewer {
	
	/**
	 * Header order must match the column indices used in getColumnText: 0 name, 1 local columns, 2
	 * referenced schema, 3 referenced table, 4 referenced columns, 5 update action, 6 delete
	 * action.
	 */
	private final String[] columnNames = new String[] {
		Messages.getMessage("manager.dialog.table_dialog.tableview_fk_name"), 
		Messages.getMessage("manager.dialog.table_dialog.property_fkcol"), 
		Messages.getMessage("manager.dialog.table_dialog.property_refschema"), 
		Messages.getMessage("manager.dialog.table_dialog.property_reftable"), 
		Messages.getMessage("manager.dialog.table_dialog.property_refcol"), 
		Messages.getMessage("manager.dialog.table_dialog.property_updateaction"), 
		Messages.getMessage("manager.dialog.table_dialog.property_delaction")};

	/**
	 * @wbp.parser.constructor
	 */
	public ForeignKeyTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}
	
	public boolean isAutoResizeColumns() {
		return false;
	}
	
	public void addElement(ConstraintModel cons) {
		add(cons);
		// Selecting the row just added makes it the highlighted row.
		selectElement(cons);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		ConstraintModel cons = (ConstraintModel) element;
		// only foreign key constraints are shown
		if (cons.getType() != ConstraintModel.CONS_FK)
			return text;
		switch (columnIndex) {
		case 0: // name
			text = cons.getConsName();
			break;
		case 1: // column
			// Arrays.toString renders a column array such as {A, B} as "[A, B]", and a null array
			// as "null".
			text = Arrays.toString(cons.getFkColumns());
			break;
		case 2: // schema
			text = cons.getFkRefSchemaName();
			break;
		case 3: // table
			text = cons.getFkRefTableName();
			break;
		case 4: //referenced column
			text = Arrays.toString(cons.getFkRefColumns());
			break;
		case 5: // update option
			// Cases 5 and 6 call the same lookup and differ only in the action read and the
			// boolean flag, true here and false for delete.
			text = Property.getForeignKeyActionName(cons.getFk().getUpdateAction(), true);
			break;
		case 6: // delete option
			text = Property.getForeignKeyActionName(cons.getFk().getDeleteAction(), false);
			break;
		default:
			break;
		}
		return text;
	}
	
	@Override
	protected int getColumnWidth(int columnIndex) {
		// Column 1 gets 100 pixels and every other column gets 75.
		return columnIndex == 1 ? 100 : 75;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

}
