/*
 * Shows partition key rows in a three-column table of data type, precision and scale, and edits
 * them in place. The type column uses a combo editor whose items are built once from the built-in
 * types, aliases (when enabled), domains and package names. modify maps the combo index back to a
 * type name, resets precision and scale from the matching alias, domain or default, and parses
 * numbers for the other two columns. Deleting and moving rows works by removing rows and re-adding
 * them in the wanted order, with newOrder doing the permutation for moves.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.PartitionKey;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

class PartitionKeyTableViewer extends CommonTableViewer {

	private TableComboBoxCellEditorExt comboCellEditor = null;

	private final String[] tableColumnNames = { 
			Messages.getMessage("manager.dialog.partition_group_dialog.col_datatype"), 
			Messages.getMessage("manager.dialog.partition_group_dialog.col_precision"), 
			Messages.getMessage("manager.dialog.partition_group_dialog.col_scale") };
	/**
	 * The DAOs and the alias and domain lists are fetched during field initialisation, before the
	 * constructor body runs initTableViewer. Changes made elsewhere afterwards are not seen by
	 * this viewer.
	 */
	private IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
	private IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
	private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
	/**
	 * When aliases are disabled the list is empty, so aliases are neither offered in the combo nor
	 * matched in resetColumnInfo.
	 */
	private List<Alias> aliasList = aliasDao.isAliasEnable() ? aliasDao.getAlias() : new ArrayList<Alias>(1);
	private List<Domain> domainList = domainDao.getDomains(null, false, false, null, false, false, 0L, 0L, null);

	public PartitionKeyTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(tableColumnNames, null);
		List<String> dbTypeList = new ArrayList<String>();
		// The item order matters: modify turns the combo's index into a name by indexing this same
		// array, and the built-in types come first, so index 0 is the fallback type.
		for (String dbType : SQLUtil.DM_DB_TYPES) {
			dbTypeList.add(dbType);
		}
		for (Alias alias : aliasList) {
			dbTypeList.add(alias.getFullName());
		}
		for (Domain domain : domainList) {
			dbTypeList.add(domain.getFullName());
		}
		for (String className : pkgDao.getAllPackageNames(true)) {
			dbTypeList.add(className);
		}
		comboCellEditor = new TableComboBoxCellEditorExt(this, 
				dbTypeList.toArray(new String[0]), SWT.BORDER);
		comboCellEditor.setVisibleItemCount(10);
		setCellEditor(0, comboCellEditor);
		
		//不使用引号格式，自动转大写
		if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
			// Column 1 is precision. The Verify event fires before text is inserted, so typed and
			// pasted text is uppercased and then accepted.
			Text text = (Text) getCellEditor(1).getControl();
			text.addListener(SWT.Verify, new Listener() {
				public void handleEvent(Event e) {
					e.text = e.text.toUpperCase();
					e.doit = true;
				}
			});
		}
	}

	public PartitionKey[] getColumns() {
		// Reads the inherited elements field directly and casts each entry, so every row must be a
		// PartitionKey.
		PartitionKey[] columns = new PartitionKey[elements.length];
		for (int i = 0; i < elements.length; i++) {
			columns[i] = (PartitionKey) elements[i];
		}

		return columns;
	}

	public PartitionKey addNewColumn() {
		String newColumnName = "COLUMN_1";
		Object[] objs = getElements();
		// Searches for the lowest free COLUMN_i, ignoring case. With names COLUMN_1 and column_2
		// present, i=1 and i=2 collide and COLUMN_3 is chosen. The search ends because n rows can
		// block at most n numbers.
		if (objs != null && objs.length != 0) {
			for (int i = 1;; i++) {
				newColumnName = new StringBuilder("COLUMN_").append(i).toString();
				int j = 0;
				for (; j < objs.length; j++) {
					if (StringUtil.equalsIgnoreCase(newColumnName, ((PartitionKey) objs[j]).getName())) {
						break;
					}
				}
				if (j == objs.length) {
					break;
				}
			}
		}

		PartitionKey partitionKey = new PartitionKey();
		partitionKey.setName(newColumnName);
		// A new row starts with the first built-in type and that type's default size and scale,
		// then is selected and scrolled into view.
		partitionKey.setType(SQLUtil.DM_DB_TYPES[0]);
		int[] sizeAndScale = SQLUtil.getDefaultSizeAndScale(partitionKey.getType());
		partitionKey.setSize(sizeAndScale[0]);
		partitionKey.setScale(sizeAndScale[1]);

		addColumn(partitionKey);
		selectElements(new Object[] { partitionKey });
		reveal(partitionKey);

		return partitionKey;
	}

	public void addColumn(Object element) {
		PartitionKey model = (PartitionKey) element;
		add(new Object[] { model });
	}

	public Object[] deleteSelectColumn() {
		Object[] selectElements = getSelectionElements();
		if (selectElements == null || selectElements.length == 0) {
			return null;
		}
		// The first selected row's index is kept so the selection can move to the row just above
		// the deleted region afterwards.
		int fastIndex = indexOf(selectElements[0]);
		List<Object> unSelectElements = new ArrayList<Object>();
		Object element;
		int index = indexOf(selectElements[0]);
		// Collects the rows below the first selected one that are not selected. Everything from
		// that index to the end is then removed and those survivors are re-added in order. For
		// example, rows A,B,C,D with B and D selected become A,C, and the selection moves to A.
		for (int i = index + 1; i < getElementCount(); i++) {
			element = getElement(i);
			if (!isSelectElement(selectElements, element)) {
				unSelectElements.add(element);
			}
		}

		for (int i = getElementCount() - 1; i >= index; i--) {
			remove(getElement(i));
		}
		if (unSelectElements.size() != 0) {
			remove(unSelectElements.toArray());

			for (int i = 0; i < unSelectElements.size(); i++) {
				addColumn(unSelectElements.get(i));
			}
		}
		if (fastIndex != 0) {
			setSelection(fastIndex - 1);
		} else {
			setSelection(0);
		}
		return selectElements;
	}

	public void upAndDownSelectColumn(boolean up) {
		Object[] selectElements = getSelectionElements();
		if (selectElements.length == 0) {
			return;
		}
		Object[] allElements = getElements();
		// newOrder permutes allElements in place. Every row is then removed and re-added in the
		// new order, and the moved rows are reselected so repeated clicks keep moving the same
		// block.
		newOrder(allElements, selectElements, up);
		remove(elements);
		for (int i = 0; i < allElements.length; i++) {
			addColumn(allElements[i]);
		}
		selectElements(selectElements);

		reveal(selectElements[0]);
	}

	private boolean isSelectElement(Object[] selectElements, Object element) {
		for (Object obj : selectElements) {
			// Matches by identity, not equals, so two rows with equal contents are still told
			// apart.
			if (obj == element) {
				return true;
			}
		}
		return false;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		// Type text is left-aligned, while precision and scale are right-aligned like numbers.
		if (columnIndex == 0) {
			return SWT.LEFT;
		} else if (columnIndex == 1 || columnIndex == 2) {
			return SWT.RIGHT;
		} else {
			return super.getColumnStyle(columnIndex);
		}
	}

	protected int getColumnWidth(int columnIndex) {
		if (columnIndex == 0) {
			return 200;
		} else if (columnIndex == 1) {
			return 80;
		} else if (columnIndex == 2) {
			return 60;
		}
		return super.getColumnWidth(columnIndex);
	}

	protected Object getColumnText(Object element, int columnIndex) {
		// The returned strings are also what modify compares against to detect an unchanged value.
		String text = "";
		PartitionKey partitionkeyType = (PartitionKey) element;
		switch (columnIndex) {
		case 0:
			text = partitionkeyType.getType();
			break;
		case 1:
			text = String.valueOf(partitionkeyType.getSize());
			break;
		case 2:
			text = String.valueOf(partitionkeyType.getScale());
			break;
		default:
			break;
		}
		return text;
	}

	protected boolean canModify(Object element, int columnIndex) {
		boolean ret = true;
		PartitionKey model = (PartitionKey) element;
		switch (columnIndex) {
		case 0:
			ret = true;
			break;
		case 1:
			// Precision and scale are editable only when SQLUtil allows it for the row's current
			// type. The type column is always editable.
			ret = SQLUtil.canModifyPrecision(model.getType());
			break;
		case 2:
			ret = SQLUtil.canModifyScale(model.getType());
			break;
		}
		return ret;
	}

	protected void modify(Object element, int columnIndex, Object newValue) {
		PartitionKey model = (PartitionKey) element;
		String oldText = getColumnText(element, columnIndex).toString();
		String newText = StringUtil.trimToEmpty(newValue.toString());

		if (columnIndex == 0) {
			try {
				// For the type column the editor reports a combo index as text. "-1" (nothing
				// chosen) or any unparsable value falls back to item 0, and "2" selects items[2].
				if (StringUtil.equals(newValue.toString(), "-1")) {
					newText = comboCellEditor.getItems()[0];
				} else {
					newText = comboCellEditor.getItems()[Integer.parseInt(newText.toString())];
				}
			} catch (Exception e) {
				newText = comboCellEditor.getItems()[0];
			}
		}
		
		// An unchanged value is a no-op, and an empty value is replaced by the old one.
		if (StringUtil.equals(oldText, newText)) {
			return;
		}

		if (StringUtil.isEmpty(newText)) {
			newText = oldText;
		}

		switch (columnIndex) {
		case 0:
			// The type is matched against the combo items, then the size and scale are replaced to
			// suit the new type. The refresh shows those two cells changed as well.
			newText = typeConvert(newText);
			model.setType(newText);
			resetColumnInfo(model);
			refresh(element);
			break;
		case 1:
			try {
				model.setSize(Integer.valueOf(newText));
			} catch (NumberFormatException e) {
				// On a non-integer the model is left as it was, and newText reverts so the base
				// class receives the old text.
				SimpleMessageDialog.openError(getTable().getShell(), 
						Messages.getMessage("manager.dialog.partition_group_dialog.error_precision_invalid"));
				newText = oldText;
			}
			break;
		case 2:
			try {
				model.setScale(Integer.valueOf(newText));
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openError(getTable().getShell(), 
						Messages.getMessage("manager.dialog.partition_group_dialog.error_scale_invalid"));
				newText = oldText;
			}
			break;
		default:
			break;
		}

		super.modify(element, columnIndex, newText);
	}

	private String typeConvert(String str) {
		// Needs an exact match against the combo items after trimming; any other text becomes the
		// first built-in type.
		String[] dbTypes = comboCellEditor.getItems();
		String type = StringUtil.trimToEmpty(str);
		for (String dbType : dbTypes) {
			if (StringUtil.equals(type, dbType)) {
				return dbType;
			}
		}
		return SQLUtil.DM_DB_TYPES[0];
	}

	private void resetColumnInfo(PartitionKey column) {
		// Lookup order is aliases, then domains, then the type's defaults, and the first name
		// match wins.
		for (Alias alias : aliasList) {
			if (StringUtil.equals(alias.getFullName(), column.getType())) {
				column.setSize(Integer.valueOf(alias.getSize()));
				column.setScale(Integer.valueOf(alias.getScale()));
				return;
			}
		}
		for (Domain domain : domainList) {
			if (StringUtil.equals(domain.getFullName(), column.getType())) {
				column.setSize(Integer.valueOf(domain.getSize()));
				column.setScale(Integer.valueOf(domain.getScale()));
				return;
			}
		}
		int[] sizeScale = SQLUtil.getDefaultSizeAndScale(column.getType());
		column.setSize(sizeScale[0]);
		column.setScale(sizeScale[1]);
	}

	/**
	 * 创建一个 CellEditor 验证
	 * */
	public TableCellEditorValidator createTableCellEditorValidator() {
		return new TableCellEditorValidator(this);
	}

	/**
	 * 表格验证错误信息
	 * */
	public String isValid(int row, int column, Object value) {
		String ret = null;
		// Only precision and scale are checked, and both must be numerical. A null return means
		// the value is accepted; other columns always pass.
		String val = StringUtil.trimToEmpty(value.toString());
		switch (column) {
		case 1:
			if (!StringUtil.isNumerical(val)) {
				ret = Messages.getMessage("manager.dialog.partition_group_dialog.error_numerical_invalid");
			}
			break;
		case 2:
			if (!StringUtil.isNumerical(val)) {
				ret = Messages.getMessage("manager.dialog.partition_group_dialog.error_numerical_invalid");
			}
			break;
		}
		return ret;
	}

	public void processInvalidValue(Control editorControl, String errorMessage) {
		// The failing message is shown in an error dialog over the table's shell.
		SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
	}
	
	/**
	 * 行顺序改变时，重写该方法
	 * @param objs
	 * @param selObjs
	 * @param up
	 */
	@Override
	protected void newOrder(Object[] objs, Object[] selObjs, boolean up) {
		if (up) {
			// Moving up walks the selection in array order and swaps each row with its predecessor
			// unless that row is also selected. For example, A,B,C,D with B and C moved up gives
			// B,A,C,D and then B,C,A,D, and a selected block already at the top stays put.
			for (int i = 0; i < selObjs.length; i++) {
				int idx = getIndex(objs, selObjs[i]);
				if (idx - 1 >= 0) {
					if (!contains(selObjs, objs[idx - 1])) {
						Object temp = objs[idx - 1];
						objs[idx - 1] = objs[idx];
						objs[idx] = temp;
					}
				}
			}
		} else {
			// Moving down walks the selection backwards for the same reason, so the lowest
			// selected row moves first and does not block the ones above it.
			for (int i = selObjs.length - 1; i >= 0; i--) {
				int idx = getIndex(objs, selObjs[i]);
				if ((idx + 1) < objs.length) {
					if (!contains(selObjs, objs[idx + 1])) {
						Object temp = objs[idx + 1];
						objs[idx + 1] = objs[idx];
						objs[idx] = temp;
					}
				}
			}
		}
	}

	private int getIndex(Object[] objs, Object obj) {
		// Matches by identity and returns -1 when the object is absent.
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] == obj) {
				return i;
			}
		}
		return -1;
	}

	private boolean contains(Object[] objs, Object obj) {
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] == obj) {
				return true;
			}
		}
		return false;
	}

}
