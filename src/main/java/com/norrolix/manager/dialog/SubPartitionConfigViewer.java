/*
 * An SWT table viewer for editing a tree of sub-partition rows. Group rows have isSub true and
 * show only the partition symbol, while child rows hold the name, expression, border, tablespace
 * and storage values. The constructor stores the tablespace lists, table type, column string and
 * sub type, then attaches combo editors for the border and tablespace columns. The add, delete and
 * dialog methods change the SubPartition model and refresh the affected rows. canModify decides
 * which cells of a row are shown and editable, modify writes trimmed text back into the model, and
 * isValid returns an error message for a bad cell value or null when the value is accepted.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.SubPartition;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 子分区viewer
 *
 */
class SubPartitionConfigViewer extends CommonTableViewer {

    /**
     * Header order fixes the column indices used throughout: 0 symbol, 1 name, 2 expression, 3
     * border, 4 hash count, 5 tablespace, 6 to 9 extents and fill factor, 10 section, 11 file
     * size, 12 nested sub-partition string.
     */
    private String[] columnNames = new String[] { Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_symbol"),
            Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_name"),
            Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_exp"),
            Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_border"),
            Messages.getMessage("manager.dialog.table_dialog.subpartition.tv_hash_count"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_tablespace"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_initextent"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_nextextent"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_minextent"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_fillfactor"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_section"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_storage_filesize"),
            Messages.getMessage("manager.dialog.table_dialog.tableview_subpartition") };

    /**
     * modify reads the border column's value from this combo's text rather than from the value
     * passed in.
     */
    private TableComboBoxCellEditor     borderComboCellEditor;
    private TableComboBoxCellEditor     tsComboCellEditor;
    /**
     * Supplies the tablespace combo for table types 1 and 2, and also on first construction
     * whatever the table type.
     */
    private List<TableSpace>            tsList;
    /**
     * Supplies the tablespace combo once resetTableType switches to table type 5.
     */
    private List<HugeTableSpace>        hugeTsList;
    /**
     * Controls which columns canModify unlocks for range children, and the section default that
     * addElement gives new rows.
     */
    private int                         tableType  = 1;
    /**
     * Passed, together with subType, to each new group row created by addGroupElement.
     */
    private String                      columnStr;
    private int                         subType;

    /**
     * Creates a new instance of SubPartitionConfigViewer.
     */
    public SubPartitionConfigViewer(Composite parent, List<TableSpace> tsList, List<HugeTableSpace> hugeTsList, int tableType,
            String columnStr, int subType) {
        super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        this.tableType = tableType;
        this.tsList = tsList;
        this.hugeTsList = hugeTsList;
        this.columnStr = columnStr;
        this.subType = subType;
        // Must run after the fields are assigned, because it reads tsList to fill the tablespace
        // combo.
        initTableViewer();
    }

    private void initTableViewer() {
        this.setElements(columnNames, null);

        this.borderComboCellEditor = new TableComboBoxCellEditor(getTable(),
                new String[] { SubPartition.LESS_STR, SubPartition.LESS_OR_EQU_STR }, SWT.BORDER | SWT.READ_ONLY);
        // Index 3 is the border column, so only values from the two border strings can be chosen.
        this.setCellEditor(3, borderComboCellEditor);

        // The combo is filled from tsList even when the initial tableType is 5; resetTableType
        // replaces these items later.
        String[] tss = TableSpace.getTsNames(tsList, true);
        this.tsComboCellEditor = new TableComboBoxCellEditor(getTable(), tss, SWT.BORDER | SWT.READ_ONLY);
        this.setCellEditor(5, tsComboCellEditor);
    }

    /**
     * Maps a symbol to 1 (range), 2 (hash) or 3 (list) by substring match against the localized
     * labels, checked in that order, and returns -1 when none matches.
     */
    public int toPartitionType(String symbol) {
        if (symbol.contains(Messages.getMessage("manager.dialog.table_dialog.partitiontype_range"))) {
            return 1;
        } else if (symbol.contains(Messages.getMessage("manager.dialog.table_dialog.partitiontype_hash"))) {
            return 2;
        } else if (symbol.contains(Messages.getMessage("manager.dialog.table_dialog.partitiontype_list"))) {
            return 3;
        }
        return -1;
    }

    /**
     * Only types 1, 2 and 5 reload the tablespace items; any other type keeps the current items
     * but is still stored.
     */
    public void resetTableType(int tableType) {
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
        this.tableType = tableType;
    }

    /**
     * 添加一个分区组并选中显示
     * 
     * @param mod
     *            要添加的SubPartition对象，为null时新建
     */
    public void addGroupElement(SubPartition mod) {
        SubPartition partition = null;
        if (mod != null) {
            partition = mod;
        } else {
            partition = new SubPartition(subType, columnStr, true);
        }
        add(partition);
        // Expands the tree so the new group and its children are visible before it is selected.
        expandAll();
        selectElement(partition);
        reveal(partition);
    }

    /**
     * 在第一个分区组下添加分区并选中显示
     * 
     * @param mod
     *            要添加的SubPartition对象，为null时新建
     */
    public void addElement(SubPartition mod) {
        // Uses element 0 as the target, so at least one row must exist before this is called.
        Object[] selElements = getElements();
        SubPartition subPartition = (SubPartition) selElements[0];
        // If element 0 is a child row, its parent group becomes the target instead.
        if (!subPartition.isSub()) {
            subPartition = (SubPartition) subPartition.getParent();
        }
        SubPartition partition;
        if (mod != null) {
            partition = mod;
        } else {
            // A new child inherits the type and column string of its group and is created as a
            // non-group row.
            partition = new SubPartition(subPartition.getType(), subPartition.getColumnStr(), false);
            int i = 1;
            String newPartName = "PART_1";
            Object[] objs = subPartition.getChildren();
            if (objs == null || objs.length == 0) {
                partition.setName(newPartName);
            } else {
                // Probes PART_1, PART_2, … and keeps the first name no child of the group uses,
                // compared case-insensitively; if PART_1 and part_2 exist, the new row gets
                // PART_3.
                while (true) {
                    newPartName = "PART_" + i;
                    int j = 0;
                    for (; j < objs.length; j++) {
                        if (StringUtil.equalsIgnoreCase(newPartName, ((SubPartition) objs[j]).getName())) {
                            break;
                        }
                    }
                    if (j == objs.length) {
                        break;
                    }
                    i++;
                }
                partition.setName(newPartName);
            }
            // Table type 5 gets a section default of 65536 and all other types get 10; file size
            // defaults to 64 in both cases.
            if (tableType == 5) {
                partition.setSection("65536");
                partition.setFileSize("64");
            } else {
                partition.setSection("10");
                partition.setFileSize("64");
            }
        }
        // Only the group is refreshed, which is enough to show the new child under it.
        subPartition.addChild(partition);
        refresh(subPartition);
        selectElement(partition);
        reveal(partition);
    }

    /**
     * 弹出子分区配置对话框
     */
    public void addSubElement(SubPartition model, SubPartition[] subModel) {
        // The dialog starts from the current table type, both tablespace lists, the given subModel
        // and the row's existing sub-partitions.
        SubPartitionConfigDialog dialog = new SubPartitionConfigDialog(getTable().getShell(), tableType, tsList, hugeTsList, subModel,
                model.getSubPartitions());
        if (dialog.open() == Window.OK) {
            model.setSubPartitions(dialog.getSubPartitions());
            // On OK the row's display string goes through modify, so column 12 is updated via
            // setSubStr. The row is reselected whether the dialog was confirmed or cancelled.
            modify(model, 12, dialog.getPartitionStr());
        }
        selectElement(model);
        reveal(model);
    }

    /**
     * 删除选中的分区，选中分区组时清空其下的分区
     */
    public void deleteElement() {
        // Removes selected child rows from their group, while a selected group row stays in place
        // and only loses its children.
        Object[] os;
        int length;
        Object selectObjs[] = getSelectionElements();
        if ((selectObjs == null) || (selectObjs.length == 0)) {
            return;
        }
        int currentIndex;
        // The first selected row's index decides the next selection. For example, index 3 moves
        // the selection to row 2, and index 0 selects row 0 if any rows remain. If setSelection
        // throws, the last row is selected instead.
        int firstIndex = indexOf(selectObjs[0]);
        os = selectObjs;
        length = selectObjs.length;
        for (int i = 0; i < length; i++) {
            Object selectObj = os[i];
            if (!((SubPartition) selectObj).isSub()) {
                ((SubPartition) selectObj).getParent().removeChild((SubPartition) selectObj);
                refresh(((SubPartition) selectObj).getParent());
                continue;
            }
            if (!((SubPartition) selectObj).isSub()) {
                continue;
            }
            ((SubPartition) selectObj).removeChildren();
            refresh(((SubPartition) selectObj));
        }

        try {
            if (firstIndex != 0) {
                currentIndex = firstIndex - 1;
                setSelection(currentIndex);
            } else if (getElementCount() != 0) {
                setSelection(0);
            }
        } catch (Exception ex) {
            if (getElementCount() != 0) {
                setSelection(getElementCount() - 1);
            }
        }
    }

    /**
     * Column 0 shows the symbol only on group rows, and every other column shows text only when
     * canModify allows that cell, so locked cells appear blank.
     */
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        SubPartition model = (SubPartition) element;
        switch (columnIndex) {
        case 0:
            if (model.isSub()) {
                text = model.getSymbol();
            }
            break;

        case 1:
            if (canModify(element, columnIndex))
                text = model.getName();
            break;
        case 2:
            if (canModify(element, columnIndex))
                text = model.getExp();
            break;
        case 3:
            if (canModify(element, columnIndex)) {
                // A border type other than LESS or LESS_OR_EQU leaves the cell blank.
                switch (model.getBorderType()) {
                case SubPartition.LESS:
                    text = PartitionModel.LESS_STR;
                    break;
                case SubPartition.LESS_OR_EQU:
                    text = PartitionModel.LESS_OR_EQU_STR;
                    break;
                }
            }
            break;
        case 4:
            if (canModify(element, columnIndex))
                text = String.valueOf(model.getHashCount());
            break;
        case 5:
            if (canModify(element, columnIndex))
                text = model.getTableSpace();
            break;
        case 6:
            if (canModify(element, columnIndex))
                text = model.getInitExtents();
            break;
        case 7:
            if (canModify(element, columnIndex))
                text = model.getNextExtents();
            break;
        case 8:
            if (canModify(element, columnIndex))
                text = model.getMinExtents();
            break;
        case 9:
            if (canModify(element, columnIndex))
                text = model.getFillFactor();
            break;
        case 10:
            if (canModify(element, columnIndex))
                text = model.getSection();
            break;
        case 11:
            if (canModify(element, columnIndex))
                text = model.getFileSize();
            break;
        case 12:
            if (canModify(element, columnIndex))
                text = model.getSubStr();
            break;
        }
        return text;
    }

    /**
     * Child rows of range type unlock every column except 0, 4, 10 and 11 for table types 1 and 2,
     * and every column except 0, 4 and 6 to 9 for type 5; other table types unlock nothing. For
     * example, a range child under type 5 can edit section but not initial extent. Hash children
     * lock 0, 2, 3 and 4, and list children lock 0, 3 and 4. Group rows can edit only the hash
     * count, and only when the type is hash and the count is above zero.
     */
    protected boolean canModify(Object element, int columnIndex) {
        boolean canModify = false;
        SubPartition subPartition = (SubPartition) element;
        if (!subPartition.isSub()) {
            switch (subPartition.getType()) {
            case SubPartition.TYPE_RANGE:
                if (tableType == 1) {
                    canModify = columnIndex != 0 && columnIndex != 4 && columnIndex != 10 && columnIndex != 11;
                } else if (tableType == 2) {
                    canModify = columnIndex != 0 && columnIndex != 4 && columnIndex != 10 && columnIndex != 11;
                } else if (tableType == 5) {
                    canModify = columnIndex != 0 && columnIndex != 4 && columnIndex != 6 && columnIndex != 7 && columnIndex != 8
                            && columnIndex != 9;
                }
                break;
            case SubPartition.TYPE_HASH:
                canModify = columnIndex != 0 && columnIndex != 2 && columnIndex != 3 && columnIndex != 4;
                break;
            case SubPartition.TYPE_LIST:
                canModify = columnIndex != 0 && columnIndex != 3 && columnIndex != 4;
                break;
            }
        } else {
            if (subPartition.getType() == SubPartition.TYPE_HASH) {
                if (columnIndex == 4 && subPartition.getHashCount() > 0) {
                    canModify = true;
                }
            }
        }
        return canModify;
    }

    @Override
    protected void modify(Object element, int columnIndex, Object newValue) {
        // newValue must not be null. Leading and trailing spaces are stripped before any setter
        // sees the value.
        String newText = StringUtil.trimToEmpty(newValue.toString());
        SubPartition model = (SubPartition) element;
        switch (columnIndex) {
        case 1:
            model.setName(newText);
            break;
        case 2:
            model.setExp(newText);
            break;
        case 3:
            // Any combo text other than the LESS string is stored as LESS_OR_EQU.
            newText = borderComboCellEditor.getText();
            if (StringUtil.equals(newText, PartitionModel.LESS_STR)) {
                model.setBorderType(SubPartition.LESS);
            } else {
                model.setBorderType(SubPartition.LESS_OR_EQU);
            }
            break;
        case 4:
            // Unparsable input falls back to 1. For example, "abc" stores 1 and "3" stores 3.
            int hashCount = 1;
            try {
                hashCount = Integer.parseInt(newText);
            } catch (NumberFormatException e) {
            }
            model.setHashCount(hashCount);
            break;
        case 5:
            // The tablespace name is taken from the combo's current text.
            newText = tsComboCellEditor.getText();
            model.setTableSpace(newText);
            break;
        case 6:
            model.setInitExtents(newText);
            break;
        case 7:
            model.setNextExtents(newText);
            break;
        case 8:
            model.setMinExtents(newText);
            break;
        case 9:
            model.setFillFactor(newText);
            break;
        case 10:
            model.setSection(newText);
            break;
        case 11:
            model.setFileSize(newText);
            break;
        case 12:
            model.setSubStr(newText);
            break;
        }
        // The base class receives the trimmed text, or the combo text for columns 3 and 5.
        super.modify(element, columnIndex, newText);
    }

    public TableCellEditorValidator createTableCellEditorValidator() {
        return new TableCellEditorValidator(this);
    }

    /**
     * Returns a localized error message for an invalid value, or null when the value is
     * acceptable; columns without a case are always accepted.
     */
    public String isValid(int row, int column, Object value) {
        String valueText = value.toString();
        switch (column) {
        case 1:
            if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
                return Messages.getMessage("manager.dialog.table_dialog.check_partitionname_empty");
            }
            break;
        case 2:
            if (StringUtil.isEmpty(StringUtil.trimToEmpty(valueText))) {
                return Messages.getMessage("manager.dialog.table_dialog.check_exp_empty");
            }
            break;
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
            try {
                int extent = Integer.valueOf(StringUtil.trimToEmpty(valueText)).intValue();
                // Fill factor (column 9) accepts 0, while hash count and the extent columns must
                // be above 0. For example, "0" passes in column 9 but fails in column 6. Negative
                // values are sent to the shared catch by throwing NumberFormatException.
                if ((column == 9 && extent < 0) || (column != 9 && extent <= 0)) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException ex) {
                return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
            }
            break;
        case 10:
        case 11:
            try {
                // Section and file size only need to parse as an integer, so zero and negative
                // values pass.
                Integer.valueOf(StringUtil.trimToEmpty(valueText)).intValue();
            } catch (NumberFormatException ex) {
                return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
            }
            break;
        }
        return null;
    }

    /**
     * Shows the validation message in a modal error dialog on the table's shell.
     */
    public void processInvalidValue(Control editorControl, String errorMessage) {
        SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        // Right-aligns the hash count and columns 6 to 12; all other columns are left-aligned.
        if (columnIndex > 5 || columnIndex == 4) {
            return SWT.RIGHT;
        }
        return SWT.LEFT;
    }

    protected int getTextEditorStyle(int columnIndex) {
        return SWT.LEFT;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Symbol and expression columns get 160 pixels, border, hash count and fill factor get 75,
        // and the rest use the base width.
        if (columnIndex == 0 || columnIndex == 2) {
            return 160;
        }
        if (columnIndex == 3 || columnIndex == 4 || columnIndex == 9) {
            return 75;
        }
        return super.getColumnWidth(columnIndex);
    }

    /**
     * Returns the constant 4, independent of the tableType field that resetTableType updates.
     */
    public int getTableType() {
        return 4;
    }

    @Override
    protected Image getColumnImage(Object element, int columnIndex) {
        // Adds the sub-partition icon to the symbol cell of group rows only.
        if (columnIndex == 0 && (((SubPartition) element).isSub())) {
            return ImageFactory.getImage(Images.SUBPARTITION);
        }
        return super.getColumnImage(element, columnIndex);
    }
}
