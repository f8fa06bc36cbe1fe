package com.norrolix.manager.dialog.table;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.ForeignKeyDialog;
import com.norrolix.manager.dialog.IndexDialog;
import com.norrolix.manager.dialog.UniqueConstraintDialog;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.UniqueConstraint;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TableDialog extends DialogEditorAdapter {

    // 表名
    private Text     tableNameText;

    // 列
    private TableCreateColumnTableViewer             columnTableViewer;

    // 唯一性约束列表及相应的事件监听
    private UniqueTableViewer uniqueListTv;
    private SelectionListener        uniqueListTvListener;

    // 外键列表及相应的事件监听
    private ForeignKeyTableViewer    fkListTv;
    private SelectionListener        fkListTvListener;

    // 索引列表及相应的事件监听
    private IndexTableViewer indexListTv;
    private SelectionListener        indexListTvListener;

    // 相应的SQLColumn对象，key为上面的相应的列名称
    private Map<String, SQLColumn>  fk2Sql = new HashMap<String, SQLColumn>();
    private Map<String, SQLColumn>  unique2Sql = new HashMap<String, SQLColumn>();
    private Map<String, SQLColumn>  index2Sql = new HashMap<String, SQLColumn>();

    // 约束和索引所属的表对象
    private Table table = null;

    /**
     * 前台的关于唯一性的显示
     */
    private void addUniqueComp(Composite comp) {
        // The layout cast here is replaced by the button-row layout below and is not used for
        // comp.
        GridLayout gl = (GridLayout) comp.getLayout();
        Label consListLabel = new Label(comp, SWT.NONE);
        consListLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_uniquelist"));

        uniqueListTv = new UniqueTableViewer(comp);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        uniqueListTv.getTable().setLayoutData(gd);

        Composite btnComp = new Composite(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        btnComp.setLayoutData(gd);
        // Four columns hold a stretching spacer label and the three buttons, so the buttons sit at
        // the right edge.
        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);

        // This empty label grabs all spare horizontal space, pushing the buttons right.
        Label vlabel = new Label(btnComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        vlabel.setLayoutData(gd);

        final Button editConsBtn = new Button(btnComp, SWT.PUSH);
        editConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_editcons"));
        editConsBtn.setEnabled(false);

        Button addConsBtn = new Button(btnComp, SWT.PUSH);
        addConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_addcons"));

        final Button delConsBtn = new Button(btnComp, SWT.PUSH);
        delConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_delcons"));
        delConsBtn.setEnabled(false);

        // 对于唯一性约束的编辑按钮及其事件的监听
        final SelectionListener editConsBtnListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Pending edits in the column grid are committed first, so the dialog gets the
                // current column list. If they cannot be saved, nothing else happens.
                if (!saveColumnProperty(null)) {
                    return;
                }
                Object[] selectElements = uniqueListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) return;

                // Only the first selected constraint is edited, even when several rows are
                // selected.
                ConstraintModel consModel = (ConstraintModel) uniqueListTv.getSelectionElements()[0];
                // 构建相应的编辑器（2为修改）
                UniqueConstraintDialog ukDialog = new UniqueConstraintDialog(
                        consModel,
                        StringUtil.trimToEmpty(tableNameText.getText()),
                        columnTableViewer.getSqlColumns(),
                        2);

                // The model is changed in place only when the dialog was confirmed and reports a
                // change. refresh then redraws that one row instead of rebuilding the list.
                if (ukDialog.open() == Window.OK && !ukDialog.isNoChange()) {
                    // 给模型和unique都赋值
                    UniqueConstraint unique = ukDialog.getTempUnique();
                    consModel.setUnique(unique);
                    // 将相应的SQLColumn赋值到unique2Sql中去
                    String[] uniqueColumns = unique.getColumns();
                    // Matching uses equalsIgnoreCase, but the key is the name as the dialog
                    // returned it. For example, "id" and "ID" become separate keys pointing at the
                    // same SQLColumn. A later put for the same key replaces the earlier column.
                    for (String uniqueColumn : uniqueColumns) {
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            if (StringUtil.equalsIgnoreCase(uniqueColumn, sqlColumn.getName())) {
                                unique2Sql.put(uniqueColumn, sqlColumn);
                            }
                        }
                    }
                    // 更新列表
                    uniqueListTv.refresh(consModel);
                }
                // This listener field is assigned only at the end of addUniqueComp. The reference
                // resolves because button handlers run only after the method has returned. Calling
                // it with null re-syncs the Edit and Delete buttons to the current selection, and
                // this happens whether the dialog was confirmed or cancelled.
                uniqueListTvListener.widgetSelected(null);
            }
        };
        editConsBtn.addSelectionListener(editConsBtnListener);

        // 对于唯一性约束的新增按钮及其事件的监听
        addConsBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!saveColumnProperty(null)) {
                    return;
                }

                // A new model is built before the dialog opens and is attached to this dialog's
                // table. It is added to the list only if the dialog returns OK, so a cancelled add
                // leaves no trace.
                ConstraintModel consModel = new ConstraintModel();
                UniqueConstraint uk = new UniqueConstraint();
                uk.setTable(table);
                consModel.setUnique(uk);
                // 设置约束的类型为唯一性约束
                consModel.setType(3);
                // 构建相应的编辑器（1为新增）
                UniqueConstraintDialog ukDialog = new UniqueConstraintDialog(
                        consModel,
                        StringUtil.trimToEmpty(tableNameText.getText()),
                        columnTableViewer.getSqlColumns(),
                        1);
                // The isNoChange check is not applied to adds: confirming a new constraint always
                // appends it.
                if (ukDialog.open() == Window.OK) {
                    uniqueListTv.addElement(consModel);
                    // 将相应的SQLColumn赋值到unique2Sql中去
                    String[] uniqueColumns = uk.getColumns();
                    for (String uniqueColumn : uniqueColumns) {
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            if (StringUtil.equalsIgnoreCase(uniqueColumn, sqlColumn.getName())) {
                                unique2Sql.put(uniqueColumn, sqlColumn);
                            }
                        }
                    }
                }
                uniqueListTvListener.widgetSelected(null);
            }
        });

        delConsBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // 看看有没有选择到删除项，如果没有就返回
                Object[] selectElements = uniqueListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) return;

                // 得到选择的对象的第一项的位置
                int firstIndex = uniqueListTv.indexOf(selectElements[0]);
                // 删除选择项
                uniqueListTv.remove(selectElements);
                // 并重新选择相应的位置
                if (firstIndex != 0) {
                    uniqueListTv.setSelection(firstIndex - 1);
                } else {
                    uniqueListTv.setSelection(0);
                }
                uniqueListTvListener.widgetSelected(null);
            }
        });

        // 当对约束选择状态改变时相应的事件监听
        uniqueListTvListener = new SelectionAdapter() {
            // A double-click (default selection) on a row behaves like the Edit button. An empty
            // selection is ignored.
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] objs = uniqueListTv.getSelectionElements();
                if (objs == null || objs.length == 0) return;

                editConsBtnListener.widgetSelected(null);
            }

            // Edit and Delete are enabled only while at least one row is selected. Both start
            // disabled because the list opens with no selection.
            public void widgetSelected(SelectionEvent e) {
                Object[] objs = uniqueListTv.getSelectionElements();
                if (objs == null || objs.length == 0) {
                    editConsBtn.setEnabled(false);
                    delConsBtn.setEnabled(false);
                } else {
                    editConsBtn.setEnabled(true);
                    delConsBtn.setEnabled(true);
                }
            }
        };
        uniqueListTv.addSelectionListener(uniqueListTvListener);
    }

    private void addForeignKeyPage() {
        // The page composite comes from newPage. Its layout is cut to a single, unequal column so
        // the label, list and button row stack vertically.
        final Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_foreign_keys"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;
        Label consListLabel = new Label(comp, SWT.NONE);
        consListLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_fklist"));

        fkListTv = new ForeignKeyTableViewer(comp);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        fkListTv.getTable().setLayoutData(gd);

        Composite btnComp = new Composite(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        btnComp.setLayoutData(gd);
        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);

        Label vlabel = new Label(btnComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        vlabel.setLayoutData(gd);

        final Button editConsBtn = new Button(btnComp, SWT.PUSH);
        editConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_editcons"));
        editConsBtn.setEnabled(false);

        Button addConsBtn = new Button(btnComp, SWT.PUSH);
        addConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_addcons"));

        final Button delConsBtn = new Button(btnComp, SWT.PUSH);
        delConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_delcons"));
        delConsBtn.setEnabled(false);

        // 对于外键的编辑按钮及其事件的监听
        final SelectionListener editConsBtnListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!saveColumnProperty(null)) {
                    return;
                }
                Object[] selectElements = fkListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) return;

                // As with unique constraints, only the first selected foreign key is opened for
                // editing.
                ConstraintModel consModel = (ConstraintModel) fkListTv.getSelectionElements()[0];
                // 构建相应的编辑器（2为修改）
                ForeignKeyDialog fkDialog = new ForeignKeyDialog(consModel, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns(), 2);

                // On a confirmed change, the foreign key object is replaced with the dialog's
                // working copy, together with its columns and its referenced schema, table and
                // columns. The list row shows these model fields.
                if (fkDialog.open() == Window.OK && !fkDialog.isNoChange()) {
                    // 给模型和fk都赋值
                    String[] fkColumns = fkDialog.getFkColumns();
                    consModel.setFk(fkDialog.getTempFk());
                    consModel.setFkColumns(fkColumns);
                    consModel.setFkRefColumns(fkDialog.getRefColumns());
                    consModel.setFkRefSchemaName(fkDialog.getRefSchemaName());
                    consModel.setFkRefTableName(fkDialog.getRefTableName());

                    // 将相应的SQLColumn赋值到fk2Sql中去
                    for (String fkColumn : fkColumns) {
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            if (StringUtil.equalsIgnoreCase(fkColumn, sqlColumn.getName())) {
                                fk2Sql.put(fkColumn, sqlColumn);
                            }
                        }
                    }

                    // 更新列表
                    fkListTv.refresh(consModel);
                }
                // This is called after the dialog closes, so the button state again reflects the
                // selection.
                fkListTvListener.widgetSelected(null);
            }
        };
        editConsBtn.addSelectionListener(editConsBtnListener);

        // 对于外键的新增按钮及其事件的监听
        addConsBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!saveColumnProperty(null)) {
                    return;
                }

                // Type 1 marks the model as a foreign key, against 3 for unique constraints. The
                // dialog receives mode 1 for add and 2 for edit.
                ConstraintModel consModel = new ConstraintModel();
                ForeignKey fk = new ForeignKey();
                fk.setTable(table);
                consModel.setFk(fk);
                // 设置约束的类型为外键
                consModel.setType(1);
                // 构建相应的编辑器（1为新增）
                ForeignKeyDialog fkDialog = new ForeignKeyDialog(consModel, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns(), 1);

                // On add, the ForeignKey object created above stays on the model. Only the column
                // and reference details are copied from the dialog.
                if (fkDialog.open() == Window.OK) {
                    // 给模型和fk都赋值
                    String[] fkColumns = fkDialog.getFkColumns();
                    consModel.setFkColumns(fkColumns);
                    consModel.setFkRefColumns(fkDialog.getRefColumns());
                    consModel.setFkRefSchemaName(fkDialog.getRefSchemaName());
                    consModel.setFkRefTableName(fkDialog.getRefTableName());

                    // 将相应的SQLColumn赋值到fk2Sql中去
                    for (String fkColumn : fkColumns) {
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            if (StringUtil.equalsIgnoreCase(fkColumn, sqlColumn.getName())) {
                                fk2Sql.put(fkColumn, sqlColumn);
                            }
                        }
                    }
                    // The model is appended only after its columns and references are filled in,
                    // so the new row displays complete values.
                    fkListTv.addElement(consModel);
                }
                fkListTvListener.widgetSelected(null);
            }
        });

        // 对于约束删除
        delConsBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // 看看有没有选择到删除项，如果没有就返回
                Object[] selectElements = fkListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) return;

                // 得到选择的对象的第一项的位置
                int firstIndex = fkListTv.indexOf(selectElements[0]);
                // 删除选择项
                fkListTv.remove(selectElements);
                // 并重新选择相应的位置
                if (firstIndex != 0) {
                    fkListTv.setSelection(firstIndex - 1);
                } else {
                    fkListTv.setSelection(0);
                }
                // The foreign key list listener is assigned below. It is used here only at click
                // time, after addForeignKeyPage has finished.
                fkListTvListener.widgetSelected(null);
            }
        });
        // 当对约束选择状态改变时相应的事件监听
        fkListTvListener = new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] objs = fkListTv.getSelectionElements();
                if (objs == null || objs.length == 0) return;
                editConsBtnListener.widgetSelected(null);
            }

            public void widgetSelected(SelectionEvent e) {
                Object[] objs = fkListTv.getSelectionElements();
                if (objs == null || objs.length == 0) {
                    editConsBtn.setEnabled(false);
                    delConsBtn.setEnabled(false);
                } else {
                    editConsBtn.setEnabled(true);
                    delConsBtn.setEnabled(true);
                }
            }
        };
        fkListTv.addSelectionListener(fkListTvListener);
    }

    /**
     * 得到前台的index显示
     */
    private void addIndexPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_indexes"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;
        Label indexListLabel = new Label(comp, SWT.NONE);
        indexListLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_indexlist"));

        indexListTv = new IndexTableViewer(comp);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        indexListTv.getTable().setLayoutData(gd);

        Composite btnComp = new Composite(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        btnComp.setLayoutData(gd);
        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);

        Label vlabel = new Label(btnComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        vlabel.setLayoutData(gd);

        final Button editIndexBtn = new Button(btnComp, SWT.PUSH);
        editIndexBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_editcons"));
        editIndexBtn.setEnabled(false);

        Button addIndexBtn = new Button(btnComp, SWT.PUSH);
        addIndexBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_addcons"));

        final Button delIndexBtn = new Button(btnComp, SWT.PUSH);
        delIndexBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_delcons"));
        delIndexBtn.setEnabled(false);

        // 对于index编辑按钮的事件监听
        final SelectionListener editIndexBtnListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!saveColumnProperty(null)) {
                    return;
                }
                Object[] selectElements = indexListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) return;
                // Index editing uses only the first selected row. Note that IndexDialog takes the
                // mode before the table name, unlike the constraint dialogs.
                IndexModel indexModel = (IndexModel) indexListTv.getSelectionElements()[0];
                // 2为修改
                IndexDialog indexDialog = new IndexDialog(indexModel, 2, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns());

                if (indexDialog.open() == Window.OK && !indexDialog.isNoChange()) {
                    // The index is replaced with the dialog's working copy before its columns and
                    // storage value are set, and only when the dialog reports a change.
                    indexModel.setIndex(indexDialog.getTempIndex());
                    // 给模型的索引列赋值
                    IndexColumn[] indexColumns = indexDialog.getIndexColumns();
                    indexModel.setIndexColumns(indexColumns);
                    // 将相应的SQLColumn赋值到index2Sql中去
                    for (IndexColumn indexColumn : indexColumns) {
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            if (StringUtil.equalsIgnoreCase(indexColumn.getName(), sqlColumn.getName())) {
                                index2Sql.put(indexColumn.getName(), sqlColumn);
                            }
                        }
                    }
                    // The value returned by getTs is copied onto the model before refresh, so the
                    // redrawn row shows it.
                    indexModel.setTs(indexDialog.getTs());
                    indexListTv.refresh(indexModel);
                }
                indexListTvListener.widgetSelected(null);
            }
        };
        editIndexBtn.addSelectionListener(editIndexBtnListener);

        addIndexBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!saveColumnProperty(null)) {
                    return;
                }
                // A new index is bound to this dialog's table before the dialog opens. Mode 1
                // means add and 2 means edit.
                IndexModel indexModel = new IndexModel();
                Index index = new Index();
                index.setTable(table);
                indexModel.setIndex(index);
                // 1为新增
                IndexDialog indexDialog = new IndexDialog(indexModel, 1, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns());

                // Confirming an add always appends the index. There is no isNoChange check here.
                if (indexDialog.open() == Window.OK) {
                    IndexColumn[] indexColumns = indexDialog.getIndexColumns();
                    indexModel.setIndexColumns(indexColumns);
                    // 将相应的SQLColumn赋值到index2Sql中去
                    for (IndexColumn indexColumn : indexColumns) {
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            if (StringUtil.equalsIgnoreCase(indexColumn.getName(), sqlColumn.getName())) {
                                index2Sql.put(indexColumn.getName(), sqlColumn);
                            }
                        }
                    }
                    indexModel.setTs(indexDialog.getTs());
                    // 更新列表
                    indexListTv.add(indexModel);
                }
                indexListTvListener.widgetSelected(null);
            }
        });

        // 对于index删除动作的监听
        delIndexBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // 看看有没有选择到删除项，如果没有就返回
                Object[] selectElements = indexListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) return;

                // 得到选择的对象的第一项的位置
                int firstIndex = indexListTv.indexOf(selectElements[0]);
                // 删除选择项
                indexListTv.remove(selectElements);
                // 并重新选择相应的位置
                if (firstIndex != 0) {
                    indexListTv.setSelection(firstIndex - 1);
                } else {
                    indexListTv.setSelection(0);
                }
                indexListTvListener.widgetSelected(null);
            }
        });
        // 当对index项list选择状态改变时相应的事件监听
        indexListTvListener = new SelectionAdapter() {
            // Double-clicking an index row opens it for editing, through the same path as the Edit
            // button.
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] objs = indexListTv.getSelectionElements();
                if (objs == null || objs.length == 0) return;
                editIndexBtnListener.widgetSelected(null);
            }

            // This listener keeps Edit and Delete enabled only while a row is selected. The add,
            // edit and delete handlers call it directly after changing the list.
            public void widgetSelected(SelectionEvent e) {
                Object[] objs = indexListTv.getSelectionElements();
                if (objs == null || objs.length == 0) {
                    editIndexBtn.setEnabled(false);
                    delIndexBtn.setEnabled(false);
                } else {
                    editIndexBtn.setEnabled(true);
                    delIndexBtn.setEnabled(true);
                }
            }
        };
        indexListTv.addSelectionListener(indexListTvListener);
    }
}
