package com.norrolix.common.gui.table;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * A drop-down cell editor. Its value is the index of the chosen item (-1 for a typed text that is
 * no item); {@link #getText()} gives the text shown.
 */
public class TableComboBoxCellEditor extends ComboBoxCellEditor {

	/**
	 * @param style SWT style of the combo, e.g. SWT.READ_ONLY
	 */
	public TableComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}

	@Override
	public CCombo getControl() {
		// ComboBoxCellEditor builds a CCombo, so the cast holds.
		return (CCombo) super.getControl();
	}

	/** the text the combo shows */
	public String getText() {
		// Unlike the index value, this also gives typed text that matches no item.
		return getControl().getText();
	}
}
