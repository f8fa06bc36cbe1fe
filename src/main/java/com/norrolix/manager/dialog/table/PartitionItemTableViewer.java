/*
 * Edits partition items in a twelve-column table, one PartitionItem per row, covering mode, name,
 * boundary, expression, two table spaces, four storage numbers, hash count and hash storage.
 * Construction reads the table space lists and table type from the owning TableDialog and builds
 * combo and chooser editors from them, and resetTableType rebuilds them for a new type. canModify
 * decides per row type and mode which cells are open. isValid returns per-column error messages,
 * and modify writes accepted values into the item and its PartitionStorage, which it creates when
 * first needed.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.PartitionDialog;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.PartitionStorage;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Column indexes 0 to 11 follow the order of columnNames and are hard-coded in every switch below.
 * Adding or reordering a header means renumbering getColumnText, canModify, modify, isValid,
 * getColumnStyle and getColumnWidth together.
 */
public class PartitionItemTableViewer extends CommonTableViewer {

    // 列名
    private String[] columnNames = {
            Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode"),
            Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_name"),
            Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_border"),
            Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_exp"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_tablespace"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_lob_tablespace"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_initextent"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_nextextent"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_minextent"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_fillfactor"),
            Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.hash_count"),
            Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.hash_storage")};

    // 适用分区方式
    private TableComboBoxCellEditor modeComboCellEditor;
    // 分区边界
    private TableComboBoxCellEditor borderComboCellEditor;
    // 表空间
    private TableComboBoxCellEditor tsComboCellEditor;
    /**
     * The LOB table space combo gets the same with-default names as the table space combo when the
     * viewer is built.
     */
    private TableComboBoxCellEditor lobtsComboCellEditor;

    /**
     * resetTableType replaces this editor and sets it again on column 11, so the chooser lists the
     * table spaces of the new type.
     */
    private TableTextButtonCellEditor hashStorageTextButtonCellEditor;

    /**
     * Both lists are taken from the dialog. tableType 5 reads hugeTsList and every other type
     * reads tsList.
     */
    private List<TableSpace> tsList;
    private List<HugeTableSpace> hugeTsList;
    /**
     * Starts at 1, but the constructor overwrites it with the dialog's type and resetTableType
     * overwrites it again.
     */
    private int tableType = 1;

    public PartitionItemTableViewer(final Composite parent, TableDialog tableDialog) {
        super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
                | SWT.FULL_SELECTION | SWT.MULTI);
        // The lists and type must be set before initTableViewer, because it builds the editor
        // items from them.
        tsList = tableDialog.getTsList();
        hugeTsList = tableDialog.getHtsList();
        this.tableType = tableDialog.getTableType();
        initTableViewer();
    }

    private void initTableViewer() {
        // getTsNames with true fills the combos, and with false it fills the hash storage chooser.
        // Table type 5 draws both from hugeTsList.
        String[] tssWithDef = tableType == 5 ? TableSpace
                .getTsNames(hugeTsList, true) : TableSpace.getTsNames(tsList, true);
        final String[] tssNoDef = tableType == 5 ? TableSpace
                .getTsNames(hugeTsList, false) : TableSpace.getTsNames(tsList, false);
        setElements(columnNames, null);
        // These two labels are the same messages that getColumnText shows and modify compares
        // against, so a changed key must change in all three places.
        modeComboCellEditor = new TableComboBoxCellEditor(getTable(),
                new String[] {
                        Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.hash_count"),
                        Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.normal_item")
                }, SWT.READ_ONLY | SWT.BORDER);
        tsComboCellEditor = new TableComboBoxCellEditor(getTable(),
                tssWithDef, SWT.READ_ONLY | SWT.BORDER);
        lobtsComboCellEditor = new TableComboBoxCellEditor(getTable(),
                tssWithDef, SWT.READ_ONLY | SWT.BORDER);
        // The boundary labels map to opType values, with LESS_STR as 0 and LESS_OR_EQU_STR as 1,
        // in both getColumnText and modify.
        borderComboCellEditor = new TableComboBoxCellEditor(getTable(),
                new String[] { PartitionDialog.LESS_STR, PartitionDialog.LESS_OR_EQU_STR },
                SWT.READ_ONLY | SWT.BORDER);
        hashStorageTextButtonCellEditor = new TableTextButtonCellEditor(getTable()) {
            @Override
            protected Object openDialogBox(Control cellEditorWindow) {
                String orgText = this.text.getText();
                TableSpaceChooseDialog dialog = new TableSpaceChooseDialog(
                        cellEditorWindow.getShell(),
                        new ArrayList<String>(Arrays.asList(tssNoDef)), orgText, true);
                if (dialog.open() == Window.OK) {
                    return dialog.getSelectedTableSpaceStr();
                }
                // A cancelled chooser returns the original text, so the cell keeps its value.
                return orgText;
            }
        };

        // Columns 0, 2, 4, 5 and 11 get the custom editors and the others keep the default ones.
        // The cast below requires column 1's default editor control to be a Text.
        setCellEditor(0, modeComboCellEditor);
        setCellEditor(2, borderComboCellEditor);
        setCellEditor(4, tsComboCellEditor);
        setCellEditor(5, lobtsComboCellEditor);
        setCellEditor(11, hashStorageTextButtonCellEditor);
        // When object names are not quoted, the Verify listener upper-cases typed or pasted name
        // text before it reaches the field, so "p_a1" becomes "P_A1".
        if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
            Text text;
            text = (Text) getCellEditor(1).getControl();
            text.addListener(SWT.Verify, new Listener() {
                public void handleEvent(Event e) {
                    e.text = e.text.toUpperCase();
                    e.doit = true;
                }
            });
        }
    }

    public void resetTableType(int tableType) {
        // Types 1 and 2 point the table space combo and the hash storage chooser at tsList, and
        // type 5 points them at hugeTsList. Any other value changes no editor but is still stored
        // in tableType.
        switch (tableType) {
        case 1:
        case 2:
            tsComboCellEditor.setItems(TableSpace.getTsNames(tsList, true));
            // A new editor is built because the anonymous class fixes its source list. This one
            // calls getTsNames each time the chooser opens.
            hashStorageTextButtonCellEditor = new TableTextButtonCellEditor(getTable()) {
                @Override
                protected Object openDialogBox(Control cellEditorWindow) {
                    String orgText = this.text.getText();
                    TableSpaceChooseDialog dialog = new TableSpaceChooseDialog(
                            cellEditorWindow.getShell(),
                            new ArrayList<String>(Arrays.asList(TableSpace.getTsNames(tsList, false))), orgText, true);
                    if (dialog.open() == Window.OK) {
                        return dialog.getSelectedTableSpaceStr();
                    }
                    return orgText;
                }
            };
            setCellEditor(11, hashStorageTextButtonCellEditor);
            break;
        case 5:
            tsComboCellEditor.setItems(TableSpace.getTsNames(hugeTsList, true));
            hashStorageTextButtonCellEditor = new TableTextButtonCellEditor(getTable()) {
                @Override
                protected Object openDialogBox(Control cellEditorWindow) {
                    String orgText = this.text.getText();
                    TableSpaceChooseDialog dialog = new TableSpaceChooseDialog(
                            cellEditorWindow.getShell(),
                            new ArrayList<String>(Arrays.asList(TableSpace.getTsNames(hugeTsList, false))), orgText, true);
                    if (dialog.open() == Window.OK) {
                        return dialog.getSelectedTableSpaceStr();
                    }
                    return orgText;
                }
            };
            setCellEditor(11, hashStorageTextButtonCellEditor);
            break;
        }

        this.tableType = tableType;
    }

    /**
     * The name comes from PartitionDialog.getNewPartitionItemName applied to the current rows. The
     * type is passed unchanged to the item, and canModify later uses it to lock cells.
     */
    public void addElement(int type) {
        PartitionItem partitionItem = new PartitionItem(type);
        String newPartName = PartitionDialog.getNewPartitionItemName(getElements());
        partitionItem.setName(newPartName);
        add(partitionItem);
        this.selectElement(partitionItem);
    }

    public void deleteSelectElement() {
        Object[] selectObjs = this.getSelectionElements();
        // With nothing selected the method returns at once. Otherwise every selected row is
        // removed, and there can be several because the table uses SWT.MULTI.
        if (selectObjs == null || selectObjs.length == 0) {
            return;
        }
        remove(selectObjs, true);
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        PartitionItem item = (PartitionItem) element;
        PartitionStorage storage = item.getStorage();

        // Storage columns 4 to 9 stay empty while the item has no storage, and an opType other
        // than 0 or 1 leaves the boundary cell empty. Column 10 shows the hash count in decimal,
        // so 4 shows as "4".
        switch (columnIndex) {
        case 0:
            if (item.isUseHashCount()) {
                text = Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.hash_count");
            } else {
                text = Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.normal_item");
            }
            break;
        case 1:
            text = item.getName();
            break;
        case 2: {
            switch (item.getOpType()) {
            case 0:
                text = PartitionDialog.LESS_STR;
                break;
            case 1:
                text = PartitionDialog.LESS_OR_EQU_STR;
                break;
            }
            break;
        }
        case 3:
            text = item.getValue();
            break;
        case 4:
            if (storage != null) {
                text = storage.getTableSpace();
            }
            break;
        case 5:
            if (storage != null) {
                text = storage.getLobTableSpace();
            }
            break;
        case 6:
            if (storage != null) {
                text = storage.getInitExtents();
            }
            break;
        case 7:
            if (storage != null) {
                text = storage.getNextExtents();
            }
            break;
        case 8:
            if (storage != null) {
                text = storage.getMinExtents();
            }
            break;
        case 9:
            if (storage != null) {
                text = storage.getFillFactor();
            }
            break;
        case 10:
            text = String.valueOf(item.getHashCount());
            break;
        case 11:
            text = item.getStorageList();
            break;
        }
        return text;
    }

    /**
     * Rules by item type: type 0 locks mode, hash count and hash storage. Type 1 locks boundary
     * and expression, and also name and table space in hash-count mode, or otherwise hash count
     * and hash storage. Type 2 locks mode, boundary, hash count and hash storage. For example, a
     * type 1 hash-count row on table type 1 leaves only columns 0, 5, 10 and 11 editable.
     */
    @Override
    protected boolean canModify(Object element, int columnIndex) {
        boolean canModify = true;
        PartitionItem item = (PartitionItem) element;
        switch (item.getType()) {
        case 0:
            if (columnIndex == 0 || columnIndex == 10 || columnIndex == 11) {
                canModify = false;
            }
            break;
        case 1:
            if (columnIndex == 2 || columnIndex == 3 || (item.isUseHashCount() && (columnIndex == 1 || columnIndex == 4)) || (!item.isUseHashCount() && (columnIndex == 10 || columnIndex == 11))) {
                canModify = false;
            }
            break;
        case 2:
            if (columnIndex == 0 || columnIndex == 2 || columnIndex == 10 || columnIndex == 11) {
                canModify = false;
            }
            break;
        }
        // The extent and fill factor columns, 6 to 9, are also locked for type 1 hash-count rows
        // and for every row when the table type is 5.
        if ((item.getType() == 1 && item.isUseHashCount())
                || this.tableType == 5) {
            if (columnIndex == 6 || columnIndex == 7 || columnIndex == 8
                    || columnIndex == 9) {
                canModify = false;
            }
        }
        return canModify;
    }

    @Override
    protected void modify(Object element, int columnIndex, Object newValue) {
        // newValue must be non-null because toString is called at once. The trimmed text is used
        // for the typed columns.
        String newText = StringUtil.trimToEmpty(newValue.toString());
        PartitionItem item = (PartitionItem) element;
        PartitionStorage storage = item.getStorage();
        switch (columnIndex) {
        case 0:
            // Combo columns read the editor's current text rather than newValue. Any text other
            // than the hash-count label turns hash-count mode off.
            newText = modeComboCellEditor.getText();
            if (StringUtil.equals(newText,
                    Messages.getMessage("manager.dialog.partition_group_add_dialog.partition_item.mode.hash_count"))) {
                item.setUseHashCount(true);
            } else {
                item.setUseHashCount(false);
            }
            break;
        case 1:
            item.setName(newText);
            break;
        case 2:
            newText = borderComboCellEditor.getText();
            // Any text other than LESS_STR becomes opType 1.
            if (StringUtil.equals(newText, PartitionDialog.LESS_STR)) {
                item.setOpType(0);
            } else {
                item.setOpType(1);
            }
            break;
        case 3:
            item.setValue(newText);
            break;
        case 4:
            newText = tsComboCellEditor.getText();
            if (storage == null) {
                // Storage is created on the first write to any of columns 4 to 9 and attached to
                // the item, so later writes reuse it.
                storage = new PartitionStorage();
                item.setStorage(storage);
            }
            storage.setTableSpace(newText);
            break;
        case 5:
            newText = lobtsComboCellEditor.getText();
            if (storage == null) {
                storage = new PartitionStorage();
                item.setStorage(storage);
            }
            storage.setLobTableSpace(newText);
            break;
        case 6:
            if (storage == null) {
                storage = new PartitionStorage();
                item.setStorage(storage);
            }
            storage.setInitExtents(newText);
            break;
        case 7:
            if (storage == null) {
                storage = new PartitionStorage();
                item.setStorage(storage);
            }
            storage.setNextExtents(newText);
            break;
        case 8:
            if (storage == null) {
                storage = new PartitionStorage();
                item.setStorage(storage);
            }
            storage.setMinExtents(newText);
            break;
        case 9:
            if (storage == null) {
                storage = new PartitionStorage();
                item.setStorage(storage);
            }
            storage.setFillFactor(newText);
            break;
        case 10:
            // isValid rejects non-numeric values for column 10 before they reach this point.
            item.setHashCount(Integer.valueOf(newText));
            break;
        case 11:
            item.setStorageList(newText);
        }
        // The superclass receives the normalized text, which for combo columns is the combo's text
        // rather than newValue.
        super.modify(element, columnIndex, newText);
    }

    public TableCellEditorValidator createTableCellEditorValidator() {
        return new TableCellEditorValidator(this);
    }

    /**
     * Returns null to accept a value or a localized message to reject it. Name and expression must
     * not be blank after trimming. Columns 6, 8 and 9 need positive integers, while column 7 also
     * accepts zero, so "0" passes in column 7 but fails in column 6. Column 10 only has to parse
     * as an int.
     */
    public String isValid(int row, int column, Object value) {
        String valueText = value.toString();
        switch (column) {
        case 1:
            if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
                return Messages.getMessage("manager.dialog.table_dialog.check_partitionname_empty");
            }
            break;
        case 3:
            if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
                return Messages.getMessage("manager.dialog.table_dialog.check_exp_empty");
            }
            break;
        case 6:
        case 7:
        case 8:
        case 9:
            try {
                int extent = Integer.valueOf(StringUtil.trimToEmpty(valueText));
                if (column == 7 && extent < 0) {
                    // Throwing NumberFormatException sends range failures into the same catch and
                    // message as unparseable or overflowing text.
                    throw new NumberFormatException();
                } else if (column != 7 && extent <= 0) {
                    throw new NumberFormatException();
                }
            } catch (Exception e) {
                return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
            }
            break;
        case 10:
            try {
                Integer.valueOf(StringUtil.trimToEmpty(valueText));
            } catch (NumberFormatException e) {
                return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
            }
            break;
        }
        return null;
    }

    /**
     * Shows the message in an error dialog on the table's shell and does not use the editor
     * control.
     */
    public void processInvalidValue(Control editorControl, String errorMessage) {
        // show the dialog of error
        SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
    }

    @Override
    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        // Columns 6 to 10 hold numbers and are right-aligned. The other columns are left-aligned.
        if (columnIndex > 5 && columnIndex < 11) {
            return SWT.RIGHT;
        }
        return SWT.LEFT;
    }

    @Override
    protected int getTextEditorStyle(int columnIndex) {
        return SWT.LEFT;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Mode gets 90, expression and hash storage get 130, hash count gets 80, and every other
        // column uses the superclass width.
        if (columnIndex == 0) {
            return 90;
        }
        if (columnIndex == 3 || columnIndex == 11) {
            return 130;
        }
        if (columnIndex == 10) {
            return 80;
        }
        return super.getColumnWidth(columnIndex);
    }

    public int getTableType() {
        return 2;
    }

    @Override
    protected Image getColumnImage(Object element, int columnIndex) {
        return super.getColumnImage(element, columnIndex);
    }
}
