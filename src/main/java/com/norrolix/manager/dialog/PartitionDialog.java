/*
 * Edits a single partition definition: its partition type, a column list chosen through the owning
 * table dialog, an interval expression, and an optional template list of partition items.
 * Selection listeners keep the widgets consistent. Changing the type empties the template list,
 * the interval field is enabled only for non-sub range partitions, and the template list is usable
 * only when the use-template radio is chosen. `reset` loads an existing Partition into the widgets
 * or clears them. `checkField` validates the inputs and, only when they pass, copies them into the
 * held Partition; `okPressed` closes the dialog only in that case. Static helpers validate
 * template items, generate unused item names and format type labels.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.table.TableDialog;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 子分区信息配置对话框
 */
public class PartitionDialog extends AbstractDialog {
    public Combo typeCombo;
    private Text columnStrText;
    private Button columnStrBtn;
    private Text intervalExpText;
    private Button noTemplateButton;
    private Button useTemplateButton;
    private PartitionTemplateComposite templateComposite;
    private SelectionAdapter typeChangedListenenr;
    private SelectionListener templateChangedListener;
    /**
     * Owner dialog; it supplies the column chooser button and is handed to the template composite.
     */
    private TableDialog tableDialog;
    /**
     * The object that `checkField` fills; `reset` replaces it with the caller's object or a fresh
     * one.
     */
    private Partition partition;
    /**
     * Starts at 0, which matches the default range selection, so the first forced listener call in
     * initDialog leaves the template list untouched.
     */
    private int partitionType;
    /**
     * Controls whether the interval field and the use-template radio can be enabled; it is
     * overwritten by the constructor and by every `reset` call.
     */
    private boolean isSub = true;

    /**
     * Array index equals the partition type code used by the combo, `Partition.getType` and the
     * switches below. The combo lists only the first three names.
     */
    public static final String[] TYPE_NAMES = new String[] { Messages.getMessage("manager.dialog.table_dialog.partitiontype_range"), Messages.getMessage("manager.dialog.table_dialog.partitiontype_hash"), Messages.getMessage("manager.dialog.table_dialog.partitiontype_list"),
            Messages.getMessage("manager.dialog.table_dialog.partitiontype_vert") };
    public static final String LESS_STR = Messages.getMessage("manager.model.partition_model.less");
    public static final String LESS_OR_EQU_STR = Messages.getMessage("manager.model.partition_model.less_equal");

    public PartitionDialog(TableDialog tableDialog, Shell parent, boolean isSub) {
        super(parent);
        this.tableDialog = tableDialog;
        this.partition = new Partition();
        this.isSub = isSub;
        // Primary-modal and resizable, with a close box and a title bar.
        this.setShellStyle(SWT.PRIMARY_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

    public Partition getPartition() {
        return partition;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.dialog.table_dialog.subpartition.subdialog_title"));
        // The size is set before centering so that centering uses the final 500x550 bounds.
        newShell.setSize(500, 550);
        SWTUtility.centerShell(newShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        createPage(comp);
        return comp;
    }

    public void createPage(Composite comp) {
        GridLayout gl;
        GridData gd;
        // Three columns: label, field, and a third column that holds the column chooser button;
        // rows without a button let their field span two columns.
        gl = new GridLayout(3, false);
        gl.marginTop = 8;
        gl.marginBottom = 6;
        gl.marginLeft = 3;
        gl.marginRight = 3;
        gl.verticalSpacing = 5;
        comp.setLayout(gl);
        // 分区类型
        Label typeLabel = new Label(comp, SWT.NONE);
        typeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.subpartition.lebal.partition_type"));

        typeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        typeCombo.add(TYPE_NAMES[0]);
        typeCombo.add(TYPE_NAMES[1]);
        typeCombo.add(TYPE_NAMES[2]);
        gd = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
        typeCombo.setLayoutData(gd);
        // 分区字段
        new Label(comp, SWT.NONE).setText(Messages.getMessage("manager.dialog.table_dialog.subpartition.subdialog_columnstr"));

        columnStrText = new Text(comp, SWT.BORDER);
        columnStrText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
        // The column text is read-only; it is filled through the chooser button created next,
        // which is kept so `initDialog` can focus it.
        columnStrText.setEditable(false);
        columnStrBtn = tableDialog.addColumnChooseButton(comp, columnStrText, null, false, true);
        // 分区间隔
        new Label(comp, SWT.NONE).setText(Messages.getMessage("manager.dialog.table_dialog.label_interval_exp"));
        intervalExpText = new Text(comp, SWT.BORDER);
        intervalExpText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
        // 分区方式
        Label label = new Label(comp, SWT.NONE);
        label.setText(Messages.getMessage("manager.dialog.table_dialog.subpartition.lebal.partition_mode"));

        Composite modeComp = new Composite(comp, SWT.NONE);
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 2;
        modeComp.setLayoutData(gd);
        gl = new GridLayout();
        gl.numColumns = 3;
        modeComp.setLayout(gl);
        // 不使用分区模板单选按钮
        noTemplateButton = new Button(modeComp, SWT.RADIO);
        noTemplateButton.setText(Messages.getMessage("manager.dialog.table_dialog.subpartition.button.no_model"));
        // 使用分区模板单选按钮
        useTemplateButton = new Button(modeComp, SWT.RADIO);
        useTemplateButton.setText(Messages.getMessage("manager.dialog.table_dialog.subpartition.button.use_model"));
        // 子分区模板显示列表
        templateComposite = new PartitionTemplateComposite(comp, Messages.getMessage("manager.dialog.table_dialog.subpartition.partition_model"), tableDialog) {
            protected SelectionListener createAddListener() {
                return new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        templateTv.addElement(PartitionDialog.this.typeCombo.getSelectionIndex());
                    }
                };
            }
        };
        gd = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1);
        gd.minimumHeight = 220;
        templateComposite.setLayoutData(gd);

        // Template items belong to one partition type, so a real type change discards them all
        // before `partitionType` is updated. The interval field is enabled only for range (index
        // 0) and only when not a subpartition. For example, with `isSub` false and range selected
        // it is enabled; selecting hash disables it.
        typeChangedListenenr = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (partitionType != typeCombo.getSelectionIndex()) {
                    templateComposite.removeElementsAll();
                    partitionType = typeCombo.getSelectionIndex();
                }
                if (typeCombo.getSelectionIndex() == 0) {
                    // 范围分区
                    intervalExpText.setEnabled(!isSub);
                } else {
                    intervalExpText.setEnabled(false);
                }
            }
        };
        typeCombo.addSelectionListener(typeChangedListenenr);

        // Keeps the template list enabled exactly when the use-template radio is selected.
        templateChangedListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (useTemplateButton.getSelection()) {
                    templateComposite.setEnabled(true);
                } else {
                    templateComposite.setEnabled(false);
                }
            }
        };
        noTemplateButton.addSelectionListener(templateChangedListener);
        useTemplateButton.addSelectionListener(templateChangedListener);

        // `initDialog` also runs again from `afterCreate`.
        initDialog();
    }

    private void initDialog() {
        typeCombo.select(0);
        // The listeners never read their event, so they are called directly with null to sync
        // widget state after a programmatic `select` or `setSelection`, which does not raise
        // selection events.
        typeChangedListenenr.widgetSelected(null);
        noTemplateButton.setSelection(true);
        // The template option is available only for subpartitions.
        useTemplateButton.setEnabled(isSub);
        templateChangedListener.widgetSelected(null);
        columnStrBtn.setFocus();
    }

    /**
     * The widgets must already exist, so this is called after `createPage`.
     */
    public void reset(Partition partition, boolean isSub) {
        this.isSub = isSub;
        if (partition == null) {
            // A new empty partition is stored here, so checkField has an object to fill.
            this.partition = new Partition();
            // 选择默认范围分区
            typeCombo.select(0);
            typeChangedListenenr.widgetSelected(null);

            columnStrText.setText("");
            intervalExpText.setText("");
            templateComposite.templateTv.setElements(null);
            useTemplateButton.setEnabled(isSub);
            useTemplateButton.setSelection(false);
            noTemplateButton.setSelection(true);
            templateChangedListener.widgetSelected(null);
        } else {
            this.partition = partition;
            // The listener runs before the template items are loaded. A type change clears the
            // list, and loading afterwards keeps the partition's own items from being wiped.
            typeCombo.select(partition.getType());
            typeChangedListenenr.widgetSelected(null);

            columnStrText.setText(StringUtil.trimToEmpty(partition.getColumnList()));
            intervalExpText.setText(StringUtil.trimToEmpty(partition.getIntervalExp()));

            List<PartitionItem> items = partition.getTemplatePartitionItems();

            templateComposite.templateTv.setElements(items == null ? null : items.toArray());

            // Which radio is selected comes from whether the partition has template items: a
            // non-empty list selects use-template, and null or empty selects no-template.
            if (items != null && items.size() > 0) {
                useTemplateButton.setSelection(true);
                noTemplateButton.setSelection(false);
            } else {
                useTemplateButton.setSelection(false);
                noTemplateButton.setSelection(true);
            }
            useTemplateButton.setEnabled(isSub);
            // Syncs the template composite's enabled state with the radio selection just made.
            templateChangedListener.widgetSelected(null);
        }
    }

    protected void afterCreate() {
        super.afterCreate();
        initDialog();
    }

    protected void okPressed() {
        // On failure `checkField` has already shown the error, so the dialog stays open for
        // correction.
        if (checkField()) {
            super.okPressed();
        }
    }

    /**
     * 检查页面字段合法性,如果合法则保存页面字段值到partition对象
     */
    public boolean checkField() {
        // Type, column list, interval and template settings are written into partition only
        // after every check has passed.
        String error = "";
        // The combo index is stored directly as the partition type code.
        int type = typeCombo.getSelectionIndex();

        String columnStr = StringUtil.trimToEmpty(columnStrText.getText());
        if (StringUtil.isEmpty(columnStr)) {
            SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("manager.dialog.table_dialog.subpartition.subdialog_error_columnstr"));
            columnStrText.setFocus();
            return false;
        }

        // 验证模板
        if (!useTemplateButton.getSelection()) {
            saveFields(type, columnStr);
            partition.setTemplatePartitionItems(null);
            return true;
        }

        Object[] objs = this.templateComposite.templateTv.getElements();
        // Choosing use-template with an empty list is rejected rather than saved.
        if (objs == null || objs.length == 0) {
            SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("manager.dialog.table_dialog.subpartition.subconfig_error_no_model"));
            templateComposite.templateTv.getTable().setFocus();
            return false;
        }
        LinkedList<PartitionItem> itemList = new LinkedList<PartitionItem>();
        PartitionItem item = null;
        for (Object obj : objs) {
            item = (PartitionItem) obj;
            // 校验具体分区模板项有效性
            error = isPartitionItemValid(item, true, true);
            if (!StringUtil.isEmpty(error)) {
                SimpleMessageDialog.openError(this.getShell(), error);
                // Stops at the first invalid item and selects it so the user can see which row
                // failed.
                templateComposite.templateTv.selectElement(obj);
                return false;
            }
            itemList.add(item);
        }
        saveFields(type, columnStr);
        // Items are collected in table order and stored only after every item has passed.
        partition.setTemplatePartitionItems(itemList);
        return true;
    }

    private void saveFields(int type, String columnStr) {
        partition.setType(type);
        partition.setColumnList(columnStr);
        // A disabled interval field, as for hash, list or any subpartition, saves an empty string
        // whatever text it holds.
        if (intervalExpText.getEnabled()) {
            partition.setIntervalExp(StringUtil.trimToEmpty(intervalExpText.getText()));
        } else {
            partition.setIntervalExp("");
        }
        partition.setUseTemplate(useTemplateButton.getSelection());
    }

    /**
     * 校验具体分区模板项有效性
     * 
     * @param partitionItem
     * @param isTable :true 表分区,false 分区组分区
     * @param hasDefault :true 包含默认表空间信息
     */
    public static String isPartitionItemValid(PartitionItem partitionItem, boolean isTable, boolean hasDefault) {
        // The empty string means valid; otherwise the method returns the message for the first
        // failed check in the order shown.
        String error = "";
        switch (partitionItem.getType()) {
            case 0:
                // 范围分区
                if (CStringUtil.isEmpty(partitionItem.getName()))
                    return Messages.getMessage("manager.dialog.table_dialog.error_partitionname_empty");
                // Range items accept only bound operator codes 0 and 1.
                if (partitionItem.getOpType() != 0 && partitionItem.getOpType() != 1)
                    return Messages.getMessage("manager.dialog.table_dialog.subpartition.subconfig_error_border");

                if (CStringUtil.isEmpty(partitionItem.getValue()))
                    return Messages.getMessage("manager.dialog.table_dialog.subpartition.subconfig_error_exp");
                // Storage with a tablespace is required only for non-table partitions when no
                // default storage exists.
                if (!isTable && !hasDefault && (partitionItem.getStorage() == null || CStringUtil.isEmpty(partitionItem.getStorage().getTableSpace())))
                    return Messages.getMessage("manager.dialog.partition_group_add_dialog.error_storage_cannot_be_null");
                break;
            case 1:
                // hash分区,判断分区存储是否合法或存储组数量是否合法
                if (partitionItem.isUseHashCount()) {
                    if (partitionItem.getHashCount() <= 0) {
                        return Messages.getMessage("manager.dialog.partition_group_add_dialog.error_hash_count");
                    }
                    String hashStorage = CStringUtil.trimToEmpty(partitionItem.getStorageList());
                    if (!isTable && CStringUtil.isEmpty(hashStorage))
                        return Messages.getMessage("manager.dialog.partition_group_add_dialog.error_storage_cannot_be_null");
                } else {
                    if (CStringUtil.isEmpty(partitionItem.getName()))
                        return Messages.getMessage("manager.dialog.table_dialog.error_partitionname_empty");
                    if (!isTable && !hasDefault && (partitionItem.getStorage() == null || CStringUtil.isEmpty(partitionItem.getStorage().getTableSpace())))
                        return Messages.getMessage("manager.dialog.partition_group_add_dialog.error_storage_cannot_be_null");
                }
                break;
            case 2:
                // 列表分区
                if (CStringUtil.isEmpty(partitionItem.getName()))
                    return Messages.getMessage("manager.dialog.table_dialog.error_partitionname_empty");
                if (CStringUtil.isEmpty(partitionItem.getValue()))
                    return Messages.getMessage("manager.dialog.table_dialog.subpartition.subconfig_error_exp");
                if (!isTable && !hasDefault && (partitionItem.getStorage() == null || CStringUtil.isEmpty(partitionItem.getStorage().getTableSpace())))
                    return Messages.getMessage("manager.dialog.partition_group_add_dialog.error_storage_cannot_be_null");
                break;
            // Type 3, like any code outside 0 to 3, passes with no checks.
            case 3:
                break;
        }
        return error;
    }

    /**
     * Returns the smallest `PART_i` whose name does not match, ignoring case, any existing item
     * name. For example, if the names are part_1 and PART_3, it returns PART_2. With null or no
     * items it returns PART_1.
     */
    public static String getNewPartitionItemName(Object[] objs) {
        String newPartName = "PART_1";
        if (objs == null || objs.length == 0)
            return newPartName;
        // The loop ends by at most i = objs.length + 1, because n items can block at most n of the
        // candidate names.
        for (int i = 1;; i++) {
            newPartName = "PART_" + i;
            int j = 0;
            for (; j < objs.length; j++) {
                if (CStringUtil.equalsIgnoreCase(newPartName, ((PartitionItem) objs[j]).getName()))
                    break;
            }
            // j reaches the end only when no existing name matched this candidate.
            if (j == objs.length)
                break;
        }
        return newPartName;
    }

    /**
     * Builds the type name followed by the columns in parentheses. For example, type 1 with "C1"
     * gives TYPE_NAMES[1] + "(C1)". A type outside 0 to 3 yields just "(C1)", and a null columnStr
     * is appended as "null".
     */
    public static String getSymbol(int type, String columnStr) {
        StringBuilder symbol = new StringBuilder();
        switch (type) {
            case 0:
                symbol.append(TYPE_NAMES[0]);
                break;
            case 1:
                symbol.append(TYPE_NAMES[1]);
                break;
            case 2:
                symbol.append(TYPE_NAMES[2]);
                break;
            case 3:
                symbol.append(TYPE_NAMES[3]);
                break;
        }
        symbol.append("(");
        symbol.append(columnStr);
        symbol.append(")");
        return symbol.toString();
    }

    /**
     * Returns the type name for codes 0 to 3, and an empty string for any other code.
     */
    public static String getPartitionTypeName(int type) {
        switch (type) {
            case 0:
                return TYPE_NAMES[0];
            case 1:
                return TYPE_NAMES[1];
            case 2:
                return TYPE_NAMES[2];
            case 3:
                return TYPE_NAMES[3];
            default:
                return "";
        }
    }
}
