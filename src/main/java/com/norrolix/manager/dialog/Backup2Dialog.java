/*
 * Builds a tabbed dialog that creates a backup set. The kind of Backups object passed in fixes the
 * scope code range (database, tablespace, table or archive), and range decides which widgets each
 * page creates and which checks run. addPages builds the widgets, and initDialog then gives them
 * their defaults. Selection listeners keep dependent controls enabled, disabled or visible.
 * checkFields rebuilds the Backupset from the widgets on every call: buildDDL calls it without
 * validation for a preview, and okPressed validates before service passes the set to the backup
 * DAO. While the progress bar is shown, a timer polls a separate session once a second and pushes
 * the progress to the bar on the UI thread.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.ArchiveBackups;
import com.norrolix.manager.model.BackupMonitor;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseBackups;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableBackups;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceBackups;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Pages, defaults and validation all branch on range. Fields for controls that belong to other
 * scopes stay null, so shared code null-checks them before use.
 */
public class Backup2Dialog extends DialogEditorAdapter {

	/**
	 * The same DAO builds the DDL preview, creates the backup and answers the progress polls made
	 * by the monitor timer.
	 */
	private IBackup2Dao backupDao = DaoFactory.getDao(IBackup2Dao.class);

	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class); // 获取表空间列表
	private ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class); // 获取模式列表
	private ITableDao tabDao = DaoFactory.getDao(ITableDao.class); // 获取表列表
	private IMViewDao mviewDao = DaoFactory.getDao(IMViewDao.class); // 获取物化视图列表
	private ICipherDao cipherDao = DaoFactory.getDao(ICipherDao.class);

	/**
	 * Filled by updateSchemaCombo in the same order as the schCombo items, so updateTableCombo can
	 * turn a combo selection index straight into a Schema.
	 */
	private List<Schema> schemaList = null;

	/**
	 * Keeps the unfiltered tablespace list. tsCombo shows a filtered subset, so combo indexes do
	 * not line up with this list.
	 */
	private List<TableSpace> tsList = null; // 表空间列表

	/**
	 * Loaded during field initialization, before any page exists. It is filtered by cipher type
	 * when the cipher combo is filled.
	 */
	private List<Cipher> cipherList = cipherDao.getCiphers();

	/**
	 * Keyed by table name and rebuilt on every updateTableCombo call. If two entries share a name,
	 * the later one overwrites the earlier one.
	 */
	private Map<String, Table> tabMap = new HashMap<String, Table>();

	private Combo tsCombo; // 表空间列表

	private Combo schCombo; // 模式名列表
	private Combo tabCombo; // 表列表

	private Text backupNameText; // 输入框--备份名称
	private Text backupPathText; // 输入框--备份集路径
	private Button formatButton;// 多选按钮--格式化
	/**
	 * checkFields reads this value only while sizeButton is checked, and then accepts only whole
	 * numbers from 128 to 131072.
	 */
	private NumberTextViewer maxSizeTv;
	private Button sizeButton;// 多选按钮--备份集大小限制
	private Text backupDescText;// 输入文本框--备份描述

	/* 备份类型部分 */
	private Group backupTypeComp; // 备份类型容器
	private Button fullBackupButton; // 按钮组--完全数据备份
	private Button ddlCloneButton; // 按钮组--表克隆
	private Button incrBackupButton;// 按钮组--增量备份
	private Button cumulativeButton; // 按钮组--累积增量备份
	private Button imageBackupButton; // 按钮组--镜像备份
	private Button spfileButton; // 按钮组--spfile镜像备份

	/* 基础备份集选择部分 */
	private Group incrRootComp; // 选择基础备份集容器
	private Button incrBaseLatestRadioButton; // 按钮组--增量基线--最新备份点
	private Button incrBaseSetRadioButton; // 按钮组--增量基线--备份集
	private Text incrBaseSet; // 输入框--选择基础备份集
	private Button baksetBrowseButton; // 按钮--浏览备份集路径
	private Button incrDirsButton; // 按钮组--基础备份集扫描目录
	private ToolBar toolBar; // 工具条
	private ToolItem addToolItem; // 添加扫描路径工具项
	private ToolItem delToolItem; // 扫描路径删除工具项
	private CommonTableViewer incrDirTv;// 增加路径表格
	/**
	 * Kept in a field so that setIncrDirTvEnable and both tool item handlers can run it again with
	 * a null event to refresh the delete item state.
	 */
	private SelectionAdapter incrDirTvListener;// 表格监听器--判断删除按钮可用性

	/* 备份高级选项部分 */
	private Button noCompressedButton; // 按钮组--不压缩备份集
	private Button compressedButton; // 按钮组--压缩备份集
	private Combo compressLevelCombo; // 下拉框组--压缩率
	private Button withoutLogButton; // 按钮组--无日志备份
	private Button withLogButton; // 按钮组--含日志备份
	private Button noEncryptButton; // 按钮组--不加密
	private Button simpleEncryptButton; // 按钮组--简单密码加密
	private Button fullEncryptButton; // 按钮组--完全数据加密

	private Text passwordText; // 输入框--密码
	private Text confirmPasswordText; // 输入框--密码确认

	private Combo encCipherCombo; // 下拉框--加密引擎

	private Combo deviceTypeCombo; // 下拉框--备份介质类型
	private Text deviceParmsText; // 输入框--设备参数
	private Text traceFileText; // 输入框--备份跟踪文件
	private Button traceFileBtn; // 选择键--备份跟踪文件
	private Combo traceLevelCombo; // 下拉框--备份跟踪级别
	private NumberTextViewer taskThreadText; // 数字框--任务线程组大小
	private Button parallelButton; // 选择按钮--开启并行备份
	private NumberTextViewer parallelText; // 文本框--开启并行备份值
	private NumberTextViewer readSizeText; // 文本框--并行备份读取块大小
	private NumberTextViewer readSpeedText; // 文本框--读取速度限制
	private NumberTextViewer writeSpeedText; // 文本框--写入速度限制
	private Group fileNameConvertComp; // 文件名映射修改组
	private ToolItem addFncToolItem; // 添加文件名映射工具项
	private ToolItem delFncToolItem; // 删除文件名映射工具项
	/**
	 * Created only for database scope. It is editable only while image backup is selected.
	 */
	private CommonTableViewer fileNameConvertTv;// 文件名映射表格

	// 备份范围：1-数据库，2-表空间，3-表，4-归档
	private int range = 1;

	private Button archAllButton; // 归档备份--所有归档
	private Button archLsnButton; // 归档备份--根据LSN备份
	private Button archTimeButton; // 归档备份--根据时间备份

	private Group archBakTypeComp; // 归档备份类型容器
	private Text lsnFromText; // 输入框--根据LSN备份开头
	private Text lsnUntilText; // 输入框--根据LSN备份结尾
	private DateChooserCombo timeFromDate; // 日期时间框--根据时间备份开始日期
	private SWTTimeChooser timeFromTime; // 时间框--根据时间备份开始时间
	private DateChooserCombo timeUntilDate; // 日期时间框--根据时间备份结束日期
	private SWTTimeChooser timeUntilTime; // 时间框--根据时间备份结束时间
	private Button archDeleteButton; // 按钮组--归档备份后删除

	private Button lsnFromButton; // 按钮组--是否使用lsnFrom
	private Button lsnUntilButton; // 按钮组--是否使用lsnUntil
	private Button timeFromButton; // 按钮组--是否使用timeFrom
	private Button timeUntilButton; // 按钮组--是否使用timeUntil

	private Button notBackedUpButton; // 按钮组--未备份搜索过滤开关
	private Group notBackedUpComp; // 未备份搜索过滤容器
	private Button notBackedUpAllButton; // 按钮组--未备份搜索过滤方式_全部日志
	private Button notBackedUpNumButton; // 按钮组--未备份搜索过滤方式_限定数量
	private Button notBackedUpTimeButton; // 按钮组--未备份搜索过滤方式_指定时间
	private NumberTextViewer notBackedUpNumText; // 输入框--未备份搜索过滤_限定数量
	private DateChooserCombo notBackedUpTimeDate; // 日期框--未备份搜索过滤_指定时间_日期
	private SWTTimeChooser notBackedUpTimeTime; // 时间框--未备份搜索过滤_指定时间_时间

	/**
	 * The concrete subclass fixes range, and its directories seed the browse dialogs and resolve
	 * relative backup paths.
	 */
	private Backups backups; // 备份集EObject

	/**
	 * Replaced by a fresh Backupset on every checkFields call, so it holds whatever the widgets
	 * showed at the last check. service and getBackupPath read it.
	 */
	private Backupset backup; // 备份集对象

	/**
	 * Set only by service after createBackup returns, and exposed through getBackup. It stays null
	 * if the backup was never created.
	 */
	private Backupset retBackup; // 创建备份集后返回对象

	/**
	 * Latest progress row. Once it is set, the next poll uses its own path and start time instead
	 * of the dialog's. hideProgressBar clears it.
	 */
	private BackupMonitor backupMonitor;

	/**
	 * Non-null only while polling is active. Its presence also tells hideProgressBar and close
	 * that there is a monitor session to close.
	 */
	private Timer backupMonitorTimer;

	private Label progressBarLabel;

	/**
	 * Set by okPressed just before the service runs. It serves as the start time for the first
	 * progress lookup.
	 */
	private Date start;

	/**
	 * A second connection, copied from session and opened lazily on the timer thread, so that
	 * progress queries do not run on the dialog's own session.
	 */
	private Session backupMonitorSession;

	/**
	 * Maps the Backups subclass to range. If no branch matches, range keeps its initial value of
	 * 1, which is database scope.
	 */
	public Backup2Dialog(Backups backups) {
		this.backups = backups;
		backup = new Backupset();
		if (backups instanceof DatabaseBackups) {
			range = 1;
		} else if (backups instanceof TableBackups) {
			range = 3;
		} else if (backups instanceof TableSpaceBackups) {
			range = 2;
		} else if (backups instanceof ArchiveBackups) {
			range = 4;
		}
		// Gives the placeholder Backupset its scope so getDatabaseObjectName works before
		// checkFields replaces it.
		backup.setRange(range);
	}

	@Override
	protected String getDatabaseObjectName() {
		// Before the first checkFields call this reads the placeholder set built in the
		// constructor.
		return backup.getFullName();
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		// The initial value also covers any range outside 1 to 4, because the switch has no
		// default branch.
		String backupObjectType = Messages.getMessage("dbobject.type.database_backup"); // 备份对象类型名称
		switch (range) {
		case 1:
			backupObjectType = Messages.getMessage("dbobject.type.database_backup"); // 数据库备份
			break;

		case 2:
			backupObjectType = Messages.getMessage("dbobject.type.table_space_backup"); // 表空间备份
			break;

		case 3:
			backupObjectType = Messages.getMessage("dbobject.type.table_backup"); // 表备份
			break;
		case 4:
			backupObjectType = Messages.getMessage("dbobject.type.archive_backup"); // 归档备份
			break;
		}
		return backupObjectType;
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.BACKUP);
	}

	@Override
	public String getHelpId() {
		// One help id per scope. Any other range yields null.
		switch (range) {
		case 1:
			return "com.norrolix.manager.Backup2DialogDB";
		case 2:
			return "com.norrolix.manager.Backup2DialogTS";
		case 3:
			return "com.norrolix.manager.Backup2DialogTAB";
		case 4:
			return "com.norrolix.manager.Backup2DialogArch";
		default:
			return null;
		}
	}

	@Override
	protected void addPages() {
		// Page order matters: checkFields calls selectPage(0) for general-page errors and
		// selectPage(1) for advanced-page errors, so the general page must stay first and the
		// advanced page second.
		addGeneralPage();
		addAdvancePage();
		addDDLPage();
	}

	private void addGeneralPage() {
		// Builds the four-column general page in this order: the scope-specific selectors, then
		// the name, path, size and description rows, then either the backup type group (ranges 1
		// and 2) or the archive groups (range 4). Table scope gets neither group.
		Composite tmpComposite = newPage(Messages.getMessage("manager.dialog.backup_dialog.page.general")); // 常规
		ScrolledComposite scComp = new ScrolledComposite(tmpComposite, SWT.V_SCROLL);
		Composite rootContainer = SWTUtility.initScrolledComposite(scComp);
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 4;
		if (range == 2) { // 表空间备份
			// 表空间名称标签
			Label tsLabel = new Label(rootContainer, SWT.NONE);
			tsLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.table_space_name")); // 表空间名称:
			// 表空间列表Combo
			tsCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			tsCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
			// Passes the current incremental state so that the regenerated name keeps its FULL_ or
			// INCRE_ tag.
			tsCombo.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// 选择表空间后再刷新备份集名称
					resetBackupName(incrBackupButton.getSelection());
				}

			});
		}
		if (range == 3) { // 表备份
			// 模式名称标签
			Label schLabel = new Label(rootContainer, SWT.NONE);
			schLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.schema_name")); // 模式名称:
			// 模式名列表Combo
			schCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			schCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
			// 表名标签
			Label tabLabel = new Label(rootContainer, SWT.NONE);
			tabLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.table_name")); // 表名称:
			// 表名称列表Combo
			tabCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			tabCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));

			// Tables are reloaded before the name is regenerated, so the name picks up the new
			// schema's first table.
			schCombo.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					updateTableCombo();
					// 选择模式名后再刷新备份集名称
					resetBackupName(false);
				}
			});
			tabCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// 选择表名后再刷新备份集名称
					resetBackupName(false);
				}

			});
		}
		Label backupNameLabel = new Label(rootContainer, SWT.NONE); //备份名称:
		backupNameLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.backup_name"));
		CaseTextViewer backupnameTv = new CaseTextViewer(rootContainer, SWT.BORDER, 0);
		backupNameText = backupnameTv.getControl();
		backupNameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
		Label backupPathLabel = new Label(rootContainer, SWT.NONE); // 备份集:
		backupPathLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.backup_set"));
		backupPathText = new Text(rootContainer, SWT.BORDER); // 备份集路径
		backupPathText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

		Button browseButton = new Button(rootContainer, SWT.PUSH); // 定义浏览按钮
		browseButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.browse")); // 浏览
		// 为浏览按钮注册监听器
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(getShell());
				// The directory dialog opens at the scope's backup directory. On cancel, open
				// returns null and the field is left unchanged.
				dirDialog.setFilterPath(backups.getBakDir());
				String newPath = dirDialog.open();
				// 只有选择了有效路径，备份集路径输入框内容才刷新
				if (newPath != null) {
					backupPathText.setText(newPath);
				}
			}
		});

		formatButton = new Button(rootContainer, SWT.CHECK); // 格式化
		formatButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.format")); // 格式化

		Label maxSizeLabel = new Label(rootContainer, SWT.NONE); // 最大备份集大小:
		maxSizeLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.max_backup_piece_size"));
		// The default of 2048 lies inside the accepted 128 to 131072 range. The field stays
		// disabled until the limit checkbox is ticked.
		maxSizeTv = new NumberTextViewer(rootContainer, SWT.BORDER);
		maxSizeTv.getControl().setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1));
		maxSizeTv.getControl().setText("2048");
		maxSizeTv.getControl().setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.min_max_bak2"));
		maxSizeTv.getControl().setEnabled(false);

		sizeButton = new Button(rootContainer, SWT.CHECK); // 限制大小
		sizeButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.limit")); // 限制
		sizeButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * 选中时最大备份集大小输入框可用
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field's enabled state simply follows the checkbox, so the value typed
				// earlier is kept while the field is disabled.
				maxSizeTv.getControl().setEnabled(sizeButton.getSelection());
			}
		});
		Label backupDescLabel = new Label(rootContainer, SWT.NONE); // 备份描述:
		backupDescLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_desc"));
		backupDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		backupDescText = new Text(rootContainer, SWT.BORDER); // 备份描述
		backupDescText.setLayoutData(new GridData(GridData.FILL, SWT.FILL, true, false, 3, 1));

		// Only database and tablespace scopes offer full, incremental and image backup types.
		if (range == 1 || range == 2) { // 数据库备份，表空间备份
			// 创建备份类型容器
			backupTypeComp = new Group(rootContainer, SWT.FLAT);
			// 备份类型：
			backupTypeComp.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.backup_type"));
			GridLayout gl = new GridLayout(3, false);
			gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
			gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
			gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
			backupTypeComp.setLayout(gl);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
			backupTypeComp.setLayoutData(gridData);

			fullBackupButton = new Button(backupTypeComp, SWT.RADIO); // 完全数据备份
			// 完全数据备份
			fullBackupButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.full_backup"));
			fullBackupButton.setSelection(true); // 默认选择完全数据备份
			// The DDL clone checkbox fills the rest of the full-backup row. Tablespace scope has
			// no such checkbox, so the full-backup radio spans all three columns and the
			// incremental radio starts on the next row.
			if (range == 1) {
				ddlCloneButton = new Button(backupTypeComp, SWT.CHECK); // DDL克隆备份
				// 表克隆
				ddlCloneButton.setText(Messages.getMessage("manager.dialog.backup_dialog.check_button.ddl_clone"));
				ddlCloneButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
				ddlCloneButton.setSelection(false); // 默认未选择DDL克隆备份
				ddlCloneButton.setEnabled(true);
			} else {
				fullBackupButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			}
			incrBackupButton = new Button(backupTypeComp, SWT.RADIO); // 增量备份
			// 增量备份
			incrBackupButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.increase_backup"));

			cumulativeButton = new Button(backupTypeComp, SWT.CHECK); // 累积备份
			// 累积增量备份
			cumulativeButton.setText(Messages.getMessage("manager.dialog.backup_dialog.check_button.cumulative"));
			cumulativeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			// Image and spfile options exist only for database scope when SystemUtil.DM9 is true.
			// Otherwise both fields stay null, which every later use checks.
			if (range == 1 && SystemUtil.DM9) {
				imageBackupButton = new Button(backupTypeComp, SWT.RADIO); // 镜像备份
				// 镜像备份
				imageBackupButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.image_backup"));

				spfileButton = new Button(backupTypeComp, SWT.CHECK); // spfile镜像备份
				// spfile镜像备份
				spfileButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.spfile_image_backup"));
				spfileButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			}

			// SWT sends selection events to both the newly selected and the deselected radio, so
			// each handler acts only when its own button is now selected. Full backup hides the
			// incremental base group, allows DDL clone and disables the options that belong to
			// other types.
			fullBackupButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					if (fullBackupButton.getSelection()) {
						if (incrRootComp != null)
							incrRootComp.setVisible(false);
						if (ddlCloneButton != null) {
							ddlCloneButton.setEnabled(true);
						}
						cumulativeButton.setEnabled(false);
						if (spfileButton != null) {
							spfileButton.setEnabled(false);
						}
						// fileNameConvertComp is built later, on the advanced page, so this null
						// check distinguishes database scope when the listener actually fires.
						if (fileNameConvertComp != null) {
							addFncToolItem.setEnabled(false);
							delFncToolItem.setEnabled(false);
							fileNameConvertComp.setEnabled(false);
						}
						// 选择备份类型后再刷新备份集名称
						resetBackupName(false);
					}
				}

			});
			// Incremental backup shows the base-set group and enables the cumulative checkbox. DDL
			// clone, spfile and file-name mapping are switched off.
			incrBackupButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					if (incrBackupButton.getSelection()) {
						if (incrRootComp != null)
							incrRootComp.setVisible(true);
						if (ddlCloneButton != null) {
							ddlCloneButton.setEnabled(false);
						}
						cumulativeButton.setEnabled(true);
						if (spfileButton != null) {
							spfileButton.setEnabled(false);
						}
						if (fileNameConvertComp != null) {
							addFncToolItem.setEnabled(false);
							delFncToolItem.setEnabled(false);
							fileNameConvertComp.setEnabled(false);
						}
						// 选择备份类型后再刷新备份集名称
						resetBackupName(true);
					}
				}

			});
			if (imageBackupButton != null) {
				// Image backup is the only type that unlocks spfile and the file-name mapping
				// table.
				imageBackupButton.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						if (imageBackupButton.getSelection()) {
							if (incrRootComp != null)
								incrRootComp.setVisible(false);
							if (ddlCloneButton != null) {
								ddlCloneButton.setEnabled(false);
							}
							cumulativeButton.setEnabled(false);
							if (spfileButton != null) {
								spfileButton.setEnabled(true);
							}
							if (fileNameConvertComp != null) {
								fileNameConvertComp.setEnabled(true);
								addFncToolItem.setEnabled(true);
								// Fires a Selection event on the mapping table so that its
								// listener sets the delete item from the current row selection.
								fileNameConvertTv.getTable().notifyListeners(SWT.Selection, null);
							}
							// 选择备份类型后再刷新备份集名称
							resetBackupName(false);
						}
					}

				});
			}

			// Created inside the type group but hidden until the incremental radio is selected.
			createIncrRootComp(backupTypeComp);
		} else if (range == 4) {
			// 创建归档备份类型容器
			archBakTypeComp = new Group(rootContainer, SWT.FLAT);
			// 归档备份类型:
			archBakTypeComp.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.archive_backup_type"));
			// A four-column grid. The empty Label placeholders below fill unused cells so that the
			// LSN and time rows line up under the same columns.
			GridLayout gl = new GridLayout(4, false);
			gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
			gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
			gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
			archBakTypeComp.setLayout(gl);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
			archBakTypeComp.setLayoutData(gridData);
			archAllButton = new Button(archBakTypeComp, SWT.RADIO); // 所有归档
			archAllButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_all"));
			archAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
			archAllButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					resetArchBackupType();
				}
			});

			archLsnButton = new Button(archBakTypeComp, SWT.RADIO); // 根据lsn备份
			archLsnButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_lsn"));
			archLsnButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					resetArchBackupType();
				}
			});

			lsnFromButton = new Button(archBakTypeComp, SWT.CHECK); // 根据lsn备份的开头
			lsnFromButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_lsn_from"));
			lsnFromButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// 选择是否默认from后设置Text的可用性
					lsnFromText.setEnabled(lsnFromButton.getSelection());
				}
			});
			lsnFromText = new Text(archBakTypeComp, SWT.BORDER); // 根据lsn备份的开头的Text
			lsnFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// Two placeholders finish the LSN-from row, so the until checkbox starts in the second
			// column of the next row.
			new Label(archBakTypeComp, SWT.NONE); // 占位;

			new Label(archBakTypeComp, SWT.NONE); // 占位

			lsnUntilButton = new Button(archBakTypeComp, SWT.CHECK); // 根据lsn备份的结尾
			lsnUntilButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_lsn_until"));
			lsnUntilButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// 选择是否默认until后设置Text的可用性
					lsnUntilText.setEnabled(lsnUntilButton.getSelection());
				}
			});
			lsnUntilText = new Text(archBakTypeComp, SWT.BORDER); // 根据lsn备份的结尾的Text
			lsnUntilText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// This single placeholder occupies the fourth cell. The time radio therefore begins a
			// new row.
			new Label(archBakTypeComp, SWT.NONE); // 占位;

			archTimeButton = new Button(archBakTypeComp, SWT.RADIO); // 根据时间戳备份
			archTimeButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_time"));
			archTimeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					resetArchBackupType();
				}
			});

			timeFromButton = new Button(archBakTypeComp, SWT.CHECK); // 根据时间戳备份的开始时间
			timeFromButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_time_from"));
			timeFromButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// 选择是否默认from后设置timeFrom的两个Combo可用性
					timeFromDate.setEnabled(timeFromButton.getSelection());
					timeFromTime.setEnabled(timeFromButton.getSelection());
				}
			});
			timeFromDate = new DateChooserCombo(archBakTypeComp, SWT.BORDER); // 开始时间的日期
			timeFromDate.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
			// Defaults to today's date. The time part comes from the SWTTimeChooser next to it,
			// and checkFields joins the two with a space.
			timeFromDate.setValue(new Date());
			timeFromDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			timeFromTime = new SWTTimeChooser(archBakTypeComp, SWT.BORDER); // 开始时间的时间
			timeFromTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			new Label(archBakTypeComp, SWT.NONE); // 占位;

			timeUntilButton = new Button(archBakTypeComp, SWT.CHECK); // 根据时间戳备份的结束时间
			timeUntilButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_time_until"));
			timeUntilButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// 选择是否默认until后设置timeUntil的两个Combo可用性
					timeUntilDate.setEnabled(timeUntilButton.getSelection());
					timeUntilTime.setEnabled(timeUntilButton.getSelection());
				}
			});
			timeUntilDate = new DateChooserCombo(archBakTypeComp, SWT.BORDER); // 结束时间的日期
			timeUntilDate.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
			timeUntilDate.setValue(new Date());
			timeUntilDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			timeUntilTime = new SWTTimeChooser(archBakTypeComp, SWT.BORDER); // 结束时间的时间
			timeUntilTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// A checked box makes checkFields send a not-backed-up filter type. Unchecked, it
			// sends 0.
			notBackedUpButton = new Button(rootContainer, SWT.CHECK); // 未备份日志过滤
			notBackedUpButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up"));
			notBackedUpButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
			notBackedUpButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					resetNotBackedUpStatus();
				}
			});
			notBackedUpComp = new Group(rootContainer, SWT.FLAT);
			gl = new GridLayout(4, false);
			gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
			gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
			notBackedUpComp.setLayout(gl);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
			notBackedUpComp.setLayoutData(gridData);

			notBackedUpAllButton = new Button(notBackedUpComp, SWT.RADIO); // 所有未备份归档
			notBackedUpAllButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_all"));
			notBackedUpAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

			notBackedUpNumButton = new Button(notBackedUpComp, SWT.RADIO); // 限制数量的未备份归档
			notBackedUpNumButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_num"));
			// The count field is usable only while its own radio is selected.
			// resetNotBackedUpStatus applies the same rule when the outer checkbox changes.
			notBackedUpNumButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (notBackedUpNumButton.getSelection()) {
						notBackedUpNumText.getControl().setEnabled(true);
					} else {
						notBackedUpNumText.getControl().setEnabled(false);
					}
				}
			});
			notBackedUpNumText = new NumberTextViewer(notBackedUpComp, SWT.BORDER);
			notBackedUpNumText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			new Label(notBackedUpComp, SWT.NONE); // 占位

			new Label(notBackedUpComp, SWT.NONE); // 占位

			notBackedUpTimeButton = new Button(notBackedUpComp, SWT.RADIO); // 指定时间的未备份归档
			notBackedUpTimeButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_not_backed_up_time"));
			notBackedUpTimeButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					if (notBackedUpTimeButton.getSelection()) {
						notBackedUpTimeDate.setEnabled(true);
						notBackedUpTimeTime.setEnabled(true);
					} else {
						notBackedUpTimeDate.setEnabled(false);
						notBackedUpTimeTime.setEnabled(false);
					}
				}
			});
			notBackedUpTimeDate = new DateChooserCombo(notBackedUpComp, SWT.BORDER); // 指定时间的日期
			notBackedUpTimeDate.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
			notBackedUpTimeDate.setValue(new Date());
			notBackedUpTimeDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			notBackedUpTimeTime = new SWTTimeChooser(notBackedUpComp, SWT.BORDER); // 指定时间的时间
			notBackedUpTimeTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// Sent as the archive-delete flag of the backup set for archive scope only.
			archDeleteButton = new Button(rootContainer, SWT.CHECK); // 归档备份后删除
			archDeleteButton.setText(Messages.getMessage("manager.dialog.backup_dialog.arch_delete_input"));

		}
		// Called after every row has been added, so the scrolled area is sized to the finished
		// content.
		SWTUtility.setScrolledCompositeContent(scComp, rootContainer);
	}

	/**
	 * Enables the three filter radios only while the outer checkbox is ticked. Inside them, the
	 * count field and the date and time pickers also need their own radio. Unticking the box
	 * disables everything but keeps the selections, so ticking it again restores the previous
	 * state.
	 */
	protected void resetNotBackedUpStatus() {
		if (notBackedUpButton.getSelection()) {
			notBackedUpComp.setEnabled(true);
			notBackedUpAllButton.setEnabled(true);
			notBackedUpNumButton.setEnabled(true);
			if (notBackedUpNumButton.getSelection()) {
				notBackedUpNumText.getControl().setEnabled(true);
			} else {
				notBackedUpNumText.getControl().setEnabled(false);
			}
			notBackedUpTimeButton.setEnabled(true);
			if (notBackedUpTimeButton.getSelection()) {
				notBackedUpTimeDate.setEnabled(true);
				notBackedUpTimeTime.setEnabled(true);
			} else {
				notBackedUpTimeDate.setEnabled(false);
				notBackedUpTimeTime.setEnabled(false);
			}
		} else {
			notBackedUpComp.setEnabled(false);
			notBackedUpAllButton.setEnabled(false);
			notBackedUpNumButton.setEnabled(false);
			notBackedUpNumText.getControl().setEnabled(false);
			notBackedUpTimeButton.setEnabled(false);
			notBackedUpTimeDate.setEnabled(false);
			notBackedUpTimeTime.setEnabled(false);
		}
	}

	/**
	 * Enables only the controls of the selected archive mode, and each text or date control also
	 * needs its from or until checkbox. Example: in LSN mode with only until ticked, lsnUntilText
	 * is enabled while lsnFromText and all time controls are disabled. If no radio is selected,
	 * nothing changes.
	 */
	private void resetArchBackupType() {
		if (archAllButton.getSelection()) {
			lsnFromButton.setEnabled(false);
			lsnFromText.setEnabled(false);
			lsnUntilButton.setEnabled(false);
			lsnUntilText.setEnabled(false);
			timeFromButton.setEnabled(false);
			timeFromDate.setEnabled(false);
			timeFromTime.setEnabled(false);
			timeUntilButton.setEnabled(false);
			timeUntilDate.setEnabled(false);
			timeUntilTime.setEnabled(false);
		} else if (archLsnButton.getSelection()) {
			lsnFromButton.setEnabled(true);
			lsnFromText.setEnabled(lsnFromButton.getSelection());
			lsnUntilButton.setEnabled(true);
			lsnUntilText.setEnabled(lsnUntilButton.getSelection());
			timeFromButton.setEnabled(false);
			timeFromDate.setEnabled(false);
			timeFromTime.setEnabled(false);
			timeUntilButton.setEnabled(false);
			timeUntilDate.setEnabled(false);
			timeUntilTime.setEnabled(false);
		} else if (archTimeButton.getSelection()) {
			lsnFromButton.setEnabled(false);
			lsnFromText.setEnabled(false);
			lsnUntilButton.setEnabled(false);
			lsnUntilText.setEnabled(false);
			timeFromButton.setEnabled(true);
			timeFromDate.setEnabled(timeFromButton.getSelection());
			timeFromTime.setEnabled(timeFromButton.getSelection());
			timeUntilButton.setEnabled(true);
			timeUntilDate.setEnabled(timeUntilButton.getSelection());
			timeUntilTime.setEnabled(timeUntilButton.getSelection());
		}
	}

	/**
	 * Hides the scan-directory table and its toolbar rather than only greying them out. The null
	 * check covers scopes that never built them. Enabling recomputes the delete item from the
	 * selection, and disabling forces it off.
	 */
	private void setIncrDirTvEnable(boolean enable) {
		if (incrDirTv != null) {
			incrDirTv.getTable().setEnabled(enable);
			incrDirTv.getTable().setVisible(enable);
			incrDirTv.getTable().redraw();

			toolBar.setVisible(enable);
			addToolItem.setEnabled(enable); // 添加扫描路径
			if (enable) {
				incrDirTvListener.widgetSelected(null);
			} else {
				delToolItem.setEnabled(enable); // 扫描路径删除
			}
		}

	}

	/**
	 * Offers three ways to choose the incremental base: the latest backup point, one backup-set
	 * path, or a list of directories to scan. All three radios share the same listener logic, and
	 * checkFields reads whichever radio is selected.
	 */
	private void createIncrRootComp(Composite rootContainer) {
		incrRootComp = new Group(rootContainer, SWT.FLAT);
		incrRootComp.setText("");
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gl.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		incrRootComp.setLayout(gl);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		incrRootComp.setLayoutData(gridData);
		incrRootComp.setVisible(false);

		// 基础备份集可以选择最新的备份点，也可以选择某一个备份集
		incrBaseLatestRadioButton = new Button(incrRootComp, SWT.RADIO);
		incrBaseLatestRadioButton.setText(Messages.getMessage("manager.dialog.backup_dialog.radiobtn_incr_base_latest")); // 增量基线(最新点)
		incrBaseLatestRadioButton.setSelection(true);
		// Each call returns a new listener instance, but all of them apply the same rule based on
		// the radios' current state.
		incrBaseLatestRadioButton.addSelectionListener(getIncrBaseListener());
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		incrBaseLatestRadioButton.setLayoutData(data);
		// 第二个选择框
		incrBaseSetRadioButton = new Button(incrRootComp, SWT.RADIO);
		incrBaseSetRadioButton.setText(Messages.getMessage("manager.dialog.backup_dialog.radiobtn_incr_base_backupset")); // 增量备份集
		incrBaseSetRadioButton.setSelection(false);
		incrBaseSetRadioButton.addSelectionListener(getIncrBaseListener());

		// 在选择框后面增加一个文本框（输入框）
		incrBaseSet = new Text(incrRootComp, SWT.BORDER);
		incrBaseSet.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		incrBaseSet.setEnabled(false);

		// 在选择框最后增加一个浏览按钮
		baksetBrowseButton = new Button(incrRootComp, SWT.PUSH);
		baksetBrowseButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.browse_incr")); // 浏览
		baksetBrowseButton.setEnabled(false);
		baksetBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(getShell());
				// Starts in the same backup directory as the main browse button. A cancelled
				// dialog leaves the base-set field unchanged.
				dirDialog.setFilterPath(backups.getBakDir());
				String newPath = dirDialog.open();
				// 只有选择了有效路径，基础备份集输入框内容才刷新
				if (newPath != null) {
					incrBaseSet.setText(newPath);
				}
			}

		});

		// 增加第三个选择框
		incrDirsButton = new Button(incrRootComp, SWT.RADIO);
		incrDirsButton.setText(Messages.getMessage("manager.dialog.backup_dialog.label.base_backup_scanning_path")); // 基础备份集扫描目录:
		data = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
		incrDirsButton.setLayoutData(data);
		incrDirsButton.setSelection(false);
		incrDirsButton.addSelectionListener(getIncrBaseListener());

		// This toolbar is the field used by setIncrDirTvEnable to show or hide the add and delete
		// items together with the table.
		toolBar = new ToolBar(incrRootComp, SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.RIGHT, SWT.FLAT, true, false, 2, 1);
		toolBar.setLayoutData(gd);

		addToolItem = new ToolItem(toolBar, SWT.PUSH);
		addToolItem.setImage(ImageFactory.getImage(Images.ADD));
		addToolItem.setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.button.add")); // "添加"

		delToolItem = new ToolItem(toolBar, SWT.PUSH);
		delToolItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		delToolItem.setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.button.delete")); // 删除
		delToolItem.setEnabled(false);
		// 定义Bak扫描目录表格
		incrDirTv = new CommonTableViewer(incrRootComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
			protected Object getColumnText(Object element, int columnIndex) {
				BackupDir bakDir = (BackupDir) element;
				return bakDir.getDir();
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			protected boolean canModify(Object element, int columnIndex) {
				return true;
			}

			protected void modify(Object element, int columnIndex, Object newValue) {
				String dirText = StringUtil.trimToEmpty(newValue.toString());
				BackupDir bakDir = (BackupDir) element;
				bakDir.setDir(dirText);
				super.modify(element, columnIndex, dirText);
			}

			protected int getColumnWidth(int columnIndex) {
				// Four times the inherited width, so the single path column can show long
				// directory names.
				return 4 * (super.getColumnWidth(columnIndex));
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}
		};
		// Starts with one column header and no rows. initGeneralPage adds the scope's backup
		// directory as the first row.
		incrDirTv.setElements(new String[] { Messages.getMessage("manager.dialog.backup_dialog.path")}, null);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		incrDirTv.getTable().setLayoutData(gd);

		incrDirTvListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selObj = incrDirTv.getSelectionElements();
				if (selObj == null || selObj.length == 0) {
					delToolItem.setEnabled(false);
				} else {
					delToolItem.setEnabled(true);
				}
			}
		};
		incrDirTv.addSelectionListener(incrDirTvListener);

		// If the chosen path equals the string form of an existing row, that row is only selected,
		// so adding the same path twice does not create a duplicate. Otherwise a new BackupDir row
		// is appended and selected.
		addToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				String path = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isNotEmpty(path)) {
					Object[] elements = incrDirTv.getElements();
					for (int i = 0; i < elements.length; i++) {
						String orgPath = elements[i].toString();
						if (StringUtil.equals(orgPath, path)) {
							incrDirTv.selectElement(path);
							incrDirTvListener.widgetSelected(null);
							return;
						}
					}
					incrDirTv.add(new BackupDir(path));
					incrDirTv.selectElement(path);
					incrDirTvListener.widgetSelected(null);
				}
			}
		});

		// Removes every selected row and then selects the row just before the first removed one.
		// Example: rows a, b, c with b selected leaves a selected; deleting a leaves index 0, now
		// b, selected.
		delToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = incrDirTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					incrDirTvListener.widgetSelected(null);
					return;
				}
				int idx = incrDirTv.indexOf(elements[0]);
				incrDirTv.remove(elements);
				if (idx - 1 >= 0) {
					incrDirTv.setSelection(idx - 1);
				} else {
					incrDirTv.setSelection(0);
				}
				incrDirTvListener.widgetSelected(null);
			}
		});

	}

	/**
	 * The base-set radio enables the path field and browse button. The directory radio shows the
	 * scan table instead. The latest-point radio disables both.
	 */
	private SelectionAdapter getIncrBaseListener() {
		return new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (incrBaseSetRadioButton.getSelection()) { // 单选框选中时，文本框状态可以编辑
					incrBaseSet.setEnabled(true);
					baksetBrowseButton.setEnabled(true);
					setIncrDirTvEnable(false);
				} else if (incrDirsButton.getSelection()) { // 其他选框时，文本框状态为不可编辑
					incrBaseSet.setEnabled(false);
					baksetBrowseButton.setEnabled(false);
					setIncrDirTvEnable(true);
				} else {
					incrBaseSet.setEnabled(false);
					baksetBrowseButton.setEnabled(false);
					setIncrDirTvEnable(false);
				}
			}

		};
	}

	private void addAdvancePage() {
		// Builds the three-column advanced page: compression, log choice (database only),
		// encryption, device, trace, threads and parallelism (all but table scope), I/O limits and
		// file-name mapping (database only).
		Composite tmpComposite = newPage(Messages.getMessage("manager.dialog.backup_dialog.page.advance")); // 高级
		ScrolledComposite scComp = new ScrolledComposite(tmpComposite, SWT.V_SCROLL);
		Composite rootContainer = SWTUtility.initScrolledComposite(scComp);
		GridLayout gridLayout = (GridLayout) rootContainer.getLayout();
		gridLayout.numColumns = 3; // 三列
		gridLayout.makeColumnsEqualWidth = false;
		// This layout object is reused for both the compression radio row and the log radio row.
		GridLayout buttonRowLayout = new GridLayout(3, false);

		Label compressedLabel = new Label(rootContainer, SWT.NONE); // 备份集压缩:
		compressedLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_compress"));
		Composite compressedComposite = new Composite(rootContainer, SWT.NONE);
		compressedComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		compressedComposite.setLayout(buttonRowLayout);
		noCompressedButton = new Button(compressedComposite, SWT.RADIO); // 不压缩
		noCompressedButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.uncompress"));
		noCompressedButton.setSelection(true); // 默认不压缩
		noCompressedButton.addSelectionListener(getCompressedListener());
		compressedButton = new Button(compressedComposite, SWT.RADIO); // 压缩
		compressedButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.compress"));
		compressedButton.addSelectionListener(getCompressedListener());

		Label compressLevelLabel = new Label(rootContainer, SWT.NONE); // 压缩率:
		compressLevelLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_compress_level"));
		// Item 0 is the DEFAULT placeholder, followed by levels 1 to 9. checkFields sends level 1
		// for the placeholder and 0 when compression is off.
		compressLevelCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY); // 选择压缩率
		compressLevelCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		compressLevelCombo.setEnabled(false);
		// 默认不选择压缩率
		compressLevelCombo.add("<--DEFAULT-->");
		// 装载压缩率(1~9)
		for (int i = 1; i < 10; i++) {
			compressLevelCombo.add(String.valueOf(i));
		}
		compressLevelCombo.select(0);

		if (range == 1) {
			Label backupLogLabel = new Label(rootContainer, SWT.NONE); // 备份日志:
			backupLogLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_log"));

			Composite backupLogComposite = new Composite(rootContainer, SWT.NONE);
			backupLogComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			backupLogComposite.setLayout(buttonRowLayout);
			withoutLogButton = new Button(backupLogComposite, SWT.RADIO); // 无日志备份
			withoutLogButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.backup_without_log"));

			withLogButton = new Button(backupLogComposite, SWT.RADIO); // 有日志备份
			withLogButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.backup_with_log"));
			// With-log is the default. checkFields sends only this radio's state, so without-log
			// is recorded as false.
			withLogButton.setSelection(true);
		}
		Label encryptTypeLabel = new Label(rootContainer, SWT.NONE); // 加密方式:
		encryptTypeLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.encrypt_type"));

		Composite encryptTypeComposite = new Composite(rootContainer, SWT.NONE);
		encryptTypeComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		GridLayout encryptTypeLayout = new GridLayout();
		encryptTypeLayout.numColumns = 3;
		encryptTypeComposite.setLayout(encryptTypeLayout);
		// 不支持不加密
		if (!Globals.BMJ) {
			// This radio exists only when Globals.BMJ is false. Otherwise encryption cannot be
			// turned off, and initDialog selects simple encryption instead.
			noEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
			noEncryptButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.unencrypt"));
			noEncryptButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// 不加密时相关的输入框不可用
					passwordText.setEnabled(false);
					confirmPasswordText.setEnabled(false);
					encCipherCombo.setEnabled(false);
				}

			});
		}
		simpleEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
		simpleEncryptButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.simple_password_encrypt"));
		// Simple and full encryption differ only in the type code checkFields sends (1 or 2). Both
		// unlock the password, confirmation and cipher fields.
		simpleEncryptButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// 选择加密时相关的输入框可用
				passwordText.setEnabled(true);
				confirmPasswordText.setEnabled(true);
				encCipherCombo.setEnabled(true);
				passwordText.setFocus();
			}

		});

		fullEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
		fullEncryptButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.full_data_encrypt"));
		fullEncryptButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// 选择加密时相关的输入框可用
				passwordText.setEnabled(true);
				confirmPasswordText.setEnabled(true);
				encCipherCombo.setEnabled(true);
				passwordText.setFocus();
			}

		});

		Label passwordLabel = new Label(rootContainer, SWT.NONE); // 加密密码:
		passwordLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.encrypt_password"));

		passwordText = new Text(rootContainer, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// 密码确认
		Label confirmPasswordLabel = new Label(rootContainer, SWT.NONE); // 密码确认:
		confirmPasswordLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.compire_password"));

		confirmPasswordText = new Text(rootContainer, SWT.PASSWORD | SWT.BORDER);
		confirmPasswordText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		Label encCipherLabel = new Label(rootContainer, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.cipher_name"));// 加密引擎

		encCipherCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY); // 选择加密引擎
		encCipherCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));

		// The leading empty item is the default choice. Only ciphers whose type is 1 or 2 are
		// listed, and checkFields sends the combo text as it is.
		encCipherCombo.add("");
		for (Cipher cipher : cipherList) {
			// 只显示类型为1或2的加密引擎
			if (cipher.getType() == 1 || cipher.getType() == 2) {
				encCipherCombo.add(cipher.getName());
			}
		}
		encCipherCombo.select(0);

		Label deviceLabel = new Label(rootContainer, SWT.NONE);
		deviceLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.device_type")); // 备份介质:
		deviceLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		// 备份集介质类型Combo
		deviceTypeCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		deviceTypeCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		// checkFields stores the selection index rather than the text, so the item order of
		// DEFAULT, disk, tape fixes the codes 0, 1 and 2.
		deviceTypeCombo.add("<--DEFAULT-->");
		deviceTypeCombo.add(Property.getBackupsetDeviceTypeText(Backupset.DEVICE_TYPE_DISK));
		deviceTypeCombo.add(Property.getBackupsetDeviceTypeText(Backupset.DEVICE_TYPE_TAPE));
		deviceTypeCombo.select(0);

		Label deviceParamLabel = new Label(rootContainer, SWT.NONE);
		deviceParamLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.device_param")); // 设备参数:
		deviceParamLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		// 设备参数文本框
		deviceParmsText = new Text(rootContainer, SWT.BORDER);
		deviceParmsText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		Label traceFileLabel = new Label(rootContainer, SWT.NONE); // 跟踪文件:
		traceFileLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.trace_file"));
		traceFileLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		traceFileText = new Text(rootContainer, SWT.BORDER); // 跟踪文件文本框
		traceFileText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

		traceFileBtn = new Button(rootContainer, SWT.PUSH); // 按钮--跟踪文件选择对话框
		traceFileBtn.setText(Messages.getMessage("manager.dialog.backup_dialog.button.trace_file"));
		traceFileBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				fileDialog.setFilterExtensions(new String[] { "*.log", "*.*;*" });
				fileDialog.setFilterNames(new String[] { Messages.getMessage("manager.dialog.backup_dialog.trace_file"), Messages.getMessage("manager.dialog.backup_dialog.all_file") }); // 跟踪文件,所有文件
				String newPath = fileDialog.open();
				// 只有选择了有效路径，跟踪文件输入框内容才刷新
				if (newPath != null) {
					traceFileText.setText(newPath);
				}
			}
		});

		Label traceLevelLabel = new Label(rootContainer, SWT.NONE);
		traceLevelLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.trace_level")); // 跟踪级别:
		traceLevelLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		// 跟踪级别 Combo
		traceLevelCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		traceLevelCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		// Like the device combo, the selection index is what checkFields sends, so the item order
		// matters.
		traceLevelCombo.add("<--DEFAULT-->");
		traceLevelCombo.add(Property.getBackupsetTraceLevelText(Backupset.TRACE_LEVEL_UNDO));
		traceLevelCombo.add(Property.getBackupsetTraceLevelText(Backupset.TRACE_LEVEL_DO));
		traceLevelCombo.select(0);

		// Table scope gets no thread or parallel controls, so these fields stay null and
		// checkFields skips them.
		if (range != 3) {
			// 任务线程组
			Label taskThreadLabel = new Label(rootContainer, SWT.NONE);
			taskThreadLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.task_thread"));
			taskThreadLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			taskThreadText = new NumberTextViewer(rootContainer, SWT.BORDER);
			taskThreadText.getControl().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
			// 开启并行备份
			parallelButton = new Button(rootContainer, SWT.CHECK);
			parallelButton.setText(Messages.getMessage("manager.dialog.backup_dialog.label.parallel")); // 并行:
			parallelButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			// 开启并行备份的文本框
			parallelText = new NumberTextViewer(rootContainer, SWT.BORDER);
			parallelText.getControl().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
			parallelText.getControl().setEnabled(false);
			// 读取单块大小(仅DM8有)
			Label readSizeLabel = new Label(rootContainer, SWT.NONE);
			readSizeLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.read_size")); // 读取块大小(M):
			readSizeLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			// 读取块大小的文本框
			readSizeText = new NumberTextViewer(rootContainer, SWT.BORDER);
			readSizeText.getControl().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
			// 默认不可用
			readSizeText.getControl().setEnabled(false);

			// 读取块大小仅在DM8下显示
			readSizeLabel.setVisible(Globals.DM8);
			readSizeText.getControl().setVisible(Globals.DM8);
			// Ticking parallel unlocks both the parallel count and the read size. checkFields also
			// ignores both values unless the box is ticked.
			parallelButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// 仅当选择并行后输入框才可用
					parallelText.getControl().setEnabled(parallelButton.getSelection());
					// 仅当选择并行后读取块大小框才可用
					readSizeText.getControl().setEnabled(parallelButton.getSelection());
				}
			});
		}
		Label ioSpeedLimitLabel = new Label(rootContainer, SWT.NONE);
		ioSpeedLimitLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.io_limit")); // 读写速度限制
		ioSpeedLimitLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		Composite ioSpeedLimitComposite = new Composite(rootContainer, SWT.NONE);
		ioSpeedLimitComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		GridLayout ioSpeedLayout = new GridLayout();
		ioSpeedLayout.numColumns = 4;
		ioSpeedLimitComposite.setLayout(ioSpeedLayout);

		Label readSpeedLimitLabel = new Label(ioSpeedLimitComposite, SWT.NONE);
		readSpeedLimitLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.io_limit_read")); // 读取(M/S):
		readSpeedLimitLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		// 读取速度
		readSpeedText = new NumberTextViewer(ioSpeedLimitComposite, SWT.BORDER);
		readSpeedText.getControl().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

		Label writeSpeedLimitLabel = new Label(ioSpeedLimitComposite, SWT.NONE);
		writeSpeedLimitLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.io_limit_write")); // 写入(M/S):
		writeSpeedLimitLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		writeSpeedText = new NumberTextViewer(ioSpeedLimitComposite, SWT.BORDER);
		writeSpeedText.getControl().setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));

		// The mapping group starts disabled, and its add item stays disabled until image backup is
		// selected on the general page.
		if (range == 1) {
			fileNameConvertComp = new Group(rootContainer, SWT.NONE);
			fileNameConvertComp.setText(Messages.getMessage("manager.dialog.backup_dialog.group.file_name_convert")); // 文件名映射修改列表

			GridLayout gl = new GridLayout(3, false);
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			fileNameConvertComp.setLayout(gl);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 3);
			fileNameConvertComp.setLayoutData(gridData);
			fileNameConvertComp.setEnabled(false);
			// This local toolbar is separate from the toolBar field used by the incremental scan
			// directories.
			final ToolBar toolBar = new ToolBar(fileNameConvertComp, SWT.HORIZONTAL);
			GridData gd = new GridData(SWT.RIGHT, SWT.FLAT, true, false, 2, 1);
			toolBar.setLayoutData(gd);
			addFncToolItem = new ToolItem(toolBar, SWT.PUSH);
			addFncToolItem.setImage(ImageFactory.getImage(Images.ADD));
			addFncToolItem.setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.button.add")); // 添加
			// 默认不可用
			addFncToolItem.setEnabled(false);
			delFncToolItem = new ToolItem(toolBar, SWT.PUSH);
			delFncToolItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
			delFncToolItem.setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.button.delete")); // 删除
			delFncToolItem.setEnabled(false);

			// Each row is a source/target pair. Column 0 edits the source name and column 1 the
			// target, and both are trimmed.
			fileNameConvertTv = new CommonTableViewer(fileNameConvertComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
				protected Object getColumnText(Object element, int columnIndex) {
					FileNameConvert fileNameConvert = (FileNameConvert) element;
					if (columnIndex == 0)
						return fileNameConvert.srcFileName;
					else
						return fileNameConvert.desFileName;
				}

				public boolean isRowHeaderVisible() {
					return false;
				}

				protected boolean canModify(Object element, int columnIndex) {
					return true;
				}

				protected void modify(Object element, int columnIndex, Object newValue) {
					FileNameConvert fileNameConvert = (FileNameConvert) element;
					String value = StringUtil.trimToEmpty(newValue.toString());
					if (columnIndex == 0)
						fileNameConvert.srcFileName = value;
					else if (columnIndex == 1)
						fileNameConvert.desFileName = value;
					super.modify(element, columnIndex, value);
				}

				protected int getColumnWidth(int columnIndex) {
					return 250;
				}

				@Override
				protected int getColumnStyle(int columnIndex) {
					return SWT.LEFT;
				}
			};
			fileNameConvertTv.setElements(new String[] { Messages.getMessage("manager.dialog.backup_dialog.tv.file_name_convert_src"), Messages.getMessage("manager.dialog.backup_dialog.tv.file_name_convert_des") }, null); // 源文件名称,目标文件名称
			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 18);
			fileNameConvertTv.getTable().setLayoutData(gd);
			SelectionAdapter fileNameConvertTvListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object[] selObj = fileNameConvertTv.getSelectionElements();
					if (selObj == null || selObj.length == 0) {
						delFncToolItem.setEnabled(false);
					} else {
						delFncToolItem.setEnabled(true);
					}
				}
			};
			fileNameConvertTv.addSelectionListener(fileNameConvertTvListener);

			// Refuses to add a row while any selected row has an empty source or target, and
			// selects that row so it can be filled. Otherwise a blank row is appended and
			// selected, and a Selection event refreshes the delete item.
			addFncToolItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object[] elements = fileNameConvertTv.getSelectionElements();
					for (Object element : elements) {
						FileNameConvert fileNameConvert = (FileNameConvert) element;
						if (StringUtil.isEmpty(fileNameConvert.srcFileName) || StringUtil.isEmpty(fileNameConvert.desFileName)) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.tv.file_name_convert.error.empty")); // 选中行修改名称为空时不允许新增行
							fileNameConvertTv.selectElement(fileNameConvert);
							return;
						}
					}
					FileNameConvert fileNameConvert = new FileNameConvert();
					fileNameConvertTv.add(fileNameConvert);
					fileNameConvertTv.selectElement(fileNameConvert);
					fileNameConvertTv.getTable().notifyListeners(SWT.Selection, null);
				}
			});

			// Same removal rule as the scan-directory table: after the delete, the row before the
			// first removed one is selected, or row 0.
			delFncToolItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object[] elements = fileNameConvertTv.getSelectionElements();
					if (elements == null || elements.length == 0) {
						fileNameConvertTvListener.widgetSelected(null);
						return;
					}
					int idx = fileNameConvertTv.indexOf(elements[0]);
					fileNameConvertTv.remove(elements);
					if (idx - 1 >= 0) {
						fileNameConvertTv.setSelection(idx - 1);
					} else {
						fileNameConvertTv.setSelection(0);
					}
					fileNameConvertTvListener.widgetSelected(null);
				}
			});
		}
		SWTUtility.setScrolledCompositeContent(scComp, rootContainer);
	}

	private SelectionAdapter getCompressedListener() {
		// Both compression radios share this rule: the level combo is usable only while
		// compression is selected.
		return new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (compressedButton.getSelection()) { // 选择压缩时，压缩率下拉框可用
					compressLevelCombo.setEnabled(true);
				} else { // 不选压缩时，压缩率下拉框不可用
					compressLevelCombo.setEnabled(false);
				}
			}
		};
	}

	/**
	 * @docmeta desc 重新设置备份集名称
	 * @docmeta param [==null] incr 是否为增量备份
	 */
	private void resetBackupName(boolean incr) {
		// 获取系统日期时间
		String prefix = DateUtil.getDate("yyyy_MM_dd_HH_mm_ss");
		// The name is built from the scope prefix, the object name, a FULL_ or INCRE_ tag (not for
		// table or archive scope) and a yyyy_MM_dd_HH_mm_ss timestamp. Example: database SALES
		// with a full backup gives DB_SALES_FULL_ followed by the timestamp.
		String backupName = "";
		switch (range) {
		case 1:
			// The database model comes from the dialog's session under the DATABASE key. Its
			// trimmed name goes into the prefix.
			Database database = (Database) session.get("DATABASE");
			backupName = "DB_" + StringUtil.trimToEmpty(database.getName()) + "_" + (incr ? "INCRE_" : "FULL_") + prefix;
			break;
		case 2:
			backupName = "TS_" + StringUtil.trimToEmpty(tsCombo.getText()) + "_" + (incr ? "INCRE_" : "FULL_") + prefix;
			break;
		case 3:
			backupName = "TAB_" + StringUtil.trimToEmpty(schCombo.getText()) + "_" + StringUtil.trimToEmpty(tabCombo.getText()) + "_" + prefix;
			break;
		case 4:
			backupName = "ARCH_" + prefix;
			break;
		}
		// Double quotes are stripped only from the display name. The path field gets the raw name,
		// which getBackupPath later resolves against the default directory.
		backupNameText.setText(backupName.replaceAll("\\\"", ""));
		backupPathText.setText(backupName);
	}

	@Override
	protected void initDialog() {
		// super.initDialog runs first, then the general-page defaults. The encryption defaults
		// follow, with the mode chosen by Globals.BMJ.
		super.initDialog();
		initGeneralPage();
		if (Globals.BMJ) {
			simpleEncryptButton.setSelection(true); // 默认简单密码加密备份集
			// 默认选择加密时相关的输入框可用
			passwordText.setEnabled(true);
			confirmPasswordText.setEnabled(true);
			encCipherCombo.setEnabled(true);
		} else {
			noEncryptButton.setSelection(true); // 默认不加密
			// 默认不加密时相关的输入框不可用
			passwordText.setEnabled(false);
			confirmPasswordText.setEnabled(false);
			encCipherCombo.setEnabled(false);
		}
	}

	/**
	 * Fills the scope selectors and then sets the default state of each control that this scope
	 * created. The backup name is generated only after the combos have their first selections.
	 */
	private void initGeneralPage() {
		// 表空间备份时，初始化表空间列表Combo
		if (range == 2) {
			tsList = tsDao.getTableSpaces(null, false);
			List<String> tempTsList = new ArrayList<String>();
			for (TableSpace ts : tsList) {
				String tsName = ts.getName();
				// RLOG and TEMP are left out of the choices. If nothing else remains, the combo
				// stays empty and validation later reports a missing tablespace name.
				if (!StringUtil.equals(tsName, "RLOG") && !StringUtil.equals(tsName, "TEMP")) {
					tempTsList.add(tsName);
				}
			}
			if (tempTsList.size() != 0) {
				tsCombo.setItems(tempTsList.toArray(new String[0]));
				tsCombo.select(0);
			}
		}
		// 表备份时，初始化模式名列表Combo
		if (range == 3) {
			updateSchemaCombo();
			updateTableCombo();
		}
		resetBackupName(false);
		if (incrDirTv != null) {
			// The scope's backup directory becomes the first scan directory, ready for the
			// directory-based incremental base.
			incrDirTv.add(new BackupDir(backups.getBakDir()));
		}
		if (fullBackupButton != null) {
			fullBackupButton.setSelection(true); // 默认选择完全数据备份
		}
		if (ddlCloneButton != null) {
			ddlCloneButton.setSelection(false); // 默认未选择DDL克隆备份
			ddlCloneButton.setEnabled(true);
		}
		if (incrBackupButton != null) {
			incrBackupButton.setSelection(false); // 默认未选择增量备份
		}
		if (cumulativeButton != null) {
			cumulativeButton.setSelection(false); // 默认未选择累积备份
			cumulativeButton.setEnabled(false);
		}
		if (spfileButton != null) {
			// 默认未选择 SpFile 备份
			spfileButton.setSelection(false);
			spfileButton.setEnabled(false);
		}
		// Only archive scope builds these controls. resetArchBackupType then applies the default
		// all-archives state.
		if (archAllButton != null) {
			// 默认选择所有归档备份
			archAllButton.setSelection(true);
			// 重置归档备份类型初始状态
			resetArchBackupType();
		}
		if (notBackedUpButton != null) {
			// 默认为全部未备份过滤
			notBackedUpButton.setSelection(false);
			notBackedUpAllButton.setSelection(true);
			// The outer checkbox starts unticked, so this call leaves every filter control
			// disabled while the all-logs radio is preselected.
			resetNotBackedUpStatus();
		}
	}

	private void updateSchemaCombo() {
		// Points SessionContext at this dialog's session before querying, because the DAO calls
		// are made through it.
		schCombo.removeAll();
		SessionContext.setCurrentSession(session);
		schemaList = schDao.getSchemas();
		for (Schema schema : schemaList) {
			schCombo.add(schema.getName());
		}
		// Preselects the schema that matches the connected user name. If none matches, there is no
		// selection and updateTableCombo leaves the table list empty.
		schCombo.setText(session.getUserName()); // 当前连接的用户对应的模式
	}

	/**
	 * Lists ordinary tables first, then the results of two materialized-view queries that differ
	 * only in their last flag, all in one combo. Index 0 is then selected.
	 */
	private void updateTableCombo() {
		tabCombo.removeAll();
		tabMap.clear();
		// Reads the schema through its combo index, which relies on schemaList having the same
		// order as the combo items.
		int schemaSelectionIndex = schCombo.getSelectionIndex(); // 获取选择的index
		if (schemaSelectionIndex != -1) {
			SessionContext.setCurrentSession(session);
			List<Table> tabList = tabDao.getTables(schemaList.get(schemaSelectionIndex), null, true, 2, false, null, false);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
				tabMap.put(table.getName(), table);
			}
			tabList = mviewDao.getMViewTables(schemaList.get(schemaSelectionIndex), null, false, true);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
				tabMap.put(table.getName(), table);
			}
			tabList = mviewDao.getMViewTables(schemaList.get(schemaSelectionIndex), null, false, false);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
				tabMap.put(table.getName(), table);
			}
		}
		tabCombo.select(0);
	}

	public Backupset getBackup() {
		// Null until service has run successfully.
		return retBackup;
	}

	@Override
	protected String buildDDL() {
		// Validation is off here, so the DDL preview is built even from incomplete input instead
		// of stopping at the first empty field.
		checkFields(false);
		return backupDao.buildBackupDDL(backup, true);
	}

	/**
	 * @docmeta param [==true] check 是否要对字段的编辑性进行检查
	 * @docmeta return 字段是否合格
	 * @docmeta desc 检查界面上各个字段是否合格
	 */
	private boolean checkFields(boolean check) {
		// Starts from a fresh Backupset and recomputes range the same way the constructor does, so
		// nothing from an earlier preview or attempt carries over. Each failed check shows an
		// error, switches to the page of the bad field, focuses it and returns false.
		backup = new Backupset();
		if (backups instanceof DatabaseBackups) {
			range = 1;
		} else if (backups instanceof TableBackups) {
			range = 3;
		} else if (backups instanceof TableSpaceBackups) {
			range = 2;
		} else if (backups instanceof ArchiveBackups) {
			range = 4;
		}
		backup.setRange(range);
		String name = "";
		// 表空间备份时，设置备份集指向的表空间
		if (range == 2) {
			name = StringUtil.trimToEmpty(tsCombo.getText());
			// The object name is stored before the emptiness check, so a preview still shows
			// whatever is selected.
			backup.setObjName(name);
			if (check && StringUtil.isEmpty(name)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.table_space_name_can_not_be_null")); // 表空间名称不能为空
				selectPage(0);
				tsCombo.setFocus();
				return false;
			}
		}
		// 表备份时，设置备份集指向的模式和表
		if (range == 3) {
			String schName = StringUtil.trimToEmpty(schCombo.getText());
			if (check && StringUtil.isEmpty(schName)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.schema_name_can_not_be_null")); // 模式名称不能为空
				selectPage(0);
				schCombo.setFocus();
				return false;
			}
			String tabName = StringUtil.trimToEmpty(tabCombo.getText());
			if (check && StringUtil.isEmpty(tabName)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.table_name_can_not_be_null")); // 表名称不能为空
				selectPage(0);
				tabCombo.setFocus();
				return false;
			}
			backup.setSchName(schName);
			backup.setObjName(tabName);
		}
		// 设置备份名称
		String backupName = StringUtil.trimToEmpty(backupNameText.getText());
		// The name is not validated. An empty name is passed on as it is.
		backup.setName(backupName);
		// 设置并检查备份集路径
		String backupPath = StringUtil.trimToEmpty(backupPathText.getText());
		if (check && StringUtil.isEmpty(backupPath)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.backupset_can_not_be_null")); // 备份集不能为空
			selectPage(0);
			backupPathText.setFocus();
			return false;
		}
		backup.setPath(backupPath);
		// 设置格式化
		backup.setFormat(formatButton.getSelection());

		// 设置并检查备份集最大值
		if (sizeButton.getSelection()) {
			int maxSize = 0;
			try {
				maxSize = Integer.valueOf(StringUtil.trimToEmpty(maxSizeTv.getControl().getText()));
				// Values outside 128 to 131072 are turned into the same NumberFormatException as
				// non-numeric text, so both cases share one error path. Example: 100 is rejected,
				// while 2048 is accepted. This check runs whether or not check is set.
				if (maxSize < 128 || maxSize > 131072) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				// 无效备份集大小:
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.invalid_backup_max_size"));
				selectPage(0);
				maxSizeTv.getControl().setFocus();
				return false;
			}
			backup.setMaxSize(maxSize);
		} else {
			// 未选择备份集最大值时设置为0
			backup.setMaxSize(0);
		}
		// 设置备份描述
		String backupDesc = StringUtil.trimToEmpty(backupDescText.getText());
		backup.setDescription(backupDesc);
		// Type codes sent: 0 for full, 1 for incremental, 4 for image.
		if (range == 1 || range == 2) {
			int backupType = 0;
			if (incrBackupButton.getSelection()) { // 增量备份
				backupType = 1;
				backup.setCumulative(cumulativeButton.getSelection());
				// The base setting follows the radio picked in createIncrRootComp. With neither
				// the set nor the directory radio selected, the latest backup point is used.
				if (incrBaseSetRadioButton.getSelection()) {
					// 选择备份集备份
					String baseSet = StringUtil.trimToEmpty(incrBaseSet.getText());
					if (check && StringUtil.isEmpty(baseSet)) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.base_backup_set_can_not_be_null")); // 基础备份集不能为空
						selectPage(0);
						incrBaseSet.setFocus();
						return false;
					}
					backup.setIncrBaseType(Backupset.INCR_BASE_BACKUP_SET);
					backup.setBaseBackupSet(baseSet);
				} else if (incrDirsButton.getSelection()) {
					// Every row of the scan table is sent, not only the selected ones.
					Object[] objs = incrDirTv.getElements();
					List<String> dirList = new ArrayList<String>();
					for (Object obj : objs) {
						BackupDir bakDir = (BackupDir) obj;
						dirList.add(bakDir.getDir());
					}
					backup.setIncrBaseType(Backupset.INCR_BASE_BACKUP_DIR);
					backup.setBaseDirList(dirList);
				} else {
					// 选择最后一次备份点备份
					backup.setIncrBaseType(Backupset.INCR_BASE_BACKUP_LATEST);
				}
			} else if (imageBackupButton != null && imageBackupButton.getSelection()) {
				backupType = 4;
				if (spfileButton != null) {
					backup.setSpfile(spfileButton.getSelection());
				}
			} else if (ddlCloneButton != null) {
				backup.setDdlClone(ddlCloneButton.getSelection());
			}
			backup.setType(backupType);
		} else if (range == 4) {
			// Within a range, an unchecked end is sent as an empty string.
			if (archAllButton.getSelection()) {
				backup.setArchBakType(Backupset.ARCH_TYPE_ALL);
			} else if (archLsnButton.getSelection()) {
				// LSN mode needs at least one bound. Each ticked bound must also be non-empty.
				if (check && !lsnFromButton.getSelection() && !lsnUntilButton.getSelection()) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.arch_bak_no_lsn")); // 请至少选择一项备份!
					lsnFromButton.forceFocus();
					selectPage(0);
					return false;
				}
				if (lsnFromButton.getSelection()) {
					if (check && StringUtil.isEmpty(lsnFromText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.arch_bak_no_lsn_from")); // LSN的起点参数不能为空!
						lsnFromText.forceFocus();
						selectPage(0);
						return false;
					} else {
						backup.setArchFrom(lsnFromText.getText());
					}
				} else {
					backup.setArchFrom("");
				}

				if (lsnUntilButton.getSelection()) {
					if (check && StringUtil.isEmpty(lsnUntilText.getText())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.arch_bak_no_lsn_until")); // LSN的终点参数不能为空!
						lsnUntilText.forceFocus();
						selectPage(0);
						return false;
					} else {
						backup.setArchUntil(lsnUntilText.getText());
					}
				} else {
					backup.setArchUntil("");
				}
				backup.setArchBakType(Backupset.ARCH_TYPE_LSN);

			} else { // 根据时间备份
				// Time mode needs at least one bound. Each ticked bound is sent as the date text
				// and the time editor text joined by a space.
				if (check && !timeFromButton.getSelection() && !timeUntilButton.getSelection()) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.arch_bak_no_time")); // 请至少选择一项备份!
					timeFromButton.forceFocus();
					selectPage(0);
					return false;
				}
				if (timeFromButton.getSelection()) {
					backup.setArchFrom(timeFromDate.getText() + " " + timeFromTime.getTimeEditor().getText());
				} else {
					backup.setArchFrom("");
				}
				if (timeUntilButton.getSelection()) {
					backup.setArchUntil(timeUntilDate.getText() + " " + timeUntilTime.getTimeEditor().getText());
				} else {
					backup.setArchUntil("");
				}
				backup.setArchBakType(Backupset.ARCH_TYPE_TIME);
			}
			// The filter type is 0 when the box is unticked. If the box is ticked but none of the
			// three radios is selected, no filter type is set at all.
			if (notBackedUpButton.getSelection()) {
				if (notBackedUpAllButton.getSelection()) {
					backup.setNotBackedUpType(Backupset.NOT_BACKED_UP_ALL);
				} else if (notBackedUpNumButton.getSelection()) {
					String value = StringUtil.trimToEmpty(notBackedUpNumText.getControl().getText());
					if (check && StringUtil.isEmpty(value)) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.arch_not_backed_up_num_empty")); // 请输入限制数量!
						notBackedUpNumText.getControl().forceFocus();
						selectPage(0);
						return false;
					}
					backup.setNotBackedUpNum(value);
					backup.setNotBackedUpType(Backupset.NOT_BACKED_UP_NUM_TIMES);
				} else if (notBackedUpTimeButton.getSelection()) {
					// The date and time are joined by a space, the same way as the archive time
					// bounds.
					backup.setNotBackedUpTime(notBackedUpTimeDate.getText() + " " + notBackedUpTimeTime.getTimeEditor().getText());
					backup.setNotBackedUpType(Backupset.NOT_BACKED_UP_SINCE_TIME);
				}
			} else {
				backup.setNotBackedUpType(0);
			}
			backup.setArchDelete(archDeleteButton.getSelection());
		}
		String password;
		int encryptType;
		// noEncryptButton is null when Globals.BMJ is true, so that case always falls into one of
		// the encrypted branches.
		if (noEncryptButton != null && noEncryptButton.getSelection()) {
			encryptType = 0;
			password = "";
		} else {
			if (simpleEncryptButton.getSelection()) {
				encryptType = 1;
			} else {
				encryptType = 2;
			}
			password = StringUtil.trimToEmpty(passwordText.getText());
			if (check) {
				if (StringUtil.isEmpty(password)) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.password_can_not_be_null")); // 密码不能为空
					selectPage(1);
					passwordText.setFocus();
					return false;
				}

				// The length is counted in bytes of the platform default charset, so a multi-byte
				// character counts more than once toward the 128-byte limit.
				if (password.getBytes().length > 128) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.password_outof_size")); // 密码应在128个字节内
					selectPage(1);
					passwordText.setFocus();
					return false;
				}
				// Both the password and its confirmation are compared after trimming.
				if (!StringUtil.equals(password, StringUtil.trimToEmpty(confirmPasswordText.getText()))) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.password_not_fit")); // 两个密码不一样
					selectPage(1);
					// 密码确认文本框获得焦点
					confirmPasswordText.setFocus();
					return false;
				}
			}
		}

		backup.setEncryptType(encryptType);
		backup.setEncryptPassword(password);
		// The cipher text is sent even when encryption is off. It is empty unless the user chose
		// one.
		String encryptCipher = encCipherCombo.getText();
		backup.setEncryptCipher(encryptCipher);

		if (compressedButton.getSelection()) {
			String cmpLevel = StringUtil.trimToEmpty(compressLevelCombo.getText());
			// An empty entry or the DEFAULT placeholder maps to level 1. Otherwise the chosen
			// digit 1 to 9 is parsed.
			if (StringUtil.isEmpty(cmpLevel) || StringUtil.equals(cmpLevel, "<--DEFAULT-->")) {
				backup.setCompresseLevel(1);
			} else {
				backup.setCompresseLevel(Integer.valueOf(compressLevelCombo.getText()));
			}
		} else {
			backup.setCompresseLevel(0);
		}

		if (withLogButton != null) {
			backup.setWithLog(withLogButton.getSelection());
		}

		if (deviceTypeCombo != null) {
			backup.setDeviceType(deviceTypeCombo.getSelectionIndex());
		}
		// 设置设备参数
		if (deviceParmsText != null) {
			backup.setDeviceParms(deviceParmsText.getText());
		}
		if (traceFileText != null) {
			// 设置备份跟踪文件
			backup.setTraceFile(traceFileText.getText());
		}
		if (traceLevelCombo != null) {
			backup.setTraceLevel(traceLevelCombo.getSelectionIndex());
		}

		// With validation off, a non-integer thread count is silently left out instead of being
		// reported.
		if (taskThreadText != null) {
			String taskVal = StringUtil.trimToEmpty(taskThreadText.getControl().getText());
			if (StringUtil.isNotEmpty(taskVal)) {
				if (StringUtil.isInteger(taskVal)) {
					backup.setTaskThreadText(taskVal);
				} else {
					if (check) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.invalid_task_thread")); // 任务线程数应该是数字值
						selectPage(1);
						taskThreadText.getControl().setFocus();
						return false;
					}
				}
			}
		}

		// The parallel flag is always sent. The count and read size are sent only while parallel
		// is ticked and the text is a non-empty integer.
		if (parallelButton != null) {
			backup.setParallel(parallelButton.getSelection());
			String parallelVal = StringUtil.trimToEmpty(parallelText.getControl().getText());
			String readSizeVal = StringUtil.trimToEmpty(readSizeText.getControl().getText());
			if (parallelButton.getSelection() && StringUtil.isNotEmpty(parallelVal)) {
				if (StringUtil.isInteger(parallelVal)) {
					backup.setParallelText(parallelVal);
				} else {
					if (check) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.invalid_parallel")); // 并行线程数应该是数字值
						selectPage(1);
						parallelText.getControl().setFocus();
						return false;
					}
				}
			}
			if (parallelButton.getSelection() && StringUtil.isNotEmpty(readSizeVal)) {
				if (StringUtil.isInteger(readSizeVal)) {
					backup.setReadSize(readSizeVal);
				} else {
					if (check) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.invalid_read_size")); // 并行读取块大小应该是数字值
						selectPage(1);
						readSizeText.getControl().setFocus();
						return false;
					}
				}
			}

		}

		// The read speed is checked regardless of check and without switching pages. Text longer
		// than 18 characters is rejected before parsing, so that Long.valueOf receives at most 18
		// digits. Example: 3000000000 parses but exceeds Integer.MAX_VALUE (2147483647), so it is
		// rejected. An empty field means 0.
		String readSpeed = StringUtil.trimToEmpty(readSpeedText.getControl().getText());
		if (StringUtil.isNotEmpty(readSpeed)) {
			if (readSpeed.length() > 18) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.readspeed_over_limit")); // 设置读入速度超过限制
				return false;
			}

			if (Long.valueOf(readSpeed) > Integer.MAX_VALUE) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.readspeed_over_limit")); // 设置读入速度超过限制
				return false;
			}
			backup.setReadSpeed(Long.valueOf(readSpeed));
		} else {
			backup.setReadSpeed(0L);
		}

		// Same limits as the read speed: at most 18 characters, no more than Integer.MAX_VALUE,
		// and 0 when empty.
		String writeSpeed = StringUtil.trimToEmpty(writeSpeedText.getControl().getText());
		if (StringUtil.isNotEmpty(writeSpeed)) {
			if (writeSpeed.length() > 18) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.writespeed_over_limit")); // 设置写入速度超过限制
				return false;
			}
			if (Long.valueOf(writeSpeed) > Integer.MAX_VALUE) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.writespeed_over_limit")); // 设置写入速度超过限制
				return false;
			}
			backup.setWriteSpeed(Long.valueOf(writeSpeed));
		} else {
			backup.setWriteSpeed(0L);
		}

		// Mappings are sent only for image backup, and every row is included. Any other type sends
		// null.
		if (fileNameConvertTv != null && imageBackupButton != null && imageBackupButton.getSelection()) {
			List<String[]> fileNameConvertList = new ArrayList<String[]>();
			Object[] elements = fileNameConvertTv.getElements();
			for (Object element : elements) {
				FileNameConvert fileNameConvert = (FileNameConvert) element;
				if (check && (StringUtil.isEmpty(fileNameConvert.srcFileName) || StringUtil.isEmpty(fileNameConvert.desFileName))) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.tv.file_name_convert.error.empty")); // 文件名映射不能为空
					fileNameConvertTv.selectElement(fileNameConvert);
					return false;
				}
				String[] mapping = new String[2];
				mapping[0] = fileNameConvert.srcFileName;
				mapping[1] = fileNameConvert.desFileName;
				fileNameConvertList.add(mapping);
			}
			backup.setFileNameConverts(fileNameConvertList);
		} else {
			backup.setFileNameConverts(null);
		}
		return true;

	}

	@Override
	protected void service() {
		// beforeService runs first, then the Backupset built by the last checkFields call is
		// handed to the DAO.
		beforeService();
		retBackup = backupDao.createBackup(backup);
	}

	@Override
	protected void okPressed() {

		// The start time is recorded before the service runs so the first progress poll can find
		// this backup. If the service fails, the error is shown and the dialog stays open.
		if (checkFields(true)) {
			start = new Date();
			Throwable t = doService();
			if (t != null) {
				// 备份集创建失败
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.backup_create_fail"), t);
				return;
			}
			super.okPressed();
		}
	}

	/**
	 * @docmeta param [==null]parent 按钮条面板的父面板
	 * @docmeta return 按钮条面板
	 * @docmeta desc 重写创建按钮条函数
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		// 创建分割线label
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData1 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		separator.setLayoutData(gridData1);
		// The bar is a grid of columns: an optional help control, then a progress bar and a status
		// label when progress is enabled, then the button section aligned to the end.
		Composite composite = new Composite(parent, SWT.NONE);
		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		composite.setFont(parent.getFont());
		// create the help control if needed
		if (isHelpAvailable()) {
			Control helpControl = createHelpControl(composite);
			((GridData) helpControl.getLayoutData()).horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		}

		// --------- ------------- -------- 创建进度条和提示语--------------------- ---------
		// 1. 增加容器列数
		if (isShowProgressBar()) {
			((GridLayout) composite.getLayout()).numColumns += 2;
			// 2 .加入进度条
			progressBar = new ProgressBar(composite, SWT.SMOOTH | SWT.HORIZONTAL);
			// Hidden until the backup runs. The range 0 to 100 matches the percentage that the
			// monitor reports.
			progressBar.setVisible(false);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// 3. 加入进度提示label
			progressBarLabel = new Label(composite, SWT.NONE);
			progressBarLabel.setEnabled(false);
			progressBarLabel.setVisible(false);
			progressBarLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		// ----------- ----------- 进度条创建完毕-------------------- -----------------
		// Add the buttons to the button bar.

		Composite buttonSection = new Composite(composite, SWT.NONE);
		// create a layout with spacing and margins appropriate for the font
		// size.
		layout = new GridLayout();
		layout.numColumns = 0; // this is incremented by createButton
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		buttonSection.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		buttonSection.setLayoutData(data);
		buttonSection.setFont(parent.getFont());
		createButtonsForButtonBar(buttonSection);
		return composite;
	}

	@Override
	protected void showProgressBar() {
		super.showProgressBar();
		if (isShowProgressBar()) {
			// Only one timer exists at a time. It starts at once and runs every 1000 ms until
			// hideProgressBar or close cancels it.
			if (backupMonitorTimer == null) {
				backupMonitorTimer = new Timer();
				backupMonitorTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Any failure is swallowed so that the timer keeps running and simply
						// tries again on the next tick.
						try {
							// The monitor session is copied from the dialog's session and
							// connected lazily on the timer thread on the first tick.
							if (backupMonitorSession == null) {
								backupMonitorSession = new Session();
								backupMonitorSession.reset(session, true);
								backupMonitorSession.connect();
							}

							SessionContext.setCurrentSession(backupMonitorSession);
							// The first poll looks up the backup by its resolved path and the
							// okPressed start time. Later polls reuse the path and start time of
							// the row returned before.
							String path = backupMonitor != null ? backupMonitor.getPath() : getBackupPath();
							Date startTime = backupMonitor != null ? backupMonitor.getStartTime() : start;
							backupMonitor = backupDao.getBackupMonitor(path, startTime);
							if (backupMonitor != null) {
								// Widgets may be touched only on the UI thread, so the update is
								// posted with asyncExec rather than done on the timer thread.
								getShell().getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										int oldSelection = progressBar.getSelection();
										int newSelection = backupMonitor.getPcnt().intValue();
										// The bar never moves backwards. Example: if it shows 40
										// and the monitor reports 35, it stays at 40.
										progressBar.setSelection(oldSelection > newSelection ? oldSelection : newSelection);
										progressBarLabel.setVisible(true);
										progressBarLabel.setText(Messages.getMessage("manager.dialog.backup2dialog.backup_monitor", new Object[] { backupMonitor.getPcnt(), backupMonitor.getRemaining() }));
									}
								});
							}
						} catch (Exception e) {
							// ignore it
						}
					}
				}, 0L, 1000L);
			}
		}
	}

	private String getBackupPath() {
		// Picks the separator from the default directory: a leading slash means "/", anything else
		// means a backslash. A path that contains no separator, or that differs from its own
		// absolute form on the client, is treated as relative and appended to the default
		// directory. Example: default /backup with path DB_X gives /backup/DB_X, and a trailing
		// slash on /backup/ gives the same result.
		String separator = null;
		String defDir = StringUtil.trimToEmpty(backups.getDefDir());
		if (defDir.startsWith("/")) {
			separator = "/";
		} else {
			separator = "\\";
		}
		String path = backup.getPath();
		if (!path.contains(separator)
				|| !StringUtil
						.equals(
								new File(path).getAbsolutePath(),
								path)) {
			path = defDir + (defDir.endsWith(separator) ? path : (separator + path));
		}
		return path;
	}

	@Override
	protected void hideProgressBar() {
		super.hideProgressBar();
		// Clearing backupMonitor makes the next progress run start again from the dialog's own
		// path and start time.
		progressBarLabel.setVisible(false);
		if (backupMonitorTimer != null) {
			backupMonitorSession.close();
			backupMonitorSession = null;
			backupMonitorTimer.cancel();
			backupMonitorTimer = null;
		}
		backupMonitor = null;
	}

	@Override
	public boolean close() {
		// Stops polling and closes the monitor session when the dialog closes while the timer is
		// still active.
		if (backupMonitorTimer != null) {
			backupMonitorSession.close();
			backupMonitorSession = null;
			backupMonitorTimer.cancel();
			backupMonitorTimer = null;
		}
		return super.close();
	}
}
