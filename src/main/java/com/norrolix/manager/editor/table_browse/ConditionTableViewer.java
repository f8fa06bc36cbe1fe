/*
 * Table for one side of the condition picker: the left instance lists columns with name and data
 * type and is read-only, while the right instance holds QueryCondition rows whose display flag,
 * condition flag, compare operator, compare value, relation and sort order are edited in place. On
 * the right each row owns a checkbox control in column 0, so adding and removing rows go through
 * overrides that create and release that per-row control. Edits flow from the cell editors into
 * modify, which updates the model before passing the value to the base viewer, and isValid rejects
 * a blank compare value.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.QueryCondition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 条件选择器。
 */
class ConditionTableViewer extends ItemChooseTableViewer {

	/**
	 * Left-pane headers: column name and data type.
	 */
	private final String[] columnNames1 = new String[] { Messages.getMessage("manager.editor.table_browse.table_browse_form.column_name"),
			Messages.getMessage("manager.editor.table_browse.table_browse_form.data_type") };
	/**
	 * Right-pane headers; their order fixes the indexes used below: 0 display checkbox, 1 column
	 * name, 2 filter item, 3 compare symbol, 4 compare value, 5 relation, 6 sort.
	 */
	private final String[] columnNames2 = new String[] { Messages.getMessage("manager.editor.table_browse.table_browse_form.display"),
			Messages.getMessage("manager.editor.table_browse.table_browse_form.column_name"),
			Messages.getMessage("manager.editor.table_browse.table_browse_form.filter_item"),
			Messages.getMessage("manager.editor.table_browse.table_browse_form.compare_symbol"),
			Messages.getMessage("manager.editor.table_browse.table_browse_form.compare_value"),
			Messages.getMessage("manager.editor.table_browse.table_browse_form.relation"),
			Messages.getMessage("manager.editor.table_browse.table_browse_form.sort") };

	/**
	 * These editors are created only for the right pane and stay null on the left instance.
	 */
	private TableButtonCellEditor checkCellEditor;
	private TableComboBoxCellEditor comboCellEditorRopt;
	private TableComboBoxCellEditor comboCellEditorLopt;
	private TableComboBoxCellEditor comboCellEditorCItem;
	private TableComboBoxCellEditor comboCellEditorOrder;

	/**
	 * Fixed in the constructor; every method branches on it between the read-only column list and
	 * the editable condition grid.
	 */
	private boolean left;

	public ConditionTableViewer(Composite parent, boolean left) {
		super(parent);
		this.left = left;

		initTableViewer();
	}

	private void initTableViewer() {
		String[] columns = null;
		if (left) {
			columns = columnNames1;
			setElements(columns, null);
		} else {
			columns = columnNames2;
			setElements(columns, null);
			checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
			// Read-only combos, so operator, relation, yes/no and sort can only take one of the
			// listed options.
			comboCellEditorRopt = new TableComboBoxCellEditor(getTable(), QueryCondition.ROPTS, SWT.READ_ONLY);
			comboCellEditorLopt = new TableComboBoxCellEditor(getTable(), QueryCondition.LOPTS, SWT.READ_ONLY);
			comboCellEditorCItem = new TableComboBoxCellEditor(getTable(), StringUtil.strYN, SWT.READ_ONLY);
			comboCellEditorOrder = new TableComboBoxCellEditor(getTable(), QueryCondition.ORDERS, SWT.READ_ONLY);

			setCellEditor(0, checkCellEditor);
			setCellEditor(2, comboCellEditorCItem);
			setCellEditor(3, comboCellEditorRopt);
			setCellEditor(5, comboCellEditorLopt);
			setCellEditor(6, comboCellEditorOrder);

			// Listener on checkbox column 0 writes the display flag back to that row's model.
			checkCellEditor.addSelectionListener(0, new CheckCellEditorListener(this, checkCellEditor));
		}
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		QueryCondition model = (QueryCondition) element;
		if (left) {
			switch (columnIndex) {
			case 0:
				text = model.getColumnName();
				break;
			case 1:
				text = model.getTypeName();
				break;
			default:
				break;
			}
		} else {
			switch (columnIndex) {
			case 1:
				text = model.getColumnName();
				break;
			case 2:
				// Shows strYN[0] for condition rows and strYN[1] otherwise; modify reads it back
				// by comparing with strYN[0].
				text = model.isConditionItem() ? StringUtil.strYN[0] : StringUtil.strYN[1];
				break;
			case 3:
				// Operator, value and relation render blank for rows that are not conditions, even
				// if the model still holds text.
				if (model.isConditionItem())
					text = model.getRopt();
				break;
			case 4:
				if (model.isConditionItem())
					text = model.getValue();
				break;
			case 5:
				if (model.isConditionItem())
					text = model.getLopt();
				break;
			case 6:
				text = model.getOrder();
				break;
			default:
				break;
			}
		}
		// Null model fields render as empty text.
		return text == null ? "" : text;
	}

	protected boolean canModify(Object element, int columnIndex) {
		if (left) {
			return false;
		}
		// Right pane only: column 0 is driven by its checkbox control, the name is fixed, filter
		// item is always editable, operator, value and relation only for condition rows, and sort
		// only for displayed rows.
		boolean ret = false;
		QueryCondition model = (QueryCondition) element;
		switch (columnIndex) {
		case 0: // CheckBox
			ret = false;
			break;
		case 1:
			ret = false;
			break;
		case 2:
			ret = true;
			break;
		case 3:
		case 4:
		case 5:
			ret = model.isConditionItem();
			break;
		case 6:
			ret = model.isDisplay();
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		QueryCondition model = (QueryCondition) element;
		// newValue must not be null; its trimmed text is kept only for column 4, since the combo
		// columns re-read the chosen text from their editor.
		String value = StringUtil.trimToEmpty(newValue.toString());
		switch (columnIndex) {
		case 2:
			value = comboCellEditorCItem.getText();
			// Case-insensitive match with the yes option; any other text turns the row off as a
			// condition.
			if (StringUtil.equalsIgnoreCase(value, StringUtil.strYN[0])) {
				// Switching on seeds defaults, e.g. a row toggled from no to yes gets ROPTS[0], an
				// empty value and LOPTS[0]; a row that already was a condition is left untouched.
				if (!model.isConditionItem()) {
					model.setConditionItem(true);
					model.setRopt(QueryCondition.ROPTS[0]);
					model.setValue("");
					model.setLopt(QueryCondition.LOPTS[0]);
					refresh(model);
				}
			} else {
				// Switching off clears operator, value and relation, so a non-condition row
				// carries no leftover filter text.
				if (model.isConditionItem()) {
					model.setConditionItem(false);
					model.setRopt("");
					model.setValue("");
					model.setLopt("");
					refresh(model);
				}
			}
			break;
		case 3:
			value = comboCellEditorRopt.getText();
			model.setRopt(value);
			break;
		case 4:
			model.setValue(value);
			break;
		case 5:
			value = comboCellEditorLopt.getText();
			model.setLopt(value);
			break;
		case 6:
			value = comboCellEditorOrder.getText();
			model.setOrder(value);
			break;
		default:
			break;
		}
		// The base viewer receives the final value, which for combo columns is the editor text
		// rather than newValue.
		super.modify(element, columnIndex, value);
	}

	public TableCellEditorValidator createTableCellEditorValidator() {
		return new TableCellEditorValidator(this);
	}

	@Override
	public String isValid(int row, int column, Object value) {
		// Only the compare value is checked: blank or whitespace text yields the localized error,
		// and null means valid.
		if (column == 4) {
			String text = StringUtil.trimToEmpty(value.toString());
			if (StringUtil.isEmpty(text)) {
				return Messages.getMessage("manager.editor.table_browse.table_browse_form.compare_value_can_not_be_null");
			}
		}
		return null;
	}

	public void processInvalidValue(Control editorControl, String errorMessage) {
		// Shows the validator's message in an error dialog over the table's shell.
		SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Narrow 50-pixel checkbox column on the right pane; other widths come from the base
		// viewer.
		if (!left && columnIndex == 0)
			return 50;
		return super.getColumnWidth(columnIndex);
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		if (left) {
			return SWT.LEFT;
		}
		if (columnIndex == 1 || columnIndex == 4)
			return SWT.LEFT;
		return super.getColumnStyle(columnIndex);
	}

	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * 初始化CellEditor。
	 */
	private void initCellEidtor(Object element) {
		// The row index is looked up after the element is in the table, since the checkbox cell is
		// addressed by row.
		int index = indexOf(element);
		QueryCondition model = (QueryCondition) element;
		// Activates this row's checkbox and sets it to the model's display flag.
		activeCellEditor(0, index);
		Button btn = (Button) checkCellEditor.getControl(0, index);
		btn.setSelection(model.isDisplay());
	}

	/**
	 * 释放CellEditor。
	 */
	private void destroyCellEditor(Object element) {
		int index = indexOf(element);
		deactiveCellEditor(0, index);
	}

	@Override
	protected void addElements(Object[] elements) {
		// Null or empty input does nothing.
		if (elements == null || elements.length == 0)
			return;
		if (!left) {
			// Right pane adds rows one at a time so each gets its checkbox right after it lands in
			// the table.
			for (int i = 0; i < elements.length; i++) {
				this.add(elements[i]);
				initCellEidtor(elements[i]);
			}
		} else {
			super.addElements(elements);
		}
	}

	@Override
	protected void removeElements(Object[] elements) {
		if (elements == null || elements.length == 0)
			return;
		if (!left) {
			// 暂存未选择的项
			List<Object> unSelectElements = new ArrayList<Object>();
			// Assumes elements[0] is the earliest removed row; e.g. with rows A B C D and B
			// removed, beginIndex is 1, C and D are kept aside, B C D are removed, and C D are
			// re-added at indexes 1 and 2 with fresh checkboxes.
			int beginIndex = indexOf(elements[0]);
			int elementCount = getElementCount();
			// 将其后未被删除的项暂存到unSelectElements中
			for (int i = beginIndex + 1; i < elementCount; i++) {
				Object element = getElement(i);
				if (!contains(elements, element)) {
					unSelectElements.add(element);
				}
			}
			// 逆序删除
			for (int i = elementCount - 1; i >= beginIndex; i--) {
				// Walking from the last row upward releases each checkbox while its row index
				// still points at the same element.
				Object element = getElement(i);
				destroyCellEditor(element);
				this.remove(element);
			}
			// Re-adding through addElements gives every kept row a new checkbox at its new index.
			addElements(unSelectElements.toArray());
		} else {
			super.removeElements(elements);
		}
	}

	private boolean contains(Object[] elements, Object element) {
		for (int i = 0; i < elements.length; i++) {
			// Identity comparison, so a distinct but equal model is not treated as removed.
			if (elements[i] == element) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles clicks on a row's display checkbox: finds the row through the button's table cell,
	 * stores the checked state on the model, resets sort to ORDERS[0] and redraws the row.
	 */
	class CheckCellEditorListener extends SelectionAdapter {

		private ConditionTableViewer tv;
		private TableButtonCellEditor ce;

		public CheckCellEditorListener(ConditionTableViewer tv, TableButtonCellEditor ce) {
			this.tv = tv;
			this.ce = ce;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			Button btn = (Button) e.widget;
			TableCell tableCell = ce.getTableCell(btn);
			QueryCondition model = (QueryCondition) tv.getElement(tableCell.getRow());
			model.setDisplay(btn.getSelection());
			// Sort is reset on every toggle, whether display is turned on or off.
			model.setOrder(QueryCondition.ORDERS[0]);
			tv.refresh(model);
		}
	}

}
