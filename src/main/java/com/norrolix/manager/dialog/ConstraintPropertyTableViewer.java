/*
 * Read-only name/value table that describes one constraint. showProperty builds the rows for the
 * constraint's type, removes the current rows, then adds a type row followed by the type-specific
 * rows. getColumnText reads every row as a ConstraintPropertyModel. No cell is editable, every
 * column is 150 wide and left-aligned.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.table.ConstraintModel;
import com.norrolix.manager.model.Property;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 属性表
 * 
 * 
 */
class ConstraintPropertyTableViewer extends CommonTableViewer {
	private final String[] columnNames = {
			Messages.getMessage("manager.dialog.table_dialog.tableview_constraintproperty_name"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_constraintproperty_value") };

	public ConstraintPropertyTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		setElements(columnNames, null);
	}

	/**
	 * Column 0 gives the property name and column 1 its value; any other index yields an empty
	 * string.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		ConstraintPropertyModel prop = (ConstraintPropertyModel) element;
		switch (columnIndex) {
		case 0:
			text = prop.getPropName();
			break;
		case 1:
			text = prop.getPropValue();
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * For example, a primary key yields two rows (type, columns), and a foreign key yields seven
	 * (type, columns, reference schema, table and columns, update and delete action). A check or
	 * unique constraint yields two.
	 */
	public void showProperty(ConstraintModel cons) {
		Object[] props = null;
		ConstraintPropertyModel prop = null;
		switch (cons.getType()) {
		case ConstraintModel.CONS_PK:
			props = new Object[1];
			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_pkcol"));
			// Arrays.toString renders a column array as a bracketed list, so {"ID","CODE"} shows
			// as "[ID, CODE]" and a null array shows as "null".
			prop.setPropValue(Arrays.toString(cons.getPkColumns()));
			props[0] = prop;
			break;
		case ConstraintModel.CONS_FK:
			props = new Object[6];

			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_fkcol"));
			prop.setPropValue(Arrays.toString(cons.getFkColumns()));
			props[0] = prop;

			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_refschema"));
			prop.setPropValue(cons.getFkRefSchemaName());
			props[1] = prop;

			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_reftable"));
			prop.setPropValue(cons.getFkRefTableName());
			props[2] = prop;

			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_refcol"));
			prop.setPropValue(Arrays.toString(cons.getFkRefColumns()));
			props[3] = prop;

			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_updateaction"));
			// The same helper names both actions; its second argument is true for the update
			// action and false for the delete action below.
			prop.setPropValue(Property.getForeignKeyActionName(cons.getFk()
					.getUpdateAction(), true));
			props[4] = prop;

			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_delaction"));
			prop.setPropValue(Property.getForeignKeyActionName(cons.getFk()
					.getDeleteAction(), false));
			props[5] = prop;

			break;
		case ConstraintModel.CONS_CK:
			props = new Object[1];
			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_constraintexpr"));
			// getCheck and getUnique must be non-null for their types, or these calls throw
			// NullPointerException.
			prop.setPropValue(cons.getCheck().getConstraintExpr());
			props[0] = prop;
			break;
		case ConstraintModel.CONS_UK:
			props = new Object[1];
			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_constraintcol"));
			prop.setPropValue(Arrays.toString(cons.getUnique().getColumns()));
			props[0] = prop;
			break;
		default:
			break;
		}

		// Runs even when no case matched, so an unknown type leaves the table empty rather than
		// showing the previous constraint.
		remove(elements);

		// prop is non-null only when a case matched, which is exactly when props was filled. The
		// type row is added first so it heads the list.
		if (prop != null) {
			prop = new ConstraintPropertyModel();
			prop.setPropName(Messages
					.getMessage("manager.dialog.table_dialog.property_constrainttype"));
			// Indexed by the type code, so an out-of-range type throws here.
			prop.setPropValue(ConstraintModel.consTypes[cons.getType()]);
			add(prop);

			for (Object obj : props) {
				add(obj);
			}
		}
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Each column gets the same fixed width of 150.
		return 150;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * Every cell is display-only.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
}
