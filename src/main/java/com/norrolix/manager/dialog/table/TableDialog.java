package com.norrolix.manager.dialog.table;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dialog.CheckConstraintDialog;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

public class TableDialog extends DialogEditorAdapter {
    private Label schemaNameLabel;
    private Text schemaNameText;// 所有者
    private Label tableNameLabel;
    private CaseTextViewer tableNameCaseText;
    private Text tableNameText;
    private Label commentLabel;
    private Text commentText;
    private Combo indexTablespaceCombo;
    private ToolItem addColumnItem, deleteColumnItem, upColumnItem, downColumnItem;
    private TableCreateColumnTableViewer columnTableViewer;
    private Label columnNameLabel;
    private Text columnNameText;
    private Label dataTypeLabel;
    private Text dataTypeText;
    private Label defaultValueLabel;
    private Text defaultValueText;
    private Button virColButton;
    private Label identityLabel;
    private Combo identityCombo;
    private Label seedLabel;
    private Text seedTextViewer;
    private Label incrementLabel;
    private Text incrementTextViewer;
    private Label checkConstraintLabel;
    private CaseTextViewer checkConstraintCaseText;
    private Text checkConstraintText;
    private Label refConstraintLabel;
    private CaseTextViewer refConstraintCaseText;
    private Text refConstraintText;
    private Label uniqueConstraintLabel;
    private Combo uniqueConstraintCombo;
    private Button unvisColButton;
    private Label normalIndexLabel;
    private Combo normalIndexCombo;
    private Label contextIndexLabel;
    private Combo contextIndexCombo;
    // 透明加密
    private Label encTypeLabel;
    private Combo encTypeCombo;

    private Label encCipherLabel;
    private Combo encCipherCombo;

    // 密码方式加密
    private Label encPwdLabel;
    private Text encPwdText;

    // 签名密钥
    private Label hashCipherLabel;
    private Combo hashCipherCombo;

    private Label hashTypeLabel;
    private Combo hashTypeCombo;

    private boolean columnAutoEncrypt;

    private Label encUserLabel;
    private Text encUserText;// 选择服务器密钥时, 使用的用户
    private Button chooseEncUserBtn;// 选择用户

    // 加密列服务器密钥
    private Label encColumnStoragePwdLabel;
    private Text encColumnStoragePwdText;
    private Button wrappedEncColumnStoragePwdBtn;

    private List<String> consSqlList;

    // 表类型
    private Label tableTypeLabel;
    private Button normalTableButton;
    private Button tempTableButton;
    private Button hugeTableButton;

    private Label clusterKeyLabel;
    private Combo clusterKeyCombo;
    private Label commitOptionLabel;
    private Combo commitOptionCombo;
    private Label errorOptionLabel;
    private Combo errorOptionCombo;
    private Label rowMoveOptionLabel;
    private Combo rowMoveOptionCombo;
    private Label logOptionLabel;
    private Combo logOptionCombo;

    // 分布
    private Label distributeLabel;
    private Combo distributeCombo;
    private Label distributeColumnLabel;
    private Text distributeColumnText;
    private DistributeTableViewer distributeRangeTv;
    private DistributeTableViewer distributeListTv;

    // parallel
    private boolean parallelSupport;
    private Label parallelLabel;
    private Combo parallelCombo;
    private Label parallelDegreeLabel;
    private NumberTextViewer parallelTextViewer;

    private Combo tableSpaceCombo;
    private Combo lobTablespaceCombo;
    // extent
    private Label initExtentsLabel;
    private NumberTextViewer initExtentsTextViewer;
    private Label nextExtentsLabel;
    private NumberTextViewer nextExtentsTextViewer;
    private Label minExtentsLabel;
    private NumberTextViewer minExtentsTextViewer;
    private Label fillFactorLabel;
    private NumberTextViewer fillFactorTextViewer;
    private Label branchLabel;
    private Combo branchCombo;
    private Label branchValueLabel;
    private NumberTextViewer branchValue1Text;
    private NumberTextViewer branchValue2Text;
    private Label spaceLimitLabel;
    private Combo spaceLimitCombo;
    private Label spaceLimitValueLabel;
    private NumberTextViewer spaceLimitValueTextViewer;

    // compress
    private Label compressColumnLabel;
    private Combo compressColumnCombo;
    private Label compressColumnValueLabel;
    private Text compressColumnValueText;

    // huge table特有
    private Label hugeCompressLevelLabel;
    private Combo hugeCompressLevelCombo;
    public static String[] hugeCompressLevels = new String[]{
            "<--DEFAULT-->", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private Label hugeCompressQueryLabel;
    private Combo hugeCompressQueryCombo;
    public static String[] hugeCompressQuerys =
            new String[]{"<--DEFAULT-->", "FOR 'QUERY'", "FOR 'QUERY LOW'", "FOR 'QUERY HIGH'"};
    private Label longRowLabel;
    private Combo longRowCombo;
    private Button hugeWithDeltaButton;
    private Button advancedLogButton;
    private Label sectionLabel;
    private NumberTextViewer sectionTextViewer;
    private Label sectionInfoLabel;
    private Label fileSizeLabel;
    private NumberTextViewer fileSizeTextViewer;
    // unstate
    private Label unStateColumnLabel;
    private Text unStateColumnText;
    private Button unStateColumnBtn;
    // counter cipher
    private Label counterLabel;
    private Combo counterCombo;

    private Label segmentLabel;
    private Combo segmentCombo;
    private boolean segmentSupport;

    private Label hashPartMapLabel;
    private Combo hashPartMapCombo;

    private Button addLogicLogButton;
    private Button isPartitionBtn;

    // 水平分区类型
    private Combo partitionTypeCombo;
    // 加锁类型
    private Combo lockTypeCombo;
    private PartitionTableViewer vertTableViewer;

    // 分区组
    private Label partitionGroupLabel;
    private Combo partitionGroupCombo;
    private Label partitionColumnLabel;
    private Text partitionColumnText;

    private SelectionListener vertTvListener;

    private CheckConstraintTableViewer checkConsListTv;
    private SelectionListener checkConsListTvListener;
    private List<CheckConstraint> orgChecks;

    private UniqueTableViewer uniqueListTv;
    private SelectionListener uniqueListTvListener;
    private List<UniqueConstraint> orgUniques;

    private ForeignKeyTableViewer fkListTv;
    private SelectionListener fkListTvListener;
    private List<ForeignKey> orgFks;

    private IndexTableViewer indexListTv;
    private SelectionListener indexListTvListener;
    private List<Index> orgIndexes;

    private List<String> indexSqlList;

    private Map<String, SQLColumn> fk2Sql = new HashMap<String, SQLColumn>();
    private Map<String, SQLColumn> unique2Sql = new HashMap<String, SQLColumn>();
    private Map<String, SQLColumn> check2Sql = new HashMap<String, SQLColumn>();
    private Map<String, SQLColumn> index2Sql = new HashMap<String, SQLColumn>();

    private int tableType = 1;

    private int partitionType = 1;
    private String partitionSql;
    private HorizonalPartitionForm hPartitionForm;

    private List<TableCreateColumnModel> modifyOrgColumnList;
    private List<TableCreateColumnModel> modifyAddColumnList;
    private List<TableCreateColumnModel> modifyDelColumnList;

    private ITableDao tabDao = (ITableDao) DaoFactory.getDao(ITableDao.class);
    private ITableSpaceDao tsDao = (ITableSpaceDao) DaoFactory.getDao(ITableSpaceDao.class);
    private ICipherDao cipherDao = (ICipherDao) DaoFactory.getDao(ICipherDao.class);
    private IPartitionGroupDao partitionGroupDao = (IPartitionGroupDao) DaoFactory.getDao(IPartitionGroupDao.class);
    private List<TableSpace> tsList;
    private List<HugeTableSpace> htsList;
    private List<Cipher> cipherList = cipherDao.getCiphers();
    private List<String> partitionGroupNameList = new ArrayList<String>();

    // 表信息
    private Table table;
    private Table tempTable;

    private boolean isDpcModeSp = false;

    // 页索引
    private int generalPageIndex = -1;
    private int optionPageIndex = -1;
    private int storagePageIndex = -1;
    private int partitionPageIndex = -1;
    private int indexPageIndex = -1;
    private int constraintPageIndex = -1;
    private int foreignKeyPageIndex = -1;
    private int sameConstraintNamePageIndex = -1;

    // 分区相关
    public static final String PARTITION_TYPE_HORIZONTAL =
            Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal");
    public static final String PARTITION_TYPE_HORIZONTAL_PG =
            Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal_pg");
    public static final String PARTITION_TYPE_VERTICAL = Messages.getMessage("manager.dialog.table_dialog.partitiontype_vert");
    // 锁定类型
    public static final String[] LOCK_TYPE_NAMES = new String[]{"", Messages.getMessage("manager.dialog.table_dialog.locktype_root"),
            Messages.getMessage("manager.dialog.table_dialog.locktype_partitions")};

    private Label unitLabel;
    private Combo unitCombo;
    private static final String[] VARCHAR_UNITS = new String[]{"BYTE", "CHAR"};

    public TableDialog(Table table, int actionType) {
        this.session = SessionContext.currentSession();
        this.table = table;
        this.actionType = actionType;
        columnAutoEncrypt = tabDao.getColumnAutoEncrypt();
        parallelSupport = tabDao.checkParallelSupport();
        segmentSupport = tabDao.checkSegmentSupport();
        // Action type 1 builds a new table: empty original lists, table spaces fetched with the
        // extra 0 argument, and the given table used directly as tempTable.
        if (actionType == 1) {
            tsList = tsDao.getTableSpaces(null, false, 0);
            orgChecks = new ArrayList<CheckConstraint>();
            orgUniques = new ArrayList<UniqueConstraint>();
            orgFks = new ArrayList<ForeignKey>();
            orgIndexes = new ArrayList<Index>();
            tempTable = table;
        } else {
            // Other action types load the existing constraints and indexes from the database so
            // changes can be compared against them; tempTable is a fresh copy holding only id,
            // name and schema.
            resetOrginalObjs();
            tsList = tsDao.getTableSpaces(null, false);
            tempTable = new Table();
            tempTable.setId(table.getId());
            tempTable.setName(table.getName());
            tempTable.setSchema(table.getSchema());

            // Only an existing table supplies its stored type; a new table keeps the default of 1.
            tableType = table.getTableType();
        }
        htsList = tsDao.getHugeTableSpaces();
        // This flag is true only for a DPC session whose mode is 3.
        isDpcModeSp = session.isDpc() && session.getDpcMode() == 3;
        // This reads table.getSchema() in both branches, so the table passed in must already have
        // a schema.
        partitionGroupNameList = partitionGroupDao.getPartitionGroupNames(table.getSchema().getName());
    }

    private void resetOrginalObjs() {
        orgChecks = tabDao.getCheckConstraints(table);
        orgUniques = tabDao.getUniqueConstraints(table);
        orgFks = tabDao.getForeignKey(table);
        orgIndexes = tabDao.getTableIndexes(table);
    }

    public TableCreateColumnTableViewer getColumnTableViewer() {
        return columnTableViewer;
    }

    public List<TableSpace> getTsList() {
        return tsList;
    }

    public void setTsList(List<TableSpace> tsList) {
        this.tsList = tsList;
    }

    public List<HugeTableSpace> getHtsList() {
        return htsList;
    }

    public void setHtsList(List<HugeTableSpace> htsList) {
        this.htsList = htsList;
    }

    public int getTableType() {
        return tableType;
    }

    public List<TableCreateColumnModel> getModifyAddColumnList() {
        return modifyAddColumnList;
    }

    public ToolItem getUpColumnItem() {
        return upColumnItem;
    }

    public ToolItem getDownColumnItem() {
        return downColumnItem;
    }

    @Override
    protected String getDatabaseObjectName() {
        return table.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.table");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory
                .getImage(tableType == 2 ? Images.TABLE_TEMPORARY
                        : Images.TABLE);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.TableDialog";
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        // Each page index is the position the page was added in, so the increments must stay in
        // step with the add calls; pages that are not added keep -1.
        int index = 0;
        generalPageIndex = index++;
        addIndexPage();
        indexPageIndex = index++;
        addConstraintPage();
        constraintPageIndex = index++;
        addForeignKeyPage();
        foreignKeyPageIndex = index++;

        // Action type 2 shows the option page only when the server supports parallel; storage and
        // partition pages appear only when creating.
        if (actionType == 2) {
            if (parallelSupport) {
                addTableOptionPage();
                optionPageIndex = index++;
            }
        } else if (actionType == 1) {
            addTableOptionPage();
            optionPageIndex = index++;
            addStroagePropertyPage();
            storagePageIndex = index++;
            addPartitionPropertyPage();
            partitionPageIndex = index++;
        }
        addDDLPage();
    }

    /**
     * 指定表达式中是否包含了指定的字段名称（不区分大小写）
     *
     * @param exp
     * @param columnName
     * @return 是否包含
     */
    private boolean isColumnName(String exp, String columnName) {
        // A null expression or name is treated as "no reference", so callers may pass a check
        // whose expression was never set.
        if (exp == null || columnName == null) {
            return false;
        }
        int indexOfColumn = 0;
        int pre, post;
        // Scans every case-insensitive occurrence of the name, not just the first, so "AGE" inside
        // "PAGE" can be skipped and a later standalone "AGE" still found.
        while (indexOfColumn < exp.length()) {
            indexOfColumn = StringUtil.indexOfIgnoreCase(exp, columnName, indexOfColumn);
            if (indexOfColumn == -1) {
                return false;
            }

            // Letters, digits and underscore are absent from this set, which is what keeps a name
            // from matching inside a longer identifier; adding either would make partial names
            // count as hits.
            Character[] chars = new Character[]{'>', '<', '=', ' ', '!', '?', '.',
                    '\"', '\'', '*', '+', '-', '/', ',', '(', ')', '%',};
            Set<Character> set = new HashSet<Character>(Arrays.asList(chars));
            pre = indexOfColumn - 1;
            post = indexOfColumn + columnName.length();
            // A hit counts as the column only when both neighbours are a start or end of the
            // string or one of the delimiter characters; for column "ID" in "ID>0" pre is -1 and
            // post points at '>', so it matches, but in "VALID=1" the preceding 'L' rejects it.
            if ((pre == -1 || set.contains(exp.charAt(pre)))
                    && (post == exp.length() || set.contains(exp.charAt(post)))) {
                return true;
            }
            // Resuming just past the rejected hit guarantees progress; a found index is never -1
            // here, so post is always greater than the previous start and the loop ends.
            indexOfColumn = post;
        }
        return false;
    }

    /**
     * 加入约束相关页面
     *
     */
    private void addConstraintPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_constraint"));
        addCheckComp(comp);
        addUniqueComp(comp);
    }

    // 加入check相关的组件
    private void addCheckComp(Composite comp) {
        GridLayout gl = (GridLayout) comp.getLayout();
        // This reuses and rewrites the page layout to one column, so the check list and its button
        // row stack vertically and each takes the full width.
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;
        Label consListLabel = new Label(comp, SWT.NONE);
        consListLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_checklist"));

        checkConsListTv = new CheckConstraintTableViewer(comp);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        checkConsListTv.getTable().setLayoutData(gd);

        Composite btnComp = new Composite(comp, SWT.NONE);
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        btnComp.setLayoutData(gd);
        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);

        // This empty label grabs the spare horizontal space, which pushes the three buttons to the
        // right end of the row.
        Label vlabel = new Label(btnComp, SWT.NONE);
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        vlabel.setLayoutData(gd);

        final Button editConsBtn = new Button(btnComp, SWT.PUSH);
        editConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_editcons"));
        editConsBtn.setEnabled(false);
        final Button addConsBtn = new Button(btnComp, SWT.PUSH);
        addConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_addcons"));
        final Button delConsBtn = new Button(btnComp, SWT.PUSH);
        delConsBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_delcons"));
        delConsBtn.setEnabled(false);
        final SelectionListener editConsBtnListener = new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Pending edits in the column editor are committed first; if they do not validate,
                // the constraint dialog is not opened, so the check is always edited against the
                // current column set.
                if (!saveColumnProperty(null)) {
                    return;
                }
                Object[] selectElements = checkConsListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) {
                    return;
                }
                ConstraintModel consModel = (ConstraintModel) checkConsListTv.getSelectionElements()[0];
                // Only type 2 models are opened in the check dialog; other selections fall through
                // to the button state refresh alone.
                if (consModel.getType() == 2) {
                    CheckConstraintDialog ckDialog =
                            new CheckConstraintDialog(consModel, StringUtil
                                    .trimToEmpty(tableNameText.getText()),
                                    2);
                    // An unchanged dialog result skips the update, so check2Sql and the list row
                    // are touched only when the check really changed.
                    if (ckDialog.open() == Window.OK && !ckDialog.isNoChange()) {
                        CheckConstraint check = ckDialog.getTempCheck();
                        consModel.setCheck(check);
                        String exp = check.getConstraintExpr();
                        // Every column whose name appears in the expression is recorded against
                        // its SQL column; entries are keyed by column name, so a later check
                        // naming the same column overwrites the earlier entry, and columns dropped
                        // from the expression are not removed.
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            String columnName = sqlColumn.getName();
                            if (isColumnName(exp, columnName)) {
                                check2Sql.put(columnName, sqlColumn);
                            }
                        }
                        checkConsListTv.refresh(consModel);// 刷新约束
                    }
                }
                // Called with a null event to re-sync the edit and delete buttons with the current
                // selection after the dialog closes.
                checkConsListTvListener.widgetSelected(null);// 更新约束界面
                return;
            }
        };
        editConsBtn.addSelectionListener(editConsBtnListener);

        addConsBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same rule as editing: the column editor must save cleanly before a new check can
                // be created.
                if (!saveColumnProperty(null)) {
                    return;
                }
                ConstraintModel consModel = new ConstraintModel();
                consModel.setType(2);
                CheckConstraint ck = new CheckConstraint();
                // The new check is bound to the dialog's table, which in create mode is the same
                // object as tempTable.
                ck.setTable(table);
                consModel.setCheck(ck);
                CheckConstraintDialog ckDialog =
                        new CheckConstraintDialog(consModel, StringUtil
                                .trimToEmpty(tableNameText.getText()), 1);
                // The model is added only on OK; a cancelled dialog leaves the list and check2Sql
                // untouched.
                if (ckDialog.open() == Window.OK) {
                    checkConsListTv.addElement(consModel);// 将check加入约束
                    // The expression is read from ck after the dialog closes, so it reflects what
                    // the user entered; a null expression adds nothing because isColumnName
                    // returns false.
                    String exp = ck.getConstraintExpr();
                    for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                        String columnName = sqlColumn.getName();
                        if (isColumnName(exp, columnName)) {
                            check2Sql.put(columnName, sqlColumn);
                        }
                    }
                }
                checkConsListTvListener.widgetSelected(null);// 更新约束界面
            }


        });

        delConsBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] selectElements = checkConsListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) {
                    return;
                }
                // The index is taken before removal so the selection can move to the row just
                // above the first removed one, or to row 0 when the first row was removed.
                int firstIndex = checkConsListTv.indexOf(selectElements[0]);
                checkConsListTv.remove(selectElements);
                if (firstIndex != 0) {
                    checkConsListTv.setSelection(firstIndex - 1);
                } else {
                    checkConsListTv.setSelection(0);
                }
                // Refreshes button state after deletion; if the list became empty, both edit and
                // delete are disabled again.
                checkConsListTvListener.widgetSelected(null);// 更新约束界面
            }
        });

        // 列表双击时 打开check对话框
        checkConsListTvListener = new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] objs = checkConsListTv.getSelectionElements();
                if (objs == null || objs.length == 0) {
                    return;
                }
                // Double-click reuses the edit handler so both paths share the column save check
                // and the check2Sql update.
                editConsBtnListener.widgetSelected(null);// 供更新约束页面
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Edit and delete are enabled only while at least one row is selected; both start
                // disabled because the list opens with no selection.
                Object[] objs = checkConsListTv.getSelectionElements();
                if (objs == null || objs.length == 0) {
                    editConsBtn.setEnabled(false);
                    delConsBtn.setEnabled(false);
                    return;
                }
                editConsBtn.setEnabled(true);
                delConsBtn.setEnabled(true);
            }
        };
        checkConsListTv.addSelectionListener(checkConsListTvListener);
    }

}
