package com.norrolix.common.gui.table;

/**
 * A drop-down cell editor of a {@link CommonTableViewer} whose shown text can be set directly and
 * whose list length can be set.
 */
public class TableComboBoxCellEditorExt extends TableComboBoxCellEditor {

	public TableComboBoxCellEditorExt(CommonTableViewer viewer, String[] items, int style) {
		// The combo's parent is the viewer's table.
		super(viewer.getTable(), items, style);
	}

	/**
	 * Shows the text: selects the item with that text, or for an editable combo puts the text in.
	 */
	public void setValue(String value) {
		// Null selects the item whose text is empty, if there is one.
		int index = getControl().indexOf(value == null ? "" : value);
		setValue(Integer.valueOf(index));
		// With no matching item the index is -1, so the text is put in directly and the combo
		// still shows the value.
		if (index < 0 && value != null) {
			getControl().setText(value);
		}
	}

	/** how many items the drop-down list shows without scrolling */
	public void setVisibleItemCount(int count) {
		getControl().setVisibleItemCount(count);
	}
}
