/*
 * Two-column NatTable editor of key/value pairs held as TerminalEncryptModel rows, with the value
 * column masked for both display and editing. The constructor sets the columns, then registers a
 * password editor and painter against a column label. addNewModel appends a row under the first
 * unused KEY_n name and selects it. modify writes trimmed edits back to the model and refreshes
 * and notifies only when the text actually changed.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.nat.BodyLayerStack;
import com.norrolix.common.gui.table.nat.NatTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.PasswordCellEditor;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.PasswordTextPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TerminalEncryptTableViewer extends CommonTableViewer {

	private static final String[] COLUMN_NAMES = { Messages.getMessage("manager.terminalEncryptTableViewer.key"), //$NON-NLS-1$
			Messages.getMessage("manager.terminalEncryptTableViewer.value"), }; //$NON-NLS-1$

	private static final String ENCRYPT_LABEL = "ENCRYPT";
	public static final String KEY_PREFIX = "KEY_";

	public TerminalEncryptTableViewer(Composite parent) {
		super(parent);
		setElements(COLUMN_NAMES, null);
		registerCellEditor();
		addDoubleClickListener(null);
		((NatTableViewer) this.getProxy()).getNatTable().setBackground(GUIHelper.COLOR_WHITE);
	}

	private void registerCellEditor() {
		final BodyLayerStack bodyDataLayer = ((NatTableViewer) this.getProxy()).getBodyLayer();
		// Tags every cell of column 1 with ENCRYPT_LABEL, so the attributes registered below apply
		// only to the value column.
		final ColumnOverrideLabelAccumulator columnLabelAccumulator = new ColumnOverrideLabelAccumulator(bodyDataLayer);
		bodyDataLayer.setConfigLabelAccumulator(columnLabelAccumulator);
		columnLabelAccumulator.registerColumnOverrides(1, ENCRYPT_LABEL);
		final ConfigRegistry configRegistry = ((NatTableViewer) this.getProxy()).getConfigRegistry();
		// PasswordCellEditor masks input while editing, multi-edit is turned off for the column,
		// and PasswordTextPainter masks the value in normal display.
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new PasswordCellEditor(),
				DisplayMode.NORMAL, ENCRYPT_LABEL);
		configRegistry.registerConfigAttribute(EditConfigAttributes.SUPPORT_MULTI_EDIT, Boolean.FALSE, DisplayMode.EDIT,
				ENCRYPT_LABEL);
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new PasswordTextPainter(),
				DisplayMode.NORMAL, ENCRYPT_LABEL);
		((NatTableViewer) this.getProxy()).getNatTable().configure();
	}

	public void removeSelections() {
		Object[] selections = getSelectionElements();
		if (selections != null && selections.length > 0) {
			remove(selections);
		}
	}

	public void addNewModel() {
		// This default is kept only when the table has no elements.
		String newKeyName = "KEY_1";
		Object[] objs = getElements();
		if (objs != null && objs.length != 0) {
			// Tries KEY_1, KEY_2 and so on, and stops at the first name that no row already uses,
			// compared case-insensitively. For example, rows KEY_1 and key_2 yield KEY_3.
			int i = 1;
			while (true) {
				newKeyName = KEY_PREFIX + i;
				int j = 0;
				for (j = 0; j < objs.length; j++) {
					if (StringUtil.equalsIgnoreCase(newKeyName, ((TerminalEncryptModel) objs[j]).getKey())) {
						break;
					}
				}
				// j reaching objs.length means the inner loop found no row with this key.
				if (j == objs.length) {
					break;
				}
				i++;
			}
		}

		TerminalEncryptModel model = new TerminalEncryptModel(newKeyName, ""); //$NON-NLS-1$
		this.add(model);
		// Selects the row just added, whose index equals the old element count (zero when objs
		// is null).
		setSelection(objs == null ? 0 : objs.length);
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		TerminalEncryptModel model = (TerminalEncryptModel) element;
		return columnIndex == 0 ? model.getKey() : model.getValue();
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		return 200;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return true;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		TerminalEncryptModel model = (TerminalEncryptModel) element;
		// Comparing with the current cell text lets a no-op edit return before any refresh or
		// notification.
		String oldText = getColumnText(element, columnIndex).toString();
		String newText = StringUtil.trimToEmpty(newValue.toString());
		if (StringUtil.equals(oldText, newText)) {
			return;
		}
		if (columnIndex == 0) {
			model.setKey(newText);
		} else {
			//防止密码不变的时候改动一下panel,仍然提交得情况
			if (StringUtil.equals(model.getValue(), newText)) {
				return;
			}
			model.setValue(newText);
		}
		// refresh redraws the row, and notifyContentChanged tells listeners the data changed. Both
		// run only after a real change.
		this.refresh();
		this.notifyContentChanged();
	}

	public boolean isAutoResizeColumns() {
		return false;
	}

	public boolean isFilledWithGrid() {
		return false;
	}

	public int getTableType() {
		return 5;
	}

	public boolean isCurCellEditable() {
		// A cell counts as editable whenever one has focus with a non-negative column, since
		// canModify accepts every cell.
		TableCell focusCell = getFocusCell();
		if (focusCell == null || focusCell.getColumn() < 0) {
			return false;
		} else {
			return true;
		}
	}

}
