package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.table.IContentChangedListener;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.CommentInnerDialog;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TableDialog extends DialogEditorAdapter {
    private Label schemaNameLabel;
    private Text schemaNameText;
    private Label tableNameLabel;
    private CaseTextViewer tableNameCaseText;
    private Text tableNameText;
    private Label commentLabel;
    private Text commentText;
    private Combo indexTablespaceCombo;
    private ToolItem addColumnItem;
    private ToolItem deleteColumnItem;
    private ToolItem upColumnItem;
    private ToolItem downColumnItem;
    private TableCreateColumnTableViewer columnTableViewer;
    private boolean columnAutoEncrypt;
    private List<TableCreateColumnModel> modifyAddColumnList;
    private List<TableCreateColumnModel> modifyDelColumnList;
    private List<TableSpace> tsList;

    private void addGeneralPage() {
        Composite rootComposite = newPage(Messages.getMessage("manager.dialog.table_dialog.page_general"));
        GridLayout gl = (GridLayout) rootComposite.getLayout();
        gl.numColumns = 1;

        Composite objNameComposite = new Composite(rootComposite, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        objNameComposite.setLayoutData(gd);
        gl = new GridLayout(3, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        objNameComposite.setLayout(gl);

        schemaNameLabel = new Label(objNameComposite, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_schema"));
        schemaNameText = new Text(objNameComposite, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        schemaNameText.setLayoutData(gd);

        tableNameLabel = new Label(objNameComposite, SWT.NONE);
        tableNameLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_table"));
        // The last argument is 0 when the preference to double-quote object names is on, and 1
        // otherwise.
        tableNameCaseText = new CaseTextViewer(objNameComposite, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        tableNameText = tableNameCaseText.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        tableNameText.setLayoutData(gd);

        commentLabel = new Label(objNameComposite, SWT.NONE);
        commentLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_comment"));
        commentText = new Text(objNameComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        commentText.setLayoutData(gd);

        final Button commentButton = new Button(objNameComposite, SWT.NONE);
        commentButton.setText("...");
        commentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                CommentInnerDialog dialog = new CommentInnerDialog(getShell(), commentText.getText());
                if (dialog.open() == Window.OK) {
                    commentText.setText(dialog.getComment());
                }
            }
        });

        Label indexTablespaceLabel = new Label(objNameComposite, SWT.NONE);
        indexTablespaceLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_indextablespace"));
        indexTablespaceCombo = new Combo(objNameComposite, SWT.READ_ONLY | SWT.BORDER);
        List<String> tsNameList = new ArrayList<String>();
        // The blank first entry means no index tablespace is chosen, and select(0) makes it the
        // default. tsList must already be filled before this page is built, or the loop fails on
        // null.
        tsNameList.add("");
        for (TableSpace ts : tsList) {
            tsNameList.add(ts.getName());
        }
        indexTablespaceCombo.setItems(tsNameList.toArray(new String[0]));
        indexTablespaceCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        indexTablespaceCombo.setLayoutData(gd);

        SashForm sashForm = new SashForm(rootComposite, SWT.VERTICAL | SWT.FLAT);
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
        createColumnTableViewer(sashForm);
        createColumnPropertyForm(sashForm);
        // This must run after both children exist, because SashForm needs one weight per child.
        // 48/52 gives the column grid slightly less height than the property tabs.
        sashForm.setWeights(new int[] { 48, 52 });
        sashForm.setSashWidth(5);
    }

    private void createColumnTableViewer(Composite parent) {
        Group rootComposite = new Group(parent, SWT.NONE);
        rootComposite.setText(Messages.getMessage("manager.dialog.table_dialog.composite_column"));
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 5;
        rootComposite.setLayout(gridLayout);

        Composite toolComposite = new Composite(rootComposite, SWT.NONE);
        toolComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginBottom = 0;
        rowLayout.marginTop = 0;
        rowLayout.marginLeft = 0;
        rowLayout.marginRight = 0;
        rowLayout.spacing = 0;
        toolComposite.setLayout(rowLayout);
        ToolBar toolBar = new ToolBar(toolComposite, SWT.FLAT | SWT.HORIZONTAL);
        RowData rowData = new RowData();
        toolBar.setLayoutData(rowData);

        addColumnItem = new ToolItem(toolBar, SWT.PUSH);
        addColumnItem.setImage(ImageFactory.getImage(Images.ADD));
        addColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_addcol"));

        deleteColumnItem = new ToolItem(toolBar, SWT.PUSH);
        deleteColumnItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        deleteColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_delcol"));

        upColumnItem = new ToolItem(toolBar, SWT.PUSH);
        upColumnItem.setImage(ImageFactory.getImage(Images.UP));
        upColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_upcol"));

        downColumnItem = new ToolItem(toolBar, SWT.PUSH);
        downColumnItem.setImage(ImageFactory.getImage(Images.DOWN));
        downColumnItem.setToolTipText(Messages.getMessage("manager.dialog.table_dialog.item_downcol"));
        toolBar.layout();

        columnTableViewer = new TableCreateColumnTableViewer(rootComposite, this, false, columnAutoEncrypt);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        columnTableViewer.getTable().setLayoutData(gd);
        // Index, constraint and foreign key pages all refer to columns, so any change to the
        // column list rebuilds them.
        columnTableViewer.addContentChangedListener(new IContentChangedListener() {
            public void contentChanged() {
                resetIndexPage();
                resetConstraintPage();
                resetForeignKeyPage();
            }
        });

        addColumnItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // No column is added until the general page passes its check.
                if (!checkGeneratalPage()) {
                    return;
                }
                TableCreateColumnModel model = columnTableViewer.addNewColumn();
                // 2: modify an existing table
                if (actionType == 2) {
                    // New columns are appended, so the one just added is always last in
                    // modifyAddColumnList. Down is off, and up is on only if another new column
                    // sits above it.
                    modifyAddColumnList.add(model);
                    if (modifyAddColumnList.size() == 1) {
                        upColumnItem.setEnabled(false);
                        downColumnItem.setEnabled(false);
                    } else {
                        upColumnItem.setEnabled(true);
                        downColumnItem.setEnabled(false);
                    }
                }
            }
        });

        deleteColumnItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The returned array holds the rows actually removed. Null or empty means nothing
                // changes.
                Object[] objs = columnTableViewer.deleteSelectColumn();
                if (actionType == 2) {
                    if (objs == null || objs.length == 0) {
                        return;
                    } else {
                        for (int i = 0; i < objs.length; i++) {
                            TableCreateColumnModel model = (TableCreateColumnModel) objs[i];
                            // 从modifyAddColumnList中删除
                            if (modifyAddColumnList.contains(model)) {
                                modifyAddColumnList.remove(model);
                            } else {
                                // 事先已经存在的列放入到modifyDelColumnList中
                                modifyDelColumnList.add(model);
                            }
                        }
                        // 调整向上向下的按钮
                        if (modifyAddColumnList.size() == 0 || modifyAddColumnList.size() == 1) {
                            upColumnItem.setEnabled(false);
                            downColumnItem.setEnabled(false);
                        } else {
                            Object[] selectElements = columnTableViewer.getSelectionElements();
                            if (selectElements != null && selectElements.length > 0) {
                                TableCreateColumnModel selectModel = (TableCreateColumnModel) selectElements[0];
                                int index = modifyAddColumnList.indexOf(selectModel);
                                if (index == 0) {
                                    upColumnItem.setEnabled(false);
                                    downColumnItem.setEnabled(true);
                                } else if (index == modifyAddColumnList.size() - 1) {
                                    upColumnItem.setEnabled(true);
                                    downColumnItem.setEnabled(false);
                                } else {
                                    upColumnItem.setEnabled(true);
                                    downColumnItem.setEnabled(true);
                                }
                            }
                        }
                    }
                }
            }
        });

        upColumnItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] objs = columnTableViewer.getSelectionElements();
                // Moving works on exactly one selected row. No selection or a multi-row selection
                // is ignored.
                if (objs == null || objs.length == 0 || objs.length > 1) {
                    return;
                } else {
                    TableCreateColumnModel model = (TableCreateColumnModel) objs[0];
                    if (actionType == 2) {
                        // 只有新添加的列能够移动
                        int index = modifyAddColumnList.indexOf(model);
                        if (index != 0) {
                            TableCreateColumnModel beforeModel = modifyAddColumnList.get(index - 1);
                            modifyAddColumnList.set(index, beforeModel);
                            modifyAddColumnList.set(index - 1, model);
                            columnTableViewer.upAndDownSelectColumn(true);
                            downColumnItem.setEnabled(true);
                        }
                        // Index 1 before the move means the column is now first among the new
                        // ones, so it cannot go further up.
                        if (index == 1) {
                            upColumnItem.setEnabled(false);
                        }
                    } else {
                        // When creating a table every column is new, so the viewer alone handles
                        // the move.
                        columnTableViewer.upAndDownSelectColumn(true);
                    }
                }
            }
        });

        downColumnItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Object[] objs = columnTableViewer.getSelectionElements();
                if (objs == null || objs.length == 0 || objs.length > 1) {
                    return;
                } else {
                    TableCreateColumnModel model = (TableCreateColumnModel) objs[0];
                    if (actionType == 2) {
                        // 只有新添加的列能够移动
                        int index = modifyAddColumnList.indexOf(model);
                        if (index != modifyAddColumnList.size() - 1) {
                            TableCreateColumnModel afterModel = modifyAddColumnList.get(index + 1);
                            modifyAddColumnList.set(index, afterModel);
                            modifyAddColumnList.set(index + 1, model);
                            columnTableViewer.upAndDownSelectColumn(false);
                            upColumnItem.setEnabled(true);
                        }
                        // Index size-2 before the move means the column is now last among the new
                        // ones, so down is disabled.
                        if (index == modifyAddColumnList.size() - 2) {
                            downColumnItem.setEnabled(false);
                        }
                    } else {
                        // When creating a table every column is new, so the viewer alone handles
                        // the move.
                        columnTableViewer.upAndDownSelectColumn(false);
                    }
                }
            }
        });
    }

    private void createColumnPropertyForm(Composite parent) {
        CTabFolder folder = new CTabFolder(parent, 2182);
        CTabItem item = new CTabItem(folder, 768);
        item.setText(Messages.getMessage("manager.dialog.table_dialog.tab_colproperty"));
        item.setControl(createColumnPropertyTab1(folder));
        item = new CTabItem(folder, 768);
        item.setText(Messages.getMessage("manager.dialog.table_dialog.tab_colencrypt"));
        item.setControl(createColumnPropertyTab2(folder));
        // The first tab is column properties and the second is column encryption. The folder opens
        // on the properties tab.
        folder.setSelection(0);
    }

}
