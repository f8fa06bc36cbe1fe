/*
 * Builds and runs a multi-page SWT dialog that creates a new table (actionType 1) or alters an
 * existing one (actionType 2), then turns the user's choices into DDL through ITableDao. Column
 * edits flow from the grid and the property tabs into SQLColumn objects through
 * saveColumnProperty. Index, check, unique and foreign-key lists hold models edited in
 * sub-dialogs. Four name maps link those models to the live SQLColumns, so column renames are
 * replayed before DDL is built. On OK, and in buildDDL, checkFields validates every page in order,
 * fills tempTable and gathers index, constraint and partition SQL, which service then hands to
 * createTable or modifyTable. In modify mode the original objects and cloned columns are kept for
 * diffing, and after a failed modify they are reconciled with the database.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.IContentChangedListener;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dialog.CheckConstraintDialog;
import com.norrolix.manager.dialog.CommentInnerDialog;
import com.norrolix.manager.dialog.ForeignKeyDialog;
import com.norrolix.manager.dialog.IndexDialog;
import com.norrolix.manager.dialog.PartitionDialog;
import com.norrolix.manager.dialog.UniqueConstraintDialog;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Distribute;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SubPartition;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableColumnChooseModel;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 创建、修改表对话框
 * <p>
 * Dialog editor for table properties: general, storage, partition, index, constraint, foreign key
 * and option pages. Controls of the storage page start disabled or at a default and are switched on by
 * selection listeners.
 */
public class TableDialog extends DialogEditorAdapter {
    private Label schemaNameLabel;
    private Text              schemaNameText;
    private Label tableNameLabel;
    /**
     * Wraps the table name Text; its case mode is 0 when the preference to add double quotes to
     * object names is on and 1 otherwise, the same rule used for the check and reference
     * constraint fields.
     */
    private CaseTextViewer tableNameCaseText;


    // 表名

	/**
	 * 表名输入框
	 */
    private Text              tableNameText;
    private Label commentLabel;

    /**
	 * 注释输入框
	 */
    private Text              commentText;

	/**
	 * 索引表空间
	 */
    private Combo             indexTablespaceCombo;
    /**
     * Column toolbar items. In modify mode up and down only reorder the columns added in this
     * session, and the toolbar listeners keep their enabled state in step with each column's place
     * in modifyAddColumnList.
     */
    private ToolItem addColumnItem, deleteColumnItem, upColumnItem, downColumnItem;

    // 列

    /** 列表窗口 */

	/**
	 * Column Table Viewer
	 */
    private TableCreateColumnTableViewer             columnTableViewer;
    private Label columnNameLabel;
    /**
     * Name and data type are shown read-only and disabled; they are changed in the grid, and this
     * panel only mirrors the selected row.
     */
    private Text              columnNameText;
    private Label dataTypeLabel;
    private Text              dataTypeText;
    private Label defaultValueLabel;
    private Text              defaultValueText;
    /**
     * Marks the selected column as virtual; while checked, the default value field is relabelled
     * as the column's expression, and saveColumnProperty rejects an empty one.
     */
    private Button            virColButton;
    /**
     * The identity label, combo, seed and increment fields are created only when the table's
     * identity type is not 2, so every use of identityCombo and its two text fields checks
     * identityCombo for null first.
     */
    private Label identityLabel;

	/**
	 * Identity属性
	 */
    private Combo             identityCombo;
    private Label seedLabel;

	/**
	 * 自增起始值
	 */
    private Text              seedTextViewer;
    private Label incrementLabel;

	/**
	 * 自增增量
	 */
    private Text              incrementTextViewer;
    private Label checkConstraintLabel;
    private CaseTextViewer checkConstraintCaseText;
    private Text              checkConstraintText;
    private Label refConstraintLabel;
    private CaseTextViewer refConstraintCaseText;
    private Text              refConstraintText;
    private Label uniqueConstraintLabel;
    /**
     * Filled from StringUtil.strYN, where index 0 is read as yes (saveColumnProperty stores unique
     * as index == 0) and index 1, the default, as no.
     */
    private Combo             uniqueConstraintCombo;
    private Button            unvisColButton;
    private Label normalIndexLabel;
    /**
     * Display only and always disabled: it shows whether SQLUtil says an ordinary index can be
     * built on the selected column's type; contextIndexCombo does the same for full-text indexes.
     */
    private Combo             normalIndexCombo;
    private Label contextIndexLabel;
    private Combo             contextIndexCombo;
    // 透明加密
    private Label encTypeLabel;
    /**
     * Index 0, 1 and 2 select no, transparent and translucent encryption; saveColumnProperty
     * stores the index as the column's enc_type, and resetColumnPropertyTab2 reads it back to
     * choose which inputs are live.
     */
    private Combo             encTypeCombo;
    private Label encCipherLabel;
    /**
     * A blank first entry followed by the names of ciphers whose type is 1 or 2; when a stored
     * cipher name is not among them the blank entry is selected.
     */
    private Combo             encCipherCombo;

    // 密码方式加密
    private Label encPwdLabel;
    /**
     * Created only when columnAutoEncrypt is true, so every listener and reset that touches it
     * tests it for null.
     */
    private Text              encPwdText;

    // 签名密钥
    private Label hashCipherLabel;
    /**
     * A blank first entry followed by ciphers of type 4; choosing a non-blank entry enables
     * hashTypeCombo, and choosing the blank one disables it and resets it to index 0.
     */
    private Combo             hashCipherCombo;
    private Label hashTypeLabel;
    private Combo             hashTypeCombo;
    /**
     * Read once from ITableDao in the constructor; it decides whether the encryption password
     * field exists and is passed to the column grid viewer.
     */
    private boolean columnAutoEncrypt;// 列加密
    /**
     * The user list field, its chooser button and the storage password pair are null unless
     * created, so the encryption listeners and resetColumnPropertyTab2 test the Text field for
     * null before touching it or its button.
     */
    private Label encUserLabel;
    private Text encUserText;// 选择服务器密钥时, 使用的用户
    private Button            chooseEncUserBtn;

    // 加密列服务器密钥
    private Label encColumnStoragePwdLabel;
    private Text              encColumnStoragePwdText;
    private Button            wrappedEncColumnStoragePwdBtn;

	/**
	 * 约束语句
	 */
    private List<String> consSqlList;

    // 表类型
	private Label tableTypeLabel;               // 表类型：普通表、临时表、HUGE表

	// 选项对话框部件
	/** 普通表 */

	/**
	 * 表类型: 普通表/临时表/巨表
	 */

	private Button normalTableButton;           // 普通表

	/** 临时表 */
	private Button tempTableButton;             // 临时表

	/** 超大表 */

	//巨表
	private Button hugeTableButton;             // HUGE表
	/**
	 * The cluster key combo may be set only when some column is a primary key;
	 * resetClusterKeyCombo otherwise forces it to index 1 and disables it.
	 */
	private Label clusterKeyLabel;              // 是否簇

	/** 聚簇键组合框 */

	/**
	 * cluseter key选项
	 */
	private Combo clusterKeyCombo;              // 是否簇
	/**
	 * The commit option is enabled only by the temporary-table listener; checkTablePropertyPage
	 * stores its index 0 to 2 as commit option 1 to 3.
	 */
	private Label commitOptionLabel;            // 提交外操作

	/** 提交选项组合框 */

	/**
	 * on commit选项
	 */
	private Combo commitOptionCombo;            // 提交外操作
	/**
	 * The error option index 0 to 2 is stored as 1 to 3; selecting a huge table resets it to index
	 * 0 and disables it.
	 */
	private Label errorOptionLabel;             // 错误外操作 

	/** 错误选项组合框 */
	
	/**
	 * on error选项
	 */
	private Combo errorOptionCombo;             // 错误外操作
	/**
	 * The row move index 0 to 2 is stored unchanged as the row move option; selecting a huge table
	 * resets and disables it.
	 */
	private Label rowMoveOptionLabel;           // 支持行移动 

	/** 行迁移组合框 */
	
	
	/**
	 * row move选项
	 */
	private Combo rowMoveOptionCombo;           // 支持行移动
	/**
	 * The log option is enabled only for huge tables; index 0 to 3 is stored as log option 1 to 4,
	 * and the other table types reset it to index 0.
	 */
	private Label logOptionLabel;               // 日志级别

	/** 日志组合框 */
	
	/**
	 * 日志选项
	 */
	private Combo logOptionCombo;               // 日志级别

    // 分布
	private Label distributeLabel;              // 分布字段

	/** 分布选项下拉框 **/
	
	/**
	 * 散列方式
	 */
    private Combo distributeCombo;
	/**
	 * The distribution column text is not editable by hand; the column chooser writes the quoted
	 * names into it and stores the chosen name list as its data, which the range and list add
	 * buttons read to size new rows.
	 */
	private Label distributeColumnLabel;        // 分布字段
	/** 分布选项对应文本框 **/
	
	/**
	 * 散列列text
	 */
    private Text distributeColumnText;
	
	
	/**
	 * range形式表tv
	 */
    private DistributeTableViewer distributeRangeTv;
	
	/**
	 * list形式表tv
	 */
    private DistributeTableViewer distributeListTv;

    // parallel

    /** 是否支持并行度 */
	
	/**
	 * 是否支持并行度
	 */
	private boolean parallelSupport; // 是否支持并行选项
	/**
	 * Parallel controls exist only when parallelSupport is true. In create mode the combo has four
	 * items with a default entry first, in modify mode three, and code turns the index into index
	 * + 4 - itemCount so both layouts share one numbering from 0 to 3.
	 */
	private Label parallelLabel; // 并行选项
    /** 是否开启并行 */
	
	
	/**
	 * 并行度标识
	 */
    private Combo parallelCombo;
	/**
	 * The degree field is editable only for the manual option, and the manual case is the only one
	 * where checkTablePropertyPage insists on a value.
	 */
	private Label parallelDegreeLabel; // 并行度
    /** 并行度编辑框 */
	
	/**
	 * 并行度
	 */
    private NumberTextViewer parallelTextViewer;
	
	/** 表存放的表空间 */

    //存储属性页面控件
    private Combo tableSpaceCombo;

	/** lobtablespace **/
    private Combo lobTablespaceCombo;
    // extent
    private Label initExtentsLabel;

	/* 对象存储 */
	
	/** 范围块 */
	private NumberTextViewer initExtentsTextViewer; // 初始簇个数
    /**
     * Initial, next and minimum extents default to 1 and fill factor to 0;
     * checkStoragePropertyPage requires each only while its field is enabled, and selecting a huge
     * table disables all four.
     */
    private Label nextExtentsLabel;

	/** 下一个范围块 */
	private NumberTextViewer nextExtentsTextViewer; // 簇个数递增量
    private Label minExtentsLabel;

	/** 最小范围块 */
	private NumberTextViewer minExtentsTextViewer; // 最小簇个数
    private Label fillFactorLabel;

	/** 填充因子 */
	private NumberTextViewer fillFactorTextViewer; // 填充因子
    /**
     * Branch index 0 or 1 needs no value, 2 enables the first value and 3 enables both;
     * checkStoragePropertyPage stores index + 1 as the branch option and joins two values as
     * "v1,v2".
     */
    private Label branchLabel;

	/** branch */
	private Combo branchCombo; // 分支表
    private Label branchValueLabel;
    private NumberTextViewer branchValue1Text;
    private NumberTextViewer branchValue2Text;
    /**
     * Space limit index 1 enables the value field and makes it mandatory; index 0 leaves the table
     * without a limit.
     */
    private Label spaceLimitLabel;

	/** space_limit */
	private Combo spaceLimitCombo; // 空间限额
    private Label spaceLimitValueLabel;
    private NumberTextViewer spaceLimitValueTextViewer;

    // compress
    private Label compressColumnLabel;

	/** compress */
	private Combo compressColumnCombo; //字段压缩
    /**
     * Read-only list of chosen compress columns filled by the chooser; checkStoragePropertyPage
     * reads it only when the compress combo is at index 2 or 3.
     */
    private Label compressColumnValueLabel;
    private Text compressColumnValueText;

    // huge table特有
    private Label hugeCompressLevelLabel;
    /**
     * The level and query combos are enabled only for a huge table whose compress option is not
     * the default; their first entry means no value and is stored as null.
     */
    private Combo hugeCompressLevelCombo;
    /**
     * The text of any selected entry other than the first is copied verbatim into the table model
     * as the huge compression level; hugeCompressQuerys below works the same way for the query
     * setting.
     */
    public static String[] hugeCompressLevels = new String[]{
            "<--DEFAULT-->", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private Label hugeCompressQueryLabel;
    private Combo hugeCompressQueryCombo;
    public static String[] hugeCompressQuerys =
            new String[]{"<--DEFAULT-->", "FOR 'QUERY'", "FOR 'QUERY LOW'", "FOR 'QUERY HIGH'"};
    /**
     * Long row index 0 to 2 is stored unchanged; temporary and huge tables force index 0 and
     * disable the combo.
     */
    private Label longRowLabel;
	private Combo longRowCombo; // 长变长段存储

	/** huge with delta */
	private Button hugeWithDeltaButton;//是否开启delta存储
    /**
     * Read in checkStoragePropertyPage as set only when both enabled and checked; the table type
     * listeners leave it alone.
     */
    private Button advancedLogButton;
    /**
     * Section size (default 65536) and file size (default 64) apply only to huge tables; while a
     * field is disabled checkStoragePropertyPage stores an empty string for it.
     */
    private Label sectionLabel;
	
	/*HUGE表存储属性*/
	private NumberTextViewer sectionTextViewer;// 段大小
	private Label sectionInfoLabel;// 段大小信息
    private Label fileSizeLabel;
	private NumberTextViewer fileSizeTextViewer;// 文件大小限制
    // unstate
    private Label unStateColumnLabel;

	/** 无状态列 **/
	private Text unStateColumnText; // 无状态字段
	/**
	 * Chooser for unstate columns with hot key C; text and button are enabled only for huge
	 * tables, and checkStoragePropertyPage takes the chosen names from the text's data rather than
	 * its text.
	 */
	private Button unStateColumnBtn; // 无状态字段选择按钮
    // counter cipher
    private Label counterLabel;

	/* 计数字段（直接指定） */

	/** 计数器 **/
    private Combo counterCombo;
    /**
     * Segment controls exist only when segmentSupport is true; index 0 to 2 is stored unchanged as
     * the segment option.
     */
    private Label segmentLabel;

	/* 对象日志空间 */

	/** segment */
    private Combo segmentCombo;
	/**
	 * Read from ITableDao in the constructor; it guards every use of segmentCombo, which stays
	 * null when the server lacks the option.
	 */
	private boolean segmentSupport; // 是否支持对象日志
    /**
     * The hash partition map combo is enabled only while the partition box is checked; index 0 to
     * 2 is stored as 1 to 3, and a non-partitioned table always gets 1.
     */
    private Label hashPartMapLabel;

    // start 分区
    /** hash分区方式 */
    private Combo hashPartMapCombo;
    /**
     * Created only when supportAddLog returns true and null otherwise, so the listeners and
     * checkStoragePropertyPage test it before use.
     */
    private Button addLogicLogButton;
    /** 是否为分区表 */
	/** 分区选项对话框部件 */

    //分区属性页面控件
    private Button isPartitionBtn;

    // 水平分区类型
    /** 分区表类型 */
    private Combo partitionTypeCombo;
    // 加锁类型
    /** 表锁类型的下拉列表 */

	// 锁类型
    private Combo lockTypeCombo;
    /** 垂直分区列表表格窗口 */
    private PartitionTableViewer vertTableViewer;  //竖向分区表视图

    // 分区组
    private Label partitionGroupLabel;

    //按对象存储组分区部分
    private Combo partitionGroupCombo;
    /**
     * Partition column for partition-group tables, filled by a column chooser; checkHorizontalByPg
     * rejects an empty value.
     */
    private Label partitionColumnLabel;
    private Text partitionColumnText;
    /** 垂直分区列表表格窗口选择监听器 */
    private SelectionListener vertTvListener;
    // end

    // start 约束
    // start Check
    /** Check约束列表表格窗口 */

	/** CHECK约束列表 */

	/**
	 * Constraint tableviewer
	 */
    private CheckConstraintTableViewer checkConsListTv;
    /** Check约束列表表格窗口选择监听器 */
    private SelectionListener checkConsListTvListener;
    /** 原始Check约束 */

	/** 原CHECK约束集合 */
    private List<CheckConstraint> orgChecks;

    // 唯一性约束列表及相应的事件监听
    // end

    // start Unique
    /** Unique约束列表表格窗口 */

	/** 唯一性约束部件 */

	/**
	 * Unique constraint
	 */
    private UniqueTableViewer uniqueListTv;
    /** Unique约束列表表格窗口选择监听器 */
    private SelectionListener        uniqueListTvListener;
    /** 原始Unique约束 */

	/** 原唯一性约束集合 */
    private List<UniqueConstraint> orgUniques;

    // 外键列表及相应的事件监听
    // end

    // start 外键
    /** 外键列表表格窗口 */

	/** 外部约束列表 */

	/**
	 * foreign key
	 */
    private ForeignKeyTableViewer    fkListTv;
    /** 外键列表表格窗口选择监听器 */
    private SelectionListener        fkListTvListener;
    /** 原始外键 */

	/** 原外部约束集合 */
    private List<ForeignKey> orgFks;

    // 索引列表及相应的事件监听

	// 索引列表
    private IndexTableViewer  indexListTv;
    /**
     * Selection listener that toggles the index page's edit and delete buttons; the add, edit,
     * delete and init code call it with a null event only to resync those buttons.
     */
    private SelectionListener        indexListTvListener;
    /**
     * Indexes read from the database in modify mode, or an empty list on create; getIndexSql
     * compares list entries with it first by object identity and then by id.
     */
    private List<Index>       orgIndexes;


	/**
	 * 索引语句
	 */
    private List<String> indexSqlList;

    // 相应的SQLColumn对象，key为上面的相应的列名称
    // start 与列表窗口联动，当列表窗口中删除某列时，相应的sql结构也删除；当两表窗口中删除某行时，相应的sql结构也删除

	// constraint中的字段
    private Map<String, SQLColumn>  fk2Sql = new HashMap<String, SQLColumn>();
    /**
     * Each of the four maps links a column name used by an index or constraint to the SQLColumn
     * object taken from the grid. Because that object is the one renamed in the grid, its current
     * getName() gives the new name, which the reset methods and DDL builders use to rewrite stale
     * names. Keys are only ever added, never removed.
     */
    private Map<String, SQLColumn>  unique2Sql = new HashMap<String, SQLColumn>();
    private Map<String, SQLColumn> check2Sql = new HashMap<String, SQLColumn>();
    private Map<String, SQLColumn> index2Sql         = new HashMap<String, SQLColumn>();
	
	/* 对话框数据 */
	private int tableType = 1; // 表类型（普通表、临时表、huge表）
    /**
     * Set to 4 by checkVert just before it builds vertical partition SQL; nothing else in this
     * class changes it.
     */
    private int partitionType = 1;

	/**
	 * 分区语句
	 */
    private String partitionSql;

    // start 水平分区表单
    private HorizonalPartitionForm hPartitionForm;

	// =======表字段修改前保存的值=======//
	/**
	 * 修改前的原始构造字段
	 */
    private List<TableCreateColumnModel> modifyOrgColumnList;   // 原来的列集合

	/**
	 * 修改添加的字段
	 */
    private List<TableCreateColumnModel> modifyAddColumnList;   // 要添加的列集合

	/**
	 * 修改删除的字段
	 */
    private List<TableCreateColumnModel> modifyDelColumnList;   // 要删除的列集合


	// 数据库访问接口类


	// 作用类型: 1-create; 2-modify
	/**
	 * 建表Dao
	 */
    private ITableDao         tabDao     = DaoFactory.getDao(ITableDao.class);
    /**
     * The DAOs are fetched from DaoFactory while the dialog object is built, so they are available
     * to the constructor and to the UI code as well as to DDL generation.
     */
    private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
    private ICipherDao cipherDao = DaoFactory.getDao(ICipherDao.class);
    private IPartitionGroupDao partitionGroupDao = DaoFactory.getDao(IPartitionGroupDao.class);
    /** 存储区列表 */

	// 表空间列表和HUGE表空间列表
    private List<TableSpace>  tsList;
    /** 巨表存储区列表 */
    private List<HugeTableSpace> htsList;
    /**
     * Filled by a DAO call during field initialization, before the constructor body runs; the
     * encryption tab builds its cipher combos from it.
     */
    private List<Cipher> cipherList = cipherDao.getCiphers();

    /**
     * Replaced in the constructor with the partition group names of the table's schema; the group
     * combo preselects its first entry and stays blank if the list is empty.
     */
    private List<String> partitionGroupNameList = new ArrayList<String>();

    // 表信息

    // 约束和索引所属的表对象

    /** 当前表 */
	
	
	/**
	 * 表的实例
	 */
    private Table table = null;

	// 临时表对象

	/**
	 * 临时表
	 */
    private Table tempTable;

    /**
     * True when the session is DPC and its DPC mode is 3; the partition type combo then offers the
     * partition-group entry, which moves the vertical option from index 1 to index 2.
     */
    private boolean isDpcModeSp = false;

    // 页索引

	// =======各页面的索引=======//
    private int generalPageIndex = -1;

	// 各页签的索引
    private int optionPageIndex = -1;
    /**
     * Page indexes stay -1 for pages addPages does not add; selectionPageChanged and the
     * selectPage calls in checkFields rely on them matching the order in which pages were created.
     */
    private int storagePageIndex = -1;
    private int partitionPageIndex = -1;
    private int indexPageIndex = -1;
    private int constraintPageIndex = -1;
    private int foreignKeyPageIndex = -1;

	/**
	 * 出现同名约束的页面索引
	 */
    private int sameConstraintNamePageIndex = -1;

    // 分区相关
    public static final String PARTITION_TYPE_HORIZONTAL =
            Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal");
    /**
     * Partition type labels. In partitionTypeCombo they appear as horizontal first, then the
     * partition-group variant only when isDpcModeSp is true, then vertical only when
     * Globals.VERTICAL_TABLE_ENABLE is set.
     */
    public static final String PARTITION_TYPE_HORIZONTAL_PG =
            Messages.getMessage("manager.dialog.table_dialog.partitiontype_horizontal_pg");
    public static final String PARTITION_TYPE_VERTICAL = Messages.getMessage("manager.dialog.table_dialog.partitiontype_vert");
    // 锁定类型

    public static final String[] LOCK_TYPE_NAMES = new String[]{"", Messages.getMessage("manager.dialog.table_dialog.locktype_root"),
            Messages.getMessage("manager.dialog.table_dialog.locktype_partitions")};
    /**
     * The unit combo chooses BYTE or CHAR for character types; the choice is encoded in the
     * column's scale, with CHAR written as 7 or 8 and BYTE as 0.
     */
    private Label unitLabel;
    private Combo             unitCombo;
    private static final String[] VARCHAR_UNITS = new String[]{"BYTE", "CHAR"};


    /**
     * Captures the current session, asks the DAO which optional features the server supports and
     * loads the tablespace lists. On create, tempTable is the same object as table, so edits land
     * on it directly. On modify it is a fresh Table carrying only id, name and schema; checkFields
     * fills it, the DAO diffs it against table, and table is updated from it only after a
     * successful service.
     */
    public TableDialog(Table table, int actionType) {
        this.session = SessionContext.currentSession();
        this.table = table;
        this.actionType = actionType;
        columnAutoEncrypt = tabDao.getColumnAutoEncrypt();
        parallelSupport = tabDao.checkParallelSupport();
        segmentSupport = tabDao.checkSegmentSupport();
        // Create starts with empty lists of original indexes and constraints, so getIndexSql and
        // getConstraintSql find nothing to drop or modify.
        if (actionType == 1) {
            tsList = tsDao.getTableSpaces(null, false, 0);
            orgChecks = new ArrayList<CheckConstraint>();
            orgUniques = new ArrayList<UniqueConstraint>();
            orgFks = new ArrayList<ForeignKey>();
            orgIndexes = new ArrayList<Index>();
            tempTable = table;
        } else {
            // Modify loads the existing indexes and constraints; the init methods later put these
            // same objects into the list viewers, so unchanged entries can be recognised by
            // reference.
            resetOrginalObjs();
            tsList = tsDao.getTableSpaces(null, false);
            tempTable = new Table();
            tempTable.setId(table.getId());
            tempTable.setName(table.getName());
            tempTable.setSchema(table.getSchema());

            // Modify keeps the table's stored type, which getTitleImage uses to show the
            // temporary-table icon for type 2.
            tableType = table.getTableType();
        }
        htsList = tsDao.getHugeTableSpaces();
        isDpcModeSp = session.isDpc() && session.getDpcMode() == 3;
        // Uses the schema of the table passed in, so table.getSchema() must be set in both modes.
        partitionGroupNameList = partitionGroupDao.getPartitionGroupNames(table.getSchema().getName());
    }

    /**
     * Re-reads indexes and constraints of table from the database; it runs during construction in
     * modify mode and again after a failed modify, so the next diff starts from what the server
     * now holds.
     */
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

    /**
     * Null in create mode; initGeneratalPage creates this list only when modifying.
     */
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

    /**
     * Type 2 is the value the temporary-table button stores, so a temporary table shows the
     * temporary icon and every other type the plain table icon.
     */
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

    /**
     * The page index fields must be assigned in the same order as the pages are added, because
     * selectPage and selectionPageChanged use them. In modify mode the option page would hold only
     * parallel controls, so it is added only when parallel options are supported; storage and
     * partition pages exist only on create.
     */
    @Override
    protected void addPages() {
        addGeneralPage();
        int index = 0;
        generalPageIndex = index++;
        addIndexPage();
        indexPageIndex = index++;
        addConstraintPage();
        constraintPageIndex = index++;
        addForeignKeyPage();
        foreignKeyPageIndex = index++;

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
        // The DDL page comes last and has no tracked index.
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
        if (exp == null || columnName == null) {
            return false;
        }
        // Scans with a case-insensitive search; a hit counts only if the characters before and
        // after it are absent or in the delimiter set, so a name inside a longer identifier is
        // skipped. Example: in "A_ID > 0" the name ID is found at 2, but '_' precedes it, so the
        // scan resumes at 4, finds nothing and returns false; in "ID > 0" it returns true.
        int indexOfColumn = 0;
        int pre, post;
        while (indexOfColumn < exp.length()) {
            indexOfColumn = StringUtil.indexOfIgnoreCase(exp, columnName, indexOfColumn);
            if (indexOfColumn == -1) {
                return false;
            }

            // Letters, digits and underscores are not delimiters, which is what rejects partial
            // identifier matches; replaceColumnName uses the same characters.
            Character[] chars = new Character[]{'>', '<', '=', ' ', '!', '?', '.',
                    '\"', '\'', '*', '+', '-', '/', ',', '(', ')', '%',};
            Set<Character> set = new HashSet<Character>(Arrays.asList(chars));
            pre = indexOfColumn - 1;
            post = indexOfColumn + columnName.length();
            if ((pre == -1 || set.contains(exp.charAt(pre)))
                    && (post == exp.length() || set.contains(exp.charAt(post)))) {
                return true;
            }
            // Resume just past the rejected match so each occurrence is tried once.
            indexOfColumn = post;
        }
        return false;
    }

    /**
     * 将表达式中独立出现的字段名称（不区分大小写）全部替换为新名称
     */
    private String replaceColumnName(String exp, String columnName, String newColumn) {
        // Callers run isColumnName first, so exp is non-null here; the delimiter characters match
        // those of isColumnName.
        String delims = "><= !?.\"'*+-/,()%";
        int from = 0;
        int idx;
        // Every match, replaced or not, moves the search start past it; after a replacement the
        // start skips the new name, so a new name that contains the old one is not matched again.
        // Example: "c1>0 AND C1<9" with C1 renamed to C2 gives "C2>0 AND C2<9".
        while (from < exp.length() && (idx = StringUtil.indexOfIgnoreCase(exp, columnName, from)) != -1) {
            int post = idx + columnName.length();
            if ((idx == 0 || delims.indexOf(exp.charAt(idx - 1)) != -1)
                    && (post == exp.length() || delims.indexOf(exp.charAt(post)) != -1)) {
                exp = exp.substring(0, idx) + newColumn + exp.substring(post);
                post = idx + newColumn.length();
            }
            from = post;
        }
        return exp;
    }

    /**
     * 加入约束相关页面
     *
     */
    private void addConstraintPage() {
        // Check and unique lists share one page; addCheckComp runs first because it sets the page
        // to one column, and addUniqueComp adds its widgets to that same layout.
        Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_constraint"));
        addCheckComp(comp);
        addUniqueComp(comp);
    }

    // 加入check相关的组件
    private void addCheckComp(Composite comp) {
        GridLayout gl = (GridLayout) comp.getLayout();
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
        // Four columns: the stretching empty label before the buttons pushes them to the right
        // edge.
        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);

        Label vlabel = new Label(btnComp, SWT.NONE);
        gd = new GridData(GridData.FILL, GridData.FILL, true, false);
        vlabel.setLayoutData(gd);

        // Edit and delete start disabled; the list listener enables them once a row is selected.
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
                // Flushes the property panel into the selected column first, so the sub-dialog
                // works with current values; if that validation fails the edit is abandoned.
                if (!saveColumnProperty(null)) {
                    return;
                }
                Object[] selectElements = checkConsListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) {
                    return;
                }
                // Only the first selected row is edited.
                ConstraintModel consModel = (ConstraintModel) checkConsListTv.getSelectionElements()[0];
                if (consModel.getType() == ConstraintModel.CONS_CK) {
                    CheckConstraintDialog ckDialog =
                            new CheckConstraintDialog(consModel, StringUtil
                                    .trimToEmpty(tableNameText.getText()),
                                    2);
                    // The model keeps its original CheckConstraint object unless the dialog
                    // reports a change. That identity lets getConstraintSql skip unchanged
                    // constraints, while a replacement object is matched to its original by id and
                    // produces modify DDL.
                    if (ckDialog.open() == Window.OK && !ckDialog.isNoChange()) {
                        CheckConstraint check = ckDialog.getTempCheck();
                        consModel.setCheck(check);
                        String exp = check.getConstraintExpr();
                        // Every column whose name appears as a standalone word in the new
                        // expression is recorded, so later renames in the grid can be replayed
                        // into the expression.
                        for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                            String columnName = sqlColumn.getName();
                            if (isColumnName(exp, columnName)) {
                                check2Sql.put(columnName, sqlColumn);
                            }
                        }
                        checkConsListTv.refresh(consModel);// 刷新约束
                    }
                }
                // Calling the list listener with a null event only refreshes the button states.
                checkConsListTvListener.widgetSelected(null);// 更新约束界面
                return;
            }
        };
        editConsBtn.addSelectionListener(editConsBtnListener);

        addConsBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!saveColumnProperty(null)) {
                    return;
                }
                // A new check constraint bound to table; in modify mode getConstraintSql emits
                // create DDL for list entries whose id is empty or matches no original.
                ConstraintModel consModel = new ConstraintModel();
                consModel.setType(ConstraintModel.CONS_CK);
                CheckConstraint ck = new CheckConstraint();
                ck.setTable(table);
                consModel.setCheck(ck);
                CheckConstraintDialog ckDialog =
                        new CheckConstraintDialog(consModel, StringUtil
                                .trimToEmpty(tableNameText.getText()), 1);
                // The model is added only on OK; the expression is read from ck, the object handed
                // to the dialog inside consModel.
                if (ckDialog.open() == Window.OK) {
                    checkConsListTv.addElement(consModel);// 将check加入约束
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
                // Removes every selected row, then selects the row before the first removed one,
                // or row 0 if that was row 0; removing rows 3 and 4 selects row 2.
                Object[] selectElements = checkConsListTv.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) {
                    return;
                }
                int firstIndex = checkConsListTv.indexOf(selectElements[0]);
                checkConsListTv.remove(selectElements);
                if (firstIndex != 0) {
                    checkConsListTv.setSelection(firstIndex - 1);
                } else {
                    checkConsListTv.setSelection(0);
                }
                checkConsListTvListener.widgetSelected(null);// 更新约束界面
            }
        });

        // 列表双击时 打开check对话框
        checkConsListTvListener = new SelectionAdapter() {

            // Double-click reuses the edit button's listener when a row is selected.
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] objs = checkConsListTv.getSelectionElements();
                if (objs == null || objs.length == 0) {
                    return;
                }
                editConsBtnListener.widgetSelected(null);// 供更新约束页面
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Edit and delete are enabled exactly when at least one row is selected.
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
        // The listener lives in a field because the add, edit, delete and init code and
        // checkConstraintPage call it to resync the buttons.
        checkConsListTv.addSelectionListener(checkConsListTvListener);
    }

    /**
     * 前台的关于唯一性的显示
     */
    private void addUniqueComp(Composite comp) {
        GridLayout gl = (GridLayout) comp.getLayout();
        Label consListLabel = new Label(comp, SWT.NONE);
        consListLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_uniquelist"));

        // Unique list placed under the check list on the shared single-column page; its buttons
        // sit in the same right-aligned four-column row.
        uniqueListTv = new UniqueTableViewer(comp);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        uniqueListTv.getTable().setLayoutData(gd);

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

        // 对于唯一性约束的编辑按钮及其事件的监听
        final SelectionListener editConsBtnListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!saveColumnProperty(null)) {
                    return;
                }
                Object[] selectElements = uniqueListTv.getSelectionElements();
                // Only the first selected row is edited, and only after the property panel has
                // been saved.
                if (selectElements == null || selectElements.length == 0) return;

                ConstraintModel consModel = (ConstraintModel) uniqueListTv.getSelectionElements()[0];
                // 构建相应的编辑器（2为修改）
                UniqueConstraintDialog ukDialog = new UniqueConstraintDialog(
                        consModel,
                        StringUtil.trimToEmpty(tableNameText.getText()),
                        columnTableViewer.getSqlColumns(),
                        2);

                // The dialog receives the current SQLColumns to choose from; as with checks, the
                // model's object is replaced only when the dialog reports a change, keeping
                // unchanged ones identical to the originals.
                if (ukDialog.open() == Window.OK && !ukDialog.isNoChange()) {
                    // 给模型和unique都赋值
                    UniqueConstraint unique = ukDialog.getTempUnique();
                    consModel.setUnique(unique);
                    // 将相应的SQLColumn赋值到unique2Sql中去
                    String[] uniqueColumns = unique.getColumns();
                    // Each chosen column name is matched case-insensitively to a grid column and
                    // stored in unique2Sql under the name as the constraint spells it.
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

                ConstraintModel consModel = new ConstraintModel();
                UniqueConstraint uk = new UniqueConstraint();
                uk.setTable(table);
                consModel.setUnique(uk);
                // 设置约束的类型为唯一性约束
                consModel.setType(ConstraintModel.CONS_UK);
                // 构建相应的编辑器（1为新增）
                UniqueConstraintDialog ukDialog = new UniqueConstraintDialog(
                        consModel,
                        StringUtil.trimToEmpty(tableNameText.getText()),
                        columnTableViewer.getSqlColumns(),
                        1);
                // The new model joins the list only on OK, and its columns are mapped the same way
                // as in editing.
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
                // Same rule as the check list: after removing, the row before the first removed
                // one is selected, or row 0.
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
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] objs = uniqueListTv.getSelectionElements();
                if (objs == null || objs.length == 0) return;

                editConsBtnListener.widgetSelected(null);
            }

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
        // Same layout as the constraint page; each list model carries the foreign key with its
        // local columns, referenced columns and referenced schema and table, all of which
        // getConstraintSql passes to the DAO.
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

                ConstraintModel consModel = (ConstraintModel) fkListTv.getSelectionElements()[0];
                // 构建相应的编辑器（2为修改）
                ForeignKeyDialog fkDialog = new ForeignKeyDialog(consModel, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns(), 2);

                // On a reported change the model's key, local columns and reference target are all
                // replaced from the dialog; only local columns are mapped into fk2Sql, since
                // renames in the grid affect only this table.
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

                ConstraintModel consModel = new ConstraintModel();
                ForeignKey fk = new ForeignKey();
                fk.setTable(table);
                consModel.setFk(fk);
                // 设置约束的类型为外键
                consModel.setType(ConstraintModel.CONS_FK);
                // 构建相应的编辑器（1为新增）
                ForeignKeyDialog fkDialog = new ForeignKeyDialog(consModel, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns(), 1);

                // Only on OK are the columns and reference target copied from the dialog; the fk
                // object handed to the dialog stays in the model.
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
                // Same removal and reselection rule as the other lists.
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
        // Index list page; each IndexModel holds the Index, its columns and the tablespace chosen
        // in the index dialog.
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
                // Only the first selected index is edited, after the property panel has been
                // saved.
                IndexModel indexModel = (IndexModel) indexListTv.getSelectionElements()[0];
                // 2为修改
                IndexDialog indexDialog = new IndexDialog(indexModel, 2, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns());

                // The model's Index is replaced only on a reported change, so an untouched index
                // keeps the original object that getIndexSql compares by reference; the dialog's
                // tablespace is kept on the model for DDL.
                if (indexDialog.open() == Window.OK && !indexDialog.isNoChange()) {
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
                // A new Index bound to table; in modify mode getIndexSql creates entries whose id
                // is empty or matches no original index.
                IndexModel indexModel = new IndexModel();
                Index index = new Index();
                index.setTable(table);
                indexModel.setIndex(index);
                // 1为新增
                IndexDialog indexDialog = new IndexDialog(indexModel, 1, StringUtil.trimToEmpty(tableNameText.getText()), columnTableViewer.getSqlColumns());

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
                // Same removal and reselection rule as the constraint lists.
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
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] objs = indexListTv.getSelectionElements();
                if (objs == null || objs.length == 0) return;
                editIndexBtnListener.widgetSelected(null);
            }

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

    private void addGeneralPage() {
        // The name area sits above a vertical sash split between the column grid and the property
        // tabs, weighted 48 to 52.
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

        // Opens a larger comment editor seeded with the current text and copies its result back
        // only on OK.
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
        // A blank first entry means no index tablespace; checkFields copies the combo text into
        // tempTable and rejects a non-blank choice when no column is a primary key.
        List<String> tsNameList = new ArrayList<String>();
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
        // Whenever the grid content changes, index, constraint and foreign-key models are
        // re-synced so renamed columns show in those lists at once.
        columnTableViewer.addContentChangedListener(new IContentChangedListener() {
            public void contentChanged() {
                resetIndexPage();
                resetConstraintPage();
                resetForeignKeyPage();
            }
        });

        addColumnItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Runs the duplicate-name and identity checks before adding, so a problem in
                // existing rows is reported before another row appears.
                if (!checkGeneratalPage()) {
                    return;
                }
                TableCreateColumnModel model = columnTableViewer.addNewColumn();
                // 2: modify an existing table
                if (actionType == 2) {
                    // In modify mode new columns are tracked, in order, in modifyAddColumnList;
                    // the new one is appended last, so it can never move down, and it can move up
                    // only when another new column exists before it.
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
                // The viewer returns the removed models. In modify mode a removed column added in
                // this session is simply forgotten, while a column that already existed is queued
                // in modifyDelColumnList to be dropped.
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
                // Exactly one row must be selected. In modify mode the add list and the grid are
                // swapped together; e.g. with [X, Y, Z] and Y selected, the list becomes [Y, X,
                // Z], down is enabled and up is disabled because Y was at index 1.
                Object[] objs = columnTableViewer.getSelectionElements();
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
                        if (index == 1) {
                            upColumnItem.setEnabled(false);
                        }
                    } else {
                        columnTableViewer.upAndDownSelectColumn(true);
                    }
                }
            }
        });

        downColumnItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Mirror of the up action; e.g. with [X, Y, Z] and Y selected, Y was at size - 2,
                // so the list becomes [X, Z, Y] and down is disabled.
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
                        if (index == modifyAddColumnList.size() - 2) {
                            downColumnItem.setEnabled(false);
                        }
                    } else {
                        columnTableViewer.upAndDownSelectColumn(false);
                    }
                }
            }
        });
    }

    private void createColumnPropertyForm(Composite parent) {
        // Two tabs, general column properties and encryption; resetColumnPropertyTab1 and
        // resetColumnPropertyTab2 rewrite them when a row is chosen, and saveColumnProperty reads
        // them back.
        CTabFolder folder = new CTabFolder(parent, SWT.BORDER | SWT.TOP | SWT.SINGLE | SWT.MULTI);
        CTabItem item = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setText(Messages.getMessage("manager.dialog.table_dialog.tab_colproperty"));
        item.setControl(createColumnPropertyTab1(folder));
        item = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setText(Messages.getMessage("manager.dialog.table_dialog.tab_colencrypt"));
        item.setControl(createColumnPropertyTab2(folder));
        folder.setSelection(0);
    }

    private Control createColumnPropertyTab1(Composite parent) {
        ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        GridLayout gl = new GridLayout();
        gl.marginTop = 8;
        gl.marginBottom = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        rootComposite.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        rootComposite.setLayoutData(gd);

        Composite comp = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        comp.setLayoutData(gd);

        gl = new GridLayout();
        gl.verticalSpacing = 7;
        gl.numColumns = 4;
        gl.makeColumnsEqualWidth = false;
        comp.setLayout(gl);

        columnNameLabel = new Label(comp, SWT.NONE);
        columnNameLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_columnname"));
        columnNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        columnNameText.setLayoutData(gd);
        columnNameText.setEnabled(false);

        dataTypeLabel = new Label(comp, SWT.NONE);
        dataTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_datatype"));
        dataTypeText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        dataTypeText.setLayoutData(gd);
        dataTypeText.setEnabled(false);

        defaultValueLabel = new Label(comp, SWT.NONE);
        defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_defaultvalue"));
        defaultValueText = new Text(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        defaultValueText.setLayoutData(gd);

        virColButton = new Button(comp, SWT.CHECK);
        virColButton.setText(Messages.getMessage("manager.dialog.table_dialog.label_vir_col"));

        // 长度单位
        unitLabel = new Label(comp, SWT.NONE);
        unitLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_unit"));
        unitCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
        unitCombo.setItems(VARCHAR_UNITS);
        unitCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        unitCombo.setLayoutData(gd);
        unitCombo.setEnabled(false);

        // Applies straight to the selected column's SQLColumn and refreshes the grid, without
        // waiting for saveColumnProperty.
        unitCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] selectElements = columnTableViewer.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) {
                    return;
                }
                SQLColumn sqlColumn = ((TableCreateColumnModel) selectElements[0]).getColumn();

                if (unitCombo.getSelectionIndex() == 1) {
                    // CHAR unit: scale 8 for the first two DM types, 7 for the others
                    String type = sqlColumn.getTypeName();
                    if (StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[0])
                            || StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[1])) {
                        sqlColumn.setScale(8);
                    } else {
                        sqlColumn.setScale(7);
                    }
                } else {
                    // Switching back to BYTE clears the scale only when it holds one of the two
                    // unit markers, so any other scale value survives.
                    if (sqlColumn.getScale() == 7 || sqlColumn.getScale() == 8) {
                        sqlColumn.setScale(0);
                    }
                }
                columnTableViewer.refresh();// 刷新显示
            }
        });

        checkConstraintLabel = new Label(comp, SWT.NONE);
        checkConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_checkconstraint"));
        checkConstraintCaseText = new CaseTextViewer(comp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        checkConstraintText = checkConstraintCaseText.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        checkConstraintText.setLayoutData(gd);

        refConstraintLabel = new Label(comp, SWT.NONE);
        refConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_refconstraint"));
        refConstraintCaseText = new CaseTextViewer(comp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        refConstraintText = refConstraintCaseText.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        refConstraintText.setLayoutData(gd);

        uniqueConstraintLabel = new Label(comp, SWT.NONE);
        uniqueConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_uniqueconstraint"));
        uniqueConstraintCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        uniqueConstraintCombo.setItems(StringUtil.strYN);
        // Index 1 of strYN is the default, read as no by saveColumnProperty.
        uniqueConstraintCombo.select(1);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        uniqueConstraintCombo.setLayoutData(gd);

        unvisColButton = new Button(comp, SWT.CHECK);
        unvisColButton.setText(Messages.getMessage("manager.dialog.table_dialog.label_not_visible"));

        if (table.getIdentityType() != 2) {
            identityLabel = new Label(comp, SWT.NONE);
            identityLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_identity"));
            identityCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
            identityCombo.setItems(StringUtil.strYN);
            identityCombo.select(1);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.horizontalSpan = 3;
            identityCombo.setLayoutData(gd);

            seedLabel = new Label(comp, SWT.NONE);
            seedLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_seed"));
            seedTextViewer = new Text(comp, SWT.BORDER);
            // Seed and increment default to 1 and stay read-only until identity is set to index 0.
            seedTextViewer.setText("1");
            seedTextViewer.setEditable(false);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            seedTextViewer.setLayoutData(gd);
            incrementLabel = new Label(comp, SWT.NONE);
            incrementLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_increment"));
            incrementTextViewer = new Text(comp, SWT.BORDER);
            incrementTextViewer.setText("1");
            incrementTextViewer.setEditable(false);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            incrementTextViewer.setLayoutData(gd);
        }

        normalIndexLabel = new Label(comp, SWT.NONE);
        normalIndexLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_normalindex"));
        normalIndexCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        normalIndexCombo.setItems(StringUtil.strYN);
        normalIndexCombo.select(1);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        normalIndexCombo.setLayoutData(gd);
        // 默认普通索引设置只读
        normalIndexCombo.setEnabled(false);

        contextIndexLabel = new Label(comp, SWT.NONE);
        contextIndexLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_contextindex"));
        contextIndexCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        contextIndexCombo.setItems(StringUtil.strYN);
        contextIndexCombo.select(1);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        contextIndexCombo.setLayoutData(gd);
        // 默认全文索引设置只读
        contextIndexCombo.setEnabled(false);

        // The content's preferred size becomes the minimum, so the tab scrolls instead of
        // squeezing the fields.
        rootComposite.setContent(comp);
        rootComposite.setExpandHorizontal(true);
        rootComposite.setExpandVertical(true);
        rootComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        if (identityCombo != null) {
            identityCombo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Seed and increment become editable only while index 0 (yes) is selected.
                    seedTextViewer.setEditable(identityCombo.getSelectionIndex() == 0);
                    incrementTextViewer.setEditable(identityCombo.getSelectionIndex() == 0);
                }
            });
        }

        // Relabels the default field, then writes the panel into the selected column and reloads
        // both tabs from it, so the virtual-column restrictions of both reset methods apply at
        // once.
        virColButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (virColButton.getSelection()) {
                    defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_vir_col_exp"));
                } else {
                    defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_defaultvalue"));
                }
                Object[] selElements = columnTableViewer.getSelectionElements();
                if (selElements != null && selElements.length > 0) {
                    SQLColumn selColumn = ((TableCreateColumnModel) selElements[0]).getColumn();
                    selColumn.setVisualColumn(virColButton.getSelection());
                    selColumn.setDefaultValue(StringUtil.trimToEmpty(defaultValueText.getText()));
                    selColumn.setCheckConstraint(StringUtil.trimToEmpty(checkConstraintText.getText()));
                    selColumn.setRefConstraint(StringUtil.trimToEmpty(refConstraintText.getText()));
                    selColumn.setUnique(uniqueConstraintCombo.getSelectionIndex() == 0);
                    resetColumnPropertyTab1(true, (TableCreateColumnModel) selElements[0]);
                    resetColumnPropertyTab2((TableCreateColumnModel) selElements[0]);
                }
            }
        });

        return rootComposite;
    }

    private Control createColumnPropertyTab2(Composite parent) {
        ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        GridLayout gl = new GridLayout();
        gl.marginTop = 8;
        gl.marginBottom = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        rootComposite.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        rootComposite.setLayoutData(gd);

        Composite comp = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        comp.setLayoutData(gd);
        gl = new GridLayout();
        gl.verticalSpacing = 7;
        gl.numColumns = 3;
        comp.setLayout(gl);

        encTypeLabel = new Label(comp, SWT.NONE);
        encTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_encytpe"));
        encTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        encTypeCombo.setLayoutData(gd);
        encTypeCombo.setItems(new String[]{
                Messages.getMessage("manager.dialog.table_dialog.encytpe_noencytpt"),
                Messages.getMessage("manager.dialog.table_dialog.encytpe_transparent"),
                Messages.getMessage("manager.dialog.table_dialog.encytpe_translucent")});
        encTypeCombo.select(0);

        encCipherLabel = new Label(comp, SWT.NONE);
        encCipherLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_enccipher"));
        encCipherCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        encCipherCombo.setLayoutData(gd);
        encCipherCombo.add("");
        // Only ciphers of type 1 or 2 are offered for encryption, after the blank no-cipher entry.
        for (Cipher cipher : cipherList) {
            if (cipher.getType() == 1
                    || cipher.getType() == 2) {
                encCipherCombo.add(cipher.getName());
            }
        }
        encCipherCombo.select(0);

        if (columnAutoEncrypt) {
            encPwdLabel = new Label(comp, SWT.NONE);
            encPwdLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_encpwd"));
            encPwdText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            encPwdText.setLayoutData(gd);
        }

        hashCipherLabel = new Label(comp, SWT.NONE);
        hashCipherLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hashcipher"));
        hashCipherCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        hashCipherCombo.setLayoutData(gd);
        hashCipherCombo.add("");
        for (Cipher cipher : cipherList) {
            // Only ciphers of type 4 are offered for hashing, after the blank entry.
            if (cipher.getType() == 4) {
                hashCipherCombo.add(cipher.getName());
            }
        }
        hashCipherCombo.select(0);

        hashTypeLabel = new Label(comp, SWT.NONE);
        hashTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_salt_option"));
        hashTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        hashTypeCombo.setItems(StringUtil.strYN);
        hashTypeCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        hashTypeCombo.setLayoutData(gd);

        rootComposite.setContent(comp);
        rootComposite.setExpandHorizontal(true);
        rootComposite.setExpandVertical(true);
        rootComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        encTypeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Index 0 disables and clears every encryption input. Index 1 enables cipher,
                // password and hash inputs but keeps the user and storage password inputs off.
                // Index 2 enables cipher and hash, turns off and clears the password, and enables
                // and clears the user and storage password inputs.
                int idx = encTypeCombo.getSelectionIndex();
                if (idx == 0) {
                    encCipherCombo.setEnabled(false);
                    if (encPwdText != null) {
                        encPwdText.setEnabled(false);
                    }
                    hashCipherCombo.setEnabled(false);

                    encCipherCombo.select(0);
                    if (encPwdText != null) {
                        encPwdText.setText("");
                    }
                    hashCipherCombo.select(0);
                    if (encUserText != null) {
                        encUserText.setEnabled(false);
                        chooseEncUserBtn.setEnabled(false);
                    }
                    if (encColumnStoragePwdText != null) {
                        encColumnStoragePwdText.setEnabled(false);
                        wrappedEncColumnStoragePwdBtn.setEnabled(false);
                    }

                }
                if (idx == 1) {
                    encCipherCombo.setEnabled(true);
                    if (encPwdText != null) {
                        encPwdText.setEnabled(true);
                    }
                    hashCipherCombo.setEnabled(true);
                    if (encUserText != null) {
                        encUserText.setEnabled(false);
                        chooseEncUserBtn.setEnabled(false);
                    }
                    if (encColumnStoragePwdText != null) {
                        encColumnStoragePwdText.setEnabled(false);
                        wrappedEncColumnStoragePwdBtn.setEnabled(false);
                    }
                }
                if (idx == 2) {
                    encCipherCombo.setEnabled(true);
                    if (encPwdText != null) {
                        encPwdText.setEnabled(false);
                    }
                    hashCipherCombo.setEnabled(true);
                    if (encPwdText != null) {
                        encPwdText.setText("");
                    }
                    if (encUserText != null) {
                        encUserText.setEnabled(true);
                        encUserText.setText("");
                        chooseEncUserBtn.setEnabled(true);
                    }
                    if (encColumnStoragePwdText != null) {
                        encColumnStoragePwdText.setEnabled(true);
                        encColumnStoragePwdText.setText("");
                        wrappedEncColumnStoragePwdBtn.setEnabled(true);
                        wrappedEncColumnStoragePwdBtn.setSelection(false);
                    }
                }
            }
        });
        hashCipherCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The salt option is usable only with a hash cipher; clearing the cipher also
                // resets it to index 0.
                if (StringUtil.isNotEmpty(hashCipherCombo.getText())) {
                    hashTypeCombo.setEnabled(true);
                } else {
                    hashTypeCombo.setEnabled(false);
                    hashTypeCombo.select(0);
                }
            }
        });

        return rootComposite;
    }
	
	/**
	 * 添加表选项页面
	 */
	private void addTableOptionPage(){
		// On create this page holds table type, cluster key, commit, log, error and row-move
		// options, the parallel options when supported, and distribution; on modify only the
		// parallel options. Listeners registered here also drive storage and partition controls,
		// which addPages builds right after this page on create.
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_tableoption"));
		
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.verticalSpacing = 10;
		gl.numColumns = 5;
		gl.makeColumnsEqualWidth = false;
				
		if (actionType == 1) {
		
			tableTypeLabel = new Label(comp, SWT.NONE);
			tableTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_typetype"));
		
			// 表类型（普通表、临时表、huge表）
			Composite tableTypeComp = new Composite(comp, SWT.NONE);
	
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			tableTypeComp.setLayoutData(gd);
	
			gl = new GridLayout();
			gl.numColumns = 3;
			tableTypeComp.setLayout(gl);
			normalTableButton = new Button(tableTypeComp, SWT.RADIO);
			normalTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_normal"));
			// Normal table is the default, matching tableType = 1 and the initial enabled state of
			// the storage controls.
			normalTableButton.setSelection(true);
			tempTableButton = new Button(tableTypeComp, SWT.RADIO);
			tempTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_temp"));
			hugeTableButton = new Button(tableTypeComp, SWT.RADIO);
			hugeTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_huge"));
					
			clusterKeyLabel = new Label(comp, SWT.NONE);
			clusterKeyLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_clusterkey"));
			clusterKeyCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			clusterKeyCombo.setItems(StringUtil.strYN);
			clusterKeyCombo.select(1);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			clusterKeyCombo.setLayoutData(gd);
			
			commitOptionLabel = new Label(comp, SWT.NONE);
			commitOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_commitoption"));
			commitOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			commitOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_commitoption_delrow"),
					Messages.getMessage("manager.dialog.table_dialog.combo_commitoption_reserverow") });
			commitOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			commitOptionCombo.setLayoutData(gd);
			// Starts disabled because only the temporary-table listener enables it.
			commitOptionCombo.setEnabled(false);
			
			logOptionLabel = new Label(comp, SWT.NONE);
			logOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_logoption"));
			logOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			logOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_logoption_norecord"),
					Messages.getMessage("manager.dialog.table_dialog.combo_logoption_recordlast"),
					Messages.getMessage("manager.dialog.table_dialog.combo_logoption_recordall") });
			logOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			logOptionCombo.setLayoutData(gd);
			// Starts disabled because only the huge-table listener enables it.
			logOptionCombo.setEnabled(false);
			
			errorOptionLabel = new Label(comp, SWT.NONE);
			errorOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_erroroption"));
			errorOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			errorOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_erroroption_errordel"),
					Messages.getMessage("manager.dialog.table_dialog.combo_erroroption_errorprevent") });
			errorOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			errorOptionCombo.setLayoutData(gd);
			
			rowMoveOptionLabel = new Label(comp, SWT.NONE);
			rowMoveOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_rowmoveoption"));
			rowMoveOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			rowMoveOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_rowmoveoption_enable"),
					Messages.getMessage("manager.dialog.table_dialog.combo_rowmoveoption_disable") });
			rowMoveOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			rowMoveOptionCombo.setLayoutData(gd);

		}

		/* 并行选项 */
		if (parallelSupport) {
			parallelLabel = new Label(comp, SWT.NONE);
			parallelLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_paralleloption"));
			parallelCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			parallelCombo.setItems(new String[] {
					Messages.getMessage("manager.dialog.table_dialog.combo_paralleloption_no"),
					Messages.getMessage("manager.dialog.table_dialog.combo_paralleloption_auto"),
					Messages.getMessage("manager.dialog.table_dialog.combo_paralleloption_manual") });
			// Only create offers the default entry, inserted at index 0 so the combo has four
			// items.
			if (actionType == 1) {
				parallelCombo.add("<--DEFAULT-->", 0);
			}
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			parallelCombo.setLayoutData(gd);
			parallelCombo.select(0);
			parallelCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Manual mode restores the table's saved degree, or 1 when it has none.
					// Example of the index shift: in modify the second item gives 1 + 4 - 3 = 2,
					// the automatic case, while in create the same case is the third item, 2 + 4 -
					// 4 = 2.
					String degree = table.getParallelDegree();
					// 无默认项时下标偏移一位，使各选项对应的分支保持一致
					switch (parallelCombo.getSelectionIndex() + 4 - parallelCombo.getItemCount()) {
					case 0: // 默认属性
						parallelTextViewer.getControl().setText("");
						parallelTextViewer.getControl().setEnabled(false);
						break;
					case 1: // 无并行
						parallelTextViewer.getControl().setText("1");
						parallelTextViewer.getControl().setEnabled(false);
						break;
					case 2: // 自动指定
						parallelTextViewer.getControl().setText("");
						parallelTextViewer.getControl().setEnabled(false);
						break;
					case 3: // 手动指定
						parallelTextViewer.getControl().setText((degree != null && !degree.isEmpty()) ? table.getParallelDegree() : "1");
						parallelTextViewer.getControl().setEnabled(true);
						break;
					}
				}
			});
			parallelDegreeLabel = new Label(comp, SWT.NONE);
			parallelDegreeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_paralleldegree"));
			parallelTextViewer = new NumberTextViewer(comp, SWT.BORDER);
			parallelTextViewer.getControl().setEnabled(false);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			parallelTextViewer.getControl().setLayoutData(gd);
			Label parallelInfoLabel = new Label(comp, SWT.NONE);
			parallelInfoLabel.setText("(1~128)");
		}
		
		if(actionType == 1){
			/* 分布字段 */
			distributeLabel = new Label(comp, SWT.NONE);
			distributeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_distribute"));
			distributeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			distributeCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_default"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_full"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_random"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifyhashcolumn"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifyrangecolumn"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifylistcolumn")});
			distributeCombo.select(0);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			distributeCombo.setLayoutData(gd);
			
			distributeColumnLabel = new Label(comp, SWT.RIGHT);
			distributeColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_distributecolumn"));
			distributeColumnText = new Text(comp, SWT.BORDER);
			distributeColumnText.setEditable(false);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			distributeColumnText.setLayoutData(gd);
			// The chooser stays disabled until a hash, range or list distribution (index 4 to 6)
			// is picked.
			Button colBtn = addColumnChooseButton(comp, distributeColumnText, null, false, true);
			colBtn.setEnabled(false);
			
			final Composite distributeComp = new Composite(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd.horizontalSpan = 5;
			distributeComp.setLayoutData(gd);
			// The stack swaps between an empty panel, the range table and the list table below the
			// distribution combo.
			final StackLayout distributeStackLayout = new StackLayout();
			distributeComp.setLayout(distributeStackLayout);
			final Composite distributeEmptyComp = new Composite(distributeComp,SWT.SHADOW_IN);
			final Composite distributeRangeComp = new Composite(distributeComp,SWT.SHADOW_IN);
			gl = new GridLayout(3, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			distributeRangeComp.setLayout(gl);
			distributeRangeTv = new DistributeTableViewer(distributeRangeComp,DistributeTableViewer.DISTRIBUTE_TYPE_RANGE);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			distributeRangeTv.getTable().setLayoutData(gd);
			Label distributeRangeLabel0 = new Label(distributeRangeComp,SWT.SHADOW_IN);
			distributeRangeLabel0.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			Button distributeRangeAddBtn = new Button(distributeRangeComp,SWT.NONE);
			distributeRangeAddBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeRangeAdd"));
			Button distributeRangeDelBtn = new Button(distributeRangeComp,SWT.NONE);
			distributeRangeDelBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeRangedel"));
			
			final Composite distributeListComp = new Composite(distributeComp,SWT.SHADOW_IN);
			gl = new GridLayout(3, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			distributeListComp.setLayout(gl);
			distributeListTv = new DistributeTableViewer(distributeListComp,DistributeTableViewer.DISTRIBUTE_TYPE_LIST);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			distributeListTv.getTable().setLayoutData(gd);
			Label distributeListLabel0 = new Label(distributeListComp,SWT.SHADOW_IN);
			distributeListLabel0.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			Button distributeListAddBtn = new Button(distributeListComp,SWT.NONE);
			distributeListAddBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeListAdd"));
			Button distributeListDelBtn = new Button(distributeListComp,SWT.NONE);
			distributeListDelBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeListdel"));
			
			// Starts on the empty panel, matching the default selection at index 0.
			distributeStackLayout.topControl = distributeEmptyComp;
			distributeComp.layout();
			
			normalTableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Radio buttons fire on both select and deselect, so each handler acts only
					// when its own button became selected. Controls disabled by another type are
					// re-enabled, and dependent combos are re-fired with notifyListeners because
					// select() in SWT raises no selection event; the partition page is rebuilt for
					// type 1.
					if (normalTableButton.getSelection()) {
						commitOptionCombo.setEnabled(false);
						commitOptionCombo.select(0);
						logOptionCombo.setEnabled(false);
						logOptionCombo.select(0);
						errorOptionCombo.setEnabled(true);
						rowMoveOptionCombo.setEnabled(true);
						distributeCombo.setEnabled(true);
						
						// Normal and temporary tables use the ordinary tablespace list, huge
						// tables the huge one.
						resetTableSpaceCombo(false);
	
						initExtentsTextViewer.getControl().setEnabled(true);
						nextExtentsTextViewer.getControl().setEnabled(true);
						minExtentsTextViewer.getControl().setEnabled(true);
						fillFactorTextViewer.getControl().setEnabled(true);
	
						sectionTextViewer.getControl().setEnabled(false);
						fileSizeTextViewer.getControl().setEnabled(false);
						unStateColumnText.setEnabled(false);
						unStateColumnBtn.setEnabled(false);
						
						counterCombo.setEnabled(true);
						counterCombo.notifyListeners(SWT.Selection, null);
	
						if (segmentSupport) {
							segmentCombo.setEnabled(true);
							segmentCombo.notifyListeners(SWT.Selection, null);
						}
						branchCombo.setEnabled(true);
						branchCombo.notifyListeners(SWT.Selection, null);
						spaceLimitCombo.setEnabled(true);
						spaceLimitCombo.notifyListeners(SWT.Selection, null);
						compressColumnCombo.setEnabled(true);
						compressColumnCombo.notifyListeners(SWT.Selection, null);
						hugeWithDeltaButton.setEnabled(false);
	
						longRowCombo.setEnabled(true);
						if(addLogicLogButton != null){
							addLogicLogButton.setEnabled(true);
						}
						resetPartitionPage(1);
						tableType = 1;
					}
				}
			});
	
			tempTableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Temporary tables enable the commit option and force counter, segment and
					// long row back to their defaults and off; the partition page is rebuilt for
					// type 2.
					if (tempTableButton.getSelection()) {
						commitOptionCombo.setEnabled(true);
						logOptionCombo.setEnabled(false);
						logOptionCombo.select(0);
						errorOptionCombo.setEnabled(true);
						rowMoveOptionCombo.setEnabled(true);
						distributeCombo.setEnabled(true);
	
						resetTableSpaceCombo(false);
	
						initExtentsTextViewer.getControl().setEnabled(true);
						nextExtentsTextViewer.getControl().setEnabled(true);
						minExtentsTextViewer.getControl().setEnabled(true);
						fillFactorTextViewer.getControl().setEnabled(true);
	
						sectionTextViewer.getControl().setEnabled(false);
						fileSizeTextViewer.getControl().setEnabled(false);
						unStateColumnText.setEnabled(false);
						unStateColumnBtn.setEnabled(false);
	
						counterCombo.setEnabled(false);
						counterCombo.select(0);
						counterCombo.notifyListeners(SWT.Selection, null);
	
						if (segmentSupport) {
							segmentCombo.setEnabled(false);
							segmentCombo.select(0);
							segmentCombo.notifyListeners(SWT.Selection, null);
						}
						branchCombo.setEnabled(true);
						branchCombo.notifyListeners(SWT.Selection, null);
						spaceLimitCombo.setEnabled(true);
						spaceLimitCombo.notifyListeners(SWT.Selection, null);
						compressColumnCombo.setEnabled(true);
						compressColumnCombo.notifyListeners(SWT.Selection, null);
						hugeWithDeltaButton.setEnabled(false);
	
						longRowCombo.setEnabled(false);
						longRowCombo.select(0);
						
						if(addLogicLogButton != null){
							addLogicLogButton.setEnabled(true);
						}
						resetPartitionPage(2);
						tableType = 2;
					}
				}
			});
	
			hugeTableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Huge tables switch to huge tablespaces, swap the extent fields for section,
					// file size and unstate columns, turn off counter, segment, branch, space
					// limit and long row, enable and check delta storage, and rebuild the
					// partition page for type 5, which drops the vertical option.
					if (hugeTableButton.getSelection()) {
						commitOptionCombo.setEnabled(false);
						commitOptionCombo.select(0);
						logOptionCombo.setEnabled(true);
						errorOptionCombo.setEnabled(false);
						errorOptionCombo.select(0);
						rowMoveOptionCombo.setEnabled(false);
						rowMoveOptionCombo.select(0);
						distributeCombo.setEnabled(true);
						
	
						resetTableSpaceCombo(true);
	
						initExtentsTextViewer.getControl().setEnabled(false);
						nextExtentsTextViewer.getControl().setEnabled(false);
						minExtentsTextViewer.getControl().setEnabled(false);
						fillFactorTextViewer.getControl().setEnabled(false);
	
						sectionTextViewer.getControl().setEnabled(true);
						sectionInfoLabel.getParent().layout();
						fileSizeTextViewer.getControl().setEnabled(true);
						unStateColumnText.setEnabled(true);
						unStateColumnBtn.setEnabled(true);
	
						counterCombo.setEnabled(false);
						counterCombo.select(0);
						counterCombo.notifyListeners(SWT.Selection, null);
	
						if (segmentSupport) {
							segmentCombo.setEnabled(false);
							segmentCombo.select(0);
							segmentCombo.notifyListeners(SWT.Selection, null);
						}
	
						branchCombo.setEnabled(false);
						branchCombo.select(0);
						branchCombo.notifyListeners(SWT.Selection, null);
						spaceLimitCombo.setEnabled(false);
						spaceLimitCombo.select(0);
						spaceLimitCombo.notifyListeners(SWT.Selection, null);
						compressColumnCombo.setEnabled(true);
						// Re-firing the compress listener re-evaluates the huge-only compression
						// combos against the newly selected type.
						compressColumnCombo.notifyListeners(SWT.Selection, null);
						hugeWithDeltaButton.setEnabled(true);
						hugeWithDeltaButton.setSelection(true);
	
						longRowCombo.setEnabled(false);
						longRowCombo.select(0);
						
						if(addLogicLogButton != null){
							addLogicLogButton.setEnabled(false);
						}
						resetPartitionPage(5);
						tableType = 5;
					}
				}
			});
			
			distributeCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Index 0 to 3 need no column, so any chosen columns are cleared; index 5
					// shows the range table, index 6 the list table, and any other index the empty
					// panel.
					int selectIndex = distributeCombo.getSelectionIndex();
					if(selectIndex <= 3){
						distributeColumnText.setText("");
						colBtn.setEnabled(false);
					}else{
						colBtn.setEnabled(true);
					}
					
					if(selectIndex == 5){
						distributeStackLayout.topControl = distributeRangeComp;
						distributeComp.layout();
					}else if(selectIndex == 6){
						distributeStackLayout.topControl = distributeListComp;
						distributeComp.layout();
					}else{
						distributeStackLayout.topControl = distributeEmptyComp;
						distributeComp.layout();
					}
				}
			});
			
			distributeRangeAddBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					@SuppressWarnings("unchecked")
					List<String> columnList = (List<String>)distributeColumnText.getData();
					if(columnList != null && columnList.size() > 0){
						distributeRangeTv.addElement(columnList.size());
					}else{
						distributeRangeTv.addElement(0);
					}
				}
			});
			
			distributeRangeDelBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					distributeRangeTv.deleteElement();
				}
			});
					
			distributeListAddBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					@SuppressWarnings("unchecked")
					List<String> columnList = (List<String>)distributeColumnText.getData();
					if(columnList != null && columnList.size() > 0){
						distributeListTv.addElement(columnList.size());
					}else{
						distributeListTv.addElement(0);
					}
				}
			});
			
			distributeListDelBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					distributeListTv.deleteElement();
				}
			});
		}
	}

    private void addStroagePropertyPage()
    {
        // Builds every storage control inside a vertically scrolled panel. The tablespace combo
        // gets its items later from resetTableSpaceCombo, which initTableStoragePropertyPage calls
        // after the pages exist; the LOB combo uses the ordinary list with a blank first entry.
        Composite rootComp = this.newPage(Messages.getMessage("manager.dialog.table_dialog.page_stroage"));
        ScrolledComposite rootScComp = new ScrolledComposite(rootComp, SWT.V_SCROLL);
        rootScComp.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, true));
        Composite rootComposite = new Composite(rootScComp, SWT.NONE);
        rootComposite.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false));
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 10;
        gl.numColumns = 5;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        rootComposite.setLayout(gl);

        Label tableSpaceLabel = new Label(rootComposite, SWT.NONE);
        tableSpaceLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_tablespace"));

        tableSpaceCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 4;
        tableSpaceCombo.setLayoutData(gd);
        // Selecting before the combo has items has no effect in SWT; the real selection happens
        // when resetTableSpaceCombo fills it.
        tableSpaceCombo.select(0);
        // This name list feeds only the LOB tablespace combo.
        List<String> tsNameList = new ArrayList<String>();
        tsNameList.add("");
        for (TableSpace ts : tsList)
        {
            tsNameList.add(ts.getName());
        }

        Label logTablespaceLabel = new Label(rootComposite, SWT.NONE);
        logTablespaceLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_lobtablespace"));

        lobTablespaceCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        lobTablespaceCombo.setItems(tsNameList.toArray(new String[0]));
        lobTablespaceCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        lobTablespaceCombo.setLayoutData(gd);

        initExtentsLabel = new Label(rootComposite, SWT.NONE);
        initExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_initextent"));

        Composite comp1 = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        comp1.setLayoutData(gd);
        gl = new GridLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = false;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.marginHeight = 0;
        comp1.setLayout(gl);

        initExtentsTextViewer = new NumberTextViewer(comp1, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        initExtentsTextViewer.getControl().setLayoutData(gd);
        initExtentsTextViewer.getControl().setText("1");

        Label initInfoLabel = new Label(comp1, SWT.NONE);
        initInfoLabel.setText("(1~256)");

        nextExtentsLabel = new Label(comp1, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.widthHint = 100;
        nextExtentsLabel.setLayoutData(gd);
        nextExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_nextextentslabel"));

        nextExtentsTextViewer = new NumberTextViewer(comp1, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        nextExtentsTextViewer.getControl().setLayoutData(gd);
        nextExtentsTextViewer.getControl().setText("1");

        Label nextInfoLabel = new Label(comp1, SWT.NONE);
        nextInfoLabel.setText("(1~256)");

        minExtentsLabel = new Label(rootComposite, SWT.NONE);
        minExtentsLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_minextents"));

        Composite comp2 = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        comp2.setLayoutData(gd);
        gl = new GridLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = false;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        comp2.setLayout(gl);

        minExtentsTextViewer = new NumberTextViewer(comp2, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        minExtentsTextViewer.getControl().setLayoutData(gd);
        minExtentsTextViewer.getControl().setText("1");

        Label minInfoLabel = new Label(comp2, SWT.NONE);
        minInfoLabel.setText("(1~256)");

        fillFactorLabel = new Label(comp2, SWT.NONE);
        fillFactorLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_fillfactor"));
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gd.widthHint = 100;
        fillFactorLabel.setLayoutData(gd);

        fillFactorTextViewer = new NumberTextViewer(comp2, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        fillFactorTextViewer.getControl().setLayoutData(gd);
        fillFactorTextViewer.getControl().setText("0");

        Label fillInfoLabel = new Label(comp2, SWT.NONE);
        fillInfoLabel.setText("(0~100)");

        hashPartMapLabel = new Label(rootComposite, SWT.NONE);
        hashPartMapLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hashpartmap"));
        hashPartMapCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 4;
        hashPartMapCombo.setLayoutData(gd);
        hashPartMapCombo.setItems(new String[]
        { "<--DEFAULT-->",
                Messages.getMessage("manager.dialog.table_dialog.combo_hashpartmap_old"),
                Messages.getMessage("manager.dialog.table_dialog.combo_hashpartmap_new") });
        hashPartMapCombo.select(0);
        // Enabled only while the partition box is checked.
        hashPartMapCombo.setEnabled(false);

        sectionLabel = new Label(rootComposite, SWT.NONE);
        sectionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_section_huge"));

        sectionTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        sectionTextViewer.getControl().setLayoutData(gd);
        sectionTextViewer.getControl().setText("65536");
        sectionTextViewer.getControl().setEnabled(false);

        sectionInfoLabel = new Label(rootComposite, SWT.NONE);
        sectionInfoLabel.setText("(1024~1048576)");

        fileSizeLabel = new Label(rootComposite, SWT.NONE);
        fileSizeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hugefilesize"));

        fileSizeTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        fileSizeTextViewer.getControl().setLayoutData(gd);
        fileSizeTextViewer.getControl().setText("64");
        fileSizeTextViewer.getControl().setEnabled(false);

        Label fileSizeInfoLabel = new Label(rootComposite, SWT.NONE);
        fileSizeInfoLabel.setText("(16~1048576)");

        unStateColumnLabel = new Label(rootComposite, SWT.NONE);
        unStateColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_unstatecolumn"));
        unStateColumnText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 3;
        unStateColumnText.setLayoutData(gd);

        // Hot key C, and false is passed as the chooser's check option.
        unStateColumnBtn = addColumnChooseButton(rootComposite, unStateColumnText, "C", false, false, false);

        unStateColumnText.setEnabled(false);
        unStateColumnBtn.setEnabled(false);

        counterLabel = new Label(rootComposite, SWT.NONE);
        counterLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_counter"));
        counterCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 4;
        counterCombo.setLayoutData(gd);
        counterCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.combo_with_counter"),
                Messages.getMessage("manager.dialog.table_dialog.combo_without_counter") });
        counterCombo.select(0);

        if (segmentSupport)
        {
            segmentLabel = new Label(rootComposite, SWT.NONE);
            segmentLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_segment"));
            segmentCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
            gd = new GridData(SWT.FILL, GridData.FILL, true, false);
            gd.horizontalSpan = 4;
            segmentCombo.setLayoutData(gd);
            segmentCombo.setItems(new String[]
            { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.combo_segment_immediate"),
                    Messages.getMessage("manager.dialog.table_dialog.combo_segment_deferred") });
            segmentCombo.select(0);
        }

        longRowLabel = new Label(rootComposite, SWT.NONE);
        longRowLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_long_row"));
        longRowCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false, 4, 1);
        longRowCombo.setLayoutData(gd);
        longRowCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.combo_long_row_enable"),
                Messages.getMessage("manager.dialog.table_dialog.combo_long_row_disable") });
        longRowCombo.select(0);
        // Enabled by default because normal tables, the default type, use it.
        longRowCombo.setEnabled(true);

        branchLabel = new Label(rootComposite, SWT.NONE);
        branchLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_branch"));
        branchCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        branchCombo.setLayoutData(gd);
        branchCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.branch_type_no"),
                Messages.getMessage("manager.dialog.table_dialog.branch_type_single"),
                Messages.getMessage("manager.dialog.table_dialog.branch_type_double") });
        branchCombo.select(0);

        branchValueLabel = new Label(rootComposite, SWT.NONE);
        branchValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_branchvalue"));

        branchValue1Text = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        branchValue1Text.getControl().setLayoutData(gd);
        branchValue1Text.getControl().setEnabled(false);

        branchValue2Text = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        branchValue2Text.getControl().setLayoutData(gd);
        branchValue2Text.getControl().setEnabled(false);

        spaceLimitLabel = new Label(rootComposite, SWT.NONE);
        spaceLimitLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_spacelimit"));

        spaceLimitCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        spaceLimitCombo.setLayoutData(gd);
        spaceLimitCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.spacelimit_limit") });
        spaceLimitCombo.select(0);

        spaceLimitValueLabel = new Label(rootComposite, SWT.NONE);
        spaceLimitValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_spacelimitvalue"));

        spaceLimitValueTextViewer = new NumberTextViewer(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        gd.horizontalSpan = 1;
        spaceLimitValueTextViewer.getControl().setLayoutData(gd);
        spaceLimitValueTextViewer.getControl().setEnabled(false);

        Label spaceLimitInfoLabel = new Label(rootComposite, SWT.NONE);
        spaceLimitInfoLabel.setText("(M:1~1048576)");

        compressColumnLabel = new Label(rootComposite, SWT.NONE);
        compressColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumn"));

        compressColumnCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        compressColumnCombo.setLayoutData(gd);
        compressColumnCombo.setItems(new String[]
        { "<--DEFAULT-->", Messages.getMessage("manager.dialog.table_dialog.compresscolumn_compress"),
                Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifycompresscolumn"),
                Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifynocompresscolumn") });
        compressColumnCombo.select(0);

        compressColumnValueLabel = new Label(rootComposite, SWT.NONE);
        compressColumnValueLabel
                .setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumnvalue"));

        compressColumnValueText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false);
        compressColumnValueText.setLayoutData(gd);

        // Passes true for withHugeCompressOption, so for a huge table with compress index 2 the
        // chooser offers per-column huge compression options.
        Button colBtn = addColumnChooseButton(rootComposite, compressColumnValueText, null, true, false);
        colBtn.setEnabled(false);

        hugeCompressLevelLabel = new Label(rootComposite, SWT.NONE);
        hugeCompressLevelLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_huge_compress_level"));

        hugeCompressLevelCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false, 1, 1);
        hugeCompressLevelCombo.setLayoutData(gd);
        hugeCompressLevelCombo.setItems(hugeCompressLevels);
        hugeCompressLevelCombo.select(0);
        hugeCompressLevelCombo.setEnabled(false);

        hugeCompressQueryLabel = new Label(rootComposite, SWT.NONE);
        hugeCompressQueryLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_huge_compress_query"));

        hugeCompressQueryCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, GridData.FILL, true, false, 2, 1);
        hugeCompressQueryCombo.setLayoutData(gd);
        hugeCompressQueryCombo.setItems(hugeCompressQuerys);
        hugeCompressQueryCombo.select(0);
        hugeCompressQueryCombo.setEnabled(false);

        hugeWithDeltaButton = new Button(rootComposite, SWT.CHECK);
        hugeWithDeltaButton.setText(Messages.getMessage("manager.dialog.table_dialog.huge_with_delta"));
        // Delta storage is enabled and checked only by the huge-table listener.
        hugeWithDeltaButton.setEnabled(false);
        hugeWithDeltaButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));

        advancedLogButton = new Button(rootComposite, SWT.CHECK);
        advancedLogButton.setText(Messages.getMessage("manager.dialog.table_dialog.advanced_log"));
        advancedLogButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
        if (supportAddLog())
        {
            addLogicLogButton =  new Button(rootComposite, SWT.CHECK);
            addLogicLogButton.setText(Messages.getMessage("manager.dialog.table_dialog.button.add_logic_log"));
            addLogicLogButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
        }
        rootScComp.setContent(rootComposite);
        rootScComp.setExpandHorizontal(true);
        rootScComp.setExpandVertical(true);
        // A minimum size taken from the content's preferred height lets the page scroll
        // vertically.
        rootScComp.setMinSize(rootComposite.computeSize(SWT.FILL, SWT.DEFAULT));

        branchCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
           {
               // Index 0 or 1 needs no branch value, 2 enables the first value, 3 enables both.
               switch (branchCombo.getSelectionIndex())
               {
               case 0:
               case 1:
                   branchValue1Text.getControl().setEnabled(false);
                   branchValue2Text.getControl().setEnabled(false);
                   break;
               case 2:
                   branchValue1Text.getControl().setEnabled(true);
                   branchValue2Text.getControl().setEnabled(false);
                   break;
               case 3:
                   branchValue1Text.getControl().setEnabled(true);
                   branchValue2Text.getControl().setEnabled(true);
                   break;
               }
           }
       });

        spaceLimitCombo.addSelectionListener(new SelectionAdapter()
       {
           @SuppressWarnings("static-access")
           public void widgetSelected(SelectionEvent e)
           {
               // Index 0 leaves the table unlimited, so the value field is disabled.
               if (spaceLimitCombo.getSelectionIndex() == 0)
               {
                   spaceLimitValueTextViewer.getControl().setEnabled(false);
               }
               else
               {
                   spaceLimitValueTextViewer.getControl().setEnabled(true);
               }
           }
       });

        compressColumnCombo.addSelectionListener(new SelectionAdapter()
       {
           public void widgetSelected(SelectionEvent e)
           {
               // Index 0 or 1 clears the column list and disables the chooser, since only 2 and 3
               // name columns. The huge compression combos follow index != 0 combined with the
               // huge table button.
               if (compressColumnCombo.getSelectionIndex() <= 1)
               {
                   compressColumnValueText.setText("");
                   colBtn.setEnabled(false);
               }
               else
               {
                   colBtn.setEnabled(true);
               }
               if (compressColumnCombo.getSelectionIndex() == 0)
               {
                   hugeCompressLevelCombo.setEnabled(false);
                   hugeCompressQueryCombo.setEnabled(false);
               }
               else
               {
                   hugeCompressLevelCombo.setEnabled(hugeTableButton.getSelection());
                   hugeCompressQueryCombo.setEnabled(hugeTableButton.getSelection());
               }
               if (compressColumnCombo.getSelectionIndex() == 3 || !hugeTableButton.getSelection())
               {
                   List<String> colList = (List<String>) compressColumnValueText.getData();
                   // Show the chosen columns as a comma-separated list of quoted names
                   if (colList != null && colList.size() > 0)
                   {
                       // Each name is passed through SQLUtil.processDoubleQuoteOfName, wrapped in
                       // double quotes and followed by a comma; the last comma is then deleted, so
                       // A and B give "A","B".
                       StringBuilder colStr = new StringBuilder(32);
                       for (String col : colList)
                       {
                           colStr.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(col))
                                   .append("\",").toString());
                       }
                       colStr.deleteCharAt(colStr.length() - 1);
                       compressColumnValueText.setText(colStr.toString());
                   }
                   else
                   {
                       compressColumnValueText.setText("");
                   }
               }
           }
       });

    }

    private boolean supportAddLog() {
        Session session = SessionContext.currentSession();
        // True only when the current session holds a Database under the key DATABASE whose server
        // version passes StringUtil.versionSupport with these fixed arguments; a missing session
        // or database gives false.
        Database db = session != null ? (Database) session.get("DATABASE") : null;
        if (db != null && StringUtil.versionSupport(db.getServerVersion(), 8, 98497L)) {
            return true;
        }
        return false;
    }

    /**
     * 增加水平分区/垂直分区属性页面
     */
    private void addPartitionPropertyPage() {
        // add page
        Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_partition"));
        // The top area holds the partition box, the type combo and the lock type combo, the last
        // two disabled until the box is checked; below them a stack layout shows the panel for the
        // chosen partition type.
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
        // Item lists must match the index mapping used by the listeners below and by
        // checkParitionPage.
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
                // Checking the box enables the type-dependent controls and shows the panel for the
                // type index, whose meaning depends on isDpcModeSp; unchecking disables them and
                // hides every panel behind the empty one.
                if (isPartitionBtn.getSelection()) {
                    hashPartMapCombo.setEnabled(true);
                    partitionTypeCombo.setEnabled(true);
                    lockTypeCombo.setEnabled(true);

                    if (isDpcModeSp) {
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
                    stackLayout.topControl = emptyComp;
                }
                typeComp.layout();
            }
        });

        // 创建分区表类型监听器
        partitionTypeCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same index mapping as the partition box listener; the layout is redone so the
                // new top control shows.
                if (isDpcModeSp) {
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
                typeComp.layout();
            }
        });
    }

    /**
     * 创建水平分区内容
     * @param horizontalComp 水平分区Composite
     */
    private void createHorizontalComp(Composite horizontalComp) {
        // The horizontal form keeps the partition definition and tree that checkHorizontal later
        // reads directly.
        GridLayout gl = new GridLayout(1, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.marginBottom = 0;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        horizontalComp.setLayout(gl);

        // 增加水平分区详情
        hPartitionForm = new HorizonalPartitionForm(horizontalComp, SWT.VERTICAL | SWT.FLAT, this);
    }

    /**
     * 创建按分区组的水平分区内容
     * @param horizontalByPgComp 按分区组的水平分区Composite
     */
    private void createHorizontalByPgComp(Composite horizontalByPgComp) {

        // Partition group combo preselects the first group name; an empty name list leaves it
        // blank, which checkHorizontalByPg rejects.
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
                // Add is always enabled; delete needs a selected row.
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
        // Called once with a null event to set the initial button state.
        vertTvListener.widgetSelected(null);

        // 增加新增按钮监听器
        addBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only non-virtual column names are offered for a vertical partition.
                List<String> columnList = new ArrayList<String>();
                Object[] colModels = columnTableViewer.getElements();
                if (colModels != null && colModels.length != 0) {
                    for (Object colModel : colModels) {
                        if (!((TableCreateColumnModel) colModel).getColumn().isVisualColumn()) {
                            columnList.add(((TableCreateColumnModel) colModel).getColumn().getName());
                        }
                    }
                }

                // 列选择对话框
                TableColumnChooseDialog dialog = new TableColumnChooseDialog(vertComp.getShell(), columnList, null, true);
                if (dialog.open() == Window.OK) {
                    PartitionModel model = new PartitionModel();
                    // The dialog's column string becomes the partition's column list; checkVert
                    // rejects a partition whose list is empty.
                    model.setColumnList(dialog.getColumnStr());
                    vertTableViewer.addElement(model);
                }

                vertTvListener.widgetSelected(null);
            }
        });

        // 增加删除按钮监听器
        deleteBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                vertTableViewer.deleteElement();
                vertTvListener.widgetSelected(null);
            }
        });
    }

    /**
     * 初始化弹出对话框
     */
    @Override
    protected void initDialog() {
        // Runs after the pages exist. The general page is filled first because the index and
        // constraint init methods look up column names in the grid, which initGeneratalPage loads
        // in modify mode.
        super.initDialog();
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
        // Each original Index object goes into the list unchanged, so getIndexSql recognises
        // untouched indexes by reference; its columns come from the DAO and are mapped into
        // index2Sql.
        if (actionType == 2) {
            for (Index orgIndex : orgIndexes) {
                IndexModel indexModel = new IndexModel();
                indexModel.setIndex(orgIndex);
                List<IndexColumn> indexColumns = tabDao.getIndexColumns(orgIndex);
                indexModel.setIndexColumns(indexColumns.toArray(new IndexColumn[0]));

                for (IndexColumn indexColumn : indexColumns) {
                    for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                        if (StringUtil.equalsIgnoreCase(indexColumn.getName(), sqlColumn.getName())) {
                            index2Sql.put(indexColumn.getName(), sqlColumn);
                        }
                    }
                }

                // The tablespace is looked up by the index's tablespace id in tsList and is null
                // when nothing matches.
                indexModel.setTs(getTs(orgIndex.getTsId(), false));
                indexListTv.add(indexModel);
            }

            // Resyncs the edit and delete buttons after loading.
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
                consModel.setType(ConstraintModel.CONS_CK);
                // Points the original constraint at the table object this dialog edits before it
                // goes into the list.
                ck.setTable(table);

                String exp = ck.getConstraintExpr();
                for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                    String columnName = sqlColumn.getName();
                    if (isColumnName(exp, columnName)) {
                        check2Sql.put(columnName, sqlColumn);
                    }
                }

                consModel.setCheck(ck);
                checkConsListTv.addElement(consModel);
            }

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
                consModel.setType(ConstraintModel.CONS_UK);
                // Same binding and identity rule as the check constraints.
                unique.setTable(table);

                String[] uniqueColumns = unique.getColumns();
                for (String uniqueColumn : uniqueColumns) {
                    for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                        if (StringUtil.equalsIgnoreCase(uniqueColumn, sqlColumn.getName())) {
                            unique2Sql.put(uniqueColumn, sqlColumn);
                        }
                    }
                }

                consModel.setUnique(unique);
                uniqueListTv.addElement(consModel);
            }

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
                consModel.setType(ConstraintModel.CONS_FK);
                // Local columns, referenced columns and the referenced table come from separate
                // DAO calls.
                String[] fkColumns = tabDao.getForeignKeyColumnNames(fk).toArray(new String[0]);

                consModel.setFk(fk);
                consModel.setFkColumns(fkColumns);
                consModel.setFkRefColumns(tabDao.getForeignKeyRefColumnNames(fk).toArray(new String[0]));
                // getForeignKeyRefTable is queried once for the schema name and again for the
                // table name.
                consModel.setFkRefSchemaName(tabDao.getForeignKeyRefTable(fk).getSchemaName());
                consModel.setFkRefTableName(tabDao.getForeignKeyRefTable(fk).getName());

                for (String fkColumn : fkColumns) {
                    for (SQLColumn sqlColumn : columnTableViewer.getSqlColumns()) {
                        if (StringUtil.equalsIgnoreCase(fkColumn, sqlColumn.getName())) {
                            fk2Sql.put(fkColumn, sqlColumn);
                        }
                    }
                }

                fkListTv.addElement(consModel);
            }

            fkListTvListener.widgetSelected(null);
        }
    }

    /**
     * 初始化选项页
     */
    private void initOptionPage() {
        if (parallelSupport) {
            // Called only in modify mode, where the combo has three items: option o selects index
            // o - 4 + 3, so option 1 picks the first item and option 3 the third.
            parallelCombo.select(table.getParallelOption() - 4 + parallelCombo.getItemCount());
            parallelTextViewer.getControl().setText(StringUtil.trimToEmpty(table.getParallelDegree()));
            // 并行选项为3时才可编辑并行度
            parallelTextViewer.getControl().setEnabled(table.getParallelOption() == 3);
        }

    }

    // 1--表面板
    protected void initGeneratalPage() {
        schemaNameText.setText(table.getSchema().getName());
        // 修改已有表
        if(actionType != 1) {
            // 表名和描述
            tableNameText.setText(table.getName());
            // In modify mode the name is fixed, and column-level check and reference constraint
            // fields are disabled.
            tableNameText.setEditable(false);
            commentText.setText(table.getComment());
            upColumnItem.setEnabled(true);
            downColumnItem.setEnabled(true);
            checkConstraintText.setEnabled(false);
            refConstraintText.setEnabled(false);
            uniqueConstraintCombo.setEnabled(false);

            // Re-installs the session captured in the constructor as the current one before the
            // DAO reads the columns.
            SessionContext.setCurrentSession(this.session);
            List<Column> columns = tabDao.getColumns(table, true);
            // oldColumnId numbers the loaded columns from 1 in DAO order; each model also gets the
            // database column id, used to match columns after a failed modify.
            int i = 1;
            modifyOrgColumnList = new ArrayList<TableCreateColumnModel>();
            modifyAddColumnList = new ArrayList<TableCreateColumnModel>();
            modifyDelColumnList = new ArrayList<TableCreateColumnModel>();
            for(Column column : columns) {
                TableCreateColumnModel model = new TableCreateColumnModel(column.getSqlColumn(), false, i++);
                model.setId(column.getId());

                columnTableViewer.addColumn(model);
                // 备份列集合
                backupTableColumn(model);
            }
            columnTableViewer.setSelection(0);

            // 描述索引表空间
            String ddl = tabDao.getTableDDL(table);
            // The marker is 24 characters long; the substring below skips it plus one more
            // character.
            int idx = ddl.indexOf(" USING INDEX TABLESPACE ");
            if(idx > 0) {
                ddl = ddl.substring(idx + 25); // 截取索引描述，含有表空间描述,仅获取表空间名称
                // Example: for ... USING INDEX TABLESPACE "MAIN" STORAGE..., the remainder after
                // the skip is MAIN" STORAGE..., indexOf(" ") is 5, so substring(0, 4) gives MAIN
                // before the quote removal.
                String indexTablespace = StringUtil.trimToEmpty(ddl.substring(0, ddl.indexOf(" ") - 1));
                indexTablespace = SQLUtil.removeDoubleQuoteOfName(indexTablespace);
                indexTablespaceCombo.setText(indexTablespace);
                table.setIndexTablespace(indexTablespace);
            } else {
                // DDL中没有索引表空间子句时，若存在主键列则取表所在的表空间
                boolean hasSetPk = false;
                for(SQLColumn column : columnTableViewer.getSqlColumns()) {
                    if(column.isPrimaryKey()) {
                        hasSetPk = true;
                        break;
                    }
                }
                if(hasSetPk) {
                    String ts = tabDao.getOwnerTableSpace(table);
                    // Takes the text before the first '(' of the owner tablespace description, so
                    // MAIN(...) gives MAIN.
                    String indexTablespace = ts.substring(0, ts.indexOf("("));
                    table.setIndexTablespace(indexTablespace);
                    indexTablespaceCombo.setText(indexTablespace);
                }
            }

        } else {
            // 新建表，选择默认表名
            String newTableName = "TABLE_1";
            // Picks the first TABLE_n, counting n from 1, that no existing table uses when
            // compared case-insensitively; with TABLE_1 and table_2 present the result is TABLE_3.
            List<String> nameList = tabDao.getTableNames(table.getSchema().getName(), 2);
            if(nameList != null && nameList.size() != 0) {
                for(int i = 1; true; i++) {
                    newTableName = "TABLE_" + i;
                    int j = 0;
                    for(; j < nameList.size(); j++) {
                        if(StringUtil.equalsIgnoreCase(newTableName, nameList.get(j))) {
                            break;
                        }
                    }
                    if(j == nameList.size()) break;
                }
            }
            tableNameText.setText(newTableName);
            tableNameText.selectAll();
            tableNameText.setFocus();
            // No row is selected yet, so both property tabs are cleared and disabled.
            resetColumnPropertyTab1(false, null);
            resetColumnPropertyTab2(null);
        }

    }

    /***
     * 备份表的列
     * 
     * @param model
     */
    private void backupTableColumn(TableCreateColumnModel model) {
        // Stores a clone of the column so later edits in the grid leave the backup unchanged,
        // together with the same old column id and database id used for matching.
        SQLColumn sqlColumn = model.getColumn();
        SQLColumn bkSqlColumn = sqlColumn.clone();
        TableCreateColumnModel m = new TableCreateColumnModel(bkSqlColumn, false, model.getOldColumnId());
        m.setId(model.getId());
        modifyOrgColumnList.add(m);
    }

    public void resetColumnPropertyTab1(boolean enabled, TableCreateColumnModel model) {
        // Clears every field, applies the enabled flag, then, when a model is given, loads its
        // SQLColumn and applies the per-type and per-column rules below.
        defaultValueText.setEnabled(enabled);
        virColButton.setEnabled(enabled);
        if(actionType == 1) {
            checkConstraintText.setEnabled(enabled);
            refConstraintText.setEnabled(enabled);
            uniqueConstraintCombo.setEnabled(enabled);
        } else {
            // On modify only newly added columns may change uniqueness.
            if(model != null && model.isNewColumn()) {
                uniqueConstraintCombo.setEnabled(enabled);
            } else {
                uniqueConstraintCombo.setEnabled(false);
            }
        }
        unvisColButton.setEnabled(enabled);
        if(identityCombo != null) {
            identityCombo.setEnabled(enabled);
            seedTextViewer.setEnabled(enabled);
            incrementTextViewer.setEnabled(enabled);
        }

        columnNameText.setText("");
        dataTypeText.setText("");
        defaultValueText.setText("");
        virColButton.setSelection(false);

        checkConstraintText.setText("");
        refConstraintText.setText("");

        if(identityCombo != null) {
            identityCombo.setText("");
            seedTextViewer.setText("");
            incrementTextViewer.setText("");
        }

        normalIndexCombo.setText("");
        contextIndexCombo.setText("");
        // With no model the panel stays cleared.
        if(model == null) {
            return;
        }
        SQLColumn sqlColumn = model.getColumn();

        if(identityCombo != null) {
            // Identity inputs are enabled only for types SQLUtil.hasIdentity accepts, whatever the
            // enabled flag says.
            if(SQLUtil.hasIdentity(sqlColumn.getTypeName())) {
                identityCombo.setEnabled(true);
                seedTextViewer.setEnabled(true);
                incrementTextViewer.setEnabled(true);
            } else {
                identityCombo.setEnabled(false);
                seedTextViewer.setEnabled(false);
                incrementTextViewer.setEnabled(false);
            }
        }

        String temp = sqlColumn.getName();
        if(StringUtil.isNotEmpty(temp)) {
            columnNameText.setText(temp);
        }
        temp = sqlColumn.getTypeName();
        if(StringUtil.isNotEmpty(temp)) {
            dataTypeText.setText(temp);
        }
        temp = sqlColumn.getDefaultValue();
        if(StringUtil.isNotEmpty(temp)) {
            defaultValueText.setText(temp);
        }
        virColButton.setSelection(sqlColumn.isVisualColumn());
        // Only new columns may change the virtual flag.
        virColButton.setEnabled(model.isNewColumn());
        temp = sqlColumn.getCheckConstraint();
        if(StringUtil.isNotEmpty(temp)) {
            checkConstraintText.setText(temp);
        }
        temp = sqlColumn.getRefConstraint();
        if(StringUtil.isNotEmpty(temp)) {
            refConstraintText.setText(temp);
        }
        uniqueConstraintCombo.select(sqlColumn.isUnique() ? 0 : 1);
        unvisColButton.setSelection(!sqlColumn.isVisible());
        if(identityCombo != null) {
            identityCombo.select(sqlColumn.isIdentity() ? 0 : 1);
            seedTextViewer.setText(String.valueOf(sqlColumn.getI_seed()));
            incrementTextViewer.setText(String.valueOf(sqlColumn.getI_increment()));
        }

        // An identity column gets editable seed and increment.
        if(identityCombo != null && sqlColumn.isIdentity()) {
            seedTextViewer.setEditable(true);
            incrementTextViewer.setEditable(true);
        }
        // Virtual columns cannot carry a reference constraint, uniqueness or identity; those
        // controls are reset to their no values and disabled.
        if(sqlColumn.isVisualColumn()) {
            refConstraintText.setText("");
            refConstraintText.setEnabled(false);
            uniqueConstraintCombo.select(1);
            uniqueConstraintCombo.setEnabled(false);
            if(identityCombo != null) {
                identityCombo.select(1);
                identityCombo.setEnabled(false);
                seedTextViewer.setText("1");
                seedTextViewer.setEnabled(false);
                incrementTextViewer.setText("1");
                incrementTextViewer.setEnabled(false);
            }
        }

        // 设置长度单位下拉框
        String type = sqlColumn.getTypeName();
        // Only the four listed entries of SQLUtil.DM_DB_TYPES take a length unit; for them a
        // non-zero scale shows as CHAR.
        if(!(StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[2]) || StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[3]) ||
                StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[0]) || StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[1]))) {
            unitCombo.select(0);
            unitCombo.setEnabled(false);
        } else {
            unitCombo.setEnabled(true);
            unitCombo.select(sqlColumn.getScale() == 0 ? 0 : 1);
        }
        // 设置索引是否可以创建
        normalIndexCombo.select(SQLUtil.canCreateCommonIndex(sqlColumn.getTypeName()) ? 0 : 1);
        contextIndexCombo.select(SQLUtil.canCreateContextIndex(sqlColumn.getTypeName()) ? 0 : 1);
    }

    // 根据选中的列显示加密属性
    public void resetColumnPropertyTab2(TableCreateColumnModel model) {
        // No selection, or a virtual column, means no encryption: every input is disabled and
        // reset to index 0 or blank.
        if(model == null || model.getColumn().isVisualColumn()) {
            encTypeCombo.setEnabled(false);
            encCipherCombo.setEnabled(false);
            if(encPwdText != null) {
                encPwdText.setEnabled(false);
            }
            hashTypeCombo.setEnabled(false);
            hashCipherCombo.setEnabled(false);
            if(encUserText != null) {
                encUserText.setEnabled(false);
                chooseEncUserBtn.setEnabled(false);

                encUserText.setText("");
            }
            if(encColumnStoragePwdText != null) {
                encColumnStoragePwdText.setEnabled(false);
                wrappedEncColumnStoragePwdBtn.setEnabled(false);

                encColumnStoragePwdText.setText("");
                wrappedEncColumnStoragePwdBtn.setSelection(false);
            }
            encTypeCombo.select(0);
            encCipherCombo.select(0);
            if(encPwdText != null) encPwdText.setText("");
            hashTypeCombo.select(0);
            hashCipherCombo.select(0);
            return;
        }
        SQLColumn sqlColumn = model.getColumn();
        // The stored enc_type chooses which inputs are live, following the same rules as the
        // encTypeCombo listener.
        switch(sqlColumn.getEnc_type()) {
            case 0: // 不加密
                encTypeCombo.setEnabled(true);
                encCipherCombo.setEnabled(false);
                if(encPwdText != null) {
                    encPwdText.setEnabled(false);
                }
                hashTypeCombo.setEnabled(false);
                hashCipherCombo.setEnabled(false);

                encTypeCombo.select(0);
                encCipherCombo.select(0);
                if(encPwdText != null) {
                    encPwdText.setText("");
                }
                hashTypeCombo.select(0);
                hashCipherCombo.select(0);
                if(encUserText != null) {
                    encUserText.setEnabled(false);
                    chooseEncUserBtn.setEnabled(false);

                    encUserText.setText("");
                }
                if(encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(false);
                    wrappedEncColumnStoragePwdBtn.setEnabled(false);

                    encColumnStoragePwdText.setText("");
                    wrappedEncColumnStoragePwdBtn.setSelection(false);
                }
                break;
            case 1:
                encTypeCombo.setEnabled(true);
                encCipherCombo.setEnabled(true);
                if(encPwdText != null) {
                    encPwdText.setEnabled(true);
                }
                hashTypeCombo.setEnabled(true);
                hashCipherCombo.setEnabled(true);

                encTypeCombo.select(1);
                // If the stored cipher name is not among the combo items, indexOf returns -1, and
                // then the empty entry at index 0 is selected instead.
                encCipherCombo.select(Math.max(0, encCipherCombo.indexOf(sqlColumn.getEnc_cipher_name())));// 加密算法
                if(encPwdText != null) {
                    encPwdText.setText(sqlColumn.getEnc_password()); // 加密密码
                }
                // hash_type is used directly as the combo index.
                hashTypeCombo.select(sqlColumn.getHash_type());
                hashCipherCombo.select(Math.max(0, hashCipherCombo.indexOf(sqlColumn.getHash_cipher_name())));
                if(encUserText != null) {
                    encUserText.setEnabled(false);
                    chooseEncUserBtn.setEnabled(false);

                    encUserText.setText("");
                }
                if(encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(false);
                    wrappedEncColumnStoragePwdBtn.setEnabled(false);

                    encColumnStoragePwdText.setText("");
                    wrappedEncColumnStoragePwdBtn.setSelection(false);
                }
                break;
            case 2:
                encTypeCombo.setEnabled(true);
                encCipherCombo.setEnabled(true);
                if(encPwdText != null) {
                    encPwdText.setEnabled(false);
                }
                hashTypeCombo.setEnabled(true);
                hashCipherCombo.setEnabled(true);

                encTypeCombo.select(2);
                encCipherCombo.select(Math.max(0, encCipherCombo.indexOf(sqlColumn.getEnc_cipher_name())));
                if(encPwdText != null) {
                    encPwdText.setText(sqlColumn.getEnc_password());
                }
                hashTypeCombo.select(sqlColumn.getHash_type());
                hashCipherCombo.select(Math.max(0, hashCipherCombo.indexOf(sqlColumn.getHash_cipher_name())));
                if(encUserText != null) {
                    encUserText.setEnabled(true);
                    chooseEncUserBtn.setEnabled(true);
                    if(sqlColumn.getEncUserLst() != null) {
                        encUserText.setText(sqlColumn.getEncUserLst());
                    }
                }
                if(encColumnStoragePwdText != null) {
                    encColumnStoragePwdText.setEnabled(true);
                    wrappedEncColumnStoragePwdBtn.setEnabled(true);

                    // The storage password and its wrapped flag are restored from the column.
                    encColumnStoragePwdText.setText(sqlColumn.getEncColStoragePwd());
                    wrappedEncColumnStoragePwdBtn.setSelection(sqlColumn.isWrappedEncColStoragePwd());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将面板内容设置进列中
     * 
     * @param model 要保存的列；为null时使用当前选中的列
     * @return 校验失败时返回false
     */
    public boolean saveColumnProperty(TableCreateColumnModel model) {
        // 保存列的属性
        SQLColumn sqlColumn = null;
        // An explicit model wins; otherwise the first selected row is used, and with nothing
        // selected there is nothing to save, so it reports success.
        if(model != null) {
            sqlColumn = model.getColumn();
        } else {
            Object[] selectElements = columnTableViewer.getSelectionElements();
            if(selectElements == null || selectElements.length == 0) {
                return true;
            }
            model = (TableCreateColumnModel) selectElements[0];
            sqlColumn = model.getColumn();
        }

        sqlColumn.setDefaultValue(StringUtil.trimToEmpty(defaultValueText.getText()));
        sqlColumn.setVisualColumn(virColButton.getSelection());

        // A virtual column needs its expression, kept in the default value; the user is taken to
        // the first page and focused on that field.
        if(sqlColumn.isVisualColumn() && StringUtil.isEmpty(sqlColumn.getDefaultValue())) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_vir_col_exp_not_null"));
            this.selectPage(0);
            defaultValueText.setFocus();
            return false;
        }

        sqlColumn.setCheckConstraint(StringUtil.trimToEmpty(checkConstraintText.getText()));
        sqlColumn.setRefConstraint(StringUtil.trimToEmpty(refConstraintText.getText()));

        sqlColumn.setUnique(uniqueConstraintCombo.getSelectionIndex() == 0);
        sqlColumn.setVisible(!unvisColButton.getSelection());

        if(identityCombo != null) {
            sqlColumn.setIdentity(identityCombo.getSelectionIndex() == 0);

            // Seed and increment must parse as long; a bad value stops saving with a message, and
            // the fields already written to the column stay written.
            if(sqlColumn.isIdentity()) {
                try {
                    sqlColumn.setI_seed(Long.valueOf(StringUtil.trimToEmpty(seedTextViewer.getText())));
                } catch(NumberFormatException nex) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_seed_invalid"));
                    this.selectPage(0);
                    seedTextViewer.setFocus();

                    return false;
                }

                try {
                    sqlColumn.setI_increment(Long.valueOf(StringUtil.trimToEmpty(incrementTextViewer.getText())));
                } catch(NumberFormatException nex) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_increment_invalid"));
                    this.selectPage(0);
                    incrementTextViewer.setFocus();

                    return false;
                }
            }
        }

        // The encryption type index is stored as is; cipher names are taken from the combo text,
        // so the blank entry stores an empty name.
        sqlColumn.setEnc_type(encTypeCombo.getSelectionIndex());
        sqlColumn.setEnc_cipher_name(StringUtil.trimToEmpty(encCipherCombo.getText()));
        if(encPwdText != null) {
            sqlColumn.setEnc_password(StringUtil.trimToEmpty(encPwdText.getText()));
        }
        sqlColumn.setHash_cipher_name(StringUtil.trimToEmpty(hashCipherCombo.getText()));
        sqlColumn.setHash_type(hashTypeCombo.getSelectionIndex());
        if(encUserText != null) {
            sqlColumn.setEncUserLst(StringUtil.trimToEmpty(encUserText.getText())); // 加密用户列表
        }
        if(encColumnStoragePwdText != null) {
            sqlColumn.setEncColStoragePwd(StringUtil.trimToEmpty(encColumnStoragePwdText.getText()));
            sqlColumn.setWrappedEncColStoragePwd(wrappedEncColumnStoragePwdBtn.getSelection());
        }
        return true;
    }

    // 获得tableSpace，参数：flag true代表用name查询，false代表用id查询
    private TableSpace getTs(String symbol, boolean flag) {
        // flag true matches by name, false by id; returns null when no tablespace matches.
        for(TableSpace table : tsList) {
            if(flag) {
                if(StringUtil.equals(table.getName(), symbol)) {
                    return table;
                }
            } else {
                if(StringUtil.equals(table.getId(), symbol)) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Builds index statements by comparing list models with orgIndexes. An entry that is the very
     * same object as an original is unchanged; one sharing an original's id was edited; originals
     * matched by neither are dropped unless they are system indexes; entries with an empty id or
     * an unknown id are created.
     */
    private List<String> getIndexSql() {
        List<String> sqlList = new ArrayList<String>();

        Object[] indexModels = indexListTv.getElements();
        List<Index> newIndexes = new ArrayList<Index>();
        if(indexModels != null && indexModels.length > 0) {
            for(int i = 0; i < indexModels.length; i++) {
                IndexModel indexModel = (IndexModel) indexModels[i];
                Index index = indexModel.getIndex();
                // Each index picks up the current double-quote preference before any DDL is built.
                index.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
                newIndexes.add(index);
            }
        }

        // Create mode: one create statement per list entry, in list order.
        if(actionType == 1) {
            for(int i = 0; i < newIndexes.size(); i++) {
                IndexModel indexModel = (IndexModel) indexModels[i];
                Index newIndex = newIndexes.get(i);
                sqlList.add(tabDao.buildIndexCreateDDL(newIndex, indexModel.getTs(), indexModel.getIndexColumns(), false));
            }
        } else if(actionType == 2) {
            for(Index orgIndex : orgIndexes) {
                boolean isDrop = true;
                for(int i = 0; i < newIndexes.size(); i++) {
                    IndexModel indexModel = (IndexModel) indexModels[i];
                    Index newIndex = newIndexes.get(i);
                    if(newIndex == orgIndex) {
                        isDrop = false;
                        break;
                    } else if(StringUtil.equals(orgIndex.getId(), newIndex.getId())) {
                        // 系统索引不做修改
                        if(orgIndex.isSystem()) {
                            continue;
                        }
                        // 1. 索引重命名 <Alter Index DDL>
                        if(!StringUtil.equals(orgIndex.getName(), newIndex.getName())) {
                            sqlList.add(tabDao.buildIndexRenameDDL(orgIndex, newIndex.getFullName()));
                        }
                        // 2. 取原索引的列，并换成修改后的列名
                        List<IndexColumn> indexColumnlList = tabDao.getIndexColumns(orgIndex);
                        if(indexColumnlList == null) {
                            continue;
                        }
                        IndexColumn[] orgIndexColumns = indexColumnlList.toArray(new IndexColumn[0]);

                        for(IndexColumn indexColumn : orgIndexColumns) {
                            SQLColumn sqlColumn = index2Sql.get(indexColumn.getName());
                            indexColumn.setName(sqlColumn != null ? sqlColumn.getName() : indexColumn.getName());
                        }
                        TableSpace orgTs = getTs(orgIndex.getTsId(), false);
                        // 3. 生成索引修改语句
                        sqlList.add(tabDao.buildIndexModifyDDL2(newIndex, orgIndex, indexModel.getTs(), orgTs, indexModel
                                .getIndexColumns(), orgIndexColumns));

                        isDrop = false;
                        break;
                    }
                }
                // 删除已移除的原索引
                if(isDrop && !orgIndex.isSystem()) {
                    sqlList.add(tabDao.buildTableIndexDeleteDDL(orgIndex));
                }
            }// 下列代码用于判断原有索引列集合中是否存在新增索引
            // Second pass: entries whose id is empty or matches no original get create statements.
            for(int i = 0; i < newIndexes.size(); i++) {
                Index newIndex = newIndexes.get(i);
                if(!StringUtil.isEmpty(newIndex.getId())) {
                    boolean isNew = true;
                    for(Index orgIndex : orgIndexes) {
                        if(orgIndex == newIndex) {
                            isNew = false;
                            break;
                        } else if(StringUtil.equals(orgIndex.getId(), newIndex.getId())) {
                            isNew = false;
                            break;
                        }
                    }
                    if(isNew) {
                        IndexModel indexModel = (IndexModel) indexModels[i];
                        sqlList.add(tabDao.buildIndexCreateDDL(newIndex, indexModel.getTs(), indexModel.getIndexColumns(), false));
                    }
                } else {
                    IndexModel indexModel = (IndexModel) indexModels[i];
                    sqlList.add(tabDao.buildIndexCreateDDL(newIndex, indexModel.getTs(), indexModel.getIndexColumns(), false));
                }
            }
        }
        return sqlList;
    }

	/**
	 * Builds check, unique and foreign-key statements in that order with the same rule as
	 * getIndexSql: same object means unchanged, same id means rename and modify, an unmatched
	 * original is dropped, and an entry with an empty or unknown id is created.
	 */
	private List<String> getConstraintSql() {
		List<String> sqlList = new ArrayList<>();

		// 先对CHECK约束合理处理
		Object[] checks = checkConsListTv.getElements();
		List<CheckConstraint> newChecks = new ArrayList<>();
		if (checks != null && checks.length != 0) {
			ConstraintModel cons;
			for (int i = 0; i < checks.length; i++) {
				cons = (ConstraintModel) checks[i];
				// Each constraint picks up the current double-quote preference before DDL is
				// built.
				cons.getCheck().setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				newChecks.add(cons.getCheck());
			}
		}
		if (actionType == 1) {
			for (CheckConstraint checkConstraint : newChecks) {
				sqlList.add(tabDao.buildCheckConstraintCreateDDL(checkConstraint));
			}
		} else if (actionType == 2) {
			for (CheckConstraint orgCheck : orgChecks) {
				boolean isDrop = true;
				for (CheckConstraint newCheck : newChecks) {
					if (orgCheck == newCheck) {
						isDrop = false;
						break;
					}

					if (StringUtil.equals(orgCheck.getId(), newCheck.getId())) {
						// (ID相同)锁定原始检查约束
						// 对原始检查约束内容做修改
						if (!StringUtil.equals(orgCheck.getName(), newCheck.getName())) {
							sqlList.add(tabDao.buildConstraintRenameDDL(orgCheck, newCheck.getFullName()));
						}

						// 分析表达式的内容如果修改则同步到原检查约束上
						String exp = orgCheck.getConstraintExpr();
						Set<String> keySet = check2Sql.keySet();
						for (String columnName : keySet) {
							SQLColumn sqlColumn = check2Sql.get(columnName);
							String newColumn = sqlColumn != null ? sqlColumn.getName() : columnName;
							if (StringUtil.equals(newColumn, columnName)) {
								continue;
							}

							// Every standalone occurrence of the old name, matched without
							// regard to case, is replaced literally in one pass.
							if (isColumnName(exp, columnName)) {
								exp = replaceColumnName(exp, columnName, newColumn);
							}
						}
						orgCheck.setConstraintExpr(exp);

						// 修改检查约束
						sqlList.add(tabDao.buildCheckConstraintModifyDDL(newCheck, orgCheck));
						isDrop = false;
						break;
					}
				}
				// 删除拟drop的检查约束
				if (isDrop) {
					sqlList.add(tabDao.buildConstraintDropDDL(orgCheck, false));
				}
			}
			for (CheckConstraint newCheck : newChecks) {
				// 新增新添的检查约束
				if (StringUtil.isEmpty(newCheck.getId())) {
					sqlList.add(tabDao.buildCheckConstraintCreateDDL(newCheck));
					continue;
				}

				// 新增拟change的检查约束
				boolean isNew = true;
				for (CheckConstraint orgCheck : orgChecks) {
					if (orgCheck == newCheck) {
						isNew = false;
						break;
					}

					if (StringUtil.equals(orgCheck.getId(), newCheck.getId())) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					sqlList.add(tabDao.buildCheckConstraintCreateDDL(newCheck));
				}
			}
		}

		// 再对UNIQUE约束合理处理
		Object[] uniques = uniqueListTv.getElements();
		List<UniqueConstraint> newUniques = new ArrayList<>();
		if (uniques != null && uniques.length != 0) {
			ConstraintModel cons;
			for (int i = 0; i < uniques.length; i++) {
				cons = (ConstraintModel) uniques[i];
				cons.getUnique().setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				newUniques.add(cons.getUnique());
			}
		}
		if (actionType == 1) {
			for (UniqueConstraint unique : newUniques) {
				sqlList.add(tabDao.buildUniqueConstraintCreateDDL(unique));
			}
		} else if (actionType == 2) {
			for (UniqueConstraint orgUnique : orgUniques) {
				boolean isDrop = true;
				for (UniqueConstraint newUnique : newUniques) {
					if (newUnique == orgUnique) {
						isDrop = false;
						break;
					}

					if (StringUtil.equals(orgUnique.getId(), newUnique.getId())) {
						// (ID相同)锁定原始唯一性约束
						if (!StringUtil.equals(orgUnique.getName(), newUnique.getName())) {
							sqlList.add(tabDao.buildConstraintRenameDDL(orgUnique, newUnique.getFullName()));
						}

						// 分析唯一列的列名,若有修改同步到原唯一性约束上
						String[] newColumns = new String[orgUnique.getColumns().length];
						for (int i = 0; i < newColumns.length; i++) {
							String column = orgUnique.getColumns()[i];
							SQLColumn sqlColumn = unique2Sql.get(column);
							newColumns[i] = sqlColumn != null ? sqlColumn.getName() : column;
						}
						orgUnique.setColumns(newColumns);

						// 修改唯一性约束
						sqlList.add(tabDao.buildUniqueConstraintModifyDDL(newUnique, orgUnique));
						isDrop = false;
						break;
					}
				}
				// 删除拟drop的唯一性约束
				if (isDrop) {
					sqlList.add(tabDao.buildConstraintDropDDL(orgUnique, false));
				}
			}
			for (UniqueConstraint newUnique : newUniques) {
				// 新增新添的唯一性约束
				if (StringUtil.isEmpty(newUnique.getId())) {
					sqlList.add(tabDao.buildUniqueConstraintCreateDDL(newUnique));
					continue;
				}

				// 新增拟change的唯一性约束
				boolean isNew = true;
				for (UniqueConstraint orgUnique : orgUniques) {
					if (orgUnique == newUnique) {
						isNew = false;
						break;
					}

					if (StringUtil.equals(orgUnique.getId(), newUnique.getId())) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					sqlList.add(tabDao.buildUniqueConstraintCreateDDL(newUnique));
				}
			}
		}

		// 最后对所有FK处理
		Object[] fks = fkListTv.getElements();
		List<ForeignKey> newFks = new ArrayList<>();
		if (fks != null && fks.length != 0) {
			ConstraintModel cons;
			for (int i = 0; i < fks.length; i++) {
				cons = (ConstraintModel) fks[i];
				cons.getFk().setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				newFks.add(cons.getFk());
			}
		}
		if (actionType == 1) {
			for (int i = 0; i < newFks.size(); i++) {
				ForeignKey newFk = newFks.get(i);
				ConstraintModel model = (ConstraintModel) fks[i];
				// New foreign keys are attached to tempTable's schema and name, which checkFields
				// sets from the name field.
				sqlList.add(tabDao.buildForeignKeyCreateDDL(newFk, tempTable.getSchema().getName(), tempTable.getName(),
						model.getFkColumns(), model.getFkRefSchemaName(), model.getFkRefTableName(),
						model.getFkRefColumns()));
			}
		} else if (actionType == 2) {
			for (ForeignKey orgFk : orgFks) {
				boolean isDrop = true;
				for (int i = 0; i < newFks.size(); i++) {
					ForeignKey newFk = newFks.get(i);
					if (newFk == orgFk) {
						isDrop = false;
						break;
					}

					ConstraintModel model = (ConstraintModel) fks[i];
					if (StringUtil.equals(orgFk.getId(), newFk.getId())) {
						// (ID相同)锁定原始外部约束
						if (!StringUtil.equals(orgFk.getName(), newFk.getName())) {
							sqlList.add(tabDao.buildKeyRenameDDL(orgFk, newFk.getFullName()));
						}

						// 先分析FK的本表列(按原始FK)是否有修改,若有则同步
						String[] orgFkColumns = tabDao.getForeignKeyColumnNames(orgFk).toArray(new String[0]);
						String[] newOrgFkColumns = new String[orgFkColumns.length];
						for (int j = 0; j < orgFkColumns.length; j++) {
							String column = orgFkColumns[j];
							SQLColumn sqlColumn = fk2Sql.get(column);
							newOrgFkColumns[j] = sqlColumn != null ? sqlColumn.getName() : column;
						}

						// 修改外部约束
						Schema tmpSchema = new Schema();
						Table tmpTab = new Table();
						tmpSchema.setName(model.getFkRefSchemaName());
						tmpTab.setName(model.getFkRefTableName());
						tmpTab.setSchema(tmpSchema);
						sqlList.add(tabDao.buildForeignKeyModifyDDL(newFk, model.getFkColumns(), tmpTab,
								model.getFkRefColumns(), orgFk, newOrgFkColumns));
						isDrop = false;
						break;
					}
				}
				// 删除拟drop的外部约束
				if (isDrop) {
					// Foreign keys use the key-specific rename and drop builders rather than the
					// constraint ones.
					sqlList.add(tabDao.buildKeyDropDDL(orgFk, false));
				}
			}
			for (int i = 0; i < newFks.size(); i++) {
				ForeignKey newFk = newFks.get(i);
				// 新增新添的外部约束
				if (StringUtil.isEmpty(newFk.getId())) {
					ConstraintModel model = (ConstraintModel) fks[i];
					sqlList.add(tabDao.buildForeignKeyCreateDDL(newFk, tempTable.getSchema().getName(),
							tempTable.getName(), model.getFkColumns(), model.getFkRefSchemaName(),
							model.getFkRefTableName(), model.getFkRefColumns()));
					continue;
				}

				// 新增拟change的外部约束
				boolean isNew = true;
				for (ForeignKey orgFk : orgFks) {
					if (orgFk == newFk) {
						isNew = false;
						break;
					}

					if (StringUtil.equals(orgFk.getId(), newFk.getId())) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					ConstraintModel model = (ConstraintModel) fks[i];
					sqlList.add(tabDao.buildForeignKeyCreateDDL(newFk, tempTable.getSchema().getName(),
							tempTable.getName(), model.getFkColumns(), model.getFkRefSchemaName(),
							model.getFkRefTableName(), model.getFkRefColumns()));
				}
			}
		}

		return sqlList;
	}

	private void resetTableSpaceCombo(boolean huge) {
		// true selects the huge tablespace list; the first entry is then selected, which
		// checkStoragePropertyPage reads as no explicit tablespace.
		if (huge) {
			tableSpaceCombo.setItems(TableSpace.getTsNames(htsList, true));
		} else {
			tableSpaceCombo.setItems(TableSpace.getTsNames(tsList, true));
		}
		tableSpaceCombo.select(0);
	}

	private void resetPartitionPage(int tableType) {
		// Rebuilds the type list for a table type: types 1 and 2 keep the vertical option when it
		// is enabled, any other type gets only horizontal entries. It then resets the lock type,
		// unchecks partitioning and fires both listeners so the panels match, and resets the
		// horizontal form.
		partitionTypeCombo.removeAll();

		if (tableType == 1 || tableType == 2) {
			if (isDpcModeSp) {
				if (Globals.VERTICAL_TABLE_ENABLE) {
					partitionTypeCombo.setItems(new String[]{
							TableDialog.PARTITION_TYPE_HORIZONTAL,
							TableDialog.PARTITION_TYPE_HORIZONTAL_PG,
							TableDialog.PARTITION_TYPE_VERTICAL
					});
				} else {
					partitionTypeCombo.setItems(new String[]{
							TableDialog.PARTITION_TYPE_HORIZONTAL,
							TableDialog.PARTITION_TYPE_HORIZONTAL_PG});
				}
			} else {
				partitionTypeCombo.add(TableDialog.PARTITION_TYPE_HORIZONTAL);

				if (Globals.VERTICAL_TABLE_ENABLE) {
					partitionTypeCombo.add(TableDialog.PARTITION_TYPE_VERTICAL);
				}
			}
		} else {
			if (isDpcModeSp) {
				partitionTypeCombo.setItems(new String[]{
						TableDialog.PARTITION_TYPE_HORIZONTAL,
						TableDialog.PARTITION_TYPE_HORIZONTAL_PG});
			} else {
				partitionTypeCombo.add(TableDialog.PARTITION_TYPE_HORIZONTAL);
			}
		}
		partitionTypeCombo.select(0);
		// Fired because select() raises no event and the shown panel must follow the new list.
		partitionTypeCombo.notifyListeners(SWT.Selection, null);

		lockTypeCombo.select(0);
		isPartitionBtn.setEnabled(true);
		isPartitionBtn.setSelection(false);
		isPartitionBtn.notifyListeners(SWT.Selection, null);

		hPartitionForm.reset(tableType);
	}

	// 选定某一对象时的表属性的处理方法
	protected void initTableStoragePropertyPage() {
		// Always fills the tablespace combo with ordinary tablespaces; for actionType 1 it returns
		// right after, and the rest disables every storage control.
		resetTableSpaceCombo(false);
		if (actionType == 1) {
			return;
		}
		normalTableButton.setEnabled(false);
		tempTableButton.setEnabled(false);
		hugeTableButton.setEnabled(false);

		clusterKeyCombo.setEnabled(false);

		commitOptionCombo.setEnabled(false);
		logOptionCombo.setEnabled(false);
		errorOptionCombo.setEnabled(false);
		rowMoveOptionCombo.setEnabled(false);
		distributeCombo.setEnabled(false);
		distributeColumnText.setEnabled(false);
		tableSpaceCombo.setEnabled(false);
		lobTablespaceCombo.setEnabled(false);
		initExtentsTextViewer.getControl().setEnabled(false);
		nextExtentsTextViewer.getControl().setEnabled(false);
		minExtentsTextViewer.getControl().setEnabled(false);
		fillFactorTextViewer.getControl().setEnabled(false);
		sectionTextViewer.getControl().setEnabled(false);
		fileSizeTextViewer.getControl().setEnabled(false);
		unStateColumnText.setEnabled(false);
		unStateColumnBtn.setEnabled(false);
		counterCombo.setEnabled(false);
		if (segmentSupport)
			segmentCombo.setEnabled(false);

		branchCombo.setEnabled(false);
		branchValue1Text.getControl().setEnabled(false);
		branchValue2Text.getControl().setEnabled(false);
		spaceLimitCombo.setEnabled(false);
		spaceLimitValueTextViewer.getControl().setEnabled(false);
		compressColumnCombo.setEnabled(false);
		compressColumnValueText.setEnabled(false);
		hugeWithDeltaButton.setEnabled(false);
		longRowCombo.setEnabled(false);
		longRowCombo.select(0);
		advancedLogButton.setEnabled(false);
		if (addLogicLogButton != null) {
			addLogicLogButton.setEnabled(false);
		}
	}

	protected void initPartitionPropertyPage() {
		// For actionType 1 nothing is changed; otherwise the partition box is disabled.
		if (actionType == 1) {
			return;
		}
		isPartitionBtn.setEnabled(false);
	}

	@Override
	protected void selectionPageChanged(int index) {
		// Before a list page shows, its models are re-synced with renames made in the grid; the
		// option page instead re-checks, on create, whether the cluster key may be set.
		super.selectionPageChanged(index);

		// 切换page时同步列名的修改
		if (index == optionPageIndex) {
			if (actionType == 1) {
				resetClusterKeyCombo();
			}
		} else if (index == indexPageIndex) {
			resetIndexPage();
		} else if (index == constraintPageIndex) {
			resetConstraintPage();
		} else if (index == foreignKeyPageIndex) {
			resetForeignKeyPage();
		}
	}

	private void resetIndexPage() {
		// Renames each index column through index2Sql and records the new name as a key too.
		// Example: C1 maps to a column renamed C2, so the index column becomes C2 and C2 is added;
		// after a second rename to C3 the lookup by C2 still finds it.
		Object[] temp = indexListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			IndexModel indexModel = (IndexModel) object;
			IndexColumn[] indexColumns = indexModel.getIndexColumns();
			if (indexColumns == null || indexColumns.length <= 0)
				continue;
			for (IndexColumn indexColumn : indexColumns) {
				SQLColumn sqlColumn = index2Sql.get(indexColumn.getName());
				String newColumn = sqlColumn != null ? sqlColumn.getName() : indexColumn.getName();
				indexColumn.setName(newColumn);
				// Without a mapping this stores null under the unchanged name.
				index2Sql.put(newColumn, sqlColumn);
			}
		}
		indexListTv.refresh();
	}

	private void resetConstraintPage() {
		resetCheck();
		resetUnique();
	}

	private void resetCheck() {
		Object[] temp = checkConsListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			ConstraintModel consModel = (ConstraintModel) object;
			CheckConstraint check = consModel.getCheck();
			if (check == null)
				continue;
			String exp = check.getConstraintExpr();
			// Iterates over a copy of the keys because the loop adds new keys to check2Sql.
			Set<String> keySet = new HashSet<String>(check2Sql.keySet());
			for (String columnName : keySet) {
				SQLColumn sqlColumn = check2Sql.get(columnName);
				String newColumn = sqlColumn != null ? sqlColumn.getName() : columnName;
				if (StringUtil.equals(newColumn, columnName))
					continue;
				// Every standalone occurrence of the old name is rewritten. The new name is also
				// recorded in check2Sql so a later page switch can follow a second rename from it.
				if (isColumnName(exp, columnName)) {
					exp = replaceColumnName(exp, columnName, newColumn);
					check2Sql.put(newColumn, sqlColumn);
				}
			}
			check.setConstraintExpr(exp);
		}
		checkConsListTv.refresh();
	}

	private void resetForeignKeyPage() {
		Object[] temp = fkListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			ConstraintModel consModel = (ConstraintModel) object;
			String[] columns = consModel.getFkColumns();
			if (columns == null || columns.length <= 0)
				continue;
			// Local columns are renamed through fk2Sql with the same key-recording rule as the
			// index page.
			String[] newColumns = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				SQLColumn sqlColumn = fk2Sql.get(columns[i]);
				newColumns[i] = sqlColumn != null ? sqlColumn.getName() : columns[i];
				fk2Sql.put(newColumns[i], sqlColumn);
			}
			consModel.setFkColumns(newColumns);
		}
		fkListTv.refresh();
	}

	private void resetUnique() {
		Object[] temp = uniqueListTv.getElements();
		if (temp == null || temp.length <= 0)
			return;
		for (Object object : temp) {
			ConstraintModel consModel = (ConstraintModel) object;
			UniqueConstraint unique = consModel.getUnique();
			if (unique == null || unique.getColumns() == null)
				continue;
			String[] columns = unique.getColumns();
			// Unique columns are renamed through unique2Sql with the same key-recording rule.
			String[] newColumns = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				SQLColumn sqlColumn = unique2Sql.get(columns[i]);
				newColumns[i] = sqlColumn != null ? sqlColumn.getName() : columns[i];
				unique2Sql.put(newColumns[i], sqlColumn);
			}
			consModel.getUnique().setColumns(newColumns);
		}
		uniqueListTv.refresh();
	}

	private void resetClusterKeyCombo() {
		// The cluster key may be chosen only when some column is a primary key; otherwise it is
		// forced to index 1 and disabled.
		boolean clusterkey = false;
		TableCreateColumnModel[] models = columnTableViewer.getColumns();
		for (TableCreateColumnModel model : models) {
			if (model.getColumn().isPrimaryKey()) {
				clusterkey = true;
				break;
			}
		}

		if (clusterkey) {
			clusterKeyCombo.setEnabled(true);
		} else {
			clusterKeyCombo.select(1);
			clusterKeyCombo.setEnabled(false);
		}
	}

	
	/**
	 * 确定
	 */
	@Override
	protected void okPressed() {
		// checkFields validates every page and prepares the SQL lists that service uses; doService
		// returns a Throwable when the change failed.
		if (!checkFields()) {
			return;
		}
		// 执行语句
		Throwable t = doService();
		if (t != null) {
			if (1 == actionType) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.table_dialog.error_create_fail"), t);
			} else {
				String errmsg = Messages.getMessage("manager.dialog.table_dialog.error_modify_fail");
				ExceptionDialog.showException(getShell(), errmsg, t);
				
				// 执行失败，需要重置一些修改前的值
				resetOrginalObjs();
				// 1. 检查表字段的原始名称是否有更改
				List<Column> columns = tabDao.getColumns(table, true);
				// Column ids from the database drive the reconciliation below.
				List<String> columnIds = new ArrayList<String>();
				for (Column column : columns) {
					columnIds.add(column.getId());
				}
				// Step 1: each backed-up original column takes back the name the database still
				// reports for its id, so the next diff starts from the real name.
				for (TableCreateColumnModel model : modifyOrgColumnList) {
					int idx = columnIds.indexOf(model.getId());
					if (idx != -1) {
						Column column = columns.get(idx);
						if (!StringUtil.equals(column.getSqlColumn().getName(), model.getColumn().getName())) {
							model.getColumn().setName(column.getSqlColumn().getName());
						}
					}
				}

				// 2. 检查修改添加的字段是否已存在于表中，如果存在则从添加集合中移除并备份
				Set<TableCreateColumnModel> modelAdded = new HashSet<>();
				// Step 2: added columns whose id now exists in the table are moved from the add
				// list into the backup list, so they are no longer re-added.
				for (TableCreateColumnModel model : modifyAddColumnList) {
					int idx = columnIds.indexOf(model.getId());
					if (idx != -1) {
						modelAdded.add(model);
					}
				}
				for (TableCreateColumnModel model : modelAdded) {
					modifyAddColumnList.remove(model);
					backupTableColumn(model);
				}
				
				// 3. 检查修改删除的字段在源表中是否已经删除，如果已经删除，则从原始字段集合、删除字段集合中删除该字段
				Set<TableCreateColumnModel> modelDeleted = new HashSet<>();
				// Step 3: columns queued for dropping that no longer exist are removed from both
				// the drop list and the backup list.
				for (TableCreateColumnModel model : modifyDelColumnList) {
					int idx = columnIds.indexOf(model.getId());
					if (idx == -1) {
						modelDeleted.add(model);
					}
				}
				for (TableCreateColumnModel model : modelDeleted) {
					modifyDelColumnList.remove(model);
					
					TableCreateColumnModel m = null;
					for (TableCreateColumnModel tccm : modifyOrgColumnList) {
						if (StringUtil.equals(tccm.getId(), model.getId())) {
							m = tccm;
							break;
						}
					}
					if (null != m) {
						modifyOrgColumnList.remove(m);
					}
				}
			}
		} else {
			// 表对象更新
			if (2 == actionType) {
				// On success the edited copy is applied to the table object the caller passed in
				// before the dialog closes.
				table.reset(tempTable);
			}
			super.okPressed();
		}
	}

	@Override
	protected void service() {
		// Uses indexSqlList, consSqlList and partitionSql prepared by checkFields; on create the
		// column definitions come straight from the grid.
		beforeService();
		if (1 == actionType) {
			tempTable.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());	
			tabDao.createTable(tempTable, columnTableViewer.getSqlColumns(), partitionSql, consSqlList, indexSqlList);
		} else {
			tabDao.modifyTable(tempTable, table, 
					Arrays.asList(columnTableViewer.getColumns()), 
					modifyOrgColumnList, 
					modifyAddColumnList, 
					modifyDelColumnList,
					consSqlList, indexSqlList);
		}
	}

	/**
	 * 生成创建/修改DDL语句
	 */
	@Override
	protected String buildDDL() {
		// An invalid page yields an empty DDL text.
		if (!checkFields()) {
			return "";
		}
		
		if (actionType == 1) {
			StringBuilder ddlSql = new StringBuilder();
			tempTable.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			List<String> sqlList = tabDao.buildTableCreateDDL(tempTable, columnTableViewer.getSqlColumns(), partitionSql, consSqlList, indexSqlList, false);
			for (String sql : sqlList) {
				ddlSql.append(sql);
				// Each statement ends with exactly one ';' and a blank line; e.g. "CREATE TABLE
				// T(...)" becomes "CREATE TABLE T(...);" followed by two line separators.
				if (!sql.trim().endsWith(";")) {
					ddlSql.append(";");
				}
				ddlSql.append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
			}
			return ddlSql.toString();
		} else {
			StringBuilder ddlSql = new StringBuilder();
			List<String> sqlList = tabDao.buildTableModifyDDL(tempTable, table, 
					Arrays.asList(columnTableViewer.getColumns()), 
					modifyOrgColumnList, 
					modifyAddColumnList, 
					modifyDelColumnList,
					consSqlList, indexSqlList, false, false);
			// Modify output skips empty statements, which the create branch does not.
			for (String sql : sqlList) {
				if (!StringUtil.isEmpty(sql)) {
					ddlSql.append(sql);
					if (!sql.trim().endsWith(";")) {
						ddlSql.append(";");
					}
					ddlSql.append(StringUtil.LINE_SEPARATOR).append(StringUtil.LINE_SEPARATOR);
				}
			}
			return ddlSql.toString();
		}
	}

	/**
	 * 字段检查: 表名非空、列定义、约束、表属性，创建时还检查存储和分区
	 * 
	 * @return boolean
	 */
	private boolean checkFields() {
		// 更新Tempt Column
		if (!saveColumnProperty(null)) {
			return false;
		}

		// Name, comment and index tablespace are copied into tempTable first, because the later
		// checks and SQL builders read them from there.
		String name = StringUtil.trimToEmpty(tableNameText.getText());
		tempTable.setName(name);
		if (StringUtil.isEmpty(tempTable.getName())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_tablename_empty"));
			tableNameText.setFocus();
			selectPage(generalPageIndex);
			return false;
		}
		
		tempTable.setComment(StringUtil.trimToEmpty(commentText.getText()));

		tempTable.setIndexTablespace(StringUtil.trimToEmpty(indexTablespaceCombo.getText()));

		// 检查列定义是否有主键
		boolean hasSetPk = false;
		for (SQLColumn column : columnTableViewer.getSqlColumns()) {
			if (column.isPrimaryKey()) {
				hasSetPk = true;
				break;
			}
		}
		// An index tablespace is accepted only when some column is a primary key.
		if (!hasSetPk && StringUtil.isNotEmpty(StringUtil.trimToEmpty(tempTable.getIndexTablespace()))) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_nopk"));
			selectPage(generalPageIndex);
			return false;
		}
		if (columnTableViewer.getElementCount() == 0) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_nocolumn"));
			selectPage(generalPageIndex);
			return false;
		}
		if (!checkGeneratalPage()) {
			selectPage(generalPageIndex);
			return false;
		}
		
		// 根据列信息，检查索引页面，得到索引SQL
		resetIndexPage();
		// Names are re-synced first so the index SQL uses current column names; the constraint SQL
		// below follows the same order.
		indexSqlList = getIndexSql();
		
		// 更新约束页面
		resetConstraintPage();
		resetForeignKeyPage();
		
		// A duplicate constraint name jumps to the page recorded by checkConstraintPage.
		if (!checkConstraintPage() && sameConstraintNamePageIndex != -1) {
			selectPage(sameConstraintNamePageIndex);
			return false;
		}
		// 根据约束信息，检查约束页面，得到约束SLQ
		consSqlList = getConstraintSql();
		// Must run after the constraint SQL: it stores options on tempTable and, in modify mode,
		// returns after the parallel settings.
		if (!checkTablePropertyPage()) {
			selectPage(optionPageIndex);
			return false;
		}
		// Storage and partition pages exist only on create, so they are checked only then.
		if (1 == actionType) {
			if (!checkStoragePropertyPage()) {
				selectPage(storagePageIndex);
				return false;
			}
			if (!checkParitionPage()) {
				selectPage(partitionPageIndex);
				return false;
			}
		}
		return true;
	}
	/**
	 * 检查Generalpage
	 * 
	 * @return
	 */
	private boolean checkGeneratalPage() {
		// An empty grid passes here; checkFields rejects it separately. Each column is compared
		// with every earlier one ignoring case, so ID and id clash.
		if (columnTableViewer.getElementCount() == 0) {
			return true;
		}
		// 校验字段
		SQLColumn[] sqlColumns = columnTableViewer.getSqlColumns();
		for (int i = 0; i < sqlColumns.length; i++) {
			for (int j = 0; j < i; j++) {
				if (StringUtil.equalsIgnoreCase(sqlColumns[i].getName(), sqlColumns[j].getName())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_column_samename"));
					return false;
				}
			}
		}
		// identity列
		if (identityCombo != null && identityCombo.getSelectionIndex() == 0) {
			String seed = StringUtil.trimToEmpty(seedTextViewer.getText());
			String increment = StringUtil.trimToEmpty(incrementTextViewer.getText());
			if (StringUtil.isEmpty(seed)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_seed_empty"));
				return false;
			}
			if (StringUtil.isEmpty(increment)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_increment_empty"));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 检查Constraints Page
	 * 
	 * @return
	 */
	private boolean checkConstraintPage() {
		// Concatenates the check, unique and foreign-key models and reports the first name seen
		// twice; empty names never clash. The offending model is selected in its list,
		// sameConstraintNamePageIndex gets its page, and all three list listeners refresh their
		// buttons.
		Object[] checks = checkConsListTv.getElements();
		int lenOfChecks = checks == null ? 0 : checks.length;
		Object[] uniques = uniqueListTv.getElements();
		int lenOfUniques = uniques == null ? 0 : uniques.length;
		Object[] fks = fkListTv.getElements();
		int lenOfFks = fks == null ? 0 : fks.length;
		
		Object[] cons = new Object[lenOfChecks + lenOfUniques + lenOfFks];
		System.arraycopy(checks, 0, 
				cons, 
				0, lenOfChecks);
		System.arraycopy(uniques, 0, 
				cons, 
				lenOfChecks, lenOfUniques);
		System.arraycopy(fks, 0, 
				cons, 
				lenOfChecks + lenOfUniques, lenOfFks);
		Set<String> set = new HashSet<String>();
		for (Object object : cons) {
			String consName = ((ConstraintModel) object).getConsName();
			// The set compares names exactly, so CK1 and ck1 do not clash while two FK1 entries
			// do.
			if (set.contains(consName) && !StringUtil.isEmpty(consName)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_constraint_samename"));
				
				if (checkConsListTv.indexOf(object) != -1) {
					checkConsListTv.selectElement(object);
					
					sameConstraintNamePageIndex = constraintPageIndex;
				} else if (uniqueListTv.indexOf(object) != -1) {
					uniqueListTv.selectElement(object);

					sameConstraintNamePageIndex = constraintPageIndex;
				} else if (fkListTv.indexOf(object) != -1) {
					fkListTv.selectElement(object);

					sameConstraintNamePageIndex = foreignKeyPageIndex;
				}
				// 通知各列表的选择监听器
				checkConsListTvListener.widgetSelected(null);
				uniqueListTvListener.widgetSelected(null);
				fkListTvListener.widgetSelected(null);
				
				return false;
			} else {
				set.add(consName);
			}
		}
		
		return true;
		
	}
	

	/**
	 * 检查 Table property page
	 * 
	 * @return boolean
	 */
	private boolean checkTablePropertyPage() {
		if (parallelSupport) {
			// 按下拉项数量换算选项索引
			int parallelComboIndex = parallelCombo.getSelectionIndex() + 4 - parallelCombo.getItemCount();
			// Default stores option 0 with degree 1; no parallel stores option 1 with the field's
			// text; automatic stores option 2 with an empty degree; manual stores option 3 and
			// requires a degree.
			switch (parallelComboIndex) {
			case 0:
				tempTable.setParallelOption(0);
				tempTable.setParallelDegree("1");
				break;
			case 1:
				tempTable.setParallelOption(1);
				tempTable.setParallelDegree(StringUtil.trimToEmpty(parallelTextViewer.getControl().getText()));
				break;
			case 2:
				tempTable.setParallelOption(2);
				tempTable.setParallelDegree("");
				break;
			case 3:
				if (StringUtil.isEmpty(parallelTextViewer.getControl().getText())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_paralleldegree_empty"));
					parallelTextViewer.getControl().setFocus();
					return false;
				}
				tempTable.setParallelOption(3);
				tempTable.setParallelDegree(StringUtil.trimToEmpty(parallelTextViewer.getControl().getText()));
			default:
				break;
			}
		}
		
		
		if (2 == actionType) {
			// 弹出修改表对话框，只检查并行度选项
			return true;
		}
		
		// 更新CluseterKeyCombo数据
		resetClusterKeyCombo();
		
		// Table type属性		
		if (normalTableButton.getSelection()) {
			// Radio state maps to table type 1, 2 or 5, the same values the type listeners keep in
			// tableType.
			tempTable.setTableType(1);
		} else if (tempTableButton.getSelection()) {
			tempTable.setTableType(2);
		}else if (hugeTableButton.getSelection()) {
			tempTable.setTableType(5);
		}

		// cluster key属性
		tempTable.setClusterPrimary(clusterKeyCombo.getSelectionIndex() == 0 ? true : false);
		// ON COMMIT
		switch (commitOptionCombo.getSelectionIndex()) {
		// Commit option index 0 to 2 becomes 1 to 3.
		case 0:
			tempTable.setCommitOption(1);
			break;
		case 1:
			tempTable.setCommitOption(2);
			break;
		case 2:
			tempTable.setCommitOption(3);
			break;
		default:
			break;
		}
		// LOG 
		switch (logOptionCombo.getSelectionIndex()) {
		// Log option index 0 to 3 becomes 1 to 4.
		case 0:
			tempTable.setLogOption(1);
			break;
		case 1:
			tempTable.setLogOption(2);
			break;
		case 2:
			tempTable.setLogOption(3);
			break;
		case 3:
			tempTable.setLogOption(4);
			break;
		default: 
			break;	
		}

		// ON ERROR
		switch (errorOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setErrorOption(1);
			break;
		case 1:
			tempTable.setErrorOption(2);
			break;
		case 2:
			tempTable.setErrorOption(3);
			break;
		default:
			break;
		}
		// ROW MOVE
		switch (rowMoveOptionCombo.getSelectionIndex()) {
		case 0:
			tempTable.setRowMoveOption(0);
			break;
		case 1:
			tempTable.setRowMoveOption(1);
			break;
		case 2:
			tempTable.setRowMoveOption(2);
			break;
		default: 
			break;
		}
		
		// DISTRIBUTE
		switch (distributeCombo.getSelectionIndex()) {
		// Distribution index 0 to 3 maps to option 1 to 4, and 4 to 6 map to 6 to 8. The last
		// three need columns, and range and list also need at least one row with both an
		// expression list and a site.
		case 0:
			tempTable.setDistributeOption(1);
			break;
		case 1:
			tempTable.setDistributeOption(2);
			break;
		case 2:
			tempTable.setDistributeOption(3);
			break;
		case 3:
			tempTable.setDistributeOption(4);
			break;
		case 4:
			tempTable.setDistributeOption(6);
			tempTable.setDistributeColumnList(StringUtil.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			break;
		case 5:
			tempTable.setDistributeOption(7);
			tempTable.setDistributeColumnList(StringUtil.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			Object[] elements = distributeRangeTv.getElements();
			if (elements == null || elements.length == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributerange_empty"));
				distributeRangeTv.getTable().setFocus();
				return false;
			}
			// The offending row is selected and focused before returning.
			List<Distribute> distributeRangeList = new ArrayList<Distribute>();
			for (Object element : elements) {
				Distribute distribute = (Distribute) element;
				if (StringUtil.isEmpty(distribute.getExpListStr()) || StringUtil.isEmpty(distribute.getSite())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_expandsite_empty"));
					distributeRangeTv.selectElement(element);
					distributeRangeTv.getTable().setFocus();
					return false;
				}
				distributeRangeList.add(distribute);
			}
			tempTable.setDistributeRangeList(distributeRangeList);
			break;
		case 6:
			tempTable.setDistributeOption(8);
			tempTable.setDistributeColumnList(StringUtil.trimToEmpty(distributeColumnText.getText()));
			if (StringUtil.isEmpty(tempTable.getDistributeColumnList())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributecolumn_empty"));
				distributeColumnText.setFocus();
				return false;
			}
			Object[] elements2 = distributeListTv.getElements();
			if (elements2 == null || elements2.length == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_distributerange_empty"));
				distributeListTv.getTable().setFocus();
				return false;
			}
			List<Distribute> distributeListList = new ArrayList<Distribute>();
			for (Object element : elements2) {
				Distribute distribute = (Distribute) element;
				if (StringUtil.isEmpty(distribute.getExpListStr()) || StringUtil.isEmpty(distribute.getSite())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_expandsite_empty"));
					distributeListTv.selectElement(element);
					distributeListTv.getTable().setFocus();
					return false;
				}
				distributeListList.add(distribute);
			}
			tempTable.setDistributeListList(distributeListList);
			break;
		default: 
			break;
		}

		return true;
	}
	
    /**
	 * 检查存储属性
	 * @return true表示检查通过，否则表示不通过
	 */
	private boolean checkStoragePropertyPage() {
		//表空间
        List<TableSpace> list = new ArrayList<TableSpace>();
        // Index 0 means no explicit tablespace, leaving the list empty.
        if(tableSpaceCombo.getSelectionIndex()!= 0)
            list.add(new TableSpace(tableSpaceCombo.getText()));
        
        tempTable.setTableSpaceList(list);
        tempTable.setLobTablespace(StringUtil.trimToEmpty(lobTablespaceCombo.getText()));

        //INIT_EXTENTS
        tempTable.setIniExtents(StringUtil.trimToEmpty(initExtentsTextViewer.getControl().getText()));
        // Each extent and fill factor value is stored, but only an enabled field must be
        // non-empty.
        if(initExtentsTextViewer.getControl().isEnabled() &&
                StringUtil.isEmpty(tempTable.getIniExtents()) ){
			SimpleMessageDialog.openError(
				getShell(),
				Messages.getMessage("manager.dialog.table_dialog.check_initextent_empty"));
			initExtentsTextViewer.getControl().setFocus();
			return false;
		}
		//NEXT_EXTENTS
        tempTable.setNextExtents(StringUtil.trimToEmpty(nextExtentsTextViewer.getControl().getText()));
        if(nextExtentsTextViewer.getControl().isEnabled() &&
                StringUtil.isEmpty(tempTable.getNextExtents())){
			SimpleMessageDialog.openError(
				getShell(),
				Messages.getMessage("manager.dialog.table_dialog.check_nextextent_empty"));
			nextExtentsTextViewer.getControl().setFocus();
			return false;
		}
		//MIN_EXTENTS
        tempTable.setMinExtents( StringUtil.trimToEmpty(minExtentsTextViewer.getControl().getText()) );
        if(minExtentsTextViewer.getControl().isEnabled() &&
                StringUtil.isEmpty(tempTable.getMinExtents()) ){
			SimpleMessageDialog.openError(
				getShell(),
				Messages.getMessage("manager.dialog.table_dialog.check_minextent_empty"));
			minExtentsTextViewer.getControl().setFocus();
			return false;
		}
        
        tempTable.setFillFactor( StringUtil.trimToEmpty(fillFactorTextViewer.getControl().getText()) );
        if(fillFactorTextViewer.getControl().isEnabled()
                && StringUtil.isEmpty(tempTable.getFillFactor())){
        	SimpleMessageDialog.openError(
            		getShell(), Messages.getMessage("manager.dialog.table_dialog.check_fillfactor_empty"));
        	fillFactorTextViewer.getControl().setFocus();
        	return	false;
        }

        // Hash partition map applies only to a partitioned table; otherwise the default 1 is
        // stored.
        if(isPartitionBtn.getSelection()){
            switch(hashPartMapCombo.getSelectionIndex()){
                case 0:
                    tempTable.setHashPartMap(1);
                    break;
                case 1:
                    tempTable.setHashPartMap(2);
                    break;
                case 2:
                    tempTable.setHashPartMap(3);
                    break;
                default:
                    break;
                }
            }
        else {
            tempTable.setHashPartMap(1);
        }
        if(sectionTextViewer.getControl().isEnabled())
            tempTable.setSection(StringUtil.trimToEmpty(sectionTextViewer.getControl().getText()));
        else
            tempTable.setSection("");
        if (fileSizeTextViewer.getControl().isEnabled())
            tempTable.setFileSize(StringUtil.trimToEmpty(fileSizeTextViewer.getControl().getText()));
        else
            tempTable.setFileSize("");
        // Unstate columns come from the chooser's stored name list, not from the text.
        if(unStateColumnText.isEnabled())
            tempTable.setUnStateColumnList((List<String>)unStateColumnText.getData());
        else
            tempTable.setUnStateColumnList(null);

        // Counter index 0 to 2 becomes 1 to 3.
        switch(counterCombo.getSelectionIndex()){
            case 0:
                tempTable.setCounterOption(1);
                break;
            case 1:
                tempTable.setCounterOption(2);
                break;
            case 2:
                tempTable.setCounterOption(3);
                break;
            default:
                break;
            }
        if(segmentSupport){
            switch(segmentCombo.getSelectionIndex()){
                case 0:
                    tempTable.setSegmentOption(0);
                    break;
                case 1:
                    tempTable.setSegmentOption(1);
                    break;
                case 2:
                    tempTable.setSegmentOption(2);
                    break;
                default:
                    break;
                }
            }
        switch(longRowCombo.getSelectionIndex()){
            case 0:
                tempTable.setLongRow(0);
                break;
            case 1:
                tempTable.setLongRow(1);
                break;
            case 2:
                tempTable.setLongRow(2);
                break;
            default:
                break;
            }
		//BRANCH选项
		switch(branchCombo.getSelectionIndex()){
			// Branch option is index + 1; options 3 and 4 require one or two values.
			case 0:tempTable.setBranchOption(1);
				break;
			case 1:tempTable.setBranchOption(2);
				break;
			case 2:tempTable.setBranchOption(3);
				tempTable.setBranchList(StringUtil.trimToEmpty(branchValue1Text.getControl().getText()));
				if(StringUtil.isEmpty(tempTable.getBranchList())){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
					branchValue1Text.getControl().setFocus();
					return false;
				}
				break;
			case 3:tempTable.setBranchOption(4);
				String str1 = StringUtil.trimToEmpty(branchValue1Text.getControl().getText());

				if(StringUtil.isEmpty(str1)){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
					branchValue1Text.getControl().setFocus();
					return false;
				}
				
				String str2 = StringUtil.trimToEmpty(branchValue2Text.getControl().getText());
				if(StringUtil.isEmpty(str2)){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
					branchValue2Text.getControl().setFocus();
					return false;
				}
				
				// Two branch values are joined as "v1,v2".
				tempTable.setBranchList( str1 + "," +str2 );
								
				if( !tempTable.getBranchList().contains(",") ){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_doublebranchvalue_format"));
					branchValue1Text.getControl().setFocus();
					return false;
				}
				break;
		}
		
		//表空间配额限制
		switch(spaceLimitCombo.getSelectionIndex()){
			// Index 0 stores no limit; index 1 requires the limit value.
			case 0:tempTable.setSpaceLimited(false);
				break;
			case 1:
				tempTable.setSpaceLimited(true);
				tempTable.setLimitSpace( StringUtil.trimToEmpty(spaceLimitValueTextViewer.getControl().getText()) );
				if(StringUtil.isEmpty(tempTable.getLimitSpace())){				
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_spacelimit_empty"));
					spaceLimitValueTextViewer.getControl().setFocus();
					return false;
				}
				break;
		}
		
        //压缩字段
        switch(compressColumnCombo.getSelectionIndex()){
            // Compress index 0 to 3 becomes option 1 to 4; options 3 and 4 require a column list.
            case 0:
                tempTable.setCompressOption(1);
                break;
            case 1:
                tempTable.setCompressOption(2);
                break;
            case 2:
                tempTable.setCompressOption(3);
                tempTable.setCompressColumnList(StringUtil.trimToEmpty(compressColumnValueText.getText()));
                if(StringUtil.isEmpty(tempTable.getCompressColumnList())){
                    SimpleMessageDialog.openError(
                        getShell(),
                        Messages.getMessage("manager.dialog.table_dialog.check_compresscolumn_empty"));
                    compressColumnValueText.setFocus();
                    return false;
                }
                break;
            case 3:
                tempTable.setCompressOption(4);
                tempTable.setCompressColumnList(StringUtil.trimToEmpty(compressColumnValueText.getText()));
                if(StringUtil.isEmpty(tempTable.getCompressColumnList())){
                    SimpleMessageDialog.openError(
                        getShell(),
                        Messages.getMessage("manager.dialog.table_dialog.check_nocompresscolumn_empty"));
                    compressColumnValueText.setFocus();
                    return false;
                }
                break;
            default:break;
        }

        // A disabled combo or its first entry stores null.
        if(hugeCompressLevelCombo.isEnabled() && hugeCompressLevelCombo.getSelectionIndex() != 0){
            tempTable.setHugeCompressLevel(hugeCompressLevelCombo.getText());
        }else{
            tempTable.setHugeCompressLevel(null);
        }

        if(hugeCompressQueryCombo.isEnabled() && hugeCompressQueryCombo.getSelectionIndex() != 0){
            tempTable.setHugeCompressQuery(hugeCompressQueryCombo.getText());
        }else{
            tempTable.setHugeCompressQuery(null);
        }

        // Delta storage and the two log flags count only when their button is enabled and checked.
        tempTable.setWithDelta(hugeWithDeltaButton.isEnabled() && hugeWithDeltaButton.getSelection());

        tempTable.setAdvancedLog(advancedLogButton.isEnabled() && advancedLogButton.getSelection());                
        tempTable.setAddLogicLog(addLogicLogButton != null && addLogicLogButton.isEnabled() && addLogicLogButton.getSelection());                

        return true;
	}

    /**
     * 检查分区属性
     * @return true合格，否则不合格
     */
    private boolean checkParitionPage() {
        // An unpartitioned table gets empty partition SQL.
        if(!isPartitionBtn.getSelection()){
            partitionSql = "";
            return true;
        }
        
        boolean result = false;
        
        // The lock type index is stored directly.
        if(lockTypeCombo  != null){
        	tempTable.setLockType(lockTypeCombo.getSelectionIndex());
        }
        
        // The type index is read with the same mapping the type combo's items were built with.
        if(isDpcModeSp){
	        //根据分区类型下拉框下标检查
	        switch(partitionTypeCombo.getSelectionIndex()){
	            case 0:
	                result = checkHorizontal();
	                break;
	            case 1:
	            	result = checkHorizontalByPg();
	            	break;
	            case 2:
	            	result = checkVert();
	            	break;
	            default:
	            	break;
	        }
        }else{
        	switch(partitionTypeCombo.getSelectionIndex()){
	            case 0:
	                result = checkHorizontal();
	                break;
	            case 1:
	            	result = checkVert();
	            	break;
	            default:
	            	break;
	        }
        }

        return result;
    }

    /**
     * 检查水平分区
     * @return 检查结果
     */
	private boolean checkHorizontal() {
		// Reads the form's partition and root node directly. A top partition without a template
		// needs items; each deeper level is checked against its parent's items; at most 8 levels
		// are allowed before buildPartitionSql runs with the current table type.
		Partition partition = hPartitionForm.partition;
		ITreeNode pNode = hPartitionForm.mainPartitionNode;
		
		if( partition == null){
            SimpleMessageDialog.openError(getShell(),
            	Messages.getMessage("manager.dialog.table_dialog.partition.no_partition"));
			return false;
		}
		if( !partition.isUseTemplate() &&
			(partition.getPartitionItems() == null || partition.getPartitionItems().size() == 0)){
	    		SimpleMessageDialog.openError(getShell(),
	    			Messages.getMessage("manager.dialog.table_dialog.partition.no_partition_item", new Object[]{PartitionDialog.getSymbol( partition.getType(), partition.getColumnList() )}) );
	    		hPartitionForm.partitionTree.setSelectionNode( pNode );
	    		return false;
		}
		if(!hPartitionForm.checkProperty()) 
			return false;
		
		//子分区项设置，必须为每个主分区项指定子分区项
		int pCount = 1;
		// pCount counts levels, starting at 1 for the top partition; three nested levels give 3.
		Partition subPartition = partition;
		while( (subPartition = subPartition.getSubPartition()) != null){
			//主分区项
			Partition parent = (Partition)((PartitionNode)pNode).getNodeObject();

			List<PartitionItem> parentPartitionItems = parent.getPartitionItems();
			// Walks down the tree through the first child node, one level per loop pass.
			pNode = pNode.getChildren()[0];
			//当子分区的复用主分区模板的复选框未选中时才去检查子分区项
			if(!subPartition.isUseTemplate()){
				for(PartitionItem item : parentPartitionItems){
					//是否为虚拟项
					if( item.isVirtual()){
						SimpleMessageDialog.openError(
				    		getShell(),
				    		Messages.getMessage("manager.dialog.partition_group_dialog.partition.no_partition_item", new Object[]{PartitionDialog.getSymbol( subPartition.getType(), subPartition.getColumnList() )}) );
						hPartitionForm.partitionTree.setSelectionNode( pNode );
						// This removes the virtual item that was found. It removes nothing else
						// on this return path.
						parentPartitionItems.remove(item);
		    			return false;
					}
					//是否没有设置子分区项
					if( item.getSubPartitionItems() == null || item.getSubPartitionItems().size() == 0 ){
		    			SimpleMessageDialog.openError(
		    					getShell(),
		    					Messages.getMessage("manager.dialog.partition_group_dialog.partition.no_partition_item", new Object[]{PartitionDialog.getSymbol( subPartition.getType(), subPartition.getColumnList() )}) );
						hPartitionForm.partitionTree.setSelectionNode( pNode );
						return false;
					}
				}
			}else{
				// With a template, each parent item lacking sub items gets a virtual sub item, and
				// virtual parent items are removed after the loop.
				List<PartitionItem> virtualItems = new LinkedList<PartitionItem>();
				for(PartitionItem item : parentPartitionItems){
					//添加虚拟子分区项
					if( item.getSubPartitionItems() == null || item.getSubPartitionItems().size() == 0){
						PartitionItem virtualItem = new PartitionItem(subPartition.getType());
						virtualItem.setVirtual(true);
						subPartition.addPartitionItem( virtualItem );
					}
					//将所有虚拟主分区项删除
					if( item.isVirtual())
						virtualItems.add( item );
				}
				parentPartitionItems.removeAll( virtualItems );
			}
			pCount++;
		}
		//限制多级分区的级数(最多8级)
		if( pCount > 8 ){
    		SimpleMessageDialog.openError(
    				getShell(),
    				Messages.getMessage("manager.dialog.table_dialog.partition.too_many_partitions"));
			return false;
		}

		partitionSql = tabDao.buildPartitionSql( tableType, hPartitionForm.partition);
		return true;
	}

	/**
	 * 按对象存储组的水平分区检查
	 */
    private boolean checkHorizontalByPg() {
    	//存储组检查
    	String partitionGroupName = partitionGroupCombo.getText();
    	// Both the partition group and its column must be given before the SQL is built.
    	if(StringUtil.isEmpty(partitionGroupName)){
    		SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_partitiongroup_nospecify"));
    		return false;	
    	}
    	//检查分区字段设置
    	String columns = partitionColumnText.getText();
    	if(StringUtil.isEmpty(columns)){
    		SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_pgcolumn_nospecify"));
    		return false;
    	}
    	
    	partitionSql = isPartitionBtn.getSelection() ? tabDao.buildPartitionSql(partitionGroupName, columns) : "";
    	
		return true;
	}

    /**
     * 检查竖向分区
     */
    private boolean checkVert(){
        // At least one vertical partition is needed, and each must name columns; the first empty
        // one is selected.
        Object[] elements = vertTableViewer.getElements();
        if(elements.length == 0){
            SimpleMessageDialog.openError(getShell(),
                Messages.getMessage("manager.dialog.table_dialog.check_columnlist_nospecify"));
            return false;
        }

        //检查每个竖向分区是否指定了列
        for(Object obj : elements){
			PartitionModel model = (PartitionModel)obj;
			if(StringUtil.isEmpty(model.getColumnList())){
	            SimpleMessageDialog.openError(getShell(),
	                Messages.getMessage("manager.dialog.table_dialog.check_columnlist_empty"));
				vertTableViewer.selectElement(model);
	            return false;				
			}
        }

        //生成竖向分区SQL
        partitionType = 4;
        // Only the vertical partition models are real arguments; the other slots are empty arrays
        // and strings.
        partitionSql = isPartitionBtn.getSelection() ? tabDao.buildPartitionSql(tableType, partitionType, "",
            new PartitionModel[0], new SubPartition[0], "",
            false, "",
            new PartitionModel[0], new SubPartition[0], Arrays.asList(vertTableViewer.getElements()).toArray(new PartitionModel[0]), "",
            new PartitionModel[0], new SubPartition[0], "") : "";
        return true;
    }

    /**
     * 增加选列按钮
     */
    public Button addColumnChooseButton(Composite comp, final Text objText,
		String hotKey, final boolean withHugeCompressOption, final boolean removeVirtualColumn) {
    	// Convenience overload that passes true for check.
    	return addColumnChooseButton(comp, objText, hotKey, withHugeCompressOption, removeVirtualColumn, true);
    }
    
    /**
     * 增加选列按钮
     * 
     * @param comp
     * @param objText	列名显示的地方
     * @param hotKey	快捷键
     * @param withHugeCompressOption	巨表压缩属性
     * @param removeVirtualColumn		是否需要排除虚拟列
     * @param check		传给选列对话框的check选项
     * @return 选列按钮
     */
    public Button addColumnChooseButton(final Composite comp, final Text objText,
    		String hotKey, final boolean withHugeCompressOption, final boolean removeVirtualColumn, final boolean check) {
    	Button colBtn = new Button(comp, SWT.PUSH);
    	// With a hot key the label carries it as a mnemonic.
    	colBtn.setText(hotKey == null ? Messages.getMessage("manager.dialog.table_dialog.button_col") : Messages.getMessage("manager.dialog.table_dialog.button_nohotkey") + "(&"+ hotKey +")");
    	colBtn.addSelectionListener( new SelectionAdapter(){
    		@Override
    		public void widgetSelected(SelectionEvent e){
    			// Names are collected from every grid row.
    			List<String> columnList = new ArrayList<String>();
                Object[] colModels = columnTableViewer.getElements();
                if( colModels != null && colModels.length != 0){
                	for(Object colModel : colModels ) { 

                		if( removeVirtualColumn && !((TableCreateColumnModel)colModel).getColumn().isVisualColumn() )
                			columnList.add(((TableCreateColumnModel)colModel).getColumn().getName()); 
                		else
                			columnList.add( ((TableCreateColumnModel)colModel).getColumn().getName() );
                	} 
                }
                
                // Earlier choices are stored on the text under model_list. If none exist but the
                // text has content, they are rebuilt by splitting on commas and dropping each
                // part's first and last character; "A","B" gives A and B.
                List<TableColumnChooseModel> list = (List<TableColumnChooseModel>)objText.getData("model_list");
    			if( (list == null || list.size() == 0) && StringUtil.isNotEmpty( objText.getText()) ){
    				list = new ArrayList<TableColumnChooseModel>();
    				String texts[] = objText.getText().split(",");
    				for( String text : texts){
    					TableColumnChooseModel tccModel = new TableColumnChooseModel();
    					tccModel.setColumnName( text.substring( 1, text.length()-1) );
    					list.add( tccModel );
    				}
    			}
                // The huge compression option is offered only for a huge table, a chooser created
                // with withHugeCompressOption, and compress index 2.
                TableColumnChooseDialog dialog = new TableColumnChooseDialog(
                		comp.getShell(), columnList, list, check, hugeTableButton.getSelection() && withHugeCompressOption && compressColumnCombo.getSelectionIndex() == 2);
                // On OK the text, the plain name list (the text's default data, read by the
                // distribution and storage code) and the model list are all replaced.
                if( dialog.open() == Window.OK ){
                    objText.setText( dialog.getColumnStr() );
                    objText.setData(dialog.getColumnList());
                    objText.setData("model_list", dialog.getColumnModelList());
                }
    		}
    	});
    	return colBtn;
    }
}
