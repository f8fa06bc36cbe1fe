/*
 * Shows partition items in an editable SWT table with eight columns: name, bound operator, bound
 * expression, tablespace, initial extent, next extent, minimum extent and fill factor. The
 * constructor copies both tablespace lists and the table type from the dialog before it builds the
 * editors. getColumnText draws each cell from a PartitionItem and its optional PartitionStorage.
 * canModify decides which cells can be edited, isValid checks what was typed, and modify writes
 * the trimmed value back and creates the storage the first time it is needed. Table type 5 uses
 * the huge tablespace list and locks the storage number columns.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.PartitionStorage;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 分区表分区项TableViewer
 */
class PartitionItemTableViewer extends CommonTableViewer {
    // 列名
    private String[] columnNames = {
        Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_name"),
        Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_border"),
        Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_exp"),
        Messages.getMessage("manager.dialog.table_dialog.tableview_storage_tablespace"),
        Messages.getMessage("manager.dialog.table_dialog.tableview_storage_initextent"),
        Messages.getMessage("manager.dialog.table_dialog.tableview_storage_nextextent"),
        Messages.getMessage("manager.dialog.table_dialog.tableview_storage_minextent"),
        Messages.getMessage("manager.dialog.table_dialog.tableview_storage_fillfactor")};
    /**
     * Column 1 editor: its text decides the item's opType in modify.
     */
    private TableComboBoxCellEditor borderComboCellEditor; // 取值范围类型组合框编辑器
    /**
     * Column 3 editor: its item list is replaced in resetTableType when the table type changes.
     */
    private TableComboBoxCellEditor tsComboCellEditor;// 表空间类型组合框编辑器
    private List<TableSpace> tsList;
    private List<HugeTableSpace> hugeTsList;
    /**
     * Table type 5 uses hugeTsList and locks columns 4 to 7; types 1 and 2 use tsList. The
     * constructor overwrites this default.
     */
    private int tableType = 1;

    /**
     * 构造器
     */
    public PartitionItemTableViewer(Composite parent, TableDialog tableDialog) {
        // SWT.MULTI allows several rows to be selected, and deleteSelectElement removes all of
        // them at once.
        super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        // 初始化参数
        tsList = tableDialog.getTsList();
        hugeTsList = tableDialog.getHtsList();
        // These fields must be set before initTableViewer runs, because it reads tableType and the
        // lists to fill the tablespace combo.
        tableType = tableDialog.getTableType();
        // 初始化viewer
        initTableViewer();
    }

    /**
     * 初始化viewer
     */
    private void initTableViewer() {
        // 表空间名下拉框
        String[] tss = null;
        // Only type 5 uses the huge tablespace names; every other value, including unknown ones,
        // uses the ordinary list.
        if (tableType == 5) {
            tss = TableSpace.getTsNames(hugeTsList, true);
        } else {
            tss = TableSpace.getTsNames(tsList, true);
        }
        // The editor is attached to column 3 only below, after setElements has received the column
        // names.
        tsComboCellEditor = new TableComboBoxCellEditor(getTable(), tss, SWT.READ_ONLY | SWT.BORDER);
        // 设置元素列
        setElements(columnNames, null);
        // 取值范围下拉框
        borderComboCellEditor = new TableComboBoxCellEditor(getTable(), new String[] {PartitionDialog.LESS_STR,
            PartitionDialog.LESS_OR_EQU_STR}, SWT.READ_ONLY | SWT.BORDER);
        // These indexes follow the order of columnNames: 1 is the bound operator and 3 is the
        // tablespace.
        setCellEditor(1, borderComboCellEditor);
        setCellEditor(3, tsComboCellEditor);
        // 文本框
        if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
            // Column 0 is the name column, so this cast relies on its control being a Text;
            // changing the editor type for column 0 breaks this line.
            Text text = (Text) getCellEditor(0).getControl();
            // Each insertion into the name editor is upper-cased, so typing "p1" stores "P1". This
            // is installed only when the quote preference is off.
            text.addListener(SWT.Verify, new Listener() {

                @Override
                public void handleEvent(Event e) {
                    e.text = e.text.toUpperCase();
                    e.doit = true;
                }
            });
        }
    }

    /**
     * 重置表类型
     * @param tableType 表类型
     */
    public void resetTableType(int tableType) {
        // Types 1 and 2 reload the ordinary tablespace names and type 5 loads the huge ones. Any
        // other type keeps the current combo items but is still recorded below.
        switch (tableType) {
            case 1:
            case 2:
                tsComboCellEditor.setItems(TableSpace.getTsNames(tsList, true));
                break;
            case 5:
                tsComboCellEditor.setItems(TableSpace.getTsNames(hugeTsList, true));
                break;
            default:
                break;
        }
        // canModify reads this value, so a change here changes which storage columns can be edited
        // from then on.
        this.tableType = tableType;
    }

    /**
     * 增加元素
     * @param type 类型
     */
    public void addElement(int type) {
        // 创建新元素
        PartitionItem partitionItem = new PartitionItem(type);
        // The default name comes from the rows already present, so the dialog can choose a name
        // that is not taken yet.
        String newPartName = PartitionDialog.getNewPartName(getElements());
        partitionItem.setName(newPartName);
        // 添加至TableViewer
        add(partitionItem);
        // The new row is selected right away, so the delete or move buttons act on it next.
        selectElement(partitionItem);
    }

    /**
     * 删除元素
     */
    public void deleteSelectElement() {
        Object[] selectObjs = getSelectionElements();
        // With nothing selected the call does nothing.
        if (selectObjs == null || selectObjs.length == 0) {
            return;
        }
        remove(selectObjs, true);
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnText(java.lang.Object, int)
     */
    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        // Stays empty for storage columns when the item has no storage, and for any index outside
        // 0 to 7.
        String text = "";
        PartitionItem model = (PartitionItem) element;
        PartitionStorage storage = model.getStorage();
        switch (columnIndex) {
            case 0: { // 名称
                text = model.getName();
                break;
            }
            case 1: { // 取值范围
                // opType 0 shows LESS_STR, 1 shows LESS_OR_EQU_STR, and any other value shows a
                // blank cell.
                switch (model.getOpType()) {
                    case 0: {
                        text = PartitionDialog.LESS_STR;
                        break;
                    }
                    case 1: {
                        text = PartitionDialog.LESS_OR_EQU_STR;
                        break;
                    }
                    default: {
                        text = "";
                    }
                }
                break;
            }
            case 2: { // 表达式
                text = model.getValue();
                break;
            }
            case 3: { // 表空间
                // Columns 3 to 7 read from storage, so they show blank while no storage exists.
                if (storage != null) {
                    text = storage.getTableSpace();
                }
                break;
            }
            case 4: { // 初始范围
                if (storage != null) {
                    text = storage.getInitExtents();
                }
                break;
            }
            case 5: { // 下一个范围
                if (storage != null) {
                    text = storage.getNextExtents();
                }
                break;
            }
            case 6: { // 最小范围
                if (storage != null) {
                    text = storage.getMinExtents();
                }
                break;
            }
            case 7: { // 填充因子
                if (storage != null) {
                    text = storage.getFillFactor();
                }
                break;
            }
        }
        return text;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#canModify(java.lang.Object, int)
     */
    @Override
    protected boolean canModify(Object element, int columnIndex) {
        // Cells are editable by default. Item type 1 locks the operator and expression columns,
        // and type 2 locks only the operator. Table type 5 then also locks columns 4 to 7. For
        // example, a type 1 item in a type 5 table leaves only name and tablespace editable.
        boolean canModify = true;
        PartitionItem subPartition = (PartitionItem) element;
        // 按分区项类型限制可编辑的列
        switch (subPartition.getType()) {
            case 1:
                if (columnIndex == 1 || columnIndex == 2) {
                    canModify = false;
                }
                break;
            case 2:
                if (columnIndex == 1) {
                    canModify = false;
                }
                break;
        }
        // 超长表不允许修改范围和填充因子
        if (tableType == 5) {
            if (columnIndex == 4 || columnIndex == 5 || columnIndex == 6 || columnIndex == 7) {
                canModify = false;
            }
        }
        return canModify;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#modify(java.lang.Object, int, java.lang.Object)
     */
    @Override
    protected void modify(Object element, int columnIndex, Object newValue) {
        // newValue must be non-null, because toString is called on it. Spaces at the ends are
        // trimmed, so " p1 " is stored as "p1".
        String newText = StringUtil.trimToEmpty(newValue.toString());
        PartitionItem model = (PartitionItem) element;
        PartitionStorage storage = model.getStorage();
        switch (columnIndex) {
            case 0: {
                model.setName(newText);
                break;
            }
            case 1: {
                // The combo's text is used instead of newValue. Any text other than LESS_STR,
                // including an empty string, gives opType 1.
                newText = borderComboCellEditor.getText();
                if (StringUtil.equals(newText, PartitionDialog.LESS_STR)) {
                    model.setOpType(0);
                } else {
                    model.setOpType(1);
                }
                break;
            }
            case 2: {
                model.setValue(newText);
                break;
            }

            case 3: {
                // The tablespace also comes from the combo text, not from newValue.
                newText = tsComboCellEditor.getText();
                // Storage is created only when a storage column is first edited. Items that are
                // never edited there keep null storage, and their cells show blank.
                if (storage == null) {
                    storage = new PartitionStorage();
                    model.setStorage(storage);
                }
                storage.setTableSpace(newText);
                break;
            }
            case 4: {
                if (storage == null) {
                    storage = new PartitionStorage();
                    model.setStorage(storage);
                }
                storage.setInitExtents(newText);
                break;
            }
            case 5: {
                if (storage == null) {
                    storage = new PartitionStorage();
                    model.setStorage(storage);
                }
                storage.setNextExtents(newText);
                break;
            }
            case 6: {
                if (storage == null) {
                    storage = new PartitionStorage();
                    model.setStorage(storage);
                }
                storage.setMinExtents(newText);
                break;
            }
            case 7: {
                if (storage == null) {
                    storage = new PartitionStorage();
                    model.setStorage(storage);
                }
                storage.setFillFactor(newText);
                break;
            }
        }
        // The parent receives the final text. For columns 1 and 3 that is the combo text, not the
        // trimmed newValue.
        super.modify(element, columnIndex, newText);
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#createTableCellEditorValidator()
     */
    public TableCellEditorValidator createTableCellEditorValidator() {
        return new TableCellEditorValidator(this);
    }

    /**
     * 校验单元格输入值
     */
    public String isValid(int row, int column, Object value) {
        // Returns null when the value is acceptable and an error message otherwise. Columns 1 and
        // 3 are never rejected.
        String valueText = value.toString();
        switch (column) {
            case 0: {
                if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
                    return Messages.getMessage("manager.dialog.table_dialog.check_partitionname_empty");
                }
                break;
            }
            case 2: {
                if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
                    return Messages.getMessage("manager.dialog.table_dialog.check_exp_empty");
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7: {
                try {
                    // Empty or non-numeric text, or a number too large for int such as
                    // "99999999999", makes Integer.valueOf throw, and the catch turns that into
                    // the error message.
                    int extent = Integer.valueOf(StringUtil.trimToEmpty(valueText));
                    // The fill factor accepts zero and above; the extents need at least 1. So "0"
                    // passes in column 7 but fails in column 4, and " 12 " passes once it is
                    // trimmed.
                    if ((column == 7 && extent < 0) || (column != 7 && extent <= 0)) {
                        throw new NumberFormatException();
                    }
                } catch (Exception e) {
                    return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
                }
                break;
            }
        }
        return null;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#processInvalidValue(org.eclipse.swt.widgets.Control,
     *      java.lang.String)
     */
    public void processInvalidValue(Control editorControl, String errorMessage) {
        // The message opens in an error dialog owned by the table's shell.
        SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
    }

    /**
     * @see com.norrolix.common.gui.table.TableViewer#isRowHeaderVisible()
     */
    public boolean isRowHeaderVisible() {
        return false;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnStyle(int)
     */
    @Override
    protected int getColumnStyle(int columnIndex) {
        // The numeric columns 4 to 7 are right-aligned; the name, operator, expression and
        // tablespace columns are left-aligned.
        if (columnIndex > 3) {
            return SWT.RIGHT;
        }
        return SWT.LEFT;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getTextEditorStyle(int)
     */
    protected int getTextEditorStyle(int columnIndex) {
        return SWT.LEFT;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // The expression column gets a fixed width of 160; every other column uses the parent's
        // width.
        if (columnIndex == 2) {
            return 160;
        }
        return super.getColumnWidth(columnIndex);
    }

    public int getTableType() {
        return 2;
    }

    /**
     * @see com.norrolix.common.gui.table.TableViewer#getColumnImage(java.lang.Object, int)
     */
    @Override
    protected Image getColumnImage(Object element, int columnIndex) {
        return super.getColumnImage(element, columnIndex);
    }
}
