/*
 * Shows partition items as rows of a seven-column table and edits them in place: getColumnText
 * turns each PartitionItem field into cell text, and modify writes edited text back to the item.
 * The constructor loads BP groups and then raft groups from the DAO before initTableViewer runs,
 * because the tablespace combo is filled from that list. Column 0 uses a mode combo, column 2 a
 * border combo, column 4 the group-name combo and column 6 a chooser dialog. canModify locks cells
 * by item type and hash-count mode, and isValid with processInvalidValue rejects a blank name or
 * expression.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.PartitionStorage;
import com.norrolix.manager.model.RaftAndBpGroup;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

class PartitionGroupItemTableViewer extends CommonTableViewer {
	/**
	 * Positions in this array are the column indices that setCellEditor, getColumnText, canModify,
	 * modify, isValid and getColumnWidth all switch on, so reordering it changes all of them.
	 */
	private String[] columnNames = new String[] { Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode"), // 模式
			Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.name"), // 分区名
			Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.border"), // 边界
			Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.exp"), // 表达式
			Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.storage"), // 表空间
			Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.hash_count"), // HASH分区个数
			Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.hash_storage"), // HASH分库存储
	};

	/**
	 * Protected so a subclass can reach it; modify reads column 0's chosen text from this editor.
	 */
	protected TableComboBoxCellEditor typeComboCellEditor;

	private TableTextButtonCellEditor storageTextButtonCellEditor;

	private TableComboBoxCellEditor borderComboCellEditor;

	private TableComboBoxCellEditor rbComboCellEditor;

	/**
	 * Holds BP groups first, then raft groups, in the order the DAO returns each set.
	 */
	private List<RaftAndBpGroup> rbList;

	private IPartitionGroupDao partitionGroupDao = DaoFactory.getDao(IPartitionGroupDao.class);

	public PartitionGroupItemTableViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		rbList = partitionGroupDao.getRaftAndBpGroups(RaftAndBpGroup.TYPE_BP);
		// The list returned for BP groups must be modifiable, since the raft groups are appended
		// to it here.
		rbList.addAll(partitionGroupDao.getRaftAndBpGroups(RaftAndBpGroup.TYPE_RAFT));
		initTableViewer();
	}

	private void initTableViewer() {
		String[] tss = null;
		// The combo items for column 4 are built from rbList, so this needs the list the
		// constructor filled.
		tss = RaftAndBpGroup.getRbNames(rbList, false);
		this.setElements(columnNames, null);

		rbComboCellEditor = new TableComboBoxCellEditor(getTable(), tss, SWT.READ_ONLY | SWT.BORDER);
		borderComboCellEditor = new TableComboBoxCellEditor(getTable(),
				new String[] { PartitionDialog.LESS_STR, PartitionDialog.LESS_OR_EQU_STR }, SWT.READ_ONLY | SWT.BORDER);

		typeComboCellEditor = new TableComboBoxCellEditor(getTable(),
				new String[] { Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.hash_count"),
						Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.normal_item") }, SWT.READ_ONLY | SWT.BORDER);

		// On OK the dialog's selected group string becomes the cell value; on cancel the original
		// text is returned, so the cell is left as it was.
		storageTextButtonCellEditor = new TableTextButtonCellEditor(getTable()) {
			protected Object openDialogBox(Control cellEditorWindow) {
				String orgText = text.getText();

				RaftAndBpGroupChooseDialog dialog = new RaftAndBpGroupChooseDialog(cellEditorWindow.getShell(), orgText, true);
				if (dialog.open() == Dialog.OK) {
					return dialog.getSelectedRbGroupStr();
				}

				return orgText;
			}
		};

		// Columns 1, 3 and 5 keep whatever editors the base class supplies; column 1's is cast to
		// Text below.
		setCellEditor(0, typeComboCellEditor);
		setCellEditor(2, borderComboCellEditor);

		setCellEditor(4, rbComboCellEditor);

		setCellEditor(6, storageTextButtonCellEditor);

		// This class returns null here; subclasses supply the listener by overriding
		// typeSelectionAdapter.
		typeComboCellEditor.getControl().addSelectionListener(typeSelectionAdapter());

		// When the preference is off, names are forced to upper case as they are typed: typing
		// "p_2024" inserts "P_2024".
		if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
			Text text = (Text) getCellEditor(1).getControl();
			text.addListener(SWT.Verify, new Listener() {
				@Override
				public void handleEvent(Event e) {
					e.text = e.text.toUpperCase();
					e.doit = true;
				}
			});
		}
	}

	protected SelectionAdapter typeSelectionAdapter() {
		return null;
	}

	/**
	 * The new item's name comes from PartitionDialog based on the rows already in the table, and
	 * the new row is selected after it is added.
	 */
	public void addElement(int type) {
		PartitionItem partitionItem = new PartitionItem(type);

		String newPartName = PartitionDialog.getNewPartitionItemName(this.getElements());
		partitionItem.setName(newPartName);

		add(partitionItem);

		selectElement(partitionItem);
	}

	public void deleteSelectElement() {
		Object[] selectObjs = getSelectionElements();
		// Nothing is selected, so nothing is removed.
		if (selectObjs == null || selectObjs.length == 0) {
			return;
		}

		remove(selectObjs, true);
	}

	public int getTableType() {
		return 2;
	}

	/**
	 * Columns that have nothing to show return "", for example column 2 when the op type is
	 * neither 0 nor 1, or column 4 when the item has no storage.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";

		PartitionItem item = (PartitionItem) element;
		PartitionStorage storage = item.getStorage();

		switch (columnIndex) {
		case 0:// 模式
			if (item.isUseHashCount()) {
				text = Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.hash_count");
			} else {
				text = Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.normal_item"); // 一般项
			}
			break;
		case 1:// 名称
			text = item.getName();
			break;
		case 2:// 边界
			switch (item.getOpType()) {
			case (0):
				text = PartitionDialog.LESS_STR;
				break;
			case (1):
				text = PartitionDialog.LESS_OR_EQU_STR;
				break;
			}
			break;
		case 3:// 表达式
			text = item.getValue();
			break;
		case 4:// 分库存储
			if (storage != null) {
				text = storage.getTableSpace();
			}
			break;
		case 5:// HASH分区个数
			// Always numeric text, even for items that do not use a hash count.
			text = String.valueOf(item.getHashCount());
			break;
		case 6:// HASH 分库存储
			text = item.getStorageList();
			break;
		}

		return text;
	}

	/**
	 * For type 0, the mode, hash count and hash storage columns are locked. For type 2, those are
	 * locked plus the border. For type 1, border and expression are locked, and the hash flag
	 * picks the rest: if true, name and tablespace are locked, so only columns 0, 5 and 6 can be
	 * edited. Any other type leaves every cell editable.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		boolean canModify = true;

		PartitionItem item = (PartitionItem) element;
		switch (item.getType()) {
		case 0:
			if (columnIndex == 0 || columnIndex == 5 || columnIndex == 6) {
				canModify = false;
			}
			break;
		case 1:
			if (columnIndex == 2 || columnIndex == 3) {
				canModify = false;
			} else if (item.isUseHashCount() && (columnIndex == 1 || columnIndex == 4)) {
				canModify = false;
			} else if (!item.isUseHashCount() && (columnIndex == 5 || columnIndex == 6)) {
				canModify = false;
			}
			break;
		case 2:
			if (columnIndex == 0 || columnIndex == 5 || columnIndex == 6 || columnIndex == 2) {
				canModify = false;
			}
			break;
		}

		return canModify;
	}

	/**
	 * For columns 0, 2 and 4, the text is read from the combo editor itself rather than from
	 * newValue. The final text, which may be corrected, is what goes to super.modify.
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		// newValue must be non-null because toString is called on it directly.
		String newText = StringUtil.trimToEmpty(newValue.toString());
		PartitionItem item = (PartitionItem) element;
		PartitionStorage storage = item.getStorage();
		switch (columnIndex) {
		case 0:// 模式
			newText = typeComboCellEditor.getText();
			if (StringUtil.equals(newText, Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.hash_count"))) {
				item.setUseHashCount(true);
			} else {
				item.setUseHashCount(false);
			}
			break;
		case 1:// 名称
			item.setName(newText);
			break;
		case 2:// 边界
			newText = borderComboCellEditor.getText();
			// Only LESS_STR maps to op type 0; any other text becomes op type 1.
			if (StringUtil.equals(newText, PartitionDialog.LESS_STR)) {
				item.setOpType(0);
			} else {
				item.setOpType(1);
			}
			break;
		case 3:// 表达式
			item.setValue(newText);
			break;
		case 4:// 分库存储
			newText = rbComboCellEditor.getText();
			// Storage is created on first edit, so column 4 can be filled for an item that had
			// none.
			if (storage == null) {
				storage = new PartitionStorage();
				item.setStorage(storage);
			}

			storage.setTableSpace(newText);
			break;
		case 5:// HASH分区个数
			try {
				item.setHashCount(Integer.valueOf(newText));
			} catch (NumberFormatException e) {
				newText = String.valueOf(item.getHashCount());
			}
			break;
		case 6:// HASH 分库存储
			item.setStorageList(newText);
			break;
		}

		super.modify(element, columnIndex, newText);
	}

	public TableCellEditorValidator createTableCellEditorValidator() {
		return new TableCellEditorValidator(this);
	}

	/**
	 * Returns null when the value is acceptable and an error message otherwise. A value of only
	 * spaces, such as "   ", trims to empty and is rejected for the name and expression columns;
	 * other columns always pass.
	 */
	public String isValid(int row, int column, Object value) {
		String valueText = value.toString();

		switch (column) {
		case 1:// 名称
			if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
				return Messages.getMessage("manager.dialog.table_dialog.check_partitionname_empty"); // 分区名称不能为空
			}
			break;
		case 3:// 表达式
			if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
				return Messages.getMessage("manager.dialog.table_dialog.check_exp_empty"); // 表达式不能为空
			}
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * The error is shown on the table's shell.
	 */
	public void processInvalidValue(Control editorControl, String errorMessage) {
		SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * Widths: mode 90, hash count 80, expression and hash storage 130; the rest use the base
	 * width.
	 */
	protected int getColumnWidth(int columnIndex) {
		if (columnIndex == 0) {
			return 90;
		} else if (columnIndex == 5) {
			return 80;
		} else if (columnIndex == 6 || columnIndex == 3) {
			return 130;
		} else {
			return super.getColumnWidth(columnIndex);
		}
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		Image img = super.getColumnImage(element, columnIndex);
		return img;
	}
}
