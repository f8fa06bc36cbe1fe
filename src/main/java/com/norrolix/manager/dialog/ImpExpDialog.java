/*
 * Builds the import or export dialog for the database objects picked in the navigator tree, turns
 * its widget settings into an ExpOption, and hands that to IImpExpService to preview or run the
 * command. The constructor and init derive the scope (full, users, schemas or tables) from the
 * selected nodes. addPages then builds the general, log and command pages, and many widgets exist
 * only in one mode, so code that reads them checks for null. resetExpOption copies widget state
 * into the shared expOption; buildDDL previews masked clones of it, while okPressed validates
 * through checkFields and starts a log-reader thread and a worker thread. These threads share
 * logQueue, processes, and the stop and fail flags with stopPressed.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.osservice.os.ProcessUtil;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.ExpOption;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TablesNode;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 导入导出对话框类。
 * 
 */
public final class ImpExpDialog extends DatabaseObjectDialog {
	/**
	 * Placeholder for the dump file name in log and index names. Every dot in the dump name
	 * becomes an underscore, so a log named "${filename}.log" for dump "a.dmp" becomes
	 * "a_dmp.log".
	 */
	private static final String FILENAME = "${filename}";
	/**
	 * Timestamp placeholder that is replaced with the current time in yyyyMMddHHmmss form. The
	 * handlers test it before DATE, so a name that holds both only has this one substituted.
	 */
	private static final String DATETIME = "${yyyyMMddHHmmss}";
	/**
	 * Date placeholder in yyyy-MM-dd form, substituted only when the same name does not also
	 * contain DATETIME.
	 */
	private static final String DATE = "${yyyy-MM-dd}";

	/** dmp输出文件显示过滤器名称 */
	private static final String[] DMP_FILTER_DESC = { Messages.getMessage("manager.dialog.imp_exp_dialog.export_file"),
			Messages.getMessage("file.filter.all") };
	/** dmp输出文件显示过滤器类型 */
	private static final String[] DMP_FILTER_EXT = { "*.dmp", "*.*;*" };
	/** 日志输出文件显示过滤器名称 */
	private static final String[] LOG_FILTER_DESC = { Messages.getMessage("manager.dialog.imp_exp_dialog.log_file") };
	/** 日志输入/输出文件显示过滤器类型 */
	private static final String[] LOG_FILTER_EXT = { "*.log" };
	/** 索引输入/输出文件显示过滤器名称 */
	private static final String[] INDEX_FILTER_DESC = { Messages.getMessage("manager.dialog.imp_exp_dialog.index_file") };
	/** 索引输入/输出文件显示过滤器类型 */
	private static final String[] INDEX_FILTER_EXT = { "*.txt" };

	/** 导出类型为database_type */
	private static int IMP_EXP_TYPE_FULL = 1;
	/** 导出类型为user_type */
	private static int IMP_EXP_TYPE_USERS = 2;
	/** 导出类型为schema_type */
	private static int IMP_EXP_TYPE_SCHEMAS = 3;
	/** 导出类型为table_type */
	private static int IMP_EXP_TYPE_TABLES = 4;

	/** 导出类型 */
	private int impExpType;
	/** 导出节点 */
	private ITreeNode[] selectedNodes;
	/** 导出表 */
	private String selectedTables;
	/** 导出对象表格视图 */
	private CommonTableViewer objectTableViewer;
	/** dmp输出/输入目录 */
	private Text dmpDirText;
	/** dmp输出文件 */
	private Text dmpFileText;
	/** 导入文件表格视图 */
	private CommonTableViewer impFileTableViewer;
	/** 日志输入/输出文件 */
	private Text logFileText;
	/** 索引输入/输出文件 */
	private Text indexFileText;
	/** 查询条件 */
	private Text queryConditionText;
	
	/**
	 * Invisible filler label that takes one grid cell so that following controls line up in the
	 * four- or five-column option grids. The field is overwritten by each new filler, and no code
	 * reads the old ones back.
	 */
	private Label padLabel;
	/** 导出数据选择框 */
	private Button rowsCheckButton;
	/** 导出索引选择框 */
	private Button indexsCheckButton;
	/** 导出约束选择框 */
	private Button constraintsCheckButton;
	/** 导出触发器选择框 */
	private Button triggersCheckButton;
	/** 导出视图选择框 */
	private Button viewsCheckButton;
	/** 导出存储过程选择框 */
	private Button prosCheckButton;
	/** 导出包选择框 */
	private Button pkgsCheckButton;
	/** 导出序列选择框 */
	private Button seqsCheckButton;
	/** 导出授权选择框 */
	private Button grantsCheckButton;
	/** 简洁日志选择框 */
	private Button simpleLogCheckButton;
	/** 强制加共享读锁选择框 */
	private Button withURCheckButton;
	/** 压缩导出数据选择框 */
	private Button compressCheckButton;
	/** 压缩级别下拉框 */
	private Combo compressLevelCombo;
	/** 导出删除表选择框 */
	private Button deleteCheckButton;
	/** 自动日志选择框 */
	private Button logWriteButton;
	/** 表空间选择框 */
	private Button tableSpaceButton;
	/** mpp可用选择框 */
	private Button mppLocalCheckButton;
	/** 列默认值不单独定义选项框 */
	private Button colDefautltNoSeparateButton;
	/** 仅导出控制文件1 */
	private Button ectrlInfoButton1;
	/** 仅导出控制文件2 */
	private Button ectrlInfoButton2;
	/** 仅导入控制文件1 */
	private Button ictrlInfoButton1;
	/** 仅导入控制文件2 */
	private Button ictrlInfoButton2;
	/** 仅导入控制文件3 */
	private Button ictrlInfoButton3;
	/** 仅导入控制文件4 */
	private Button ictrlInfoButton4;
	/** 编译导入文件选择框 */
	private Button compileCheckButton;
	/** 导入时忽略创建错误选择框 */
	private Button ignoreCheckButton;
	/** 导入时索引优先选择框 */
	private Button indexFirstCheckButton;
	/** 导入时表优先选择框 */
	private Button tableFirstCheckButton;
	/** 显示服务器信息选择框 */
	private Button showServerInfoCheckButton;
	/** 自动释放字典密钥选择框 */
	private Button autoFreeKeyButton;
	/** 只导入数据选择框 */
	private Button dataOnlyButton;
	
	/**
	 * Exists only for an export whose scope is tables. When ticked, resetExpOption builds the
	 * table list from fuzzyMatchText instead of the tables selected in the tree.
	 */
	private Button fuzzyMatchCheckButton;
	
	/**
	 * Comma-separated list of names or schema.name pairs used when fuzzy matching is on. It is
	 * enabled only while fuzzyMatchCheckButton is ticked, and checkFields rejects it blank in that
	 * case.
	 */
	private Text fuzzyMatchText;
	/** 导出导入参数中是否须带入Ukey口令 */
	private Button needZBUKeyButton;
	/** 导出导入参数中是否须带入摇晃口令 */
	private Button needZBShakeCryptoButton;
	/** 导入导出并行度 */
	private NumberTextViewer parallelText;
	/** 导入导出表的并行度 */
	private NumberTextViewer tableParallelText;
	/** 按lsn闪回输出选择框 */
	private Button flashbackLSNCheckButton;
	/** 按lsn闪回输出文本框 */
	private NumberTextViewer flashbackLSNText;
	/** 按时间闪回输出选择框 */
	private Button flashbackTimeCheckButton;
	/** 按时间闪回输出日期下拉框 */
	private DateChooserCombo flashbackTimeDateCombo;
	/** 按时间闪回输出时间下拉框 */
	private SWTTimeChooser flashbackTimeTimeChooser;
	/** 启动dmfldr选择框 */
	private Button dmfldrCheckButton;
	/** dmfldr固定索引顺序选择框 */
	private Button fldrOrderCheckButton;
	/** dmfldr处理非lob字段选择框 */
	private Button fldrNotLobButton;
	/** dmfldr线程数文本框 */
	private NumberTextViewer fldrThreadNumText;
	/** dmfldr发送内存大小文本框 */
	private NumberTextViewer fldrBufSizeText;
	/** dmfldr发送节点数文本框 */
	private NumberTextViewer fldrSendNodeNumText;
	/** 导入时是否按照索引建议建立索引 文本框 */
	private NumberTextViewer indexOptionText;
	/** 导入文件版本 */
	private NumberTextViewer ifileVersionText;
	/** 加密选择框 */
	private Button encryptCheckButton;
	/** 加密口令文本框 */
	private Text encryptText;
	/** 加密密钥下拉框 */
	private Combo encCipherCombo;
	/** 原模式文本框 */
	private Text sourceSchemaText;
	/** 目标模式文本框 */
	private Text targetSchemaText;
	/** 原表文本框 */
	private Text sourceTableText;
	/** 目标表文本框 */
	private Text targetTableText;
	/** 原表空间文本框 */
	private Text sourceTablespaceText;
	/** 目标表空间文本框 */
	private Text targetTablespaceText;
	/**导入表存在时的处理参数*/
	private Combo tableExistsActionCombo;
	/**导入主键冲突参数*/
	private Combo primaryConflictCombo;
	/**导入忽略参数*/
	private Combo ignoreInitParaCombo;
	/** 导出表池文本框 */
	private NumberTextViewer tablePoolText;
	/** 导入导出反馈文本框 */
	private NumberTextViewer feedBackText;
	/** 导出文件大小文本框 */
	private NumberTextViewer filesizeText;
	/** 导出文件个数文本框 */
	private NumberTextViewer fileNumText;
	/** 导出文件版本 */
	private NumberTextViewer efileVersionText;
	/** 描述文本框 */
	private Text descText;
	/** 日志输出文本框 */
	private StyledText logText;
	/** 命令输出文本框 */
	private StyledText cmdText;
	/** 提交行数文本框 */
	private NumberTextViewer commitRowsText;
	/** impexp工具接口 */
	private IImpExpService impExpService;
	/** 密钥dao接口 */
	private ICipherDao cipherDao;
	/** 密钥列表 */
	private List<Cipher> cipherList;
	/** 日志队列 */
	private LinkedBlockingQueue<Object> logQueue;
	/** 导出导入 */
	private boolean export;
	/** 是否失败 */
	private boolean fail;
	/** 执行impexp参数对象 */
	private ExpOption expOption;
	/** 导入导出进程 */
	private List<Process> processes;
	/** 停止按钮 */
	private Button stopButton;
	/** 是否停止progress */
	private volatile boolean stop;

	/**
	 * Collects the services, loads the cipher list once (so the key combo shows the ciphers
	 * present when the dialog is created), and then classifies the selection through init. init
	 * has to run here because configureShell reads the resulting impExpType when the shell is
	 * built.
	 */
	public ImpExpDialog(final ITreeNode[] selectedNodes, boolean export) {
		impExpService = ServiceLocator.getService(IImpExpService.class);
		cipherDao = DaoFactory.getDao(ICipherDao.class);
		cipherList = cipherDao.getCiphers();
		// Carries log lines from the import/export service to the reader thread started in
		// okPressed. The reader treats the queue object itself, when taken from the queue, as its
		// end marker.
		logQueue = new LinkedBlockingQueue<Object>();
		// A copy-on-write list lets stopPressed iterate on the UI thread while the worker thread
		// in service adds newly started processes.
		processes = new CopyOnWriteArrayList<Process>();
		stop = false;

		// With the JNI flag on, the dialog blocks the whole application. In that mode okPressed
		// also leaves the stop button disabled.
		if (Globals.IMP_EXP_USE_JNI) {
			setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);
		}
		this.selectedNodes = selectedNodes;
		this.export = export;
		this.expOption = new ExpOption();

		init();
	}

	/**
	 * Decides the scope from the first node's type only. A server connection counts only when it
	 * is the sole selection. Names are joined with a trailing comma that substring then drops, so
	 * users A and B give the two processed names separated by one comma. Folder nodes (tables,
	 * schemas, users) set the list to null, so no object names are passed. If no branch matches,
	 * impExpType stays 0 and configureShell sets no title or help.
	 */
	private void init() {
		if (selectedNodes.length == 1 && (selectedNodes[0] instanceof ServerConnectionNode)) {
			expOption.setFull(true);
			impExpType = IMP_EXP_TYPE_FULL;
		} else if (selectedNodes[0] instanceof UserNode) {
			String users = "";
			for (ITreeNode node : selectedNodes) {
				if (Globals.IMP_EXP_USE_JNI) {
					// With JNI the names are double-quoted. Otherwise user names go through
					// processSpecialCharacter, whereas schemas and tables further down use
					// processSpecial4CmdExe.
					users += SQLUtil.addDoubleQuoteToName(node.getText()) + ",";
				} else {
					users += SQLUtil.processSpecialCharacter(node.getText()) + ",";
				}
			}
			expOption.setUsers(users.substring(0, users.length() - 1));
			impExpType = IMP_EXP_TYPE_USERS;
		} else if (selectedNodes[0] instanceof SchemaNode) {
			String schemas = "";
			for (ITreeNode node : selectedNodes) {
				if (Globals.IMP_EXP_USE_JNI) {
					schemas += SQLUtil.addDoubleQuoteToName(node.getText()) + ",";
				} else {
					schemas += SQLUtil.processSpecial4CmdExe(node.getText()) + ",";
				}
			}
			expOption.setSchemas(schemas.substring(0, schemas.length() - 1));
			impExpType = IMP_EXP_TYPE_SCHEMAS;
		} else if (selectedNodes[0] instanceof TableNode) {
			String tables = "";
			for (ITreeNode node : selectedNodes) {
				// Table nodes carry their Table model. With JNI the table's full name is used;
				// otherwise the schema and table names are escaped separately and joined with a
				// dot.
				Table table = (Table) ((TableNode) node).getNodeObject();
				if (Globals.IMP_EXP_USE_JNI) {
					tables += table.getFullName() + ",";
				} else {
					tables += SQLUtil.processSpecial4CmdExe(table.getSchema().getName()) + "."
							+ SQLUtil.processSpecial4CmdExe(table.getName()) + ",";
				}
			}
			// Kept apart from expOption so that resetExpOption can put the tree selection back
			// whenever fuzzy matching is switched off again.
			selectedTables = tables.substring(0, tables.length() - 1);
			expOption.setTables(selectedTables);
			impExpType = IMP_EXP_TYPE_TABLES;
		} else if (selectedNodes[0] instanceof TablesNode) {
			// A folder node means the whole category, so the name list is cleared rather than
			// filled.
			expOption.setTables(null);
			impExpType = IMP_EXP_TYPE_TABLES;
		} else if (selectedNodes[0] instanceof SchemasNode) {
			expOption.setSchemas(null);
			impExpType = IMP_EXP_TYPE_SCHEMAS;
		} else if (selectedNodes[0] instanceof UsersNode) {
			expOption.setUsers(null);
			impExpType = IMP_EXP_TYPE_USERS;
		}
	}

	/**
	 * 设置标题。
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Chooses the title from the scope and direction pair, and registers one of eight help
		// context ids, one per scope for each of export and import.
		super.configureShell(newShell);

		if (impExpType == IMP_EXP_TYPE_FULL) {
			newShell.setText(export ? Messages.getMessage("manager.dialog.imp_exp_dialog.export_database")
					: Messages.getMessage("manager.dialog.imp_exp_dialog.import_database"));
		} else if (impExpType == IMP_EXP_TYPE_USERS) {
			newShell.setText(export ? Messages.getMessage("manager.dialog.imp_exp_dialog.export_as_user")
					: Messages.getMessage("manager.dialog.imp_exp_dialog.import_as_user"));
		} else if (impExpType == IMP_EXP_TYPE_SCHEMAS) {
			newShell.setText(export ? Messages.getMessage("manager.dialog.imp_exp_dialog.export_as_schema")
					: Messages.getMessage("manager.dialog.imp_exp_dialog.import_as_schema"));
		} else if (impExpType == IMP_EXP_TYPE_TABLES) {
			newShell.setText(export ? Messages.getMessage("manager.dialog.imp_exp_dialog.export_as_table")
					: Messages.getMessage("manager.dialog.imp_exp_dialog.import_as_table"));
		}
		// The icon depends only on the direction, never on the scope.
		newShell.setImage(export ? ImageFactory.getImage(Images.EXPORT) : ImageFactory.getImage(Images.IMPORT));

		if (export) {
			if (impExpType == IMP_EXP_TYPE_FULL) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ExpDialogDb");
			} else if (impExpType == IMP_EXP_TYPE_USERS) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ExpDialogUser");
			} else if (impExpType == IMP_EXP_TYPE_SCHEMAS) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ExpDialogSchema");
			} else if (impExpType == IMP_EXP_TYPE_TABLES) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ExpDialogTable");
			}
		} else {
			if (impExpType == IMP_EXP_TYPE_FULL) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ImpDialogDb");
			} else if (impExpType == IMP_EXP_TYPE_USERS) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ImpDialogUser");
			} else if (impExpType == IMP_EXP_TYPE_SCHEMAS) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ImpDialogSchema");
			} else if (impExpType == IMP_EXP_TYPE_TABLES) {
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ImpDialogTable");
			}
		}
	}

	/**
	 * Pages are added in a fixed order: general, then log, then command. okPressed switches to the
	 * log page by index 1 and selectionPageChanged rebuilds the preview for index 2, so reordering
	 * these calls breaks both.
	 */
	protected void addPages() {
		addGeneralPage();
		addLogPage();
		addCommandPage();
	}

	/**
	 * The base class handles the standard buttons first; only the custom stop id is handled here.
	 */
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);

		if (buttonId == IDialogConstants.STOP_ID) {
			stopPressed();
		}
	}

	/**
	 * Disables the stop button and raises the volatile stop flag, which ends the reader loop,
	 * blocks further imports in service and makes pending log appends return early. Each live
	 * process is then killed by PID. If finding or killing a process throws while it is still
	 * alive, a failure line with the PID is logged; the PID is -1 when the lookup itself failed.
	 */
	private void stopPressed() {
		stopButton.setEnabled(false);
		stop = true;

		for (Process process : processes) {
			if (process.isAlive()) {
				int pid = -1;
				try {
					pid = ProcessUtil.getProcessId(process);
					ProcessUtil.stopProcessByPID(pid);
				} catch (Exception e1) {
					if (process.isAlive()) {
						logText.append(SystemUtil.LINE_SEPARATOR);
						logText.append(Messages.getMessage("manager.dialog.imp_exp_dialog.error.stop_fail", new Object[] { pid })
								+ e1.getMessage());
						logText.append(SystemUtil.LINE_SEPARATOR);
						logText.setSelection(logText.getCharCount());
					}
				}
			}
		}
		// Posted with asyncExec behind any log appends already queued. Those appends see stop set
		// and skip their text, so this stop notice ends up as the last visible entry.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				logText.append(SystemUtil.LINE_SEPARATOR);
				logText.append("*"
						+ (export ? Messages.getMessage("manager.dialog.imp_exp_dialog.log.export_stop") : Messages
								.getMessage("manager.dialog.imp_exp_dialog.log.import_stop")) + "*");
				logText.append(SystemUtil.LINE_SEPARATOR);
				logText.setSelection(logText.getCharCount());
			}
		});

		// Forgets the killed processes so that a later run starts with an empty list. okPressed
		// clears the list again anyway.
		processes.clear();
	}

	/**
	 * The stop button is created before the inherited buttons, so it sits first in the button bar.
	 * It stays disabled until okPressed starts a run.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		stopButton = createButton(parent, IDialogConstants.STOP_ID, Messages.getMessage("manager.dialog.imp_exp_dialog.button.stop"), false);
		stopButton.setEnabled(false);
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * 添加常规页。
	 */
	private void addGeneralPage() {
		// The general page uses a three-column grid of label, field and browse button, which is
		// why the option group and tables below span three columns.
		Composite page = newPage(Messages.getMessage("manager.dialog.imp_exp_dialog.page_general"));
		GridLayout gridLayout = new GridLayout(3, false);
		page.setLayout(gridLayout);
		/** 导出对象 */
		objectTableViewer = new CommonTableViewer(page, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY) {
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 200;
				case 1:
					return 120;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}

			protected int getColumnStyle(int columnIndex) {
				return columnIndex == 0 ? SWT.LEFT : SWT.CENTER;
			}

			// Column 0 holds the object name and column 1 its localized type. For a server
			// connection the name comes from the session's "DATABASE" entry rather than the node
			// text. Any other node type yields null.
			protected Object getColumnText(Object element, int columnIndex) {
				ITreeNode node = (ITreeNode) element;
				if (node instanceof ServerConnectionNode) {
					if (columnIndex == 0) {
						Database database = (Database) session.get("DATABASE");
						return database.getName();
					} else {
						return Messages.getMessage("manager.dialog.imp_exp_dialog.database");
					}
				} else if (node instanceof UserNode) {
					return columnIndex == 0 ? node.getText() : Messages.getMessage("manager.dialog.imp_exp_dialog.user");
				} else if (node instanceof SchemaNode) {
					return columnIndex == 0 ? node.getText() : Messages
							.getMessage("manager.dialog.imp_exp_dialog.schema");
				} else if (node instanceof TableNode) {
					return columnIndex == 0 ? node.getText() : Messages
							.getMessage("manager.dialog.imp_exp_dialog.table");
				}

				return null;
			}
		};
		// Spans all three columns, with a vertical span of 30 and a height hint of 100 pixels.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 30);
		gridData.heightHint = 100;
		objectTableViewer.getTable().setLayoutData(gridData);
		// Defines the two column headers with no rows. Rows are added only for concrete object
		// nodes, so selecting a folder node leaves the table empty.
		objectTableViewer.setElements(new String[] { Messages.getMessage("manager.dialog.imp_exp_dialog.object_name"),
				Messages.getMessage("manager.dialog.imp_exp_dialog.object_type") }, null);
		if (selectedNodes[0] instanceof TableNode || selectedNodes[0] instanceof SchemaNode
				|| selectedNodes[0] instanceof UserNode || selectedNodes[0] instanceof ServerConnectionNode) {
			objectTableViewer.setElements(selectedNodes);
		}

		// Export asks for a target directory and a file name; import instead keeps an editable
		// list of dump files, each given with its full path.
		if (export) {
			/** 输出目录 */
			Label dmpDirLabel = new Label(page, SWT.NONE);
			dmpDirLabel
					.setText(export ? Messages.getMessage("manager.dialog.imp_exp_dialog.label.export_directory")
							: Messages.getMessage("manager.dialog.imp_exp_dialog.label.import_directory"));
			dmpDirText = new Text(page, SWT.BORDER);
			dmpDirText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Button openButton = new Button(page, SWT.RIGHT | SWT.PUSH);
			openButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.browse_b"));
			openButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					openDmpDirDialog();
				}
			});
			/** 输出文件名 */
			Label dmpFileLabel = new Label(page, SWT.NONE);
			dmpFileLabel.setText(export ? Messages.getMessage("manager.dialog.imp_exp_dialog.label.export_file")
					: Messages.getMessage("manager.dialog.imp_exp_dialog.label.import_file"));

			dmpFileText = new Text(page, SWT.BORDER);
			dmpFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			dmpFileText.setToolTipText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.exp_file_tooltip")
					+ (DATETIME + ", " + DATE));
			// The default name carries the DATETIME placeholder, so each run writes "imp_exp_"
			// followed by 14 time digits and ".dmp" unless the user changes it.
			dmpFileText.setText("imp_exp_" + DATETIME + ".dmp");
			openButton = new Button(page, SWT.RIGHT | SWT.PUSH);
			openButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.browse_r"));
			openButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					openDmpFileDialog();
				}
			});
		} else {
			/** 输入文件 */
			Label dmpFileLabel = new Label(page, SWT.NONE);
			dmpFileLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.import_file"));

			// The add and delete toolbar sits in the two columns beside the label, aligned right,
			// above the import file table.
			Composite toolComposite = new Composite(page, SWT.NONE);
			toolComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false,
					2, 1));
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

			final ToolItem addColumnItem = new ToolItem(toolBar, SWT.PUSH);
			addColumnItem.setImage(ImageFactory.getImage(Images.ADD));
			addColumnItem.setToolTipText(Messages.getMessage("manager.dialog.imp_exp_dialog.toolitem.add_file"));

			final ToolItem deleteColumnItem = new ToolItem(toolBar, SWT.PUSH);
			deleteColumnItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
			deleteColumnItem.setToolTipText(Messages.getMessage("manager.dialog.imp_exp_dialog.toolitem.del_file"));

			// Single-column, editable table whose rows are ImpFile objects. modify stores the
			// edited path in the row before the base class refreshes it.
			impFileTableViewer = new CommonTableViewer(page, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
				protected int getColumnWidth(int columnIndex) {
					switch (columnIndex) {
					case 0:
						return 500;
					default:
						return super.getColumnWidth(columnIndex);
					}
				}

				protected int getColumnStyle(int columnIndex) {
					return SWT.LEFT;
				}

				protected Object getColumnText(Object element, int columnIndex) {
					return ((ImpFile) element).impFileName;
				}

				protected boolean canModify(Object element, int columnIndex) {
					return true;
				}

				protected void modify(Object element, int columnIndex, Object newValue) {
					ImpFile impFile = (ImpFile) element;
					impFile.impFileName = (String) newValue;
					super.modify(element, columnIndex, newValue);
				}

				public boolean isRowHeaderVisible() {
					return false;
				}
			};
			// The cell's button opens a file-open dialog filtered for dump files and returns the
			// chosen path, or null when the dialog is cancelled.
			TableTextButtonCellEditor cellEditor = new TableTextButtonCellEditor(impFileTableViewer.getTable()) {
				protected Object openDialogBox(Control cellEditorWindow) {
					FileDialog fileDialog = new FileDialog(impFileTableViewer.getTable().getShell(), SWT.OPEN);
					fileDialog.setFilterNames(getDmpFilterNames());
					fileDialog.setFilterExtensions(getDmpFilterExtensions());

					return fileDialog.open();
				}
			};
			impFileTableViewer.setCellEditor(0, cellEditor);
			impFileTableViewer.getTable().setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, true, 3, 30));
			impFileTableViewer.setElements(new String[] { Messages
					.getMessage("manager.dialog.imp_exp_dialog.impfiletv_col.file") }, null);

			// Refuses to add a row while any existing row has an empty file name, and selects that
			// row instead. This keeps at most one blank row in the table. The new row starts with
			// a null name and is selected for editing.
			addColumnItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// 判断当前文件路径是否为空
					Object[] elements = impFileTableViewer.getElements();
					if (elements != null && elements.length != 0) {
						for (Object element : elements) {
							ImpFile impFile = (ImpFile) element;
							if (StringUtil.isEmpty(impFile.impFileName)) {
								SimpleMessageDialog.openError(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.impfiletv_col.error.file_can_not_be_empty"));
								impFileTableViewer.selectElement(impFile);
								return;
							}
						}
					}

					ImpFile impFile = new ImpFile();
					impFileTableViewer.add(impFile);
					impFileTableViewer.selectElement(impFile);
				}
			});

			// Removes every selected row, then selects the row above the first removed one. For
			// example, removing row 2 of rows 0 to 3 selects row 1, and removing row 0 selects the
			// new row 0.
			deleteColumnItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object[] selectElements = impFileTableViewer.getSelectionElements();
					if (selectElements == null || selectElements.length == 0)
						return;

					// 删除选中的行后选中其上一行
					int idx = impFileTableViewer.indexOf(selectElements[0]);
					for (Object element : selectElements)
						impFileTableViewer.remove(element);

					if (idx - 1 < 0)
						impFileTableViewer.setSelection(0);
					else
						impFileTableViewer.setSelection(idx - 1);
				}
			});

			// Accepts files dragged from the desktop as copy or default drops.
			final DropTarget dropTarget = new DropTarget(impFileTableViewer.getTable(), DND.DROP_COPY | DND.DROP_DEFAULT);
			dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance() });
			dropTarget.addDropListener(new DropTargetAdapter() {
				public void dragEnter(DropTargetEvent event) {
					// A default drop is turned into a copy so that the drop is accepted; only the
					// file names are taken, and a move would let the file manager delete the dumps.
					if (event.detail == DND.DROP_DEFAULT)
						event.detail = DND.DROP_COPY;
				}

				// Applies the same blank-row guard as the add button, then keeps only dropped
				// paths ending in ".dmp", compared case-sensitively. Dropping "a.dmp" and "b.txt"
				// adds only "a.dmp", and every added row is selected.
				public void drop(DropTargetEvent event) {
					Object[] elements = impFileTableViewer.getElements();
					if (elements != null && elements.length != 0) {
						// 判断当前导入文件参数值是否为空
						for (Object element : elements) {
							ImpFile impFile = (ImpFile) element;
							if (StringUtil.isEmpty(impFile.impFileName)) {
								SimpleMessageDialog.openError(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.impfiletv_col.error.file_can_not_be_empty"));
								impFileTableViewer.selectElement(impFile);
								return;
							}
						}
					}

					if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
						List<ImpFile> impFileList = new ArrayList<ImpFile>();
						for (String filePath : (String[]) event.data) {
							if (filePath.endsWith(".dmp")) {
								ImpFile impFile = new ImpFile();
								impFile.impFileName = filePath;
								impFileList.add(impFile);
							}
						}
						impFileTableViewer.add(impFileList.toArray(new ImpFile[0]));
						impFileTableViewer.selectElements(impFileList.toArray(new ImpFile[0]));
					}
				}
			});
		}

		/** 日志输入/输出文件 */
		Label logFileLabel = new Label(page, SWT.NONE);
		// The log file field exists in both modes and holds a bare file name that may contain
		// placeholders; checkFields rejects any path separator in it.
		logFileLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.log_file"));

		logFileText = new Text(page, SWT.BORDER);
		logFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		logFileText.setToolTipText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.log_file_tooltip")
				+ (FILENAME + ", " + DATETIME + ", " + DATE));
		// Export defaults to the dump name: "x.dmp" yields "x_dmp.log". Import adds a prefix and a
		// timestamp so that repeated imports of one dump do not reuse a log name.
		if (export) {
			logFileText.setText("${filename}.log");
		} else {
			logFileText.setText("imp_${filename}_${yyyyMMddHHmmss}.log");
		}

		Button openButton = new Button(page, SWT.RIGHT | SWT.PUSH);
		openButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.browse_s"));
		openButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openLogFileDialog();
			}
		});

		// The index file field exists only on import. indexFileText therefore stays null on
		// export, and resetExpOption checks it.
		if (!export) {
			/** 索引文件 */
			Label indexFileLabel = new Label(page, SWT.NONE);
			indexFileLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.index_file"));
			indexFileText = new Text(page, SWT.BORDER);
			indexFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			indexFileText.setToolTipText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.index_file_tooltip")
					+ (FILENAME + ", " + DATETIME + ", " + DATE));

			openButton = new Button(page, SWT.RIGHT | SWT.PUSH);
			openButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.browse_i"));
			openButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					openIndexFileDialog();
				}
			});
		}

		// The options group holds a scrolled four-column grid. Controls are added row by row, so
		// the order and spans below decide where each one lands.
		Group optionComp = new Group(page, SWT.SHADOW_ETCHED_IN);
		optionComp
				.setText(export ? Messages.getMessage("manager.dialog.imp_exp_dialog.group.export_option") : Messages
						.getMessage("manager.dialog.imp_exp_dialog.group.import_option"));
		optionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		optionComp.setLayout(new GridLayout(1, false));
		// 滚动区域
		ScrolledComposite scrollComp = new ScrolledComposite(optionComp, SWT.H_SCROLL | SWT.V_SCROLL);
		scrollComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout();
		gl.marginTop = 8;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		scrollComp.setLayout(gl);
		Composite comp = new Composite(scrollComp, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gl = new GridLayout();
		gl.verticalSpacing = 7;
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;
		comp.setLayout(gl);
		/** 导出/导入数据 */
		rowsCheckButton = new Button(comp, SWT.CHECK);
		rowsCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.data"));
		rowsCheckButton.setSelection(true);
		/** 导出/导入索引 */
		indexsCheckButton = new Button(comp, SWT.CHECK);
		indexsCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.index"));
		indexsCheckButton.setSelection(true);
		/** 导出/导入约束 */
		constraintsCheckButton = new Button(comp, SWT.CHECK);
		constraintsCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.constraint"));
		constraintsCheckButton.setSelection(true);
		/** 导出/导入触发器 */
		triggersCheckButton = new Button(comp, SWT.CHECK);
		triggersCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.trigger"));
		triggersCheckButton.setSelection(true);
		/** 导出/导入视图 */
		viewsCheckButton = new Button(comp, SWT.CHECK);
		viewsCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.view"));
		viewsCheckButton.setSelection(true);
		/** 导出/导入存储过程 */
		prosCheckButton = new Button(comp, SWT.CHECK);
		prosCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.pro"));
		prosCheckButton.setSelection(true);
		/** 导出/导入包 */
		pkgsCheckButton = new Button(comp, SWT.CHECK);
		pkgsCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.pkg"));
		pkgsCheckButton.setSelection(true);
		/** 导出/导入序列 */
		seqsCheckButton = new Button(comp, SWT.CHECK);
		seqsCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.seq"));
		seqsCheckButton.setSelection(true);
		/** 导出/导入授权语句 */
		grantsCheckButton = new Button(comp, SWT.CHECK);
		grantsCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.privilege"));
		grantsCheckButton.setSelection(true);
		/** 简洁日志 */
		simpleLogCheckButton = new Button(comp, SWT.CHECK);
		simpleLogCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.simple_log"));

		// Export-only options. Widgets created here stay null on import, and resetExpOption and
		// checkFields test them before use.
		if (export) {
			withURCheckButton = new Button(comp, SWT.CHECK);
			withURCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.with_ur"));
			/** 删除表 */
			deleteCheckButton = new Button(comp, SWT.CHECK);
			deleteCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.drop_table_after_export"));
			deleteCheckButton.setSelection(false);
			
			// logWriteItems and mppLoaclItems are shared with the import branch. They assign the
			// same fields in either mode, in a different grid order.
			logWriteItems(comp);
			/** 表空间 */
			tableSpaceButton = new Button(comp, SWT.CHECK);
			tableSpaceButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.tablespace"));
			tableSpaceButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tableSpaceButton.setSelection(false);
			/** mpp可用选择框 */
			mppLoaclItems(comp);
			/** 列默认值单独定义 */
			colDefautltNoSeparateButton = new Button(comp, SWT.CHECK);
			colDefautltNoSeparateButton.setText(Messages
					.getMessage("manager.dialog.imp_exp_dialog.button.col_defautlt_no_separate"));
			colDefautltNoSeparateButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					false));
			colDefautltNoSeparateButton.setSelection(false);
			
			// Fuzzy matching is offered only when the scope is tables. Its text field spans two
			// columns and starts disabled.
			if (impExpType == IMP_EXP_TYPE_TABLES) {
				fuzzyMatchCheckButton = new Button(comp, SWT.CHECK);
				fuzzyMatchCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.fuzzy_match"));
				fuzzyMatchCheckButton.setSelection(false);
				fuzzyMatchCheckButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						fuzzyMatchText.setEnabled(fuzzyMatchCheckButton.getSelection());
					}
				});
				
				Label fuzzyMatchLabel = new Label(comp, SWT.NONE);
				fuzzyMatchLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.fuzzy_match"));
				fuzzyMatchText = new Text(comp, SWT.BORDER);
				fuzzyMatchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				fuzzyMatchText.setEnabled(false);
			}

			/** 仅导出控制文件 */
			Label ctrlInfoLabel = new Label(comp, SWT.NONE);
			ctrlInfoLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.ctrl_info"));
			ectrlInfoButton1 = new Button(comp, SWT.CHECK);
			ectrlInfoButton1.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ctrl_info1"));
			ectrlInfoButton1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ectrlInfoButton1.setSelection(false);
			ectrlInfoButton2 = new Button(comp, SWT.CHECK);
			ectrlInfoButton2.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ctrl_info2"));
			ectrlInfoButton2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ectrlInfoButton2.setSelection(false);
			padLabel = new Label(comp, SWT.NONE);
			padLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			padLabel.setVisible(false);

			// In export mode both parallelism fields stay enabled. On import, fldrItems toggles
			// the table one.
			parallelItems(comp);
			// With the ZB flag on, two extra check boxes are added, each spanning two columns,
			// whose values go into the ZB options of expOption.
			if (Globals.ZB) {
				/** 导出导入参数中是否须带入Ukey口令选择框 */
				needZBUKeyButton = new Button(comp, SWT.CHECK);
				needZBUKeyButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				needZBUKeyButton.setText(Messages
						.getMessage("manager.dialog.imp_exp_dialog.button.concat_ukey_name_to_export_parameter"));
				needZBUKeyButton.setSelection(false);
				/** 导出导入参数中是否须带入摇晃口令选择框 */
				needZBShakeCryptoButton = new Button(comp, SWT.CHECK);
				needZBShakeCryptoButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
						1));
				needZBShakeCryptoButton.setText(Messages
						.getMessage("manager.dialog.imp_exp_dialog.button.concat_shake_crypto_to_export_parameter"));
				needZBShakeCryptoButton.setSelection(false);
			}

			// Compression and flashback each build their own five-column sub-grid, which spans the
			// full width of the options grid.
			compressItems(comp);
			/** 闪回功能框 */
			flashbackItems(comp);
			encryptItems(comp);
			/** 表池 */
			Label tablePoolLabel = new Label(comp, SWT.NONE);
			tablePoolLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.table_pool"));
			tablePoolText = new NumberTextViewer(comp, SWT.BORDER);
			tablePoolText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			/** 反馈 */
			Label feedbackLabel = new Label(comp, SWT.NONE);
			feedbackLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.feedback"));
			feedBackText = new NumberTextViewer(comp, SWT.BORDER);
			feedBackText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			/** 文件大小 */
			Label filesizeLabel = new Label(comp, SWT.NONE);
			filesizeLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.filesize"));
			filesizeText = new NumberTextViewer(comp, SWT.BORDER);
			filesizeText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Label filesizeInfoLabel = new Label(comp, SWT.NONE);
			// Only a hint: the file size and file count are passed on as typed, without a range
			// check in checkFields.
			filesizeInfoLabel.setText("(M:>=128)");
			filesizeInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			/** 文件个数 */
			Label fileNumLabel = new Label(comp, SWT.NONE);
			fileNumLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.filenum"));
			fileNumText = new NumberTextViewer(comp, SWT.BORDER);
			fileNumText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Label fileNumInfoLabel = new Label(comp, SWT.NONE);
			fileNumInfoLabel.setText("(1~99)");
			fileNumInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			/** 导出版本 */
			Label fileVersionLabel = new Label(comp, SWT.NONE);
			fileVersionLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.file_version"));
			efileVersionText = new NumberTextViewer(comp, SWT.BORDER);
			efileVersionText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Label fileVersionInfoLabel = new Label(comp, SWT.NONE);
			fileVersionInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			
			// A filter condition is offered only when exactly one table is selected.
			if (selectedNodes.length == 1 && selectedNodes[0] instanceof TableNode) {
				// 过滤条件
				Label queryConditionLabel = new Label(comp, SWT.NONE);
				queryConditionLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.filter_condition"));
				queryConditionText = new Text(comp, SWT.BORDER);
				queryConditionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3,
						1));
			}
			/** 描述 */
			Label descLabel = new Label(comp, SWT.NONE);
			descLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.describe"));
			descLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 15));
			descText = new Text(comp, SWT.BORDER | SWT.MULTI);
			descText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 15));

			// Encryption controls wait for their check box; encryptItems' listener enables both
			// together.
			encryptText.setEnabled(false);
			encCipherCombo.setEnabled(false);
		} else {
			/** 编译 */
			compileCheckButton = new Button(comp, SWT.CHECK);
			compileCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.compile"));
			compileCheckButton.setSelection(true);
			/** 忽略创建错误 */
			ignoreCheckButton = new Button(comp, SWT.CHECK);
			ignoreCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ignore"));
			ignoreCheckButton.setSelection(false);
			// 索引优先
			indexFirstCheckButton = new Button(comp, SWT.CHECK);
			indexFirstCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.index_first"));
			indexFirstCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			indexFirstCheckButton.setSelection(false);
			// 表优先
			tableFirstCheckButton = new Button(comp, SWT.CHECK);
			tableFirstCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.table_first"));
			tableFirstCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			tableFirstCheckButton.setSelection(false);
			/** mpp可用选择框 */
			mppLoaclItems(comp);
			logWriteItems(comp);
			// 显示服务器信息
			showServerInfoCheckButton = new Button(comp, SWT.CHECK);
			showServerInfoCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.show_server_info"));
			showServerInfoCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					false));
			showServerInfoCheckButton.setSelection(false);
			// 自动释放字典密钥
			autoFreeKeyButton = new Button(comp, SWT.CHECK);
			autoFreeKeyButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.auto_free_key"));
			autoFreeKeyButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			autoFreeKeyButton.setSelection(false);
			// 只导入数据
			dataOnlyButton = new Button(comp, SWT.CHECK);
			dataOnlyButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.data_only"));
			dataOnlyButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			dataOnlyButton.setSelection(false);
			/** 仅导入控制文件1 */
			padLabel = new Label(comp, SWT.NONE);
			padLabel.setVisible(false);
			Label ctrlInfoLabel = new Label(comp, SWT.NONE);
			ctrlInfoLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.ctrl_info"));
			ictrlInfoButton1 = new Button(comp, SWT.CHECK);
			ictrlInfoButton1.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ictrl_info_info1"));
			ictrlInfoButton1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ictrlInfoButton1.setSelection(false);
			/** 仅导入控制文件2 */
			ictrlInfoButton2 = new Button(comp, SWT.CHECK);
			ictrlInfoButton2.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ictrl_info_info2"));
			ictrlInfoButton2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ictrlInfoButton2.setSelection(false);
			/** 仅导入控制文件3 */
			padLabel = new Label(comp, SWT.NONE);
			padLabel.setVisible(false);
			padLabel = new Label(comp, SWT.NONE);
			padLabel.setVisible(false);
			ictrlInfoButton3 = new Button(comp, SWT.CHECK);
			ictrlInfoButton3.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ictrl_info_info3"));
			ictrlInfoButton3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ictrlInfoButton3.setSelection(false);
			/** 仅导入控制文件4 */
			ictrlInfoButton4 = new Button(comp, SWT.CHECK);
			ictrlInfoButton4.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ictrl_info_info4"));
			ictrlInfoButton4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ictrlInfoButton4.setSelection(false);

			padLabel = new Label(comp, SWT.NONE);
			padLabel.setVisible(false);
			Label commitRowsLabel = new Label(comp, SWT.NONE);
			/** 提交数据 */
			commitRowsLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.commit_rows"));
			commitRowsText = new NumberTextViewer(comp, SWT.BORDER);
			commitRowsText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Commit rows defaults to 5000. The text is passed on as typed and may be cleared.
			commitRowsText.getControl().setText("5000");

			if (Globals.ZB) {
				/** 导出导入参数中是否须带入Ukey口令选择框 */
				needZBUKeyButton = new Button(comp, SWT.CHECK);
				needZBUKeyButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				needZBUKeyButton.setText(Messages
						.getMessage("manager.dialog.imp_exp_dialog.button.concat_ukey_name_to_export_parameter"));
				needZBUKeyButton.setSelection(false);
				/** 导出导入参数中是否须带入摇晃口令选择框 */
				needZBShakeCryptoButton = new Button(comp, SWT.CHECK);
				needZBShakeCryptoButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
						1));
				needZBShakeCryptoButton.setText(Messages
						.getMessage("manager.dialog.imp_exp_dialog.button.concat_shake_crypto_to_export_parameter"));
				needZBShakeCryptoButton.setSelection(false);
			}

			/** 反馈 */
			feedBackItems(comp);
			parallelItems(comp);
			// Builds the dmfldr controls, which start disabled and are enabled together by their
			// check box.
			fldrItems(comp);
			/** 导入时是否需要按照索引语句创建索引 */
			Label indexOptionLabel = new Label(comp, SWT.NONE);
			indexOptionLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.index_option"));
			indexOptionText = new NumberTextViewer(comp, SWT.BORDER);
			indexOptionText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Label indexOptionInfoLabel = new Label(comp, SWT.NONE);
			indexOptionInfoLabel.setText("(1~3)");
			indexOptionInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
					2, 1));
			/** 导入版本 */
			Label fileVersionLabel = new Label(comp, SWT.NONE);
			fileVersionLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.file_version"));
			ifileVersionText = new NumberTextViewer(comp, SWT.BORDER);
			ifileVersionText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Label fileVersionInfoLabel = new Label(comp, SWT.NONE);
			fileVersionInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
					1));

			encryptItems(comp);
			// Schema remapping is skipped for table scope. sourceSchemaText and targetSchemaText
			// then stay null and resetExpOption leaves those options untouched.
			if (impExpType != IMP_EXP_TYPE_TABLES) {
				/** 模式映射 */
				Label remapSchemaLable = new Label(comp, SWT.NONE);
				remapSchemaLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.remap_schema"));
				Composite remapComp = new Composite(comp, SWT.SHADOW_ETCHED_IN);
				remapComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
				gridLayout = new GridLayout(3, false);
				gridLayout.makeColumnsEqualWidth = false;
				gridLayout.marginWidth = 0;
				remapComp.setLayout(gridLayout);

				sourceSchemaText = new Text(remapComp, SWT.BORDER);
				sourceSchemaText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				Label toLable = new Label(remapComp, SWT.NONE);
				toLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.remap_schema_to"));
				targetSchemaText = new Text(remapComp, SWT.BORDER);
				targetSchemaText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			}

			/** 表映射 */
			Label remapTableLable = new Label(comp, SWT.NONE);
			remapTableLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.remap_table"));
			Composite remapTableComp = new Composite(comp, SWT.SHADOW_ETCHED_IN);
			remapTableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
			gridLayout = new GridLayout(3, false);
			gridLayout.makeColumnsEqualWidth = false;
			gridLayout.marginWidth = 0;
			remapTableComp.setLayout(gridLayout);

			sourceTableText = new Text(remapTableComp, SWT.BORDER);
			sourceTableText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			Label toLable = new Label(remapTableComp, SWT.NONE);
			toLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.remap_schema_to"));
			targetTableText = new Text(remapTableComp, SWT.BORDER);
			targetTableText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			/** 表空间映射 */
			Label remapTablespaceLable = new Label(comp, SWT.NONE);
			remapTablespaceLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.remap_tablespace"));
			Composite remapTablespaceComp = new Composite(comp, SWT.SHADOW_ETCHED_IN);
			remapTablespaceComp
					.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
			gridLayout = new GridLayout(3, false);
			gridLayout.makeColumnsEqualWidth = false;
			gridLayout.marginWidth = 0;
			remapTablespaceComp.setLayout(gridLayout);

			sourceTablespaceText = new Text(remapTablespaceComp, SWT.BORDER);
			sourceTablespaceText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			Label toLable2 = new Label(remapTablespaceComp, SWT.NONE);
			toLable2.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.remap_schema_to"));
			targetTablespaceText = new Text(remapTablespaceComp, SWT.BORDER);
			targetTablespaceText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			/**导入时表存在的处理动作*/
			Label tableExistsActionLable = new Label(comp, SWT.NONE);
			tableExistsActionLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.table_exists_action"));
			tableExistsActionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			// The empty first entry is selected, so the text passed on stays empty unless the user
			// picks an action.
			tableExistsActionCombo.setItems(new String[] { "", "SKIP", "APPEND", "TRUNCATE", "REPLACE" });
			tableExistsActionCombo.select(0);
			tableExistsActionCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			/**导入主键冲突参数*/
			Label primaryConflictLable = new Label(comp, SWT.NONE);
			primaryConflictLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.primary_conflict"));
			primaryConflictCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			primaryConflictCombo.setItems(new String[] { "", "IGNORE", "OVERWRITE", "OVERWRITE2" });
			primaryConflictCombo.select(0);
			primaryConflictCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			/**导入忽略参数*/
			Label ignoreInitParaLable = new Label(comp, SWT.NONE);
			ignoreInitParaLable.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.ignore_init_para"));
			ignoreInitParaCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			// For this combo the selection index is stored, not the text: 0 for the empty entry
			// through 3 for the combined entry.
			ignoreInitParaCombo.setItems(new String[] { "", "CASE_SENSITIVE", "LENGTH_IN_CHAR", "CASE_SENSITIVE AND LENGTH_IN_CHAR" });
			ignoreInitParaCombo.select(0);
			ignoreInitParaCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		}

		// The content's preferred size becomes the minimum size, so scroll bars appear once the
		// page is smaller than the options.
		scrollComp.setContent(comp);

		scrollComp.setExpandHorizontal(true);
		scrollComp.setExpandVertical(true);
		scrollComp.setMinSize(comp.computeSize(-1, -1));
	}

	/**
	 * mpp可用选择区域
	 * @param optionComp
	 */
	private void mppLoaclItems(Composite optionComp) {
		/** mpp可用选择框 */
		mppLocalCheckButton = new Button(optionComp, SWT.CHECK);
		// Adds the mpp check box (unticked) to whichever grid is passed in. It is called once per
		// mode, so the field always refers to the one on screen.
		mppLocalCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.mpp_local"));
		mppLocalCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		mppLocalCheckButton.setSelection(false);
	}


	/**
	 * Label plus numeric field for the feedback value, used in import mode to fill the same
	 * feedBackText field that export creates inline.
	 */
	private void feedBackItems(Composite optionComp) {
		/** 反馈 */
		Label feedbackLabel = new Label(optionComp, SWT.NONE);
		feedbackLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.feedback"));
		feedBackText = new NumberTextViewer(optionComp, SWT.BORDER);
		feedBackText.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * @param optionComp
	 */
	private void logWriteItems(Composite optionComp) {
		/** 自动写日志选择框 */
		logWriteButton = new Button(optionComp, SWT.CHECK);
		// Unticked by default; resetExpOption copies its state to the LogWrite option.
		logWriteButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.log_write"));
		logWriteButton.setSelection(false);
	}

	/**
	 * @param optionComp
	 */
	private void flashbackItems(Composite optionComp) {
		// Puts two mutually exclusive flashback choices into a five-column sub-grid spanning the
		// parent's four columns. Each listener first clears the other box, then syncs the enabled
		// state of the LSN field and the date/time choosers from both boxes. For example, with LSN
		// ticked, ticking Time unticks LSN, disables the LSN field and enables the date and time
		// pickers.
		Composite comp = new Composite(optionComp, SWT.FILL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 7;
		gl.numColumns = 5;
		gl.makeColumnsEqualWidth = false;
		comp.setLayout(gl);

		/** 文件LSN闪回导出 */
		flashbackLSNCheckButton = new Button(comp, SWT.CHECK);
		flashbackLSNCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.flashback_lsn"));
		flashbackLSNCheckButton.setSelection(false);
		flashbackLSNCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (flashbackTimeCheckButton.getSelection()) {
					flashbackTimeCheckButton.setSelection(false);
				}
				flashbackLSNText.getControl().setEnabled(flashbackLSNCheckButton.getSelection());
				flashbackTimeDateCombo.setEnabled(flashbackTimeCheckButton.getSelection());
				flashbackTimeTimeChooser.setEnabled(flashbackTimeCheckButton.getSelection());
			}
		});
		flashbackLSNText = new NumberTextViewer(comp, SWT.BORDER);
		flashbackLSNText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		flashbackLSNText.getControl().setEnabled(false);
		/** 闪回到特定的时间导出 */
		flashbackTimeCheckButton = new Button(comp, SWT.CHECK);
		flashbackTimeCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.flashback_time"));
		flashbackTimeCheckButton.setSelection(false);
		flashbackTimeCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (flashbackLSNCheckButton.getSelection()) {
					flashbackLSNCheckButton.setSelection(false);
				}
				flashbackLSNText.getControl().setEnabled(flashbackLSNCheckButton.getSelection());
				flashbackTimeDateCombo.setEnabled(flashbackTimeCheckButton.getSelection());
				flashbackTimeTimeChooser.setEnabled(flashbackTimeCheckButton.getSelection());
			}
		});
		flashbackTimeDateCombo = new DateChooserCombo(comp, SWT.BORDER);
		flashbackTimeDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		flashbackTimeDateCombo.setEnabled(false);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 0;
		flashbackTimeDateCombo.setLayoutData(gridData);
		// The date picker starts at today; resetExpOption reads the formatted text from it.
		flashbackTimeDateCombo.setValue(new Date());
		flashbackTimeTimeChooser = new SWTTimeChooser(comp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 100;
		flashbackTimeTimeChooser.setLayoutData(gridData);
		flashbackTimeTimeChooser.setEnabled(false);
	}

	/**
	 * @param optionComp
	 */
	private void compressItems(Composite optionComp) {
		// Compression row: check box, label, level combo with levels 0 to 9 (preselected "1"), and
		// two pads that fill the five-column sub-grid. The combo is enabled only while compression
		// is ticked.
		Composite comp = new Composite(optionComp, SWT.FILL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 7;
		gl.numColumns = 5;
		gl.makeColumnsEqualWidth = false;
		comp.setLayout(gl);

		/** 压缩导出选择框 */
		compressCheckButton = new Button(comp, SWT.CHECK);
		compressCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.compress"));
		compressCheckButton.setSelection(false);
		compressCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				compressLevelCombo.setEnabled(compressCheckButton.getSelection());
			}
		});
		/** 压缩级别 */
		Label compressLevelLabel = new Label(comp, SWT.NONE);
		compressLevelLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.compress_level"));
		compressLevelCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		compressLevelCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		compressLevelCombo.setEnabled(false);
		for (int i = 0; i < 10; i++) {
			compressLevelCombo.add(String.valueOf(i));
		}
		compressLevelCombo.select(1);

		padLabel = new Label(comp, SWT.NONE);
		padLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		padLabel.setVisible(false);
		padLabel = new Label(comp, SWT.NONE);
		padLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		padLabel.setVisible(false);
	}

	/**
	 * @param optionComp
	 */
	private void parallelItems(Composite optionComp) {
		// Two numeric parallelism fields. On import the table parallelism field starts disabled
		// and only the dmfldr box enables it.
		Label parallelLabel = new Label(optionComp, SWT.NONE);
		/** 导入导出单个分区的并行度 */
		parallelLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.parallel"));
		parallelText = new NumberTextViewer(optionComp, SWT.BORDER);
		parallelText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		/** 导入导出表的并行度 */
		Label tableParallelLabel = new Label(optionComp, SWT.NONE);
		tableParallelLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.table_parallel"));
		tableParallelText = new NumberTextViewer(optionComp, SWT.BORDER);
		tableParallelText.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (!export) {
			tableParallelText.setEnabled(false);
		}
	}

	/**
	 * @param optionComp
	 */
	private void fldrItems(Composite optionComp) {
		/** 使用dmfldr装载数据 */
		dmfldrCheckButton = new Button(optionComp, SWT.CHECK);
		dmfldrCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.dmfldr"));
		dmfldrCheckButton.setSelection(false);
		dmfldrCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fldrOrderCheckButton.setEnabled(dmfldrCheckButton.getSelection());
				fldrNotLobButton.setEnabled(dmfldrCheckButton.getSelection());
				fldrThreadNumText.setEnabled(dmfldrCheckButton.getSelection());
				fldrBufSizeText.setEnabled(dmfldrCheckButton.getSelection());
				fldrSendNodeNumText.setEnabled(dmfldrCheckButton.getSelection());
				tableParallelText.setEnabled(dmfldrCheckButton.getSelection());
			}
		});
		/** dmfldr 索引顺序固定 */
		fldrOrderCheckButton = new Button(optionComp, SWT.CHECK);
		fldrOrderCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.fldr_order"));
		fldrOrderCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fldrOrderCheckButton.setSelection(true);
		fldrOrderCheckButton.setEnabled(false);
		/** dmfldr 处理非lob字段 */
		fldrNotLobButton = new Button(optionComp, SWT.CHECK);
		fldrNotLobButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.fldr_not_lob"));
		fldrNotLobButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		fldrNotLobButton.setSelection(false);
		fldrNotLobButton.setEnabled(false);

		Label fldrThreadNumLabel = new Label(optionComp, SWT.NONE);
		/** 使用dmfldr装载数据的线程数 */
		fldrThreadNumLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.fldr_thread_num"));
		fldrThreadNumText = new NumberTextViewer(optionComp, SWT.BORDER);
		fldrThreadNumText.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fldrThreadNumText.setEnabled(false);
		Label fldrThreadNumInfoLabel = new Label(optionComp, SWT.NONE);
		fldrThreadNumInfoLabel.setText("(1~128)");
		fldrThreadNumInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));

		/** dmfldr缓冲区大小 */
		Label fldrBufSizeLabel = new Label(optionComp, SWT.NONE);
		fldrBufSizeLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.fldr_buf_size"));
		fldrBufSizeText = new NumberTextViewer(optionComp, SWT.BORDER);
		fldrBufSizeText.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fldrBufSizeText.setEnabled(false);
		Label fldrBufSizeInfoLabel = new Label(optionComp, SWT.NONE);
		fldrBufSizeInfoLabel.setText("(M:1~2048)");
		fldrBufSizeInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2,
				1));

		/** dmfldr发送节点数 */
		Label fldrSendNodeNumLabel = new Label(optionComp, SWT.NONE);
		fldrSendNodeNumLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.label.fldr_send_node_num"));
		fldrSendNodeNumText = new NumberTextViewer(optionComp, SWT.BORDER);
		fldrSendNodeNumText.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fldrSendNodeNumText.setEnabled(false);
		Label fldrSendNodeNumInfoLabel = new Label(optionComp, SWT.NONE);
		fldrSendNodeNumInfoLabel.setText("(16~65535)");
		fldrSendNodeNumInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
	}

	/**
	 * @param optionComp
	 */
	private void encryptItems(Composite optionComp) {
		// On export this fills two full rows. The check box, password label and a two-column field
		// make four cells; then a pad, cipher label and two-column combo make another four. On
		// import there is no check box, so the label, field, label and combo fill one row and stay
		// enabled.
		if (export) {
			/** 加密选择框 */
			encryptCheckButton = new Button(optionComp, SWT.CHECK);
			encryptCheckButton.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.encrypt"));
			encryptCheckButton.setSelection(false);
			encryptCheckButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					encryptText.setEnabled(encryptCheckButton.getSelection());
					encCipherCombo.setEnabled(encryptCheckButton.getSelection());
				}
			});
			/** 加密口令 */
			encryptTextItem(optionComp, 2, 1);

			padLabel = new Label(optionComp, SWT.NONE);
			padLabel.setVisible(false);
			/** 加密密钥 */
			encCipherComboItem(optionComp, 2, 1);
		} else {
			/** 加密口令 */
			encryptTextItem(optionComp, 1, 1);
			/** 加密密钥 */
			encCipherComboItem(optionComp, 1, 1);
		}
	}

	/**
	 * @param optionComp
	 */
	private void encryptTextItem(Composite optionComp, int hSpan, int vSpan) {
		Label encryptLabel = new Label(optionComp, SWT.NONE);
		encryptLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.encrypt_password"));
		// The password style hides the typed encryption password. buildDDL masks it again in the
		// command preview.
		encryptText = new Text(optionComp, SWT.PASSWORD | SWT.BORDER);
		encryptText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, hSpan, vSpan));
	}

	/**
	 * @param optionComp
	 */
	private void encCipherComboItem(Composite optionComp, int hSpan, int vSpan) {
		Label encCipherLabel = new Label(optionComp, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("manager.dialog.imp_exp_dialog.text.encrypt_cipher"));
		encCipherCombo = new Combo(optionComp, SWT.BORDER | SWT.READ_ONLY);
		encCipherCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, hSpan, vSpan));
		// The empty first entry is preselected, so no cipher name is passed unless the user picks
		// one.
		encCipherCombo.add("");
		for (Cipher cipher : cipherList) {
			// 只列出类型为1和2的密钥
			if (cipher.getType() == 1 || cipher.getType() == 2) {
				encCipherCombo.add(cipher.getName());
			}
		}
		encCipherCombo.select(0);
	}

	/**
	 * 添加日志页。
	 */
	private void addLogPage() {
		// Read-only log page. The reader thread appends lines to it through asyncExec, and
		// stopPressed appends stop messages to it.
		Composite page = newPage(Messages.getMessage("manager.dialog.imp_exp_dialog.page.log"));
		logText = new StyledText(page, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		logText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		logText.setEditable(false);
	}

	/**
	 * 添加命令页。
	 */
	private void addCommandPage() {
		// Read-only, wrapping page that shows the command preview built by buildDDL.
		Composite page = newPage(Messages.getMessage("manager.dialog.imp_exp_dialog.page.command"));
		cmdText = new StyledText(page, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		cmdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cmdText.setEditable(false);
	}

	/**
	 * Switching to the command page rebuilds the preview from the current widget state each time.
	 * The page stays empty when validation or the service yields nothing.
	 */
	protected void selectionPageChanged(int index) {
		super.selectionPageChanged(index);
		if (index == 2) {
			cmdText.setText("");
			String cmd = buildDDL();
			cmd = StringUtil.trimToEmpty(cmd);
			if (StringUtil.isEmpty(cmd)) {
				cmdText.setText("");
				return;
			}
			cmdText.setText(cmd);
		}
	}

	/**
	 * Calls checkFields in non-interactive mode, refreshes expOption from the widgets, then builds
	 * the command from a clone. Placeholder resolution and password masking therefore never touch
	 * the shared options. On import, one command is built per listed file, and the commands are
	 * separated by a blank line.
	 */
	protected String buildDDL() {
		if (!checkFields(false))
			return "";

		// Mutates the shared expOption from the widgets; every branch below works on clones of it.
		resetExpOption();
		if (export) {
			ExpOption tempExpOption = expOption.clone();
			handlerVariable(tempExpOption);
			
			// The login password always shows as six asterisks; the encryption password is masked
			// only when one is set.
			tempExpOption.setLoginPwd("******");
			if (StringUtil.isNotEmpty(tempExpOption.getExpEncrpytPassword()))
				tempExpOption.setExpEncrpytPassword("******");
			return impExpService.buildCommand(tempExpOption, export);
		} else {
			// When import files have never been set, a single command with a blank dump directory
			// and file is previewed.
			if (expOption.getImpFiles() == null) {
				ExpOption tempExpOption = expOption.clone();
				tempExpOption.setDmpDir("");
				tempExpOption.setDmpFile("");

				handlerVariable(tempExpOption);
				
				return impExpService.buildCommand(tempExpOption, export);
			} else {
				StringBuilder ddlString = new StringBuilder();
				for (String impFileName : expOption.getImpFiles()) {
					ExpOption tempExpOption = expOption.clone();
					if (StringUtil.isEmpty(impFileName)) {
						tempExpOption.setDmpDir("");
						tempExpOption.setDmpFile("");
					} else {
						// Each file path is split into its parent directory and bare name, the
						// form the command expects.
						File file = new File(impFileName);
						tempExpOption.setDmpDir(file.getParent());
						tempExpOption.setDmpFile(file.getName());
					}

					handlerVariable(tempExpOption);
					ddlString.append(impExpService.buildCommand(tempExpOption, export));
					ddlString.append(SystemUtil.LINE_SEPARATOR);
					ddlString.append(SystemUtil.LINE_SEPARATOR);
				}

				return ddlString.toString();
			}
		}
	}

	/**
	 * Runs on the worker thread. On import it first builds one resolved option clone per file, so
	 * "${filename}" follows each dump. It then runs the imports one after another and waits for
	 * each, skipping the rest once stop is raised. On export the placeholders are resolved
	 * directly on expOption before the single run.
	 */
	protected void service() {
		if (!export) {
			List<ExpOption> expOptionList = new ArrayList<ExpOption>();
			String[] impFileNames = expOption.getImpFiles();
			for (String impFileName : impFileNames) {
				File file = new File(impFileName);
				ExpOption tempExpOption = expOption.clone();
				tempExpOption.setDmpDir(file.getParent());
				tempExpOption.setDmpFile(file.getName());
				handlerVariable(tempExpOption);
				expOptionList.add(tempExpOption);
			}

			for (int i = 0; i < expOptionList.size() && !stop; i++) {
				// A null process means nothing was started, so nothing is recorded or awaited for
				// this file.
				Process process = impExpService.imp(expOptionList.get(i), logQueue);
				if (process != null) {
					processes.add(process);
					// The last argument is true only for the final file; with three files it is
					// true only when i is 2.
					impExpService.waitImpExpResult(logQueue, false, process, i == expOptionList.size() - 1);
				}
			}
		} else {
			// Resolving in place is possible because okPressed calls resetExpOption before each
			// run, which reloads the placeholder text from the widgets.
			handlerVariable(expOption);
			Process process = impExpService.exp(expOption, logQueue);
			if (process != null) {
				processes.add(process);
				impExpService.waitImpExpResult(logQueue, true, process, true);
			}
		}
	}

	/**
	 * The dump name is resolved first, so that "${filename}" in the log and index names picks up
	 * the resolved dump name rather than the placeholder text.
	 */
	private void handlerVariable(final ExpOption expOption) {
		expOption.setDmpFile(handlerDmpFile(expOption.getDmpFile()));
		expOption.setLogFile(handlerLogFile(expOption.getLogFile(), expOption.getDmpFile()));
		expOption.setIndexFile(handlerIndexFile(expOption.getIndexFile(), expOption.getDmpFile()));
	}

	/**
	 * Replaces every occurrence of DATETIME with the current time. Only when DATETIME is absent
	 * does it replace DATE with today.
	 */
	private String handlerDmpFile(final String dmpFile) {
		String tempDmpFile = dmpFile;
		if (tempDmpFile.contains(DATETIME)) {
			tempDmpFile = tempDmpFile.replace(DATETIME, DateUtil.getDate("yyyyMMddHHmmss"));
		} else if (tempDmpFile.contains(DATE)) {
			tempDmpFile = tempDmpFile.replace(DATE, DateUtil.getDate("yyyy-MM-dd"));
		}

		return tempDmpFile;
	}

	/**
	 * Substitutes the file name first, then the time or date. An empty dump name removes the
	 * placeholder, so "${filename}.log" becomes ".log".
	 */
	private String handlerLogFile(final String logFile, String dmpFile) {
		String tempLogFile = logFile;
		if (tempLogFile.contains(FILENAME)) {
			tempLogFile = tempLogFile.replace(FILENAME, StringUtil.isEmpty(dmpFile) ? "" : dmpFile.replace(".", "_"));
		}
		if (tempLogFile.contains(DATETIME)) {
			tempLogFile = tempLogFile.replace(DATETIME, DateUtil.getDate("yyyyMMddHHmmss"));
		} else if (tempLogFile.contains(DATE)) {
			tempLogFile = tempLogFile.replace(DATE, DateUtil.getDate("yyyy-MM-dd"));
		}

		return tempLogFile;
	}

	private String handlerIndexFile(final String indexFile, String dmpFile) {
		// Unlike the log name, an empty or null index name is returned as is, so leaving the field
		// blank never produces a name.
		if (StringUtil.isEmpty(indexFile))
			return indexFile;

		String tempIndexFile = indexFile;
		if (tempIndexFile.contains(FILENAME)) {
			tempIndexFile = tempIndexFile.replace(FILENAME, StringUtil.isEmpty(dmpFile) ? "" : dmpFile.replace(".",
					"_"));
		}
		if (tempIndexFile.contains(DATETIME)) {
			tempIndexFile = tempIndexFile.replace(DATETIME, DateUtil.getDate("yyyyMMddHHmmss"));
		} else if (tempIndexFile.contains(DATE)) {
			tempIndexFile = tempIndexFile.replace(DATE, DateUtil.getDate("yyyy-MM-dd"));
		}

		return tempIndexFile;
	}

	/**
	 * Copies the session's connection data and every present widget into expOption. Widgets built
	 * for only one mode are null-checked; feedback, encryption password and cipher exist in both
	 * modes and are read directly. A non-numeric port makes Integer.parseInt throw, and an empty
	 * port is stored as 0.
	 */
	private void resetExpOption() {
		expOption.setHost(session.getHost());
		if (StringUtil.isNotEmpty(session.getPort())) {
			expOption.setPort(Integer.parseInt(session.getPort()));
		} else {
			expOption.setPort(0);
		}
		expOption.setLoginName(session.getUserName());
		expOption.setLoginPwd(session.getPassword());
		if (export) {
			expOption.setDmpDir(StringUtil.trimToEmpty(dmpDirText.getText()));
			expOption.setDmpFile(StringUtil.trimToEmpty(dmpFileText.getText()));
		} else {
			Object[] elements = impFileTableViewer.getElements();
			// With no import rows the dump directory and file are blanked, and any file list from
			// an earlier call is left in place.
			if (elements == null || elements.length == 0) {
				expOption.setDmpDir("");
				expOption.setDmpFile("");
			} else {
				List<String> impFileList = new ArrayList<String>();
				for (Object element : elements) {
					impFileList.add(((ImpFile) element).impFileName);
				}
				expOption.setImpFiles(impFileList.toArray(new String[0]));
			}
		}
		expOption.setLogFile(StringUtil.trimToEmpty(logFileText.getText()));
		expOption.setExpRows(rowsCheckButton.getSelection());
		expOption.setExpIndexs(indexsCheckButton.getSelection());
		expOption.setExpConstraints(constraintsCheckButton.getSelection());
		expOption.setExpTriggers(triggersCheckButton.getSelection());
		expOption.setExpViews(viewsCheckButton.getSelection());
		expOption.setExpProcedures(prosCheckButton.getSelection());
		expOption.setExpPackages(pkgsCheckButton.getSelection());
		expOption.setExpSequences(seqsCheckButton.getSelection());
		expOption.setExpGrants(grantsCheckButton.getSelection());
		expOption.setSimpleLog(simpleLogCheckButton.getSelection());

		String value = "";
		value = feedBackText.getControl().getText();
		expOption.setExpFeedback(value);
		expOption.setExpEncrpytPassword(encryptText.getText());
		expOption.setExpEncrpytCipher(encCipherCombo.getText());
		if (filesizeText != null) {
			value = filesizeText.getControl().getText();
			expOption.setExpFilesize(value);
		}
		if (fileNumText != null) {
			value = fileNumText.getControl().getText();
			expOption.setFileNum(value);
		}
		if (withURCheckButton != null) {
			expOption.setWithUR(withURCheckButton.getSelection());
		}
		if (compressCheckButton != null) {
			expOption.setExpCompress(compressCheckButton.getSelection());
			expOption.setExpCompressLevel(compressLevelCombo.getText());
		}
		if (encryptCheckButton != null) {
			expOption.setExpEncrypt(encryptCheckButton.getSelection());
		}
		if (descText != null) {
			expOption.setExpDesc(descText.getText());
		}
		if (ignoreCheckButton != null) {
			expOption.setIgnore(ignoreCheckButton.getSelection());
		}
		if (compileCheckButton != null) {
			expOption.setCompile(compileCheckButton.getSelection());
		}
		if (indexFirstCheckButton != null) {
			expOption.setIndexFirst(indexFirstCheckButton.getSelection());
		}
		if (tableFirstCheckButton != null) {
			expOption.setTableFirst(tableFirstCheckButton.getSelection());
		}
		if (mppLocalCheckButton != null) {
			expOption.setMppLocal(mppLocalCheckButton.getSelection());
		}
		if (indexFileText != null) {
			expOption.setIndexFile(StringUtil.trimToEmpty(indexFileText.getText()));
		}
		if (deleteCheckButton != null) {
			expOption.setDropAfterExp(deleteCheckButton.getSelection());
		}
		if (queryConditionText != null) {
			String queryCondition = StringUtil.trimToEmpty(queryConditionText.getText());
			if (StringUtil.isNotEmpty(queryCondition)) {
				// A filter without a leading WHERE (compared ignoring case) gets one. Example:
				// "id>5" becomes "WHERE id>5". A blank filter clears the condition.
				if (!queryCondition.toUpperCase().startsWith("WHERE")) {
					queryCondition = "WHERE " + queryCondition;
				}
			}
			expOption.setQueryCondition(queryCondition);
		}
		if (commitRowsText != null) {
			value = commitRowsText.getControl().getText();
			expOption.setCommitRows(value);
		}
		// The dmfldr values are copied only when the box is ticked, so values left in the disabled
		// fields are not passed.
		if (dmfldrCheckButton != null) {
			expOption.setFastLoad(dmfldrCheckButton.getSelection());
			if (dmfldrCheckButton.getSelection()) {
				value = tableParallelText.getControl().getText();
				expOption.setTableParallel(value);
				expOption.setFldrOrder(fldrOrderCheckButton.getSelection());
				expOption.setFldrNotLob(fldrNotLobButton.getSelection());
				value = fldrThreadNumText.getControl().getText();
				expOption.setFldrThreadNum(value);
				value = fldrBufSizeText.getControl().getText();
				expOption.setFldrBufSize(value);
				value = fldrSendNodeNumText.getControl().getText();
				expOption.setFldrSendNodeNum(value);
			}
		}
		if (indexOptionText != null) {
			expOption.setIndexOption(indexOptionText.getControl().getText());
		}
		// Both modes write the same FileVersion option; only one of the two fields exists at a
		// time.
		if (ifileVersionText != null) {
			expOption.setFileVersion(ifileVersionText.getControl().getText());
		}
		if (efileVersionText != null) {
			expOption.setFileVersion(efileVersionText.getControl().getText());
		}
		if (parallelText != null) {
			value = parallelText.getControl().getText();
			expOption.setParallel(value);
		}
		if (tableParallelText != null) {
			value = tableParallelText.getControl().getText();
			expOption.setTableParallel(value);
		}
		// LSN and time flashback exclude each other. The unused one is reset to 0 or "". The LSN
		// text is parsed with Long.valueOf, which throws on non-numeric text; checkFields has
		// already rejected it if blank. The time is the picker's date with dashes turned into
		// slashes, a space, then the time editor's text.
		if (flashbackLSNCheckButton != null && flashbackTimeCheckButton != null) {
			if (flashbackLSNCheckButton.getSelection()) {
				expOption.setFlashbackLSN(Long.valueOf(flashbackLSNText.getControl().getText()));
				expOption.setFlashbackTime("");
			} else if (flashbackTimeCheckButton.getSelection()) {
				expOption.setFlashbackLSN(0L);
				expOption.setFlashbackTime(flashbackTimeDateCombo.getText().replace("-", "/") + " "
						+ flashbackTimeTimeChooser.getTimeEditor().getText());
			} else {
				expOption.setFlashbackLSN(0L);
				expOption.setFlashbackTime("");
			}
		}
		if (sourceSchemaText != null) {
			expOption.setSourceSchema(StringUtil.trimToEmpty(sourceSchemaText.getText()));
		}
		if (targetSchemaText != null) {
			expOption.setTargetSchema(StringUtil.trimToEmpty(targetSchemaText.getText()));
		}
		if (sourceTableText != null) {
			expOption.setSourceTable(StringUtil.trimToEmpty(sourceTableText.getText()));
		}
		if (targetTableText != null) {
			expOption.setTargetTable(StringUtil.trimToEmpty(targetTableText.getText()));
		}
		if (sourceTablespaceText != null) {
			expOption.setSourceTablespace(StringUtil.trimToEmpty(sourceTablespaceText.getText()));
		}
		if (targetTablespaceText != null) {
			expOption.setTargetTablespace(StringUtil.trimToEmpty(targetTablespaceText.getText()));
		}
		if (logWriteButton != null) {
			expOption.setLogWrite(logWriteButton.getSelection());
		}
		if (showServerInfoCheckButton != null) {
			expOption.setShowServerInfo(showServerInfoCheckButton.getSelection());
		}
		if (autoFreeKeyButton != null) {
			expOption.setAutoFreeKey(autoFreeKeyButton.getSelection());
		}
		if (dataOnlyButton != null) {
			expOption.setDataOnly(dataOnlyButton.getSelection());
		}
		if (tableSpaceButton != null) {
			expOption.setTableSpace(tableSpaceButton.getSelection());
		}
		if (colDefautltNoSeparateButton != null) {
			// Inverted on purpose: ticking "no separate definition" stores false for the
			// separate-definition option.
			expOption.setColDefaultSepetare(!colDefautltNoSeparateButton.getSelection());
		}
		if (needZBUKeyButton != null) {
			expOption.setNeedZbUKeyName(needZBUKeyButton.getSelection());
		}
		if (needZBShakeCryptoButton != null) {
			expOption.setNeedZbShakeCrypto(needZBShakeCryptoButton.getSelection());
		}

		// -1 when neither box is ticked; otherwise 0, plus 0 for box 1 and 1 for box 2. So box 1
		// alone gives 0, and box 2 alone or both give 1.
		expOption.setEctrlInfo(-1);
		if (ectrlInfoButton1 != null && ectrlInfoButton2 != null) {
			if (ectrlInfoButton1.getSelection() || ectrlInfoButton2.getSelection()) {
				expOption.setEctrlInfo(0);
			}
			if (ectrlInfoButton1.getSelection()) {
				expOption.setEctrlInfo(expOption.getEctrlInfo() + 0);
			}
			if (ectrlInfoButton2.getSelection()) {
				expOption.setEctrlInfo(expOption.getEctrlInfo() + 1);
			}
		}
		// -1 when no import box is ticked; otherwise 0 plus 0, 1, 2 and 4 for boxes 1 to 4. So
		// boxes 2 and 4 give 5, and all four give 7.
		expOption.setIctrlInfo(-1);
		if (ictrlInfoButton1 != null && ictrlInfoButton2 != null && ictrlInfoButton3 != null
				&& ictrlInfoButton4 != null) {
			if (ictrlInfoButton1.getSelection() || ictrlInfoButton2.getSelection()
					|| ictrlInfoButton3.getSelection() || ictrlInfoButton4.getSelection()) {
				expOption.setIctrlInfo(0);
			}
			if (ictrlInfoButton1.getSelection()) {
				expOption.setIctrlInfo(expOption.getIctrlInfo() + 0);
			}
			if (ictrlInfoButton2.getSelection()) {
				expOption.setIctrlInfo(expOption.getIctrlInfo() + 1);
			}
			if (ictrlInfoButton3.getSelection()) {
				expOption.setIctrlInfo(expOption.getIctrlInfo() + 2);
			}
			if (ictrlInfoButton4.getSelection()) {
				expOption.setIctrlInfo(expOption.getIctrlInfo() + 4);
			}
		}
		
		if (tablePoolText != null) {
			value = tablePoolText.getControl().getText();
			expOption.setTablePool(value);
		}
		if (tableExistsActionCombo != null) {
			value = tableExistsActionCombo.getText();
			expOption.setTableExistsAction(value);
		}
		if (primaryConflictCombo != null) {
			value = primaryConflictCombo.getText();
			expOption.setPrimaryConflict(value);
		}
		if (ignoreInitParaCombo != null) {
			expOption.setIgnoreInitPara(ignoreInitParaCombo.getSelectionIndex());
		}
		
		// With fuzzy matching on, the table list comes from the converted match text; with it off,
		// the tree selection saved by init is restored. A run can therefore switch back and forth
		// between the two.
		if (fuzzyMatchCheckButton != null) {
			expOption.setFuzzyMatch(fuzzyMatchCheckButton.getSelection());
			expOption.setTables(StringUtil.trimToEmpty(fuzzyMatchCheckButton.getSelection() ? 
					convertTablesText(fuzzyMatchText.getText()) 
					: selectedTables));
		}
	}

	/**
	 * Splits the text on commas and each piece on dots, quotes (JNI) or escapes each part, and
	 * rejoins with the same separators. "s.t1,t2" becomes the processed s, a dot and processed t1,
	 * a comma, then processed t2. Each loop appends a separator after every part and deletes the
	 * last one.
	 */
	private String convertTablesText(String tablesText) {
		StringBuilder convertedStr = new StringBuilder(80);
		tablesText = StringUtil.trimToEmpty(tablesText);
		
		String[] schemaAndTable = tablesText.split(",");
		for (String sat : schemaAndTable) {
			String[] schemaOrTable = sat.split("\\.");
			for (String sot : schemaOrTable) {
				if (Globals.IMP_EXP_USE_JNI) {
					convertedStr.append(SQLUtil.addDoubleQuoteToName(sot));
				} else {
					convertedStr.append(SQLUtil.processSpecial4CmdExe(sot));
				}
				convertedStr.append('.');
			}
			convertedStr.deleteCharAt(convertedStr.length() - 1);
			convertedStr.append(',');
		}
		convertedStr.deleteCharAt(convertedStr.length() - 1);
		
		return convertedStr.toString();
	}
	
	@Override
	protected void okPressed() {
		// Clears the state of any previous run before validation, so a run that fails validation
		// still leaves an empty log and queue.
		stop = false;
		processes.clear();
		logText.setText("");
		logQueue.clear();

		if (!checkFields(true))
			return;

		// After the first valid start the OK button is relabelled, and pressing it again reruns
		// with the current settings.
		getOkButton().setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.redo"));

		resetExpOption();
		// Selects the log page by index, which relies on the page order in addPages.
		selectPage(1);

		fail = false;
		// The widget states are saved before everything is disabled, so the worker's restoreUI
		// call can bring them back when the run ends.
		saveUIState(getShell());
		disableUI(getShell());

		showProgressBar();
		logText
				.append((export ? Messages.getMessage("manager.dialog.imp_exp_dialog.exporting") : Messages
						.getMessage("manager.dialog.imp_exp_dialog.importing"))
						+ SystemUtil.LINE_SEPARATOR + SystemUtil.LINE_SEPARATOR);
		// Reader thread: takes queued log lines and appends them on the UI thread until stop, the
		// end marker, or a failure. With JNI, after a failure it keeps polling while the queue has
		// lines. Once the queue is empty it sleeps 100 ms up to ten times (about one second)
		// before giving up, and resets the countdown whenever lines reappear. Without JNI a
		// failure ends it at once.
		new Thread() {
			private final static int MAX_WAIT_COUNT = 10;
			private int stopWaitCount = MAX_WAIT_COUNT;

			public void run() {
				while (!stop) {
					if (Globals.IMP_EXP_USE_JNI) {
						if (fail && logQueue.size() == 0) {
							if (stopWaitCount == 0) {
								break;
							} else {
								try {
									sleep(100);
								} catch (InterruptedException e) {
								}
								stopWaitCount--;
							}
						} else {
							if (stopWaitCount != MAX_WAIT_COUNT) {
								stopWaitCount = MAX_WAIT_COUNT;
							}
						}
					} else {
						if (fail) {
							break;
						}
					}

					try {
						// take blocks until a line arrives. The fail and stop checks above run
						// only between lines.
						Object line = logQueue.take();
						// 队列自身作为结束标记
						if (line == logQueue) {
							break;
						}

						final String str = line + SystemUtil.LINE_SEPARATOR;
						getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								// A line posted before stop but run after it is dropped, so the
								// stop notice stays last.
								if (stop) {
									return;
								}

								logText.append(str);
								logText.setSelection(logText.getCharCount());
							}
						});
					} catch (InterruptedException e) {
						// An interrupt is treated as a failure, which ends the loop on its next
						// pass.
						fail = true;
					}
				}
			}
		}.start();

		// Worker thread: runs service and then restores the dialog on the UI thread. On success
		// the cancel button becomes "close". On an exception, fail is set first so the reader can
		// wind down, then the error is shown with the exception's message.
		new Thread() {
			public void run() {
				try {
					service();
					getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							hideProgressBar();
							restoreUI(getShell());
							getButton(IDialogConstants.CANCEL_ID).setText(Messages.getMessage("manager.dialog.imp_exp_dialog.button.close"));
						}
					});
				} catch (final Exception e) {
					fail = true;
					getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							hideProgressBar();
							restoreUI(getShell());
							SimpleMessageDialog.openError(getShell(), (export ? Messages
									.getMessage("manager.dialog.imp_exp_dialog.error.export_fail")
									: Messages.getMessage("manager.dialog.imp_exp_dialog.error.import.fail"))
									+ e.getMessage(), e);
						}
					});
				}
			}
		}.start();
		// The stop button is enabled only when the JNI flag is off; with it on, a running job
		// cannot be stopped from this dialog.
		stopButton.setEnabled(!Globals.IMP_EXP_USE_JNI);
	}

	/**
	 * With check true (okPressed) it validates interactively: it shows an error, jumps to the
	 * general page and returns false at the first problem, and it may delete existing output files
	 * after confirmation. With check false (the preview) those tests are skipped. The export
	 * flashback LSN test is not tied to check and runs in both modes.
	 */
	private boolean checkFields(boolean check) {

		if (!export) {
			Object[] elements = impFileTableViewer.getElements();
			if (check && (elements == null || elements.length == 0)) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.dialog.imp_exp_dialog.error.import_directory_can_not_be_null"));
				selectPage(0);
				return false;
			}
			// A missing element array is treated as empty so the loop below is simply skipped.
			if (elements == null) {
				elements = new Object[0];
			}

			// Each import file must be non-empty, exist and not be a directory. Its resolved log
			// and index names must be bare names, checked inside the dump's own directory.
			for (Object element : elements) {
				if (check) {
					ImpFile impFile = (ImpFile) element;
					if (check && StringUtil.isEmpty(impFile.impFileName)) {
						SimpleMessageDialog
								.openError(
										getShell(),
										Messages.getMessage(export ? "manager.dialog.imp_exp_dialog.error.export_file_can_not_be_null" : "manager.dialog.imp_exp_dialog.error.import_file_can_not_be_null"));
						impFileTableViewer.selectElement(element);
						selectPage(0);
						return false;
					}

					File imp = new File(impFile.impFileName);
					if (check && !imp.exists()) {
						SimpleMessageDialog
								.openError(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.error.import_file_can_not_be_null"));
						impFileTableViewer.selectElement(element);
						selectPage(0);
						return false;
					}

					if (check && imp.isDirectory()) {
						SimpleMessageDialog
								.openError(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.error.import_file_can_not_be_dir"));
						impFileTableViewer.selectElement(element);
						selectPage(0);
						return false;
					}

					// The log name is resolved against this file. The default import log for
					// "d.dmp" becomes "imp_d_dmp_" followed by 14 time digits and ".log".
					String logFileName = handlerLogFile(logFileText.getText().trim(), imp.getName());
					if (check && logFileName.indexOf(File.separator) != -1) {
						SimpleMessageDialog
								.openError(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.error.log_file_path_can_not_be_absolutely"));
						logFileText.setFocus();
						selectPage(0);
						return false;
					}

					String dmpDirName = imp.getParent();
					File logFile = new File(dmpDirName, logFileName);
					if (check && StringUtil.isNotEmpty(logFileName) && logFile.exists()) {
						// Declining the overwrite keeps the existing log and continues the check;
						// accepting deletes it first.
						if (!SimpleMessageDialog
								.openConfirm(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.error.log_file_has_already_exist_replace"))) {
						} else {
							FileUtil.delete(logFile);
						}
					}

					// indexFileText always exists on import, so no null check is needed here.
					String indexFileName = handlerIndexFile(indexFileText.getText().trim(), imp.getName());
					if (check && indexFileName.indexOf(File.separator) != -1) {
						SimpleMessageDialog
								.openError(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.error.index_file_path_can_not_be_absolutely"));
						indexFileText.setFocus();
						selectPage(0);
						return false;
					}

					File indexFile = new File(dmpDirName, indexFileName);
					if (check && StringUtil.isNotEmpty(indexFileName) && indexFile.exists()) {
						if (!SimpleMessageDialog
								.openConfirm(
										getShell(),
										Messages.getMessage("manager.dialog.imp_exp_dialog.error.index_file_has_already_exist_replace"))) {
						} else {
							FileUtil.delete(indexFile);
						}
					}
				}
			}
		} else {
			String dmpDirName = dmpDirText.getText().trim();
			String dmpFileName = handlerDmpFile(dmpFileText.getText().trim());
			// "${filename}" is filled from the dump text as typed, before its own placeholder is
			// resolved. For the default dump name, "${filename}.log" becomes
			// "imp_exp_${yyyyMMddHHmmss}_dmp.log", whose DATETIME is then replaced in the same
			// call.
			String logFileName = handlerLogFile(logFileText.getText().trim(), dmpFileText.getText().trim());
			if (check && dmpDirName.length() == 0) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage(export ? "manager.dialog.imp_exp_dialog.error.export_directory_can_not_be_null"
										: "manager.dialog.imp_exp_dialog.error.import_directory_can_not_be_null"));
				dmpDirText.setFocus();
				selectPage(0);
				return false;
			} else if (check && dmpFileName.trim().length() == 0) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage(export ? "manager.dialog.imp_exp_dialog.error.export_file_can_not_be_null"
										: "manager.dialog.imp_exp_dialog.error.import_file_can_not_be_null"));
				dmpFileText.setFocus();
				selectPage(0);
				return false;
			}

			// The dump name must be a bare file name, because the directory comes from its own
			// field.
			if (check && dmpFileName.indexOf(File.separator) != -1) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage(export ? "manager.dialog.imp_exp_dialog.error.export_file_path_can_not_be_absolutely"
										: "manager.dialog.imp_exp_dialog.error.import_file_path_can_not_be_absolutely"));
				dmpFileText.setFocus();
				selectPage(0);
				return false;
			}

			File dmpFile = new File(dmpDirName, dmpFileName);
			// For an existing dump file, declining aborts the start, while accepting deletes the
			// old file before the run.
			if (check && export && dmpFile.exists()) {
				if (!SimpleMessageDialog
						.openConfirm(
								getShell(),
								Messages.getMessage("manager.dialog.imp_exp_dialog.error.export_file_has_already_exist_replace"))) {
					dmpFileText.setFocus();
					selectPage(0);
					return false;
				}

				FileUtil.delete(dmpFile);
			}

			if (check && logFileName.indexOf(File.separator) != -1) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.dialog.imp_exp_dialog.error.log_file_path_can_not_be_absolutely"));
				logFileText.setFocus();
				selectPage(0);
				return false;
			}

			File logFile = new File(dmpDirName, logFileName);
			// For an existing log, declining keeps the file and the run still starts; accepting
			// deletes it.
			if (check && StringUtil.isNotEmpty(logFileName) && logFile.exists()) {
				if (!SimpleMessageDialog
						.openConfirm(
								getShell(),
								Messages.getMessage("manager.dialog.imp_exp_dialog.error.log_file_has_already_exist_replace"))) {
				} else {
					FileUtil.delete(logFile);
				}
			}
		}

		// Encrypting an export requires a non-empty password; a cipher may be left blank.
		if (check && export && encryptCheckButton.getSelection()) {
			if (StringUtil.isEmpty(encryptText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.imp_exp_dialog.error.encrypt_can_not_be_null"));
				encryptCheckButton.setFocus();
				selectPage(0);
				return false;
			}
		}

		if (check && !export) {
			// Each dmfldr field may be blank. Non-integer text maps to -1 and fails the range
			// test, so "abc" and "0" are rejected for threads while "" and "64" pass.
			if (dmfldrCheckButton.getSelection()) {
				String sValue = fldrThreadNumText.getControl().getText();
				int iValue = StringUtil.isInteger(sValue) ? Integer.parseInt(sValue) : -1;
				if (StringUtil.isNotEmpty(sValue) && (iValue < 1 || iValue > 128)) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.error.import_thread_num_set_error"));
					fldrThreadNumText.getControl().setFocus();
					selectPage(0);
					return false;
				}

				sValue = fldrBufSizeText.getControl().getText();
				iValue = StringUtil.isInteger(sValue) ? Integer.parseInt(sValue) : -1;
				if (StringUtil.isNotEmpty(sValue) && (iValue < 1 || iValue > 2048)) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.error.import_buf_size_set_error"));
					fldrBufSizeText.getControl().setFocus();
					selectPage(0);
					return false;
				}

				sValue = fldrSendNodeNumText.getControl().getText();
				iValue = StringUtil.isInteger(sValue) ? Integer.parseInt(sValue) : -1;
				if (StringUtil.isNotEmpty(sValue) && (iValue < 16 || iValue > 65535)) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.error.import_send_node_num_set_error"));
					fldrSendNodeNumText.getControl().setFocus();
					selectPage(0);
					return false;
				}
			}
		}

		if (check && !export) {
			if (indexOptionText != null) {
				String sValue = indexOptionText.getControl().getText();
				int iValue = StringUtil.isInteger(sValue) ? Integer.parseInt(sValue) : -1;
				// A blank index option is accepted; otherwise only 1, 2 or 3 pass.
				if (StringUtil.isNotEmpty(sValue) && (iValue < 1 || iValue > 3)) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.error.index_option_set_error"));
					indexOptionText.getControl().setFocus();
					selectPage(0);
					return false;
				}
			}
		}

		if (check && !export) {
			if (ifileVersionText != null) {
				String sValue = ifileVersionText.getControl().getText();
				// The import file version must be blank or an integer; no range is applied.
				if (StringUtil.isEmpty(sValue) || StringUtil.isInteger(sValue)) {
				}else {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.error.file_version_set_error"));
					ifileVersionText.getControl().setFocus();
					selectPage(0);
					return false;
				}
			}
		}
		
		if (check && export) {
			if (efileVersionText != null) {
				String sValue = efileVersionText.getControl().getText();
				// The export file version follows the same rule as on import: blank or an integer.
				if (StringUtil.isEmpty(sValue) || StringUtil.isInteger(sValue)) {
				} else {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.error.file_version_set_error"));
					efileVersionText.getControl().setFocus();
					selectPage(0);
					return false;
				}
			}
		}
		
		if (check && export) {
			// The fuzzy match text must contain something after trimming; an empty list would
			// leave convertTablesText nothing to convert.
			if (fuzzyMatchCheckButton != null && fuzzyMatchCheckButton.getSelection()) {
				String matchString = StringUtil.trimToEmpty(fuzzyMatchText.getText());
				if (StringUtil.isEmpty(matchString)) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.error.fuzzy_match_string_can_not_be_null"));
					fuzzyMatchText.setFocus();
					selectPage(0);
					return false;
				}
			}
		}
		
		if (export) {
			// A ticked LSN flashback needs a value. This test also runs for the preview, where it
			// shows its error and leaves the command page empty.
			if (flashbackLSNCheckButton.getSelection()) {
				String flashbackLSN = StringUtil.trimToEmpty(flashbackLSNText.getControl().getText());
				if (StringUtil.isEmpty(flashbackLSN)) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.imp_exp_dialog.label.flashback_lsn_can_not_be_null"));
					flashbackLSNText.getControl().setFocus();
					selectPage(0);
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 重载。
	 * 
	 * @param c
	 *            控件
	 * @return 是否需要禁用c
	 */
	protected boolean shouldDisableIt(Control c) {
		// Keeps the object list enabled while a run disables the dialog; every other control
		// follows the base class rule.
		if (c == objectTableViewer.getTable()) {
			return false;
		}

		return super.shouldDisableIt(c);
	}

	/**
	 * 选取导出目录窗口。
	 */
	private void openDmpDirDialog() {
		// The directory is replaced only when the user confirms; cancelling returns null and keeps
		// the old text.
		org.eclipse.swt.widgets.DirectoryDialog dlg = new org.eclipse.swt.widgets.DirectoryDialog(getShell(), SWT.OPEN);
		String fileName = dlg.open();
		if (fileName != null) {
			dmpDirText.setText(fileName);
		}
	}

	/**
	 * 选取输入/输出索引文件路径窗口。
	 */
	private void openIndexFileDialog() {
		// Save on export, open on import. The chooser starts from the current field text, and only
		// the bare file name is stored. A name without a dot gets the first filter's extension, so
		// "idx" becomes "idx.txt".
		String[] filterExtensions = getIndexFilterExtensions();
		FileDialog dlg = new FileDialog(getShell(), export ? SWT.SAVE : SWT.OPEN);
		dlg.setFilterNames(getIndexFilterNames());
		dlg.setFilterExtensions(filterExtensions);
		if (StringUtil.isNotEmpty(indexFileText.getText())) {
			dlg.setFilterPath(indexFileText.getText());
		}
		String fileName = dlg.open();
		if (fileName != null) {
			if (fileName.indexOf('.') == -1) {
				// The extension is cut from the first filter pattern at its last dot: "*.txt"
				// yields ".txt".
				fileName += filterExtensions[0].substring(filterExtensions[0].lastIndexOf('.'));
			}
			indexFileText.setText(new File(fileName).getName());
		}
	}

	private String[] getIndexFilterNames() {
		return INDEX_FILTER_DESC;
	}

	private String[] getIndexFilterExtensions() {
		return INDEX_FILTER_EXT;
	}

	/**
	 * 选取输入/输出Dump文件路径窗口。
	 */
	private void openDmpFileDialog() {
		// Starts in the chosen dump directory and keeps only the file name, since the directory
		// lives in its own field. "backup" becomes "backup.dmp".
		String[] filterExtensions = getDmpFilterExtensions();
		FileDialog dlg = new FileDialog(getShell(), export ? SWT.SAVE : SWT.OPEN);
		dlg.setFilterNames(getDmpFilterNames());
		dlg.setFilterExtensions(filterExtensions);
		if (StringUtil.isNotEmpty(dmpDirText.getText())) {
			dlg.setFilterPath(dmpDirText.getText());
		}
		String fileName = dlg.open();
		if (fileName != null) {
			if (fileName.indexOf('.') == -1) {
				fileName += filterExtensions[0].substring(filterExtensions[0].lastIndexOf('.'));
			}
			dmpFileText.setText(new File(fileName).getName());
		}
	}

	private String[] getDmpFilterNames() {
		return DMP_FILTER_DESC;
	}

	private String[] getDmpFilterExtensions() {
		return DMP_FILTER_EXT;
	}

	/**
	 * 选取输出日志文件路径窗口。
	 */
	private void openLogFileDialog() {
		// On import dmpDirText is null, so the chooser opens in its default location. A name
		// without a dot gets ".log", and only the bare name is stored, because checkFields rejects
		// separators.
		String[] filterExtensions = getLogFilterExtensions();
		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		dlg.setFilterNames(getLogFilterNames());
		dlg.setFilterExtensions(filterExtensions);
		if (dmpDirText != null && StringUtil.isNotEmpty(dmpDirText.getText())) {
			dlg.setFilterPath(dmpDirText.getText());
		}
		String fileName = dlg.open();
		if (fileName != null) {
			if (fileName.indexOf('.') == -1) {
				fileName += filterExtensions[0].substring(filterExtensions[0].lastIndexOf('.'));
			}
			logFileText.setText(new File(fileName).getName());
		}
	}

	private String[] getLogFilterNames() {
		return LOG_FILTER_DESC;
	}

	private String[] getLogFilterExtensions() {
		return LOG_FILTER_EXT;
	}

	/**
	 * 导入文件
	 * 
	 */
	class ImpFile {
		/**
		 * Row model of the import file table, holding the path as typed, chosen or dropped. A row
		 * from the add button starts null, and the add and drop guards refuse new rows while any
		 * row's name is empty.
		 */
		public String impFileName;
	}
}
