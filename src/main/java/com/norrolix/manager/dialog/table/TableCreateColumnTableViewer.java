/*
 * Presents the column list of a table-create dialog as an editable SWT grid, in one of two fixed
 * layouts: seven columns with primary-key and not-null checkboxes, or five columns for external
 * tables. Each row is a TableCreateColumnModel wrapping an SQLColumn. getColumnText reads cells
 * from that column, isValid checks typed values, and modify writes them back before passing the
 * final text to the base viewer. Adding, deleting and moving rows all go through addColumn and
 * destroyCellEditor, so the per-row checkbox controls stay bound to the right row index. A
 * selection listener saves the previously selected column through the owning dialog before
 * switching, then refreshes the dialog's property tabs and move buttons.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dialog.CommentInnerDialog;
import com.norrolix.manager.dialog.ExternalTableDialog;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class TableCreateColumnTableViewer extends CommonTableViewer {

	/**
	 * Shared by the primary-key column (0) and the not-null column (3). It keeps one checkbox
	 * control per row and column, addressed by row index, so rows must be detached and reattached
	 * whenever their index changes. Stays null in the external layout.
	 */
	private TableButtonCellEditor checkButtonCellEditor = null;
	/**
	 * Data-type chooser. modify and typeConvert index into its item order, and item 0 is the
	 * fallback type.
	 */
	private TableComboBoxCellEditorExt comboCellEditor = null;
	/**
	 * Comment-cell editor, placed on the last column in both layouts.
	 */
	private TableTextButtonCellEditor textBtnCellEditor = null;

	/**
	 * Headers for the normal layout. Each header's position is the column index used by every
	 * switch below: 0 key, 1 name, 2 type, 3 not-null, 4 precision, 5 scale, 6 comment.
	 */
	private final String[] tableColumnNames = { Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_pk"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_colname"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_datatype"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_isempty"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_precision"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_scale"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_comment") };

	/**
	 * Headers for the external layout: 0 name, 1 type, 2 precision, 3 scale, 4 comment.
	 */
	private final String[] externalTableColumnNames = { Messages.getMessage("manager.dialog.table_dialog.tableview_externaltable_col_colname"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_externaltable_col_datatype"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_externaltable_col_precision"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_externaltable_col_scale"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_table_col_comment") };

	/**
	 * Owning dialog. It is cast to TableDialog in the normal layout, and to ExternalTableDialog
	 * when an external column is saved.
	 */
	private DialogEditorAdapter dialog;

	/**
	 * Picks the layout. It is read by nearly every method and is not changed after construction.
	 */
	private boolean externalTable;

	/**
	 * Copied onto every SQLColumn by getSqlColumns. The three-argument constructor sets it to
	 * true.
	 */
	private boolean columnAutoEncrypt;// 是否启用列自动加密

	private TableCreateColumnTableViewerListener listener;

	private IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
	private IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
	private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);

	/**
	 * Field initializers run after the base constructor returns but before the constructor body,
	 * so these lists are loaded by the time initTableViewer reads them. Aliases are loaded only
	 * when the alias feature is on; otherwise the list is empty and adds no types.
	 */
	private List<Alias> aliasList = aliasDao.isAliasEnable() ? aliasDao.getAlias() : new ArrayList<Alias>(1);
	/**
	 * Loaded once and used twice: as entries in the type combo, and by resetColumnInfo to take
	 * size, scale and default value from a chosen domain.
	 */
	private List<Domain> domainList = domainDao.getDomains(null, false, false, null, false, false, 0, 0, null);

	public TableCreateColumnTableViewer(Composite parent, DialogEditorAdapter dialog, boolean externalTable) {
		this(parent, dialog, externalTable, true);
	}

	/**
	 * The flag and the listener must be set before initTableViewer, which chooses the layout from
	 * the flag and registers the listener at its end.
	 */
	public TableCreateColumnTableViewer(Composite parent, DialogEditorAdapter dialog, boolean externalTable, boolean columnAutoEncrypt) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		this.dialog = dialog;
		this.externalTable = externalTable;
		this.listener = new TableCreateColumnTableViewerListener(this);
		this.columnAutoEncrypt = columnAutoEncrypt;
		initTableViewer();
	}

	private void initTableViewer() {
		// create cell editors for each column
		textBtnCellEditor = new TableTextButtonCellEditor(getTable()) {
			protected Object openDialogBox(Control cellEditorWindow) {
				String orgComment = this.text.getText();
				CommentInnerDialog dialog = new CommentInnerDialog(cellEditorWindow.getShell(), orgComment);
				if (dialog.open() == Window.OK) {
					return dialog.getComment();
				}
				return orgComment;
			}
		};
		if (!externalTable) {
			setElements(tableColumnNames, null);

			// Combo items come in a fixed order: built-in types, then alias names, domain names
			// and package names. So index 0 is the first built-in type, the same type addNewColumn
			// and typeConvert use as a default.
			List<String> dbTypeList = new ArrayList<String>();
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

			comboCellEditor = new TableComboBoxCellEditorExt(this, dbTypeList.toArray(new String[0]), SWT.BORDER);
			comboCellEditor.setVisibleItemCount(10);

			// One checkbox editor serves both boolean columns. Each column gets its own selection
			// listener, told its column index.
			checkButtonCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
			setCellEditor(0, checkButtonCellEditor);
			setCellEditor(2, comboCellEditor);
			setCellEditor(3, checkButtonCellEditor);
			setCellEditor(6, textBtnCellEditor);

			checkButtonCellEditor.addSelectionListener(0, new CheckButtonCellEditorListener(this, checkButtonCellEditor, 0));
			checkButtonCellEditor.addSelectionListener(3, new CheckButtonCellEditorListener(this, checkButtonCellEditor, 3));

			// Without automatic quoting, the verify event turns typed name text to upper case
			// before it reaches the field.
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
		} else {
			setElements(externalTableColumnNames, null);

			// External tables offer only their own built-in type list: no aliases, domains or
			// packages.
			List<String> dbTypeList = new ArrayList<String>();
			for (String dbType : SQLUtil.DM_DB_TYPES_FOR_ETAB) {
				dbTypeList.add(dbType);
			}
			comboCellEditor = new TableComboBoxCellEditorExt(this, dbTypeList.toArray(new String[0]), SWT.BORDER);
			comboCellEditor.setVisibleItemCount(10);
			// The external layout has no checkbox columns, so initCellEditor and destroyCellEditor
			// return at once for it.
			setCellEditor(1, comboCellEditor);

			setCellEditor(4, textBtnCellEditor);

			if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
				Text text = (Text) getCellEditor(0).getControl();
				text.addListener(SWT.Verify, new Listener() {

					@Override
					public void handleEvent(Event e) {
						e.text = e.text.toUpperCase();
						e.doit = true;
					}
				});
			}
		}

		addSelectionChangedListener(listener);
	}

	/**
	 * Casts every row of the base viewer's elements array back to its model, in table order.
	 */
	public TableCreateColumnModel[] getColumns() {
		TableCreateColumnModel[] columns = new TableCreateColumnModel[elements.length];
		for (int i = 0; i < elements.length; i++) {
			columns[i] = (TableCreateColumnModel) elements[i];
		}
		return columns;
	}

	/**
	 * Sets the auto-encrypt flag on the SQLColumn each model returns. The flag is applied again on
	 * every call.
	 */
	public SQLColumn[] getSqlColumns() {
		SQLColumn[] sqlColumns = new SQLColumn[elements.length];
		for (int i = 0; i < elements.length; i++) {
			sqlColumns[i] = ((TableCreateColumnModel) elements[i]).getColumn();
			sqlColumns[i].setAutoEncrypt(columnAutoEncrypt);
		}
		return sqlColumns;
	}

	/**
	 * Picks the smallest COLUMN_n not already used, comparing case-insensitively. With rows
	 * COLUMN_1 and column_2, tries 1 and 2 fail and COLUMN_3 is chosen; an empty table gets
	 * COLUMN_1 without looping. The new column starts with the first built-in type and that type's
	 * default size and scale. It is added through addColumn so its checkboxes are set, then
	 * selected and scrolled into view.
	 */
	public TableCreateColumnModel addNewColumn() {
		String newColumnName = "COLUMN_1"; //$NON-NLS-1$
		Object[] objs = this.getElements();
		if (objs != null && objs.length != 0) {
			int i = 1;
			for (;; i++) {
				newColumnName = "COLUMN_" + i; //$NON-NLS-1$
				int j = 0;
				// j reaches objs.length only when no row carries the candidate name, and that ends
				// the outer loop.
				for (; j < objs.length; j++) {
					if (StringUtil.equalsIgnoreCase(newColumnName, ((TableCreateColumnModel) objs[j]).getColumn().getName())) {
						break;
					}
				}
				if (j == objs.length) {
					break;
				}
			}
		}

		SQLColumn sqlColumn = new SQLColumn(newColumnName, -1);
		sqlColumn.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		sqlColumn.setTypeName(SQLUtil.DM_DB_TYPES[0]);
		initSQLColumn(sqlColumn);
		TableCreateColumnModel model = new TableCreateColumnModel(sqlColumn,true);// 新增的列
		addColumn(model);
		this.selectElements(new Object[] { model });
		this.reveal(model);
		return model;
	}

	/**
	 * Resets everything except name and type to a nullable, non-key, non-identity column with no
	 * default, check or reference constraint. Identity seed and increment are set to 1 even though
	 * identity is off. Size and scale come from the type's defaults.
	 */
	private void initSQLColumn(SQLColumn column) {
		if(column == null) {
			return;
		}
		
		String typeName = column.getTypeName();
		column.setPrimaryKey(false);
		int[] sizeAndScale = SQLUtil.getDefaultSizeAndScale(typeName);
		column.setSize(sizeAndScale[0]);
		column.setScale(sizeAndScale[1]);
		column.setIdentity(false);
		column.setI_seed(1);
		column.setI_increment(1);
		column.setAllowNull(true);
		column.setDefaultValue(null);
		column.setCheckConstraint(null);
		column.setRefConstraint(null);
	}

	/**
	 * Every row insert comes through here. In the normal layout the row's checkboxes are activated
	 * and set from the column once the row exists, because initCellEditor needs the row's index.
	 */
	public void addColumn(Object element) {
		TableCreateColumnModel model = (TableCreateColumnModel) element;
		this.add(new Object[] { model });
		initCellEditor(model);
	}

	/**
	 * Returns null when nothing is selected, otherwise the selected rows. Every row from the first
	 * selected one to the end is detached and removed, and the unselected rows among them are
	 * appended again in their old order, so each remaining row's checkboxes match its new index.
	 * Example: rows A,B,C,D with B selected; C and D are collected, D, C and B are removed from
	 * the end, then C and D are re-added, giving A,C,D.
	 */
	public Object[] deleteSelectColumn() {
		Object[] selectElements = this.getSelectionElements();
		if (selectElements == null || selectElements.length == 0) {
			return null;
		}
		int fastIndex = indexOf(selectElements[0]);
		// The listener is detached so the removes and re-adds do not trigger saving or reloading
		// column properties partway through.
		removeSelectionChangedListener(listener);
		List<Object> unSelectElements = new ArrayList<Object>();
		int index = this.indexOf(selectElements[0]);
		for (int i = index + 1; i < this.getElementCount(); i++) {
			Object element = this.getElement(i);
			if (!isSelectElement(selectElements, element)) {
				unSelectElements.add(element);
			}
		}
		// Removing from the end keeps the index of each row still waiting its turn unchanged while
		// destroyCellEditor looks it up.
		for (int i = this.getElementCount() - 1; i >= index; i--) {
			destroyCellEditor((TableCreateColumnModel) this.getElement(i));
			this.remove(this.getElement(i));
		}

		if (unSelectElements.size() != 0) {
			this.remove(unSelectElements.toArray());
			for (int i = 0; i < unSelectElements.size(); i++) {
				this.addColumn(unSelectElements.get(i));
			}
		}
		this.addSelectionChangedListener(listener);
		// Selects the row just above the first deleted one, or row 0 if deletion began at the top;
		// deleting rows 2 and 3 selects row 1. The listener is attached again first, so this
		// selection reaches it.
		if (fastIndex != 0) {
			this.setSelection(fastIndex - 1);
		} else {
			this.setSelection(0);
		}
		return selectElements;
	}

	/**
	 * Rebuilds the whole table in the new order. newOrder permutes the array from getElements in
	 * place, then every row is detached and removed, and all rows are re-added in the new order so
	 * checkbox controls follow their rows. The listener is detached during the rebuild and
	 * attached again after the moved rows are reselected.
	 */
	public void upAndDownSelectColumn(boolean up) {
		Object[] selectElements = this.getSelectionElements();
		if (selectElements.length == 0) {
			return;
		}
		this.removeSelectionChangedListener(listener);
		Object[] allElements = this.getElements();
		newOrder(allElements, selectElements, up);
		for (int i = elements.length - 1; i >= 0; i--) {
			destroyCellEditor((TableCreateColumnModel) elements[i]);
		}
		this.remove(elements);
		for (int i = 0; i < allElements.length; i++) {
			this.addColumn(allElements[i]);
		}
		this.selectElements(selectElements);
		this.reveal(selectElements[0]);

		this.addSelectionChangedListener(listener);
	}

	/**
	 * Compares by identity, not equals, so two distinct models with equal content stay distinct.
	 */
	private boolean isSelectElement(Object[] selectElements, Object element) {
		for (Object obj : selectElements) {
			if (obj == element) {
				return true;
			}
		}
		return false;
	}

	// 新增一列时，对其中的CellEditor的设置
	private void initCellEditor(TableCreateColumnModel model) {
		if (externalTable) {
			return;
		}
		int index = 0;
		Button btn = null;
		SQLColumn column = model.getColumn();

		// Controls are addressed by the row's current index, so the row must already be in the
		// table. The not-null checkbox is checked when the column does not allow nulls.
		index = indexOf(model);
		this.activeCellEditor(0, index);
		this.activeCellEditor(3, index);
		btn = (Button) checkButtonCellEditor.getControl(0, index);
		btn.setSelection(column.isPrimaryKey());
		btn = (Button) checkButtonCellEditor.getControl(3, index);
		btn.setSelection(!column.isAllowNull());

		if (column.isPrimaryKey()) {
			// 勾上主键列后NULL列不能选
			Button button = checkButtonCellEditor.getButton(3, index);
			button.setEnabled(false);
		}
	}

	// 在CellEditor的移除过程中，对其中的CellEditor的设置
	private void destroyCellEditor(TableCreateColumnModel model) {
		if (externalTable) {
			return;
		}
		// Callers remove the row right after this, so it must still be in the table for its index
		// to be found.
		int index = indexOf(model);
		this.deactiveCellEditor(0, index);
		this.deactiveCellEditor(3, index);
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {// 对表格中各列文本内容的风格进行设置
		if (externalTable) {
			if (columnIndex == 0 || columnIndex == 1 || columnIndex == 4) {
				return SWT.LEFT;
			}
			if (columnIndex == 2 || columnIndex == 3) {
				return SWT.RIGHT;
			}
		} else {
			if (columnIndex == 1 || columnIndex == 2 || columnIndex == 6) {
				return SWT.LEFT;
			}
			if (columnIndex == 4 || columnIndex == 5) {
				return SWT.RIGHT;
			}
		}

		return super.getColumnStyle(columnIndex);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Widths in pixels. Checkbox columns are narrow, and any index not listed gets the base
		// width.
		if (externalTable) {
			if (columnIndex == 0 || columnIndex == 1 || columnIndex == 4) {
				return 140;
			}
			if (columnIndex == 2 || columnIndex == 3) {
				return 70;
			}
		} else {
			if (columnIndex == 0 || columnIndex == 3) {
				return 37;
			}

			if (columnIndex == 1 || columnIndex == 2) {
				return 120;
			}
			if (columnIndex == 4) {
				return 80;
			}
			if (columnIndex == 5) {
				return 60;
			}
			if (columnIndex == 6)
				return 110;
		}

		return super.getColumnWidth(columnIndex);
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {// 对各个单元格的值进行设置
		String text = "";
		TableCreateColumnModel tableCreateColumn = (TableCreateColumnModel) element;
		SQLColumn column = tableCreateColumn.getColumn();
		if (externalTable) {
			switch (columnIndex) {
			case 0:
				text = column.getName();
				break;
			case 1:
				text = column.getTypeName();
				break;
			case 2:
				text = String.valueOf(column.getSize());
				break;
			case 3:
				text = String.valueOf(column.getScale());
				break;
			case 4:
				text = column.getComment();
				break;
			}
		} else {
			switch (columnIndex) {
			case 1:
				text = column.getName();
				break;
			case 2:
				text = column.getTypeName();
				break;
			case 4:
				text = String.valueOf(column.getSize());
				break;
			case 5:
				text = String.valueOf(column.getScale());
				break;
			case 6:
				text = column.getComment();
				break;
			}
		}

		return text;
	}

	/**
	 * The checkbox columns return false, so their values change only through
	 * CheckButtonCellEditorListener. Precision and scale are editable only when SQLUtil allows it
	 * for the current type. Indices not listed stay true.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		boolean ret = true;
		TableCreateColumnModel model = (TableCreateColumnModel) element;
		if (externalTable) {
			switch (columnIndex) {

			case 0: // 列名
				ret = true;
				break;
			case 1: // 数据类型
				ret = true;
				break;
			case 2: // 精度
				ret = SQLUtil.canModifyPrecision(model.getColumn().getTypeName());
				break;
			case 3: // 小数位
				ret = SQLUtil.canModifyScale(model.getColumn().getTypeName());
				break;
			case 4: // 注释
				ret = true;
				break;
			}
		} else {
			switch (columnIndex) {
			case 0: // 主键
				ret = false;
				break;
			case 1: // 列名
				ret = true;
				break;
			case 2: // 数据类型
				ret = true;
				break;
			case 3: // 是否为空
				ret = false;
				break;
			case 4: // 精度
				ret = SQLUtil.canModifyPrecision(model.getColumn().getTypeName());
				break;
			case 5: // 小数位
				ret = SQLUtil.canModifyScale(model.getColumn().getTypeName());
				break;
			case 6: // 注释
				ret = true;
				break;
			}
		}

		return ret;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		TableCreateColumnModel model = (TableCreateColumnModel) element;
		SQLColumn column = model.getColumn();
		String oldText = getColumnText(element, columnIndex).toString();
		String newText = StringUtil.trimToEmpty(newValue.toString());

		if (externalTable) {
			if (columnIndex == 1) {
				try {
					// A value of -1 means no list item was picked, and the first item is used.
					if (StringUtil.equals(newValue.toString(), "-1")) {// 手动输入的数据类型
						newText = comboCellEditor.getItems()[0];
					} else {
						newText = comboCellEditor.getItems()[Integer.parseInt(newText.toString())];
					}
				} catch (Exception e) {

					newText = comboCellEditor.getItems()[0];
				}
			}
			if (StringUtil.equals(oldText, newText)) {
				return;
			}

			if (StringUtil.isEmpty(newText) && columnIndex != 4) {
				newText = oldText;
			}

			switch (columnIndex) {
			case 0:
				column.setName(newText);
				break;
			case 1:
				// typeConvert maps the text to a combo item, and resetColumnInfo adjusts size and
				// scale for that type. The row is then redrawn, and its checkboxes are set again
				// by index.
				newText = typeConvert(newText);
				column.setTypeName(newText);
				resetColumnInfo(column);
				this.refresh(element);
				initCellEditor((TableCreateColumnModel) element);
				break;
			case 2:
				try {
					// A value that Integer.valueOf rejects, such as one beyond int range, shows an
					// error and puts back the old text, so the cell keeps showing the unchanged
					// size.
					column.setSize(Integer.valueOf(newText));
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openError(getTable().getShell(), Messages.getMessage("manager.dialog.table_dialog.error_precision_invalid"));
					newText = oldText;
				}
				break;
			case 3:
				try {
					column.setScale(Integer.valueOf(newText));
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openError(getTable().getShell(), Messages.getMessage("manager.dialog.table_dialog.error_scale_invalid"));
					newText = oldText;
				}
				break;
			case 4:
				column.setComment(newText);
				break;
			}
		} else {
			if (columnIndex == 2) {
				try {
					// A value of -1 ends the edit here and leaves the column's type as it was.
					if (StringUtil.equals(newValue.toString(), "-1")) {// 手动输入的数据类型
						newText = comboCellEditor.getItems()[0];
						return;
					}
					newText = comboCellEditor.getItems()[Integer.parseInt(newText.toString())];
				} catch (Exception e) {
					newText = comboCellEditor.getItems()[0];
				}
			}
			if (StringUtil.equals(oldText, newText)) {
				return;
			}

			if (StringUtil.isEmpty(newText) && columnIndex != 6) {
				newText = oldText;
			}

			switch (columnIndex) {
			case 1:
				column.setName(newText);
				// A rename applies the current quoting preference again and refreshes the dialog's
				// first property tab for this model.
				column.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				((TableDialog) dialog).resetColumnPropertyTab1(true, model);
				break;
			case 2:
				newText = typeConvert(newText);
				column.setTypeName(newText);
				resetColumnInfo(column);
				this.refresh(element);
				initCellEditor((TableCreateColumnModel) element);
				((TableDialog) dialog).resetColumnPropertyTab1(true, model);
				break;
			case 4:

				try {
					column.setSize(Integer.valueOf(newText));
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openError(getTable().getShell(), Messages.getMessage("manager.dialog.table_dialog.error_precision_invalid"));
					newText = oldText;
				}
				break;
			case 5:
				try {
					column.setScale(Integer.valueOf(newText));
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openError(getTable().getShell(), Messages.getMessage("manager.dialog.table_dialog.error_scale_invalid"));
					newText = oldText;
				}
				break;
			case 6:
				column.setComment(newText);
				break;
			}
		}
		// Gets the text actually stored, which may differ from the typed value after a revert or a
		// type match.
		super.modify(element, columnIndex, (Object) newText);

	}

	/**
	 * Matches trimmed text exactly and case-sensitively against the combo items. Anything else
	 * becomes the first built-in type.
	 */
	private String typeConvert(String str) {
		String[] dbTypes = comboCellEditor.getItems();
		String type = StringUtil.trimToEmpty(str);
		for (String dbType : dbTypes) {
			if (StringUtil.equals(type, dbType)) {
				return dbType;
			}
		}
		return SQLUtil.DM_DB_TYPES[0];
	}

	/**
	 * A matching alias supplies size and scale, and a matching domain also supplies its default
	 * value; the first match returns. Otherwise the current size and scale are checked against the
	 * session's database, with its page size given in kilobytes (8192 bytes becomes 8). Each part
	 * that is invalid for the type is replaced by the type's default, and a valid part is kept.
	 * With no database in the session, both are reset to defaults.
	 */
	private void resetColumnInfo(SQLColumn column) {
		for (Alias alias : aliasList) {
			if (StringUtil.equals(alias.getFullName(), column.getTypeName())) {
				column.setSize(Integer.valueOf(alias.getSize()));
				column.setScale(Integer.valueOf(alias.getScale()));
				return;
			}
		}
		for (Domain domain : domainList) {
			if (StringUtil.equals(domain.getFullName(), column.getTypeName())) {
				column.setSize(Integer.valueOf(domain.getSize()));
				column.setScale(Integer.valueOf(domain.getScale()));
				column.setDefaultValue(domain.getDefaultValue());
				return;
			}
		}

		Session session = SessionContext.currentSession();
		Database db = session != null ? (Database) session.get("DATABASE") : null;// $NON-NLS-1$
		int[] sizeScale = SQLUtil.getDefaultSizeAndScale(column.getTypeName());
		if (db != null) {
			boolean[] precisionAndScale = SQLUtil.isValidPrecisionAndScale(column.getTypeName(), (db.getPageSize() / 1024), new int[] {
					column.getSize(), column.getScale() });
			if (!precisionAndScale[0]) {
				column.setSize(sizeScale[0]);
			}
			if (!precisionAndScale[1]) {
				column.setScale(sizeScale[1]);
			}
		} else {
			column.setSize(sizeScale[0]);
			column.setScale(sizeScale[1]);
		}

	}

	public TableCellEditorValidator createTableCellEditorValidator() {
		return new TableCellEditorValidator(this);
	}// 修改單元格的文本内容，爲其添加了一个校验器

	@Override
	public String isValid(int row, int column, Object value) {
		String ret = null;
		String val = StringUtil.trimToEmpty(value.toString());
		if (externalTable) {
			switch (column) {
			case 0: // 列名
				if (StringUtil.equals("", val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_colname_empty");
				} else if (hasSameColumnName(row, val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_colname_same");
				}
				break;
			case 2: // 精度
				if (!StringUtil.isNumerical(val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
				}
				break;
			case 3: // 小数位
				if (!StringUtil.isNumerical(val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
				}
				break;
			}
		} else {
			switch (column) {
			case 1: // 列名
				if (StringUtil.equals("", val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_colname_empty");
				} else if (hasSameColumnName(row, val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_colname_same");
				}
				break;
			case 4: // 精度
				if (!StringUtil.isNumerical(val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
				}
				break;
			case 5: // 小数位
				if (!StringUtil.isNumerical(val)) {
					ret = Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
				}
				break;
			}
		}

		return ret;
	}

	/**
	 * Shows the validator's message in an error dialog on the table's shell.
	 */
	public void processInvalidValue(Control editorControl, String errorMessage) {
		SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
	}

	/**
	 * Moves each selected row one step, swapping only with an unselected neighbour, so a selected
	 * block moves as a unit and stops at either end. Up walks the selection front to back: with
	 * A,B,C,D and B,C selected, B swaps with A to give B,A,C,D, then C swaps with A to give
	 * B,C,A,D. Down walks the selection back to front for the same reason. A selected row at the
	 * edge stays put and blocks the selected rows behind it.
	 */
	protected void newOrder(Object[] objs, Object[] selObjs, boolean up) {

		if (up) {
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

			for (int i = selObjs.length - 1; i >= 0; i--) {
				int idx = getIndex(objs, selObjs[i]);
				if (idx + 1 < objs.length) {
					if (!contains(selObjs, objs[idx + 1])) {
						Object temp = objs[idx + 1];
						objs[idx + 1] = objs[idx];
						objs[idx] = temp;
					}
				}
			}
		}
	}

	/**
	 * Finds the position by identity and returns -1 when the object is absent.
	 */
	private int getIndex(Object[] objs, Object obj) {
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

	/**
	 * Compares exactly and case-sensitively by row index, skipping the row being edited, so
	 * renaming a row to its own name is allowed.
	 */
	private boolean hasSameColumnName(int curRow, String newName) {
		TableCreateColumnModel model;
		for (int i = 0; i < elements.length; i++) {
			model = (TableCreateColumnModel) elements[i];
			if (curRow != i) {
				if (model.getColumn().getName().equals(newName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Remembers the last shown row so that moving to another row first saves the old row's
	 * properties through the dialog.
	 */
	class TableCreateColumnTableViewerListener implements ISelectionChangedListener {

		/**
		 * The row whose properties the dialog currently shows. It is null until the first
		 * non-empty selection.
		 */
		private TableCreateColumnModel orgModel;

		private TableCreateColumnModel curModel;

		private TableCreateColumnTableViewer colTv;

		public TableCreateColumnTableViewerListener(TableCreateColumnTableViewer colTv) {
			this.colTv = colTv;
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {

			Object[] selectElements = colTv.getSelectionElements();

			// An empty selection clears both property tabs in the normal layout and leaves
			// orgModel as it is.
			if (selectElements == null || selectElements.length == 0) {

				if (!externalTable) {
					// 清掉界面上内容
					((TableDialog) dialog).resetColumnPropertyTab1(false, null);
					((TableDialog) dialog).resetColumnPropertyTab2(null);
				}
				return;
			}
			this.curModel = (TableCreateColumnModel) selectElements[0];
			if (orgModel != this.curModel) {
				if (orgModel != null) {
					// A row that has since been deleted is no longer among the elements and is not
					// saved.
					if (contains(colTv.getElements(), orgModel)) {
						boolean ret = true;
						if (externalTable) {
							ret = ((ExternalTableDialog) dialog).saveColumnProperty(orgModel);
						} else {
							ret = ((TableDialog) dialog).saveColumnProperty(orgModel);// 保存列属性
						}

						// A failed save selects the old row again and stops, with orgModel
						// unchanged, so its properties stay shown for correction. The event that
						// reselection raises finds the same row and skips saving.
						if (!ret) {
							colTv.setSelection(colTv.indexOf(orgModel));
							return;
						}
					}
				}
				// 更新列属性界面
				if (!externalTable) {
					((TableDialog) dialog).resetColumnPropertyTab1(true, this.curModel);
					((TableDialog) dialog).resetColumnPropertyTab2(this.curModel);
				}
				this.orgModel = this.curModel;
			}

			// Move buttons apply only to a TableDialog, and only to rows in the list from
			// getModifyAddColumnList. A multi-selection, or a row outside that list, disables both
			// buttons. Within the list, up is disabled for the first entry and down for the last.
			List<TableCreateColumnModel> list = null;
			// 设置上移下移
			if (dialog instanceof TableDialog) {// 判断是创建表还是设计表
				list = ((TableDialog) dialog).getModifyAddColumnList();
			}
			if (list == null) {
				return;
			}

			if (selectElements.length > 1) {
				((TableDialog) dialog).getUpColumnItem().setEnabled(false);
				((TableDialog) dialog).getDownColumnItem().setEnabled(false);
				return;
			} else if (list.contains(this.curModel)) {
				((TableDialog) dialog).getUpColumnItem().setEnabled(true);
				((TableDialog) dialog).getDownColumnItem().setEnabled(true);
				int index = ((TableDialog) dialog).getModifyAddColumnList().indexOf(curModel);
				if (index == 0) {
					((TableDialog) dialog).getUpColumnItem().setEnabled(false);

				}
				if (index == ((TableDialog) dialog).getModifyAddColumnList().size() - 1) {
					((TableDialog) dialog).getDownColumnItem().setEnabled(false);
				}
			} else {
				((TableDialog) dialog).getUpColumnItem().setEnabled(false);
				((TableDialog) dialog).getDownColumnItem().setEnabled(false);
			}
		}

		/**
		 * Identity check, the same as the outer class's contains.
		 */
		private boolean contains(Object[] objs, Object obj) {

			for (int i = 0; i < objs.length; i++) {
				if (objs[i] == obj) {
					return true;
				}
			}
			return false;
		}

	}
}
