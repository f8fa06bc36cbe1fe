package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Item;

/**
 * Carries cell edits into a {@link CommonTableViewer}'s row model. A column property is the column
 * index as text. A new value first goes through the viewer's validator (when it has one); an invalid
 * value is refused and handed to {@link CommonTableViewer#processInvalidValue}, a valid one goes to
 * {@link CommonTableViewer#modify(Object, int, Object)}.
 */
public class TableCellModifier implements ICellModifier {

	private final CommonTableViewer viewer;

	public TableCellModifier(CommonTableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public boolean canModify(Object element, String property) {
		// A column property that is not an integer throws NumberFormatException.
		return viewer.canModify(element, Integer.parseInt(property));
	}

	@Override
	public Object getValue(Object element, String property) {
		Object text = viewer.getColumnTextPublic(element, Integer.parseInt(property));
		// The cell editor gets an empty string, never null, for a cell with no text.
		return text == null ? "" : text.toString();
	}

	/**
	 * @param element the row element, or the table item that shows it
	 */
	@Override
	public void modify(Object element, String property, Object value) {
		// JFace may pass the table item here, while canModify and getValue get the element;
		// unwrapping means apply always sees the element.
		apply(element instanceof Item ? ((Item) element).getData() : element, Integer.parseInt(property), value);
	}

	/**
	 * @return whether the value was valid and went into the row
	 */
	boolean apply(Object element, int column, Object value) {
		// An item with no data gives null; the row is left unchanged.
		if (element == null) {
			return false;
		}
		TableCellEditorValidator validator = viewer.getCellEditorValidator();
		if (validator != null) {
			// The row is looked up from the element now, so it follows rows that moved while
			// editing.
			String errorMessage = validator.isValid(viewer.indexOf(element), column, value);
			if (errorMessage != null) {
				viewer.processInvalidValue(viewer.getEditorControl(column), errorMessage);
				return false;
			}
		}
		// Reached only for a valid value, or when the viewer has no validator.
		viewer.modify(element, column, value);
		return true;
	}
}
