/*
 * Drives an SWT dialog that proposes, validates and creates a new partition group in a schema,
 * with a general page, a partition-tree page and a DDL page. The partition page is added only when
 * actionType is 1, the create mode. In that mode tempPartitionGroup is the same object as
 * partitionGroup. OK and the DDL page both run checkFields, which copies the typed name and
 * storage into that object and stores the partition SQL from the tree form as its body. OK then
 * creates the group through the DAO, while the DDL page asks the DAO for the statements and joins
 * them.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.dialog.table.PartitionNode;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.PartitionKey;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PartitionGroupDialog extends DialogEditorAdapter {

    private Label schemaNameLabel;
    private Text schemaNameText;

    private Label partitionGroupNameLabel;
    private CaseTextViewer partitionGroupNameCaseText;
    private Text partitionGroupNameText;

    private Text storageStrText;
    private Button storageSelectBtn;

    /**
     * Built only by addPartitionGroupPage; checkParitionPage reads its partition, main tree node
     * and tree widget.
     */
    private HorizonalPartitionGroupForm hPartitionGroupForm;
    /**
     * Supplies the schema and full name, and receives the generated partition SQL as its body.
     */
    private PartitionGroup partitionGroup;
    /**
     * Receives the trimmed name, storage string and quoting flag before each DAO call; it is
     * assigned only in action type 1.
     */
    private PartitionGroup tempPartitionGroup;

    private IPartitionGroupDao partitionGroupDao = DaoFactory.getDao(IPartitionGroupDao.class);

    /**
     * Holds the last SQL built from the form's partition during a successful partition check.
     */
    private String partitionSql;

    // 存储内容是否为空
    private boolean isStorageStrTextEmpty = true;

    public PartitionGroupDialog(PartitionGroup partitionGroup, int actionType) {
        this.partitionGroup = partitionGroup;
        this.actionType = actionType;
        // Only action type 1 gets a working copy, and the pages, service and error handling
        // likewise branch only on 1.
        if (actionType == 1) {
            this.tempPartitionGroup = partitionGroup;
        }
    }

    @Override
    protected String getDatabaseObjectName() {
        return partitionGroup.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.partition_group");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.PGRP);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.PartitionGroupDialog";//$NON-NLS-1$
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        // Without this page hPartitionGroupForm stays null, and the partition check reads it.
        if (actionType == 1) {
            addPartitionGroupPage();
        }
        addDDLPage();
    }

    private void addGeneralPage() {
        Composite rootComposite = newPage(Messages.getMessage("manager.dialog.partition_group_dialog.page_general"));
        // Assumes the page composite returned by newPage already carries a GridLayout.
        GridLayout gl = (GridLayout) rootComposite.getLayout();
        gl.numColumns = 1;

        Composite objNameComposite = new Composite(rootComposite, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        objNameComposite.setLayoutData(gd);
        // Three columns: each label is followed by a field spanning two columns, except the
        // storage row, where a one-column text shares the row with the chooser button.
        gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        objNameComposite.setLayout(gl);

        schemaNameLabel = new Label(objNameComposite, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.partition_group_dialog.label_text_schema"));
        schemaNameText = new Text(objNameComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        schemaNameText.setLayoutData(gd);

        partitionGroupNameLabel = new Label(objNameComposite, SWT.NONE);
        partitionGroupNameLabel.setText(Messages.getMessage("manager.dialog.partition_group_dialog.label_text_partition_group"));
        // The quoting preference chosen here is the same one later copied onto tempPartitionGroup
        // in service and buildDDL.
        partitionGroupNameCaseText = new CaseTextViewer(objNameComposite, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        partitionGroupNameText = partitionGroupNameCaseText.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        partitionGroupNameText.setLayoutData(gd);

        Label rbGroupLable = new Label(objNameComposite, SWT.NONE);
        rbGroupLable.setText(Messages.getMessage("manager.dialog.partition_group_add_dialog.label.hash_rb"));
        storageStrText = new Text(objNameComposite, SWT.BORDER);
        storageStrText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Read-only, so the text only changes through the chooser below and stays in step with the
        // data stored on the widget.
        storageStrText.setEditable(false);

        storageSelectBtn = new Button(objNameComposite, SWT.PUSH);
        storageSelectBtn.setText(Messages.getMessage("manager.dialog.partition_group_dialog.button_rb"));
        storageSelectBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                RaftAndBpGroupChooseDialog dialog = new RaftAndBpGroupChooseDialog(objNameComposite.getShell(),
                        storageStrText.getText(), false);
                if (dialog.open() == Dialog.OK) {
                    // Keeps three views of one choice on the widget: the display string as text,
                    // the name list as default data, and the model list under "model_list", the
                    // same keys the column chooser uses.
                    storageStrText.setText(dialog.getSelectedRbGroupStr());
                    storageStrText.setData(dialog.getSelectedRbGroupNameList());
                    storageStrText.setData("model_list", dialog.getSelectedRbGroupList());
                    // Updated only when the chooser returns OK; cancelling keeps the previous
                    // flag.
                    isStorageStrTextEmpty = StringUtil.isEmpty(storageStrText.getText());
                }
            }
        });

    }

    private void addPartitionGroupPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.partition_group_dialog.page_partition"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 1;
        gl.marginHeight = 0;

        Composite typeComp = new Composite(comp, SWT.NONE);
        typeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The stack holds a single child, so the horizontal composite is always the one shown.
        StackLayout stackLayout = new StackLayout();
        typeComp.setLayout(stackLayout);
        Composite horizontalComp = new Composite(typeComp, SWT.FILL);
        stackLayout.topControl = horizontalComp;

        GridLayout g2 = new GridLayout(1, false);
        g2.marginWidth = 0;
        g2.marginHeight = 0;
        g2.marginBottom = 0;
        g2.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        g2.verticalSpacing = GUIConstant.VERTICAL_SPACING;

        horizontalComp.setLayout(g2);
        this.hPartitionGroupForm = new HorizonalPartitionGroupForm(horizontalComp, SWT.VERTICAL | SWT.FLAT, this);

    }

    @Override
    protected void initDialog() {
        // The parent's initialisation runs first, then the general page fields are filled.
        super.initDialog();
        initGeneralPage();
    }

    private void initGeneralPage() {
        schemaNameText.setText(partitionGroup.getSchema().getName());

        if (actionType == 1) {
            String newPartitionGroupName = "PG_1";
            // Example: existing names PG_1, pg_2, PG_4 give i=1 and i=2 as matches ignoring case,
            // then i=3 with no match, so PG_3 is proposed; a null or empty list keeps PG_1.
            List<String> nameList = partitionGroupDao.getPartitionGroupNames(partitionGroup.getSchema().getName());
            if (nameList != null && nameList.size() != 0) {
                // pick the first PG_<n> not already used in the schema
                for (int i = 1; ; i++) {
                    newPartitionGroupName = "PG_" + i;
                    int j = 0;
                    for (; j < nameList.size(); j++) {
                        if (StringUtil.equalsIgnoreCase(newPartitionGroupName, nameList.get(j))) {
                            break;
                        }
                    }
                    // j reaches the list size only when the inner loop ran without a break,
                    // meaning the candidate is unused; the outer loop always ends because the list
                    // is finite.
                    if (j == nameList.size()) {
                        break;
                    }
                }
            }
            partitionGroupNameText.setText(newPartitionGroupName);
            // Selecting the proposed name lets typing replace it at once.
            partitionGroupNameText.selectAll();
            partitionGroupNameText.setFocus();
        }
    }

    @Override
    protected void okPressed() {
        // checkFields shows its own error message and switches to the failing page, so a false
        // result simply does nothing here.
        boolean validate = checkFields();
        if (validate) {
            Throwable t = doService();
            if (t != null) {
                if (1 == actionType) {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.partition_group_dialog.error_new_fail"), t);
                }
                // Returning without super.okPressed keeps the dialog open after a failed service;
                // only create mode shows the exception.
                return;
            }
            super.okPressed();
        }
    }

    @Override
    protected void service() {
        beforeService();

        if (1 == actionType) {
            // Set right before creation, as in buildDDL, so the previewed DDL and the executed
            // statements use the same quoting.
            tempPartitionGroup.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());// 添加设置
            partitionGroupDao.createPartitionGroup(tempPartitionGroup);
        }
    }

    @Override
    protected String buildDDL() {
        // The result is not used; the call is made for its side effects of copying the fields and
        // refreshing the partition body, and on invalid input it still shows its error before the
        // DDL is built.
        checkFields();

        if (1 == actionType) {
            tempPartitionGroup.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());// 添加设置
        }
        List<String> sqlList = partitionGroupDao.buildPartitionGroupCreateDDL(tempPartitionGroup);
        StringBuilder ddlSql = new StringBuilder();
        // Each statement is followed by two line separators, so statements A and B become A, blank
        // line, B, blank line.
        for (String sql : sqlList) {
            ddlSql.append(sql).append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
        }

        return ddlSql.toString();
    }

    private boolean checkFields() {
        // Trimming makes a whitespace-only name count as empty.
        String name = StringUtil.trimToEmpty(partitionGroupNameText.getText());
        if (StringUtil.isEmpty(name)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.partition_group_dialog.error_name_empty"));
            partitionGroupNameText.setFocus();
            // Page 0 is the general page holding the name field.
            selectPage(0);
            return false;
        }

        // The name and storage are stored before the partition check, so they are updated even
        // when that check then fails.
        tempPartitionGroup.setName(name);
        tempPartitionGroup.setStorageStr(StringUtil.trimToEmpty((storageStrText.getText())));
        if (!checkParitionPage()) {
            // Index 1 is the partition page, which is second only in create mode.
            selectPage(1);
            return false;
        }
        return true;
    }

    private boolean checkParitionPage() {
        Partition partition = hPartitionGroupForm.partition;
        // The tree node is walked down in step with the partition chain below, to pick up each
        // parent partition and to select the failing node.
        ITreeNode pNode = hPartitionGroupForm.mainPartitionNode;


        if (partition == null) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.partition_group_dialog.partition.no_partition"));
            return false;
        }
        // A template partition may have no items of its own; any other partition needs at least
        // one.
        if (!partition.isUseTemplate() && (partition.getPartitionItems() == null || partition.getPartitionItems().size() == 0)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                    "manager.dialog.partition_group_dialog.partition.no_partition_item"
                    , new Object[]{PartitionDialog.getSymbol(partition.getType(), partition.getColumnList())}));
            hPartitionGroupForm.partitionTree.setSelectionNode(pNode);
            return false;
        }

        if (!hPartitionGroupForm.checkProperty()) {
            return false;
        }

        // Counts partition levels, starting with the top one.
        int pCount = 1;
        Partition subPartition = partition;
        while ((subPartition = subPartition.getSubPartition()) != null) {
            // The parent is read from the node before it advances, so at each level the node holds
            // the partition one level above subPartition.
            Partition parent = (Partition) ((PartitionNode) pNode).getNodeObject();
            List<PartitionItem> parentPartitionItems = parent.getPartitionItems();

            // Only the first child is followed, matching the single subPartition chain of each
            // level.
            pNode = pNode.getChildren()[0];
            // Without a template, every parent item needs its own sub items, and a virtual parent
            // item is rejected.
            if (!subPartition.isUseTemplate()) {
                for (PartitionItem item : parentPartitionItems) {
                    if (item.isVirtual()) {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                                "manager.dialog.partition_group_dialog.partition.no_partition_item"
                                , new Object[]{PartitionDialog.getSymbol(subPartition.getType(), subPartition.getColumnList())}));
                        hPartitionGroupForm.partitionTree.setSelectionNode(pNode);
                        // Drops this virtual parent item before returning, so a virtual placeholder
                        // left by an earlier template pass is not kept when the user goes back to
                        // edit the tree.
                        parentPartitionItems.remove(item);
                        return false;
                    } else if (item.getSubPartitionItems() == null || item.getSubPartitionItems().size() == 0) {
                        SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                                "manager.dialog.partition_group_dialog.partition.no_partition_item"
                                , new Object[]{PartitionDialog.getSymbol(subPartition.getType(), subPartition.getColumnList())}));
                        hPartitionGroupForm.partitionTree.setSelectionNode(pNode);
                        return false;
                    }
                }
            } else {
                // Virtual items are collected and removed after the loop, because removing from
                // the list while iterating over it would fail.
                List<PartitionItem> virtualItems = new LinkedList<PartitionItem>();
                for (PartitionItem item : parentPartitionItems) {
                    // Example: parent items A (no sub items), B (with sub items) and V (virtual,
                    // no sub items) add two virtual items to the subpartition, and V is then
                    // dropped from the parent list.
                    if (item.getSubPartitionItems() == null || item.getSubPartitionItems().size() == 0) {
                        PartitionItem virtualItem = new PartitionItem(subPartition.getType());
                        virtualItem.setVirtual(true);
                        subPartition.addPartitionItem(virtualItem);
                    }
                    if (item.isVirtual()) {
                        virtualItems.add(item);
                    }
                }
                parentPartitionItems.removeAll(virtualItems);
            }

            pCount++;
        }
        // More than eight levels, the top plus seven subpartitions, are rejected; the check runs
        // after the walk, so the changes made to the items during the walk stay in place.
        if (pCount > 8) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.partition_group_dialog.partition.too_many_partitions"));
            return false;
        }
        partitionSql = partitionGroupDao.buildPartitionSql(hPartitionGroupForm.partition);
        // In create mode partitionGroup and tempPartitionGroup are one object, so the DAO calls
        // see this body.
        partitionGroup.setBody(partitionSql);

        return true;
    }

    public Button addColumnChooseButton(Composite comp, final Text objText, String hotKey) {
        // Uses check set to true.
        return addColumnChooseButton(comp, objText, hotKey, true);
    }

    public Button addColumnChooseButton(final Composite comp, final Text objText, String hotKey, final boolean check) {
        Button colBtn = new Button(comp, SWT.PUSH);
        // Both branches use the same message; a hot key is appended as "(&X)", which SWT shows as
        // the button's mnemonic.
        colBtn.setText(hotKey == null ? Messages.getMessage("manager.dialog.partition_group_dialog.button_pktype_nohotkey")
                : Messages.getMessage("manager.dialog.partition_group_dialog.button_pktype_nohotkey") + "(&" + hotKey + ")");
        colBtn.addSelectionListener(new SelectionAdapter() {
            @SuppressWarnings("unchecked")
            public void widgetSelected(SelectionEvent e) {
                // Reads the key models stored under "model_list" by an earlier choice, the same
                // storage the OK branch below fills.
                List<PartitionKey> list = (List<PartitionKey>) objText.getData("model_list");
                if (list == null || list.size() == 0) {
                    if (objText.getText() != "") {
                        // rebuild the keys from text such as "TYPE(size, scale);TYPE(size)"
                        list = new ArrayList<PartitionKey>();
                        // Example: "DECIMAL(10, 2);INT" splits into "DECIMAL(10, 2)" and "INT";
                        // the first splits on ", " and parentheses into DECIMAL, 10 and 2, since
                        // split drops the trailing empty part. A non-numeric size throws
                        // NumberFormatException.
                        String[] texts = objText.getText().split(";");
                        for (String text : texts) {
                            PartitionKey pk = new PartitionKey();
                            String[] pros = text.split(", |\\(|\\)");
                            if (pros.length == 1) {
                                pk.setType(pros[0]);
                            }
                            if (pros.length == 2) {
                                pk.setType(pros[0]);
                                pk.setSize(Integer.valueOf(pros[1]));
                            }
                            if (pros.length == 3) {
                                pk.setType(pros[0]);
                                pk.setSize(Integer.valueOf(pros[1]));
                                pk.setScale(Integer.valueOf(pros[2]));
                            }

                            // A piece that splits into more than three parts is still added, with
                            // no type, size or scale set.
                            list.add(pk);
                        }
                    }
                }
                // The list can still be null when there were no stored models and no text to
                // parse.
                PartitionKeyChooseDialog dialog = new PartitionKeyChooseDialog(comp.getShell(), list, check);
                if (dialog.open() == Dialog.OK) {
                    objText.setText(dialog.getSelectedPkTypeStr());
                    objText.setData(dialog.getSelectedPkTypeList());
                    objText.setData("model_list", dialog.getSelectedPkList());
                }
            }
        });

        return colBtn;
    }

    public boolean isStorageStrTextEmpty() {
        // Stays true until the storage chooser returns OK with non-empty text.
        return isStorageStrTextEmpty;
    }


}
