package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.tool.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 创建及修改表对话框
 */
public class TableDialog extends DialogEditorAdapter {
    /** 列表窗口 */
    private TableCreateColumnTableViewer columnTableViewer;

    /** 是否支持并行度 */
    private boolean parallelSupport;
    /** 是否开启并行 */
    private Combo parallelCombo;
    /** 并行度编辑框 */
    private NumberTextViewer parallelTextViewer;

    // start 分区
    /** hash分区方式 */
    private Combo hashPartMapCombo;
    /** 是否为分区表 */
    private Button isPartitionBtn;
    /** 分区表类型 */
    private Combo partitionTypeCombo;
    /** 表锁类型的下拉列表 */
    private Combo lockTypeCombo;
    /** 垂直分区列表表格窗口 */
    private PartitionTableViewer vertTableViewer;
    private Label partitionGroupLabel;
    private Combo partitionGroupCombo;
    private Label partitionColumnLabel;
    private Text partitionColumnText;
    /** 垂直分区列表表格窗口选择监听器 */
    private SelectionListener vertTvListener;
    // end

    // start 约束
    // start Check
    /** Check约束列表表格窗口 */
    private CheckConstraintTableViewer checkConsListTv;
    /** Check约束列表表格窗口选择监听器 */
    private SelectionListener checkConsListTvListener;
    /** 原始Check约束 */
    private List<CheckConstraint> orgChecks;
    // end

    // start Unique
    /** Unique约束列表表格窗口 */
    private UniqueTableViewer uniqueListTv;
    /** Unique约束列表表格窗口选择监听器 */
    private SelectionListener uniqueListTvListener;
    /** 原始Unique约束 */
    private List<UniqueConstraint> orgUniques;
    // end

    // start 外键
    /** 外键列表表格窗口 */
    private ForeignKeyTableViewer fkListTv;
    /** 外键列表表格窗口选择监听器 */
    private SelectionListener fkListTvListener;
    /** 原始外键 */
    private List<ForeignKey> orgFks;
    // start 与列表窗口联动，当列表窗口中删除某列时，相应的sql结构也删除；当两表窗口中删除某行时，相应的sql结构也删除
    private Map<String, SQLColumn> fk2Sql = new HashMap<>();
    /**
     * These maps link column names to SQLColumns for unique, check and index constraints. They let
     * column deletions and constraint row deletions remove the matching SQL structures.
     */
    private Map<String, SQLColumn> unique2Sql = new HashMap<>();
    private Map<String, SQLColumn> check2Sql = new HashMap<>();
    private Map<String, SQLColumn> index2Sql = new HashMap<>();

    // start 水平分区表单
    private HorizonalPartitionForm hPartitionForm;

    /**
     * The DAO is obtained once for each dialog and used for every lookup of index columns and
     * foreign key details.
     */
    private ITableDao tabDao = (ITableDao) DaoFactory.getDao(ITableDao.class);
    /** 存储区列表 */
    private List<TableSpace> tsList;
    /** 巨表存储区列表 */
    private List<HugeTableSpace> htsList;

    /**
     * Starts empty. It must be filled before the partition page is created, or the partition-group
     * combo has no items.
     */
    private List<String> partitionGroupNameList = new ArrayList<>();

    /** 当前表 */
    private Table table;

    /**
     * Selects the DPC item set for the partition-type combo, which adds the partition-group
     * option. The listeners read this flag when an event fires, but the items are built once from
     * its value at page creation.
     */
    private boolean isDpcModeSp = false;

    public static final String PARTITION_TYPE_HORIZONTAL = Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal");

    public static final String PARTITION_TYPE_HORIZONTAL_PG = Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal_pg");

    public static final String PARTITION_TYPE_VERTICAL = Messages.getMessage("manager.dialog.table_dialog.partitiontype_vert");

    /**
     * The empty first entry means no lock type is chosen. That entry is selected at index 0 by
     * default.
     */
    public static final String[] LOCK_TYPE_NAMES = { "", Messages.getMessage("manager.dialog.table_dialog.locktype_root"), Messages.getMessage("manager.dialog.table_dialog.locktype_partitions") };

    /**
     * 增加水平分区/垂直分区属性页面
     */
    private void addPartitionPropertyPage() {
        // add page
        Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_partition"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 1;
        gl.marginHeight = 0;

        // 创建上面部分composite
        Composite upComp = new Composite(comp, SWT.NONE);
        upComp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        GridLayout gridLayout1 = new GridLayout(2, false);
        gridLayout1.marginWidth = 0;
        gridLayout1.marginHeight = 0;
        gridLayout1.marginBottom = 2;
        gridLayout1.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout1.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        upComp.setLayout(gridLayout1);

        // 是否为分区表
        isPartitionBtn = new Button(upComp, SWT.CHECK);
        isPartitionBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_ispartition"));
        isPartitionBtn.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

        // 分区表类型
        new Label(upComp, SWT.NONE).setText(Messages.getMessage("manager.dialog.table_dialog.label_partitiontype"));
        partitionTypeCombo = new Combo(upComp, SWT.BORDER | SWT.READ_ONLY);
        partitionTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // Item order matters because the listeners below switch on the selection index, not on the
        // text. Adding, removing or reordering items here needs the same change in both switch
        // statements.
        if (isDpcModeSp) {
            partitionTypeCombo.setItems(Globals.VERTICAL_TABLE_ENABLE ? new String[] { PARTITION_TYPE_HORIZONTAL, PARTITION_TYPE_HORIZONTAL_PG, PARTITION_TYPE_VERTICAL } : new String[] { PARTITION_TYPE_HORIZONTAL, PARTITION_TYPE_HORIZONTAL_PG });
        } else {
            partitionTypeCombo.add(PARTITION_TYPE_HORIZONTAL);
            if (Globals.VERTICAL_TABLE_ENABLE) {
                partitionTypeCombo.add(PARTITION_TYPE_VERTICAL);
            }
        }
        partitionTypeCombo.setEnabled(false);
        partitionTypeCombo.select(0);

        // 表锁类型
        new Label(upComp, SWT.NONE).setText(Messages.getMessage("manager.dialog.table_dialog.label_locktype"));
        lockTypeCombo = new Combo(upComp, SWT.BORDER | SWT.READ_ONLY);
        lockTypeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        lockTypeCombo.setItems(LOCK_TYPE_NAMES);
        lockTypeCombo.setEnabled(false);
        lockTypeCombo.select(0);

        // 创建下面由StackLayout控制的Composite
        Composite typeComp = new Composite(comp, SWT.NONE);
        typeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        StackLayout stackLayout = new StackLayout();
        typeComp.setLayout(stackLayout);

        // 创建每个Composite
        final Composite emptyComp = new Composite(typeComp, SWT.FILL);
        // 创建水平分区Composite
        final Composite horizontalComp = new Composite(typeComp, SWT.FILL);
        // 创建按分区组的水平分区Composite
        final Composite horizontalByPgComp = new Composite(typeComp, SWT.FILL);
        // 创建垂直分区Composite
        final Composite vertComp = new Composite(typeComp, SWT.FILL);

        // 创建水平分区内容
        this.createHorizontalComp(horizontalComp);
        // 创建按分区组的水平分区内容
        this.createHorizontalByPgComp(horizontalByPgComp);
        // 创建垂直分区内容
        this.createVertComp(vertComp);

        // 创建是否为分区表的监听器
        isPartitionBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (isPartitionBtn.getSelection()) {
                    // hashPartMapCombo is enabled here and disabled below, so it must already be
                    // created by this point. These listeners only run after the whole page has
                    // been built.
                    hashPartMapCombo.setEnabled(true);
                    partitionTypeCombo.setEnabled(true);
                    lockTypeCombo.setEnabled(true);

                    if (isDpcModeSp) {
                        // The index-to-page mapping must match the item order set in
                        // addPartitionPropertyPage. In DPC mode index 1 is the partition-group
                        // page and 2 is the vertical page; otherwise index 1 is the vertical page.
                        // If VERTICAL_TABLE_ENABLE is off, the vertical case is never selected.
                        switch (partitionTypeCombo.getSelectionIndex()) {
                        case 0:
                            stackLayout.topControl = horizontalComp;
                            break;
                        case 1:
                            stackLayout.topControl = horizontalByPgComp;
                            break;
                        case 2:
                            stackLayout.topControl = vertComp;
                            break;
                        default:
                            break;
                        }
                    } else {
                        switch (partitionTypeCombo.getSelectionIndex()) {
                        case 0:
                            stackLayout.topControl = horizontalComp;
                            break;
                        case 1:
                            stackLayout.topControl = vertComp;
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    hashPartMapCombo.setEnabled(false);
                    partitionTypeCombo.setEnabled(false);
                    lockTypeCombo.setEnabled(false);
                    // With partitioning off, the blank page is shown and the partition controls
                    // are disabled. Before the checkbox is first toggled, topControl is unset, so
                    // no page is shown.
                    stackLayout.topControl = emptyComp;
                }
                // StackLayout only shows a new top control after the parent is laid out again.
                // Without this call the page would not change until a resize.
                typeComp.layout();
            }
        });

        // 创建分区表类型监听器
        partitionTypeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (isDpcModeSp) {
                    // Mirrors the mapping in the checkbox listener. Both switches must stay in
                    // step with the combo items, or the page shown will not match the chosen
                    // partition type.
                    switch (partitionTypeCombo.getSelectionIndex()) {
                    case 0:
                        stackLayout.topControl = horizontalComp;
                        break;
                    case 1:
                        stackLayout.topControl = horizontalByPgComp;
                        break;
                    case 2:
                        stackLayout.topControl = vertComp;
                        break;
                    default:
                        break;
                    }
                } else {
                    switch (partitionTypeCombo.getSelectionIndex()) {
                    case 0:
                        stackLayout.topControl = horizontalComp;
                        break;
                    case 1:
                        stackLayout.topControl = vertComp;
                        break;
                    default:
                        break;
                    }
                }
                // Relayout is needed so the newly chosen top control becomes visible.
                typeComp.layout();
            }
        });
    }

    /**
     * 创建水平分区内容
     * @param horizontalComp 水平分区Composite
     */
    private void createHorizontalComp(Composite horizontalComp) {
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.marginBottom = 0;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        horizontalComp.setLayout(gl);

        // 增加水平分区详情
        hPartitionForm = new HorizonalPartitionForm(horizontalComp, 8389120, this);
    }

    /**
     * 创建按分区组的水平分区内容
     * @param horizontalByPgComp 按分区组的水平分区Composite
     */
    private void createHorizontalByPgComp(Composite horizontalByPgComp) {

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 2);
        GridLayout gl = new GridLayout(5, false);
        horizontalByPgComp.setLayoutData(gd);
        horizontalByPgComp.setLayout(gl);
        Group group1 = new Group(horizontalByPgComp, SWT.FILL);
        gl = new GridLayout(5, false);

        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 2);
        group1.setLayoutData(gd);
        group1.setLayout(gl);

        partitionGroupLabel = new Label(group1, SWT.NONE);
        partitionGroupLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_partitiongroup"));
        // 分区组名type
        partitionGroupCombo = new Combo(group1, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        // Items come from partitionGroupNameList at creation time. Group names added to the list
        // later are not shown in the combo. select(0) does nothing when the list is empty.
        partitionGroupCombo.setItems(partitionGroupNameList.toArray(new String[0]));
        partitionGroupCombo.setLayoutData(gd);
        partitionGroupCombo.select(0);

        // 分区字段
        partitionColumnLabel = new Label(group1, SWT.NONE);
        partitionColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_pgcolumn"));

        partitionColumnText = new Text(group1, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        partitionColumnText.setLayoutData(gd);

        Button partitionColumnBtn = addColumnChooseButton(group1, partitionColumnText, "C", false, false, false);
        partitionColumnBtn.setEnabled(true);
        // The column text is read-only and is filled only through the choose button created above.
        partitionColumnText.setEditable(false);
    }

    /**
     * 创建垂直分区内容
     * @param vertComp 垂直分区Composite
     */
    private void createVertComp(Composite vertComp) {
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.marginBottom = 0;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        vertComp.setLayout(gl);

        // 创建列表窗口
        vertTableViewer = new PartitionTableViewer(vertComp, SWT.FILL, tsList, htsList);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        vertTableViewer.getTable().setLayoutData(gd);

        // 新增/删除按钮
        Composite btnComp = new Composite(vertComp, SWT.NONE);
        btnComp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 2, 1));
        GridLayout gridLayout4 = new GridLayout(2, false);
        gridLayout4.marginTop = 0;
        gridLayout4.marginBottom = 0;
        gridLayout4.marginWidth = 0;
        gridLayout4.marginHeight = 0;
        btnComp.setLayout(gridLayout4);

        // 新增分区按钮
        Button addBtn = new Button(btnComp, SWT.PUSH);
        GridData btnGridData = new GridData();
        btnGridData.widthHint = GUIConstant.BUTTON_MIN_WIDTH;
        addBtn.setLayoutData(btnGridData);
        addBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_add"));

        // 删除分区按钮
        Button deleteBtn = new Button(btnComp, SWT.PUSH);
        deleteBtn.setLayoutData(btnGridData);
        deleteBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_del"));

        // 创建表格窗口选择监听器
        vertTvListener = new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] selElements = vertTableViewer.getSelectionElements();
                if (selElements == null || selElements.length == 0) {
                    addBtn.setEnabled(true);
                    deleteBtn.setEnabled(false);
                } else {
                    addBtn.setEnabled(true);
                    deleteBtn.setEnabled(true);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        };

        vertTableViewer.addSelectionListener(vertTvListener);
        // The listener is called once with a null event to set the starting button states. With no
        // selection, add is enabled and delete is disabled. The listener never reads the event, so
        // null is accepted.
        vertTvListener.widgetSelected(null);

        // 增加新增按钮监听器
        addBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                List<String> columnList = new ArrayList<String>();
                Object[] colModels = columnTableViewer.getElements();
                // A null or empty column list is allowed. The chooser then opens with no columns.
                if (colModels != null && colModels.length != 0) {
                    for (Object colModel : colModels) {
                        // Visual columns are left out of the choices, so only other columns can be
                        // assigned to a vertical partition.
                        if (!((TableCreateColumnModel) colModel).getColumn().isVisualColumn()) {
                            columnList.add(((TableCreateColumnModel) colModel).getColumn().getName());
                        }
                    }
                }

                // 列选择对话框
                TableColumnChooseDialog dialog = new TableColumnChooseDialog(vertComp.getShell(), columnList, null, true);
                if (dialog.open() == Window.OK) {
                    PartitionModel model = new PartitionModel();
                    model.setColumnList(dialog.getColumnStr());
                    vertTableViewer.addElement(model);
                }

                // Button states are refreshed after the dialog closes, whether it was confirmed or
                // cancelled, so the delete button stays in step with the selection.
                vertTvListener.widgetSelected(null);
            }
        });

        // 增加删除按钮监听器
        deleteBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                vertTableViewer.deleteElement();
                // Re-evaluates the button states after deleting, so delete is disabled once
                // nothing is selected.
                vertTvListener.widgetSelected(null);
            }
        });
    }

    /**
     * 初始化弹出对话框
     */
    @Override
    protected void initDialog() {
        super.initDialog();
        // Pages are initialised in this order. The index, constraint and foreign-key pages read
        // columnTableViewer.getSqlColumns(), so the column data must be loaded by the time they
        // run.
        initGeneratalPage();
        // 索引
        initIndexPage();
        // 约束类型初始化
        initConstraintPage();
        // 外键
        initForeignKeyPage();

        // 修改
        if (actionType == 2) {
            // 选项
            initOptionPage();
        }

        // 新建时创建存储页
        if (actionType == 1) {
            // 创建存表储属性页
            initTableStoragePropertyPage();

            // 创建分区页
            initPartitionPropertyPage();
        }
    }

    /**
     * 初始化索引页的数据
     */
    private void initIndexPage() {
        // Only an existing table has indexes to load. In create mode the page starts empty.
        if (actionType == 2) {
            for (Index orgIndex : orgIndexes) {
                IndexModel indexModel = new IndexModel();
                indexModel.setIndex(orgIndex);
                List<IndexColumn> indexColumns = tabDao.getIndexColumns(orgIndex);
                indexModel.setIndexColumns(indexColumns.toArray(new IndexColumn[0]));

                for (IndexColumn indexColumn : indexColumns) {
                    for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                        // Names are matched without regard to case. If a column matches more than
                        // once, the last matching SQLColumn is kept for that key.
                        if (StringUtil.equalsIgnoreCase(indexColumn.getName(), sqlColumn.getName())) {
                            // The key is the name as the index gives it, so its case may differ
                            // from the column's own name. Removing columns from the column list
                            // relies on this map to drop the dependent index.
                            index2Sql.put(indexColumn.getName(), sqlColumn);
                        }
                    }
                }

                indexModel.setTs(getTs(orgIndex.getTsId(), false));
                indexListTv.add(indexModel);
            }

            // Called with a null event to bring the index-list buttons in line with the rows just
            // loaded.
            indexListTvListener.widgetSelected(null);
        }
    }

    /**
     * 初始化约束页
     */
    private void initConstraintPage() {
        // 检查
        initCheckComp();
        // 唯一
        initUniqueComp();
    }

    /**
     * 初始化检查约束
     */
    private void initCheckComp() {
        if (actionType == 2) {
            for (CheckConstraint ck : orgChecks) {
                ConstraintModel consModel = new ConstraintModel();
                // 检查约束
                consModel.setType(2);
                // The constraint is tied to the current table before it is added to the list.
                ck.setTable(table);

                String exp = ck.getConstraintExpr();
                for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                    String columnName = sqlColumn.getName();
                    // Any column whose name appears in the check expression, as decided by
                    // isColumnName, is recorded, so deleting that column can also drop the check
                    // constraint.
                    if (isColumnName(exp, columnName)) {
                        check2Sql.put(columnName, sqlColumn);
                    }
                }

                consModel.setCheck(ck);
                checkConsListTv.addElement(consModel);
            }

            // Refreshes the check-list button states after loading, using a null event.
            checkConsListTvListener.widgetSelected(null);
        }
    }

    /**
     * 初始化唯一约束
     */
    private void initUniqueComp() {
        if (actionType == 2) {
            for (UniqueConstraint unique : orgUniques) {
                ConstraintModel consModel = new ConstraintModel();
                // 唯一约束
                consModel.setType(3);
                unique.setTable(table);

                String[] uniqueColumns = unique.getColumns();
                for (String uniqueColumn : uniqueColumns) {
                    for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                        if (StringUtil.equalsIgnoreCase(uniqueColumn, sqlColumn.getName())) {
                            // Each unique column is keyed by the constraint's own spelling of the
                            // name. Matching is case-insensitive, as it is for indexes.
                            unique2Sql.put(uniqueColumn, sqlColumn);
                        }
                    }
                }

                consModel.setUnique(unique);
                uniqueListTv.addElement(consModel);
            }

            // Refreshes the unique-list button states once every constraint is loaded.
            uniqueListTvListener.widgetSelected(null);
        }
    }

    /**
     * 初始化外键页的数据
     */
    private void initForeignKeyPage() {
        if (actionType == 2) {
            for (ForeignKey fk : orgFks) {
                ConstraintModel consModel = new ConstraintModel();
                // 外键约束
                consModel.setType(1);
                // The foreign key columns are fetched once and reused, both for the model and for
                // the column map below.
                String[] fkColumns = tabDao.getForeignKeyColumnNames(fk).toArray(new String[0]);

                consModel.setFk(fk);
                consModel.setFkColumns(fkColumns);
                consModel.setFkRefColumns(tabDao.getForeignKeyRefColumnNames(fk).toArray(new String[0]));
                // getForeignKeyRefTable is called twice, once for the schema and once for the
                // table name. Each call goes through the DAO again.
                consModel.setFkRefSchemaName(tabDao.getForeignKeyRefTable(fk).getSchemaName());
                consModel.setFkRefTableName(tabDao.getForeignKeyRefTable(fk).getName());

                for (String fkColumn : fkColumns) {
                    for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                        if (StringUtil.equalsIgnoreCase(fkColumn, sqlColumn.getName())) {
                            // A column that appears in several foreign keys keeps only one entry
                            // in the map, because later keys overwrite earlier ones under the same
                            // name.
                            fk2Sql.put(fkColumn, sqlColumn);
                        }
                    }
                }

                fkListTv.addElement(consModel);
            }

            // Refreshes the foreign-key list buttons after loading, using a null event.
            fkListTvListener.widgetSelected(null);
        }
    }

    /**
     * 初始化选项页
     */
    private void initOptionPage() {
        // Without parallel support, the parallel controls are left untouched.
        if (parallelSupport) {
            // Maps the stored option onto a combo index counted back from the end. With four
            // items, an option of 3 selects index 3, the last item; with three items, option 3
            // selects index 2. If the combo holds fewer than four items, options near zero give a
            // negative index.
            parallelCombo.select(table.getParallelOption() - 4 + parallelCombo.getItemCount());
            // The degree is shown even when it cannot be edited. Only option 3 enables the field.
            parallelTextViewer.getControl().setText(table.getParallelDegree());
            // 并行选项为3时才可编辑并行度
            parallelTextViewer.getControl().setEnabled(table.getParallelOption() == 3);
        }

    }
}
