/*
 * A tabbed dialog that shows and administers one database instance. Its pages cover a read-only
 * property list, per-table and per-tablespace space usage, instance status, mode and checkpoint
 * controls, redo log files, archive destinations and DDL. Status, mode and checkpoint changes go
 * to IDatabaseDao as soon as their buttons are pressed. Log file and archive edits are held in
 * table viewers as clones of the loaded rows and are applied only by okPressed, which validates
 * with checkFields and then runs service. The fields status, mode and archStatus are shared by the
 * pages: radio buttons write status and mode, updateArchStatus derives archStatus from them, and
 * the archive viewer's editors, edit rules and toolbar state all read archStatus. Each handler
 * binds the dialog's session with SessionContext.setCurrentSession before it calls the DAO.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.cutil.CUnitUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.model.Archive;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseDf;
import com.norrolix.manager.model.DatabaseTs;
import com.norrolix.manager.model.LogFile;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.TableUseSpace;
import com.norrolix.manager.model.Timer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Pages are created by addPages and filled by initDialog. okButtonPressed lets the caller know an
 * action was sent to the server, and that includes the immediate status, mode and checkpoint
 * actions as well as okPressed.
 */
public class ServerManageDialog extends DatabaseObjectDialog {
	private CommonTableViewer genTv;

	private Button mountButton;
	private Button openButton;
	private Button suspendButton;
	private Button statusOkButton;

	private Button normalButton;
	private Button primaryButton;
	private Button standbyButton;
	private Button modeOkButton;

	private Button checkPointOkButton;

	private CommonTableViewer logFileTv;
	private Button logAddButton;
	private Button logDeleteButton;

	private Label archModeLabel;
	private Button archButton;
	private Button unarchButton;

	private ToolItem addArchItem;
	private ToolItem deleteArchItem;
	private ToolItem upArchItem;
	private ToolItem downArchItem;
	private ArchiveTableViewer archTv;
	/**
	 * Kept as a field so the archive radio buttons and setLogFileAndArch can rerun the toolbar
	 * enablement logic by calling selectionChanged(null); the listener never reads its event
	 * argument, so a null event is accepted.
	 */
	private ISelectionChangedListener archTvListener;

	private CTabFolder tabFolder;
	private TableUseSpaceTableViewer normalTv;
	private TableUseSpaceTableViewer hugeTv;
	private Text filterText;
	private Button refreshButton;
	private Label infoLabel;

	private Text tsuFilterText;
	private Button tsuRefreshButton;
	private TableSpaceUseTableViewer tsTv;

	private IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);

	/**
	 * Cleared only while modifyLogFile runs inside service. If that call throws, it stays false
	 * and okPressed reports a log file failure; otherwise a failure is reported as an archive
	 * configuration failure.
	 */
	private boolean logSuc = true;

	private Database database;
	/**
	 * Target instance status and mode. They start from the database, are overwritten as soon as a
	 * radio button is picked, and are the values the switch buttons pass to changeStatus and
	 * changeMode.
	 */
	private String status;
	private String mode;
	/**
	 * Set by updateArchStatus: "MN" for a mounted NORMAL instance, "OPEN" for an open one, empty
	 * otherwise. An empty value makes every archive cell read-only and keeps the archive toolbar
	 * disabled.
	 */
	private String archStatus;
	/**
	 * Selects the twelve-column archive layout and its edit rules in ArchiveTableViewer; when
	 * false, an eight-column layout with a different column order and its own rules is used.
	 */
	private boolean archOpenSupport = true;

	/**
	 * Snapshots that checkFields takes from the viewers and from the archive radio. They are
	 * compared with the org lists, which hold the rows last loaded from the server, when DDL is
	 * built or changes are applied.
	 */
	private boolean setArch;
	private List<LogFile> logFileList;
	private List<LogFile> orgLogFileList;
	private List<Archive> archList;
	private List<Archive> orgArchList;
	private boolean okButtonPressed = false;

	/**
	 * These stay null until the refresh button loads the matching tab. A null list turns the
	 * filter into a no-op and makes resetInfoLabel ask for a refresh.
	 */
	private List<TableUseSpace> normalTabUsList = null;
	private List<TableUseSpace> hugeTabUsList = null;

	/**
	 * Nodes from the last tablespace refresh. The filter always works from this full list, not
	 * from what the tree shows, so clearing the filter brings every tablespace back.
	 */
	private List<DatabaseTs> dbTsList;
	private List<DatabaseTsNode> dbTsNodeList;

	/**
	 * Formats percentages with at most two decimals and no trailing zeros: 33.333 gives "33.33"
	 * and 75.0 gives "75".
	 */
	private DecimalFormat valueFormater = new DecimalFormat("###.##");

	public ServerManageDialog(Database database) {
		super();
		this.session = SessionContext.currentSession();
		this.database = database;
		this.status = database.getInstanceStatus();
		this.mode = database.getInstanceMode();
		// Must come after the two assignments above, because it reads status and mode.
		updateArchStatus();
	}

	/**
	 * A mounted instance in any mode other than NORMAL gives an empty value. For example, MOUNT
	 * with PRIMARY blocks archive editing until the mode is NORMAL again.
	 */
	private void updateArchStatus() {		
		if ("MOUNT".equals(status) && "NORMAL".equals(mode)) {
			archStatus = "MN";
			
		} else if ("OPEN".equals(status)) {
			archStatus = "OPEN";
			
		} else {
			archStatus = "";
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.server_manage_dialog.title"));
		newShell.setImage(ImageFactory.getImage(Images.DATABASE));

		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ServerManageDialog");
	}

	/**
	 * Page indices follow the order of addPages. Index 1 is the table space usage page and index 2
	 * the tablespace page, so each gets focus on its refresh button.
	 */
	@Override
	protected void selectionPageChanged(int index) {
		super.selectionPageChanged(index);
		if (index == 1) {
			refreshButton.setFocus();
		} else if (index == 2) {
			tsuRefreshButton.setFocus(); 
		}
	}

	/**
	 * This order fixes the page indices used elsewhere: 1 and 2 in selectionPageChanged, and 5
	 * (the archive page) in checkFields.
	 */
	protected void addPages() {
		addGeneralPage();
		addTableUseSpacePage();
		addTableSpaceUsePage();//表空间使用情况
		addManagePage();//系统管理
		addLogFilePage(); //redo
		addArchPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.server_manage_dialog.page_sysbrowse"));

		// Each row is an SQLRow of name, value and description. Header and row header are hidden
		// so the table reads as a property sheet, with a 200-pixel name column and 320 pixels for
		// the others.
		genTv = new CommonTableViewer(rootComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE) {
			public boolean isHeaderVisible() {

				return false;
			}

			public boolean isRowHeaderVisible() {

				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				return columnIndex == 0 ? 200 : 320;
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow row = (SQLRow) element;
				return row.getValue(columnIndex);
			}
		};

		genTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Read-only area under the table. It shows the selected property's name in bold and its
		// description on the next line.
		final StyledText descText = new StyledText(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		descText.setBackground(rootComposite.getBackground());
		descText.setFont(JFaceResources.getTextFont());
		GridData gridData_1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData_1.heightHint  = 60;
		descText.setLayoutData(gridData_1);

		genTv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first selected element is used, because the table is created with
				// SWT.SINGLE.
				SQLRow currentRow = (SQLRow) genTv.getSelectionElements()[0];

				descText.setText("");
				descText.append(currentRow.getValue(0).toString());

				// The bold range starts at offset 0 because the text was just cleared, and it
				// covers exactly the name appended above it.
				StyleRange style = new StyleRange(0, currentRow.getValue(0).toString().length(), null, null, SWT.BOLD);
				descText.setStyleRange(style);
				descText.append("\n");
				// Index 2 holds the description. It is shown only here, because initGeneratePage
				// passes just two header names to the table.
				descText.append(currentRow.getValue(2).toString());
			}
		});
	}
	
	private void addManagePage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.server_manage_dialog.page_sysmanage"));
		((GridLayout) rootComposite.getLayout()).verticalSpacing = 20;

		// Button size hints depend on the platform: 120 by 24 pixels on Windows, 100 by 30
		// elsewhere.
		int buttonWidthHint = 120;
		int buttonHeightHint = 24;
		if (!SystemUtil.isWindows()) {
			buttonWidthHint = 100;
			buttonHeightHint = 30;
		}

		// 状态
		Group statusGroup = new Group(rootComposite, SWT.NONE);
		// This single GridLayout instance is also set on the mode and checkpoint groups, so all
		// three share five columns, spacing and margins.
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 8;
		statusGroup.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.heightHint = 60;
		statusGroup.setLayoutData(gridData);
		statusGroup.setText(Messages.getMessage("manager.dialog.server_manage_dialog.group_status"));

		// One GridData instance is given to every button in the row so they all get the same size
		// hints.
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = buttonWidthHint;
		gridData.heightHint = buttonHeightHint;
		mountButton = new Button(statusGroup, SWT.RADIO);
		mountButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_config"));
		mountButton.setLayoutData(gridData);

		openButton = new Button(statusGroup, SWT.RADIO);
		openButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_open"));
		openButton.setLayoutData(gridData);

		suspendButton = new Button(statusGroup, SWT.RADIO);
		suspendButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_suspend"));
		suspendButton.setLayoutData(gridData);

		// Spacer in the fourth of the five columns, so the switch button lands in the last one.
		new Label(statusGroup, SWT.NONE).setText("  ");
		statusOkButton = new Button(statusGroup, SWT.PUSH);
		statusOkButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_switch"));
		statusOkButton.setLayoutData(gridData);
		// Radio handlers only record the requested status. They enable the switch button when it
		// differs from the status the database reports, and nothing is sent to the server until
		// the switch button is pressed.
		mountButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				statusOkButton.setEnabled(!"MOUNT".equals(database.getInstanceStatus()));
				status = "MOUNT";
			}
		});
		openButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				statusOkButton.setEnabled(!"OPEN".equals(database.getInstanceStatus()));
				status = "OPEN";
			}
		});
		suspendButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				statusOkButton.setEnabled(!"SUSPEND".equals(database.getInstanceStatus()));
				status = "SUSPEND";
			}
		});
		statusOkButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The steps after changeStatus run only if it succeeds. The session's mount and
				// suspend flags follow the new status, archStatus is recomputed, the archive type
				// combo items are swapped and the archive page is reloaded, then pooled statements
				// are released.
				SessionContext.setCurrentSession(session);
				try {
					beforeService();
					databaseDao.changeStatus(database, status);
					session.setMount(StringUtil.equals("MOUNT", status));
					session.setSuspend(StringUtil.equals("SUSPEND", status));
					updateArchStatus();
					archTv.setArchItems();
					initArachPage();
					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.infor_changestatus_success"));
					StatementPool.releaseAll();
				} catch (Exception ex) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.infor_changestatus_fail"), ex);
				}
				// These lines run whether or not the change succeeded. Radios are reset from the
				// database's reported status, both the log file and archive pages are reloaded
				// from the server, and the dialog is flagged as having acted.
				setStatusAndMode();
				setLogFileAndArch(true, true); // 重新初始化联机日志和归档日志页
				okButtonPressed = true;
			}
		});

		// 模式
		Group modeGroup = new Group(rootComposite, SWT.NONE);
		modeGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.heightHint = 60;
		modeGroup.setLayoutData(gridData);
		modeGroup.setText(Messages.getMessage("manager.dialog.server_manage_dialog.group_mode"));

		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = buttonWidthHint;
		gridData.heightHint = buttonHeightHint;
		normalButton = new Button(modeGroup, SWT.RADIO);
		normalButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_normal"));
		normalButton.setLayoutData(gridData);

		primaryButton = new Button(modeGroup, SWT.RADIO);
		primaryButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_primary"));
		primaryButton.setLayoutData(gridData);

		standbyButton = new Button(modeGroup, SWT.RADIO);
		standbyButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_standby"));
		standbyButton.setLayoutData(gridData);

		new Label(modeGroup, SWT.NONE).setText("  ");
		modeOkButton = new Button(modeGroup, SWT.PUSH);
		modeOkButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_changemode"));
		modeOkButton.setLayoutData(gridData);
		// As with status, mode radios only record the choice and enable the change button when it
		// differs from the mode the database reports.
		normalButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modeOkButton.setEnabled(!"NORMAL".equals(database.getInstanceMode()));
				mode = "NORMAL";
			}
		});
		primaryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modeOkButton.setEnabled(!"PRIMARY".equals(database.getInstanceMode()));
				mode = "PRIMARY";
			}
		});
		standbyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modeOkButton.setEnabled(!"STANDBY".equals(database.getInstanceMode()));
				mode = "STANDBY";
			}
		});
		// A mode change can turn a MOUNT plus NORMAL instance into one with an empty archStatus,
		// or the other way round. That is why the archive type combo and archive page are rebuilt
		// after changeMode succeeds.
		modeOkButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SessionContext.setCurrentSession(session);
				try {

					beforeService();
					databaseDao.changeMode(database, mode);

					updateArchStatus();
					archTv.setArchItems();
					initArachPage();

					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.info_changemode_success"));

				} catch (Exception ex) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.info_changemode_fail"),
							ex);
				}
				setStatusAndMode();
				okButtonPressed = true;
			}
		});

		// 检查点
		Group checkpointGroup = new Group(rootComposite, SWT.NONE);
		checkpointGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.heightHint = 60;
		checkpointGroup.setLayoutData(gridData);
		checkpointGroup.setText(Messages.getMessage("manager.dialog.server_manage_dialog.group_checkpoint"));

		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = buttonWidthHint;
		gridData.heightHint = buttonHeightHint;
		Label flushLabel = new Label(checkpointGroup, SWT.NONE);
		flushLabel.setText(Messages.getMessage("manager.dialog.server_manage_dialog.label_flush"));

		final Spinner rateSpinner = new Spinner(checkpointGroup, SWT.BORDER);
		// Spinner values: the database's current rate as the initial value, range 0 to 100, no
		// decimals, step 1, page step 5.
		rateSpinner.setValues(database.getCheckPointRate(), 0, 100, 0, 1, 5);

		new Label(checkpointGroup, SWT.NONE).setText("  ");
		checkPointOkButton = new Button(checkpointGroup, SWT.PUSH);
		checkPointOkButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_checkpoinok"));
		checkPointOkButton.setLayoutData(gridData);
		
		checkPointOkButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SessionContext.setCurrentSession(session);

				// Text that does not parse as an integer falls back to a flush rate of 0.
				int flushRate = 0;
				try {
					flushRate = Integer.parseInt(rateSpinner.getText());
				} catch (Exception e1) {
					flushRate = 0;
				}

				try {
					beforeService();
					databaseDao.runCheckPoint(database, flushRate);
					SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.info_runcheckpoin_success"));
				} catch (Exception ex) {
					ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.info_runcheckpoin_fail"), ex);
				}
				okButtonPressed = true;
			}
		});
	}

	private void addLogFilePage() {
		Composite logComposite = newPage(Messages.getMessage("manager.dialog.server_manage_dialog.page_logfile"));
		// Three columns; the table and the button row below it each span all three.
		final GridLayout logCompositeLayout = (GridLayout) logComposite.getLayout();
		logCompositeLayout.numColumns = 3;
		logCompositeLayout.verticalSpacing = 10;
		logComposite.setLayout(logCompositeLayout);
		
		logFileTv = new LogFileTableViewer(logComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		logFileTv.getTable().setLayoutData(gridData);

		Composite btnComposite = new Composite(logComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		btnComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight    = 0;
		gridLayout.marginWidth     = 0;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;// 按钮区垂直分割
		btnComposite.setLayout(gridLayout);
           
		logAddButton = new Button(btnComposite, SWT.PUSH);
		logAddButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_logadd"));
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.widthHint      = GUIConstant.BUTTON_XL_WIDTH;
		logAddButton.setLayoutData(gridData);

		// A new row gets a generated unused path and size 64 and is flagged new. Only rows flagged
		// new can ever be deleted.
		logAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LogFile logFile = new LogFile();
				logFile.setNewFile(true);
				logFile.setPath(getNewLogFilePath());
				logFile.setSize(64);
				logFileTv.add(logFile);
				logFileTv.selectElement(logFile);
			}
		});
		
		logDeleteButton = new Button(btnComposite, SWT.PUSH);
		// Stays disabled until the selection listener finds only new rows selected on an open
		// instance.
		logDeleteButton.setEnabled(false);
		logDeleteButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_logdel"));
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		gridData.widthHint      = GUIConstant.BUTTON_XL_WIDTH;
		logDeleteButton.setLayoutData(gridData);
		
		logDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = logFileTv.getSelectionElements();
				if (elements == null || elements.length == 0)
					return;
				logFileTv.remove(elements);
			}
		});
		logFileTv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// On an instance that is not open, the listener returns without touching the
				// delete button, which keeps its current state; setLogFileAndArch also disables
				// the add button there.
				if (!"OPEN".equals(database.getInstanceStatus())) {
					return;
				}
				Object[] elements = logFileTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					logDeleteButton.setEnabled(false);
					return;
				}
				// Any selected row loaded from the server disables delete. Existing log files can
				// be resized but not removed on this page.
				for (Object element : elements) {
					LogFile logFile = (LogFile) element;
					if (!logFile.isNewFile()) {
						logDeleteButton.setEnabled(false);
						return;
					}
				}
				logDeleteButton.setEnabled(true);
			}
		});
	}

	/*
	 * 归档
	 *
	 */

	private void addArchPage() {
		// Four columns: mode label, archive and no-archive radios, and a right-aligned toolbar;
		// the archive table below spans all four.
		Composite comp = newPage(Messages.getMessage("manager.dialog.server_manage_dialog.page_arch"));
		GridLayout gridLayout = (GridLayout) comp.getLayout();
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.numColumns=4;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);
		archModeLabel = new Label(comp, SWT.NONE);
		archModeLabel.setText(Messages.getMessage("manager.dialog.server_manage_dialog.label_archmode"));
		archButton = new Button(comp, SWT.RADIO);
		archButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_arch"));
		unarchButton = new Button(comp, SWT.RADIO);
		unarchButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_unarch"));
		ToolBar toolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
		toolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
		addArchItem = new ToolItem(toolBar, SWT.PUSH);
		addArchItem.setImage(ImageFactory.getImage(Images.ADD));
		addArchItem.setToolTipText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_archadd"));
		deleteArchItem = new ToolItem(toolBar, SWT.PUSH);
		deleteArchItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteArchItem.setToolTipText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_archdel"));
		upArchItem = new ToolItem(toolBar, SWT.PUSH);
		upArchItem.setImage(ImageFactory.getImage(Images.UP));
		upArchItem.setToolTipText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_archup"));
		downArchItem = new ToolItem(toolBar, SWT.PUSH);
		downArchItem.setImage(ImageFactory.getImage(Images.DOWN));
		downArchItem.setToolTipText(Messages.getMessage("manager.dialog.server_manage_dialog.btn_archdown"));
		toolBar.layout();
		archTv = new ArchiveTableViewer(comp);
		archTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		
		// On an open instance a new destination starts as REALTIME with file size 0. Otherwise its
		// fields keep Archive's defaults and the type is chosen in the type column.
		addArchItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Archive arch = new Archive();
				if (StringUtil.equals("OPEN", archStatus)) {
					arch.setArchType("REALTIME");
					arch.setArchFileSize(0);
				}
				archTv.add(arch);
				archTv.selectElement(arch);
			}
		});
		deleteArchItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = archTv.getSelectionElements();
				if (elements == null || elements.length == 0)
					return;
				archTv.remove(elements);
			}
		});
		upArchItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				archTv.upAndDownSelectElement(true);
			}
		});
		downArchItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				archTv.upAndDownSelectElement(false);
			}
		});
		// Editing is allowed only with the archive radio selected and archStatus either MN, or
		// OPEN with archOpenSupport. In any other state the toolbar keeps what setLogFileAndArch
		// or the radio handlers set.
		archTvListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (!archButton.getSelection() || !((StringUtil.equals("MN", archStatus))
						|| (StringUtil.equals("OPEN", archStatus) && archOpenSupport))) {
					return;
				}
				addArchItem.setEnabled(true);
				Object[] elements = archTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					deleteArchItem.setEnabled(false);
					upArchItem.setEnabled(false);
					downArchItem.setEnabled(false);
					return;
				}
				// Up and down are each enabled if at least one selected row can move.
				// upAndDownSelectElement then moves only the rows that can.
				boolean canUp = false;
				for (Object element : elements) {
					if (archTv.canUp(element)) {
						canUp = true;
						break;
					}
				}
				upArchItem.setEnabled(canUp);
				boolean canDown = false;
				for (Object element : elements) {
					if (archTv.canDown(element)) {
						canDown = true;
						break;
					}
				}
				downArchItem.setEnabled(canDown);
				// Rows added in this session are always deletable. For a loaded row, LOCAL and
				// TIMELY are never deletable, and REMOTE and SYNC are blocked only on an open
				// instance. Example: a new row plus a loaded REMOTE row disables delete while OPEN
				// but enables it while MN.
				boolean canDelete = true;
				if (unarchButton.isEnabled() && unarchButton.getSelection()) {
					canDelete = true;
				} else if (archButton.getSelection()) {
					for (Object element : elements) {
						Archive arch = (Archive) element;
						if (arch.isNewArch())
							continue;
						if (archOpenSupport) {
							switch(arch.getArchType()) {
							case "REMOTE":
								if (StringUtil.equals("OPEN", archStatus)) {
									canDelete = false;
								}
								break;
							case "LOCAL":
								canDelete = false;
								break;
							case "SYNC":
								if (StringUtil.equals("OPEN", archStatus)) {
									canDelete = false;
								}
								break;
							}
						}
						// This case-insensitive test covers LOCAL again and adds TIMELY, and
						// unlike the switch above it stops the scan at the first match.
						if (arch.getArchType().equalsIgnoreCase("LOCAL") || arch.getArchType().equalsIgnoreCase("TIMELY")) {
							canDelete = false;
							break;
						}
					}
				}
				deleteArchItem.setEnabled(canDelete);
			}
		};
		archTv.addSelectionChangedListener(archTvListener);
		// Picking the archive radio throws away table edits by reloading clones of the rows last
		// read from the server, then recomputes the toolbar state.
		archButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				archTv.remove(archTv.getElements());
				if (orgArchList != null && orgArchList.size() > 0) {
					for (Archive arch : orgArchList) {
						archTv.add(arch.clone());
					}
				}
				archTvListener.selectionChanged(null);
				if ("MN".equals(archStatus) || ("OPEN".equals(archStatus) && archOpenSupport)) {
					addArchItem.setEnabled(true);
				}
			}
		});
		// Switching to no-archive disables add and delete. The listener call returns early,
		// because SWT has already cleared the sibling archive radio.
		unarchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				archTvListener.selectionChanged(null);
				addArchItem.setEnabled(false);
				deleteArchItem.setEnabled(false);
			}
		});
	}

	/**
	 * 表占用空间
	 */
	private void addTableUseSpacePage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.server_manage_dialog.table_use_space"));

		GridLayout gridLayout = (GridLayout) comp.getLayout();
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.numColumns = 4;
		comp.setLayout(gridLayout);

		// Two tabs: the normal table viewer at index 0 and the huge table viewer at index 1. Other
		// code chooses the viewer and list by these indices.
		tabFolder = new CTabFolder(comp, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		tabFolder.setLayoutData(gridData);

		normalTv = new TableUseSpaceTableViewer(tabFolder, false);

		CTabItem normalItem = new CTabItem(tabFolder, SWT.NONE);
		normalItem.setText(Messages.getMessage("manager.dialog.server_manage_dialog.normal_table"));
		normalItem.setImage(ImageFactory.getImage(Images.TABLE));
		normalItem.setControl(normalTv.getTable());

		hugeTv = new TableUseSpaceTableViewer(tabFolder, true);

		CTabItem hugeItem = new CTabItem(tabFolder, SWT.NONE);
		hugeItem.setText(Messages.getMessage("manager.dialog.server_manage_dialog.huge_table"));
		hugeItem.setImage(ImageFactory.getImage(Images.TABLE));
		hugeItem.setControl(hugeTv.getTable());

		// The filter controls sit in the tab strip's top-right corner, so one filter box and one
		// refresh button serve both tabs; each viewer remembers its own filter string.
		Composite optComp = new Composite(tabFolder, SWT.NONE);
		GridLayout gl = new GridLayout(5, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		optComp.setLayout(gl);

		Label filterLabel = new Label(optComp, SWT.NONE);
		filterLabel.setText(Messages.getMessage("manager.dialog.server_manage_dialog.filter"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		filterLabel.setLayoutData(gd);

		filterText = new Text(optComp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		filterText.setLayoutData(gd);

		refreshButton = new Button(optComp, SWT.NONE);
		refreshButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.refresh"));

		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		refreshButton.setLayoutData(gd);

		tabFolder.setTopRight(optComp);
		// Tab height is the largest of the corner composite's preferred height, the font height
		// and the current tab height, so the corner controls are not clipped. The GC is disposed
		// right after measuring.
		GC gc = new GC(tabFolder);
		int tabHeight = Math.max(optComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, gc.getFontMetrics().getHeight());// 给tab设置一个高度
		tabHeight = Math.max(tabHeight, tabFolder.getTabHeight());
		gc.dispose();

		tabFolder.setTabHeight(tabHeight);
		tabFolder.setSelection(0);

		infoLabel = new Label(comp, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		infoLabel.setLayoutData(gridData);

		// Switching tabs shows the filter string stored on the newly selected viewer and
		// recomputes the totals line for that tab.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableUseSpaceTableViewer tv = normalTv;
				if (tabFolder.getSelectionIndex() == 1) {
					tv = hugeTv;
				}
				filterText.setText(tv.getFilterStr());
				resetInfoLabel();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		filterText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			// Each key release rebuilds the active viewer from its full loaded list. It keeps rows
			// whose full name contains the trimmed filter, ignoring case, so "ord" keeps
			// "SYSDBA.ORDERS" and an empty filter keeps every row. The filter is stored on the
			// viewer even before anything is loaded.
			public void keyReleased(KeyEvent e) {
				String filterStr = StringUtil.trimToEmpty(filterText.getText());
				TableUseSpaceTableViewer tv = normalTv ;
				List<TableUseSpace> tabUsList = normalTabUsList;
				
				int idx = tabFolder.getSelectionIndex();
				if(idx == 1){
					  tv = hugeTv;
					  tabUsList = hugeTabUsList;				  
				}
				tv.setFilterStr(filterStr);
				
				if(tabUsList == null) return;
				
				// 删除所有节点
				tv.remove(tv.getElements());				
				for(TableUseSpace tabUs : tabUsList){
					if(tabUs.getFullName().toLowerCase().contains(filterStr.toLowerCase())){
						tv.add(tabUs);
					}
				}
				
				resetInfoLabel();
			}
			
		});
		
		// Reloads only the selected tab's data, then updates the totals line.
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resetTableUseSpace();
				resetInfoLabel();
			}
		});

	}
	
	/**
	 * 表空间使用情况
	 */
	private void addTableSpaceUsePage() {
	
	// Label, filter box and refresh button share the first row; the tree table spans all three
	// columns below them.
	Composite tsComposite = newPage(Messages.getMessage("manager.dialog.server_manage_dialog.page_tablespaceuse"));
	
	final GridLayout logCompositeLayout = (GridLayout) tsComposite.getLayout();
	logCompositeLayout.numColumns = 3;
	logCompositeLayout.verticalSpacing = 10;
	tsComposite.setLayout(logCompositeLayout);

	Label filterLabel = new Label(tsComposite, SWT.NONE);
	filterLabel.setText(Messages.getMessage("manager.dialog.server_manage_dialog.filter"));
	GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
	filterLabel.setLayoutData(gd);

	tsuFilterText = new Text(tsComposite, SWT.BORDER);
	gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	tsuFilterText.setLayoutData(gd);
	
	tsuRefreshButton = new Button(tsComposite, SWT.NONE);
	tsuRefreshButton.setText(Messages.getMessage("manager.dialog.server_manage_dialog.refresh"));
	gd = new GridData(SWT.FILL, SWT.FILL, false, false);
	tsuRefreshButton.setLayoutData(gd);

	tsTv = new TableSpaceUseTableViewer(tsComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
	tsTv.getTable().setLayoutData(gridData);
	
	tsuFilterText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// Nothing to filter before the first refresh has filled dbTsNodeList.
				if (dbTsNodeList == null || dbTsNodeList.size() == 0) {
					return ;
				}
				
				String filterStr = StringUtil.trimToEmpty(tsuFilterText.getText());
				// 删除所有节点
				tsTv.remove(tsTv.getElements(), false);
				List<DatabaseTs> tsList = new ArrayList<DatabaseTs>();
				for (DatabaseTsNode tsNode : dbTsNodeList) {
					DatabaseTs dbTs = (DatabaseTs) tsNode.getNodeObject();
					if (dbTs.getName().toLowerCase().contains(filterStr.toLowerCase())) {
						tsList.add(dbTs);
					}
				}
				
				// New DatabaseTsNode objects are created for the matching tablespaces instead of
				// reusing the nodes currently shown.
				List<DatabaseTsNode> tempList = new ArrayList<DatabaseTsNode>();
				for (DatabaseTs dbTs : tsList) {
					DatabaseTsNode node = new DatabaseTsNode(dbTs);
					tempList.add(node);
				}
				tsTv.setElements(tempList.toArray(new DatabaseTsNode[0]));
				tsTv.expandAll();
			}
			
		});
	
	tsuRefreshButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Loads every tablespace through the DAO in the button handler, wraps each in a root
			// tree node, clears the filter box and shows the whole tree expanded.
			SessionContext.setCurrentSession(session);
			dbTsList = databaseDao.getDatabaseTs();
			dbTsNodeList = new ArrayList<DatabaseTsNode>();
			for (DatabaseTs dbTs : dbTsList) {
				DatabaseTsNode node = new DatabaseTsNode(dbTs);
				dbTsNodeList.add(node);
			}
			// 清空搜索的名称
			tsuFilterText.setText("");
			tsTv.setElements(dbTsNodeList.toArray(new DatabaseTsNode[0]));
			// 展开所有树结点
			tsTv.expandAll();
		}
	});
	
	
	// On every paint, bars are drawn over columns 1 and 2 of each visible item. They are computed
	// from the texts already shown in columns 3 (free), 4 (total) and 5 (max), so column
	// formatting and this parsing must match.
	final Grid tsTable = (Grid) tsTv.getTable();
	tsTable.addPaintListener(new PaintListener() {

		public void paintControl(PaintEvent e) {
			for (int i = 0; i < tsTable.getItemCount(); i++) {
				if (tsTable.getItem(i).isVisible()) {
					String freeStr = tsTable.getItem(i).getText(3);
					String totalStr = tsTable.getItem(i).getText(4);
					String maxStr = tsTable.getItem(i).getText(5);

					int color = SWT.COLOR_GREEN;
					GC gc = e.gc;
					Rectangle rect = tsTable.getItem(i).getBounds(1);
					String text = "";
					// Column 1 is used space over total: (total - free) / total. Example: total
					// "100MB" and free "25MB" give 75 / 100 = 0.75, the text "75%", a bar
					// ceil(0.75 × cell width) wide, and red.
					if(StringUtil.isNotEmpty(totalStr) && StringUtil.isNotEmpty(freeStr)){
						double total = getMBSize(totalStr);
						double cur = total - getMBSize(freeStr);
						double radio = cur / total;
						text = total == 0 ? "0%" :valueFormater.format(radio * 100) + "%";
						int width = total == 0 || StringUtil.equals("0%", text) ?
    								0:(int)Math.ceil(rect.width * radio);
						// Thresholds: above 0.4 up to 0.7 is yellow, above 0.7 up to 1.0 is red;
						// any other ratio keeps the colour already held for this row, which starts
						// as green.
						if (radio > 0.4
								&& radio <= 0.7) {
							color = SWT.COLOR_YELLOW;
						} else if (radio > 0.7
								&& radio <= 1.0) {
							color = SWT.COLOR_RED;
						}
						
						gc.setBackground(e.display.getSystemColor(color));
						// The bar is inset 1 pixel from the left and 5 from the top, and it is 9
						// pixels shorter than the cell.
						gc.fillRectangle(rect.x + 1 , rect.y + 5, width, rect.height - 9);
					}
					gc.setForeground(e.display.getSystemColor(
							SWT.COLOR_BLACK));
					// Text width is estimated as average character width times length. The label
					// is drawn right-aligned 6 pixels inside the cell, with a transparent
					// background so the bar shows through.
					int pixels = gc.getFontMetrics().getAverageCharWidth()
							* text.length();
					gc.drawString(text, rect.x + rect.width - pixels - 6,
							rect.y + 4, true);
					
					rect = tsTable.getItem(i).getBounds(2);
					text = "";
					// Column 2 is used space over the maximum size, falling back to total when max
					// is 0. Example: total 100MB, free 25MB and max 300MB give 75 / 300 = 0.25 and
					// the text "25%".
					if(StringUtil.isNotEmpty(totalStr) && StringUtil.isNotEmpty(freeStr) && StringUtil.isNotEmpty(maxStr)){
						double total = getMBSize(totalStr);
						double cur = total - getMBSize(freeStr);
						double max = getMBSize(maxStr);
						double radio = cur / (max == 0 ? total : max);
						text = total == 0 ? "0%" : valueFormater.format(radio * 100) + "%";
						int width = total == 0 || StringUtil.equals("0%", text) ?
								0:(int)Math.ceil(rect.width * radio);
						if (radio > 0.4
								&& radio <= 0.7) {
							color = SWT.COLOR_YELLOW;
						} else if (radio > 0.7
								&& radio <= 1.0) {
							color = SWT.COLOR_RED;
						}
						gc.setBackground(e.display.getSystemColor(color));
						gc.fillRectangle(rect.x + 1 , rect.y + 5, width, rect.height - 9);
					}
					gc.setForeground(e.display.getSystemColor(
							SWT.COLOR_BLACK));
					pixels = gc.getFontMetrics().getAverageCharWidth()
							* text.length();
					gc.drawString(text, rect.x + rect.width - pixels - 6,
							rect.y + 4, true);
				}
			}
		}

		// Converts a size string to megabytes by its suffix, using 1024 between units: "2GB" gives
		// 2048, "512KB" gives 0.5, "1TB" gives 1048576. The bare "B" test comes last because KB,
		// MB, GB and TB also end in B; a string with none of these suffixes gives 0.
		private double getMBSize(String value) {
			double result = 0;

			if (value.endsWith("TB")) {
				result = Double.valueOf(value.substring(0,
						value.length() - 2)) * 1024 * 1024;
			} else if (value.endsWith("GB")) {
				result = Double.valueOf(value.substring(0,
						value.length() - 2)) * 1024;
			} else if (value.endsWith("MB")) {
				result = Double.valueOf(value.substring(0,
						value.length() - 2));
			} else if (value.endsWith("KB")) {
				result = Double.valueOf(value.substring(0,
						value.length() - 2)) / 1024;
			} else if (value.endsWith("B")) {
				result = Double.valueOf(value.substring(0,
						value.length() - 1)) / 1024 / 1024;
			}
			return result;
		}
	});
}

	/**
	 * Runs after the pages exist. The log file and archive initialisers each make their own DAO
	 * read through setLogFileAndArch; the space pages load nothing until their refresh buttons are
	 * pressed.
	 */
	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneratePage();
		initManagePage();
		initLogFilePage();
		initArachPage();
		initTableUseSpacePage();
		initTableSpaceUsePage();
	}

	private void initGeneratePage() {
		SQLRow[] rows = null;
		// A non-negative seqno adds a nineteenth row. With a negative seqno the table has 18 rows
		// and the seqno block at the end is skipped.
		if (database.getSeqno() < 0) {
			rows = new SQLRow[18];
		} else {
			rows = new SQLRow[19];
		}
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		String strY = StringUtil.strYN[0];
		String strN = StringUtil.strYN[1];
		
		rows[0].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_serverversion_name"));
		rows[0].setValue(1, database.getServerVersion());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_serverversion_desc"));
		
		rows[1].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_dbversion_name"));
		rows[1].setValue(1, database.getDatabaseVersion());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_dbversion_desc"));
		
		rows[2].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_hostname_name"));
		rows[2].setValue(1, database.getHostName());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_hostname_desc"));
		
		rows[3].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_dbname_name"));
		rows[3].setValue(1, database.getName());
		rows[3].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_dbname_desc"));
		
		rows[4].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_createdate_name"));
		rows[4].setValue(1, database.getCreateDate());
		rows[4].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_createdate_desc"));
		
		rows[5].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_archivemode_name"));
		rows[5].setValue(1, database.isArchiveMode() ? strY : strN);
		rows[5].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_archivemode_desc"));
		
		rows[6].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_pagesize_name"));
		// Page size is shown in whole kilobytes using integer division, so 8192 becomes "8K".
		rows[6].setValue(1, database.getPageSize() / 1024 + "K");
		rows[6].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_pagesize_desc"));
		
		rows[7].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_extentsize_name"));
		rows[7].setValue(1, database.getExtentSize() + Messages.getMessage("unit.page"));
		rows[7].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_extentsize_desc"));
		
		rows[8].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_casesensitive_name"));
		rows[8].setValue(1, database.isCaseSensitive() ? strY : strN);
		rows[8].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_casesensitive_desc"));
		
		rows[9].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_charset_name"));
		// The charset code is used directly as an index into Globals.CHARSET_NAME_ARR.
		rows[9].setValue(1, Globals.CHARSET_NAME_ARR[database.getCharset()]);
		rows[9].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_charset_desc"));
		
		rows[10].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_totalsize_name"));
		rows[10].setValue(1, database.getTotalSize() + "M");
		rows[10].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_totalsize_desc"));
		
		rows[11].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_lastcheckpointtime_name"));
		rows[11].setValue(1, database.getLastCheckPointTime());
		rows[11].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_lastcheckpointtime_desc"));
		
		rows[12].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancename_name"));
		rows[12].setValue(1, database.getInstanceName());
		rows[12].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancename_desc"));
		
		rows[13].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancestarttime_name"));
		rows[13].setValue(1, database.getInstanceStartTime());
		rows[13].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancestarttime_desc"));
		
		rows[14].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancestatus_name"));
		rows[14].setValue(1, Property.getInstanceStatusText(database.getInstanceStatus()));
		rows[14].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancestatus_desc"));
		
		rows[15].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancemode_name"));
		rows[15].setValue(1, Property.getInstanceModeText(database.getInstanceMode()));
		rows[15].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_instancemode_desc"));
		
		rows[16].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_lengthinchar_name"));
		rows[16].setValue(1, database.isLengthInChar() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[16].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_lengthinchar_desc"));

		rows[17].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_timezone_name"));
		// The offset is split into hours and minutes as if it were minutes, and each part is
		// padded to two digits: -330 gives "-05:30", 480 gives "+08:00", and 0 gives "+00:00".
		int absTz = Math.abs(database.getTimeZone());
		int tzHour = absTz / 60;
		int tzMin = absTz % 60;
		boolean tzHourNeedZero = String.valueOf(tzHour).length() == 1;
		boolean tzMinNeedZero = String.valueOf(tzMin).length() == 1;
		if (database.getTimeZone() < 0) {
			rows[17].setValue(1, "-" + (tzHourNeedZero ? "0" : "") + tzHour + ":" + (tzMinNeedZero ? "0" : "") + tzMin);
		} else {
			rows[17].setValue(1, "+" + (tzHourNeedZero ? "0" : "") + tzHour + ":" + (tzMinNeedZero ? "0" : "") + tzMin);
		}
		rows[17].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_timezone_desc"));
		
		if (database.getSeqno() >= 0) {
			rows[18].setValue(0, Messages.getMessage("manager.dialog.server_manage_dialog.property_seqno_name"));
			rows[18].setValue(1, database.getSeqno());
			rows[18].setValue(2, Messages.getMessage("manager.dialog.server_manage_dialog.property_seqno_desc"));
		}

		genTv.setElements(new String[] { "", "" }, rows);
	}

	private void initManagePage() {
		setStatusAndMode();
	}

	private void initLogFilePage() {
		setLogFileAndArch(true, false);
	}

	private void initArachPage() {
		setLogFileAndArch(false, true);
	}
	
	/**
	 * Fires the tab folder's selection listener with no event so the filter box and totals line
	 * match the normal tab. Nothing is loaded yet, so the label asks for a refresh.
	 */
	private void initTableUseSpacePage() {	
		tabFolder.notifyListeners(SWT.Selection, null);
	}
	
	private void initTableSpaceUsePage() {
	}

	/**
	 * Rebuilds the radios from what the database object reports, not from the status and mode
	 * fields. Both switch buttons start disabled. Suspend is unavailable from MOUNT or on an open
	 * STANDBY instance, and mount is unavailable from SUSPEND. Mode can change only while mounted,
	 * and a checkpoint can run only while open.
	 */
	private void setStatusAndMode() {
		mountButton.setSelection(false);
		openButton.setSelection(false);
		suspendButton.setSelection(false);
		statusOkButton.setEnabled(false);

		if ("MOUNT".equals(database.getInstanceStatus())) {
			mountButton.setSelection(true);
		} else if ("OPEN".equals(database.getInstanceStatus())) {
			openButton.setSelection(true);
		} else if ("SUSPEND".equals(database.getInstanceStatus())) {
			suspendButton.setSelection(true);
		}

		suspendButton.setEnabled(!"MOUNT".equals(database.getInstanceStatus()));
		mountButton.setEnabled(!"SUSPEND".equals(database.getInstanceStatus()));
		if ("STANDBY".equals(database.getInstanceMode())) {
			if("OPEN".equals(database.getInstanceStatus())){
				suspendButton.setEnabled(false);
			}else{
				suspendButton.setEnabled(!"MOUNT".equals(database.getInstanceStatus()));
			}
		}

		normalButton.setSelection(false);
		primaryButton.setSelection(false);
		standbyButton.setSelection(false);
		modeOkButton.setEnabled(false);

		if ("NORMAL".equals(database.getInstanceMode())) {
			normalButton.setSelection(true);
		} else if ("PRIMARY".equals(database.getInstanceMode())) {
			primaryButton.setSelection(true);
		} else if ("STANDBY".equals(database.getInstanceMode())) {
			standbyButton.setSelection(true);
		}

		if ("MOUNT".equals(database.getInstanceStatus())) {
			normalButton.setEnabled(true);
			primaryButton.setEnabled(true);
			standbyButton.setEnabled(true);
		} else {
			normalButton.setEnabled(false);
			primaryButton.setEnabled(false);
			standbyButton.setEnabled(false);
		}

		checkPointOkButton.setEnabled("OPEN".equals(database.getInstanceStatus()));
	}

	/**
	 * Reloads the requested pages from the server. The tables receive clones while the org lists
	 * keep the loaded objects as the baseline that buildDDL and service compare against.
	 */
	private void setLogFileAndArch(boolean setLogFile, boolean setArch) {
		SessionContext.setCurrentSession(session);
		if (setLogFile) {
			logFileTv.remove(logFileTv.getElements());
			orgLogFileList = databaseDao.getLogFiles();
			for (LogFile logFile : orgLogFileList) {
				logFileTv.add(logFile.clone());
			}
			// Log files can be added only on an open instance.
			if (!"OPEN".equals(database.getInstanceStatus())) {
				logAddButton.setEnabled(false);
			}else {
				logAddButton.setEnabled(true);
			}
		}
		if (setArch) {
			archTv.remove(archTv.getElements());
			orgArchList = databaseDao.getArchives();
			for (Archive arch : orgArchList) {
				archTv.add(arch.clone());
			}

			// Every archive control starts disabled. The radios are unlocked only when the status
			// field is MOUNT, and the toolbar only when the listener finds archStatus editable.
			archButton.setSelection(false);
			unarchButton.setSelection(false);
			archButton.setEnabled(false);
			unarchButton.setEnabled(false);
			addArchItem.setEnabled(false);
			deleteArchItem.setEnabled(false);
			upArchItem.setEnabled(false);
			downArchItem.setEnabled(false);
			if (StringUtil.equals("MOUNT", status)) {
				archButton.setEnabled(true);
				unarchButton.setEnabled(true);
			}

			// The radio mirrors the server's archive mode. In archive mode with an editable
			// archStatus, the listener enables add and sets delete, up and down for an empty
			// selection.
			if (database.isArchiveMode()) {
				archButton.setSelection(true);
				if ((StringUtil.equals("MN", archStatus))
						|| (StringUtil.equals("OPEN", archStatus) && archOpenSupport)) {
					archTvListener.selectionChanged(null);
				}
			} else {
				unarchButton.setSelection(true);
			}
		}
	}

	/**
	 * Looks for the first two-digit suffix not used by an existing row, comparing names without
	 * extension and ignoring case, and rescans all rows after each bump. Example: database "DB"
	 * with rows DB01.log and DB02.log ends at "03" and returns defaultPath + "DB03.log". From 10
	 * on the number is not zero-padded.
	 */
	private String getNewLogFilePath() {
		String namePrefix = database.getName();
		boolean exist = false;
		String num = "01";
		int i = 1;
		do {
			exist = false;
			for (Object element : logFileTv.getElements()) {
				LogFile logFile = (LogFile) element;
				if (FileUtil.getFileNameWithoutExtension(logFile.getPath())
						.equalsIgnoreCase(namePrefix + num)) {
					exist = true;
					if (++i >= 10) {
						num = String.valueOf(i);
					} else {
						num = "0" + i;
					}
					break;
				}
			}
		} while (exist);
		return database.getDefaultPath() + namePrefix + num + ".log";
	}

	/**
	 * Path clash test used by the validator. It skips the row being edited by identity and
	 * compares paths ignoring case.
	 */
	private boolean isPathExist(LogFile logFile, String filePath) {
		for (Object element : logFileTv.getElements()) {
			LogFile file = (LogFile) element;
			if (file != logFile && file.getPath().equalsIgnoreCase(filePath)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Loads only the tab that is selected; the other tab keeps its earlier list or stays null. The
	 * viewer's stored filter is reset, and the rows and the filter box are updated through
	 * Display.syncExec.
	 */
	private void resetTableUseSpace(){
		ProgressDialog.Task task = new ProgressDialog.Task() {			
			//重置普通和大表
			private TableUseSpaceTableViewer tv;  
			private List<TableUseSpace> tabUsList;
			
			public void run() {
				SessionContext.setCurrentSession(ServerManageDialog.this.getSession());				
				int idx = tabFolder.getSelectionIndex();
				if(idx == 1){//大表
					hugeTabUsList = databaseDao.getTableUseSpace(true);
					tabUsList = hugeTabUsList;
					tv = hugeTv;
				}else{//普通表
					normalTabUsList = databaseDao.getTableUseSpace(false);
					tabUsList = normalTabUsList;
					tv = normalTv;
				}				 
				
				tv.setFilterStr("");
				
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						tv.setElements(tabUsList.toArray(new TableUseSpace[0]));						
						filterText.setText("") ; //重新刷新就要把过滤字段清空
					}
				});
			}
			
			public void handleException(Throwable t) {
				ExceptionDialog.showException(
						ServerManageDialog.this.getShell(),
						Messages
								.getMessage("manager.dialog.server_manage_dialog.error_get_table_use_space"),
						t);
			}

			public String getTitle() {
				return Messages
						.getMessage("manager.dialog.server_manage_dialog.process_table_use_space");
			}

			public String getName() {
				return Messages
						.getMessage("manager.dialog.server_manage_dialog.process_get_table_use_space");
			}
			
			public void setCanceled(boolean isCanceled) {
				super.setCanceled(isCanceled);
			}
		};
		// The progress dialog is parented on this dialog's shell while that shell is visible, and
		// on the parent shell otherwise.
		ProgressDialog.runWithProgress(
				getShell() != null && getShell().isVisible() ? getShell()
						: getParentShell(), task);
	}
	
	/**
	 * Totals cover only the rows currently shown, so they follow the filter. The huge tab reports
	 * used space in MB; the normal tab reports used and occupied space in KB. Example: two normal
	 * rows using 100 and 300 give 400, which is passed to UnitUtil.formatSize with "KB".
	 */
	private void resetInfoLabel(){
		TableUseSpaceTableViewer tabUsTv = null;
		if(tabFolder.getSelectionIndex() == 0){
			tabUsTv = normalTv;
		}else{
			tabUsTv = hugeTv;
		}
		if((tabUsTv == normalTv && normalTabUsList == null) || (tabUsTv == hugeTv && hugeTabUsList == null)){
			infoLabel.setText(Messages.getMessage("manager.dialog.server_manage_dialog.info_need_refresh"));
			return ;
		}
		
		long useSpace = 0;
		long occupySpace = 0;
		TableUseSpace tabUs = null;
		Object[] elements = tabUsTv.getElements();
		for (Object element : elements) {
			tabUs = (TableUseSpace) element;
			useSpace += tabUs.getUseSpace();
			occupySpace += tabUs.getOccupySpace();
		}
		
		String info  = Messages.getMessage("manager.dialog.server_manage_dialog.info_obj_num") + " " + elements.length;
		info += "  " + Messages.getMessage("manager.dialog.server_manage_dialog.info_total_use_space") + " ";
		if(tabUsTv == hugeTv){
			info += UnitUtil.formatSize(useSpace, "MB");
		}else{
			info += UnitUtil.formatSize(useSpace, "KB");
			info += "  "+Messages.getMessage("manager.dialog.server_manage_dialog.info_total_occupy_space")+" ";
			info += UnitUtil.formatSize(occupySpace, "KB");
		}
		infoLabel.setText(info);
	}
	
	/**
	 * Log file statements come first and archive statements second, each followed by a blank line.
	 * checkFields runs first so logFileList, archList and setArch reflect the tables.
	 */
	protected String buildDDL() {
		checkFields(false);
		StringBuilder sql = new StringBuilder();
		List<String> sqlList = databaseDao.buildLogFileModifyDDL(database, logFileList, orgLogFileList);
		for (String tsql : sqlList) {
			sql.append(tsql);
			sql.append(StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		sqlList = databaseDao.buildArchiveModifyDDL(database, setArch, archList, orgArchList);
		for (String tsql : sqlList) {
			sql.append(tsql);
			sql.append(StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * Order matters. logSuc is false only around modifyLogFile, so a failure there and a failure
	 * in modifyArchive produce different messages in okPressed. Session metadata is reset only
	 * after both calls return.
	 */
	protected void service() {
		beforeService();
		logSuc = false;
		databaseDao.modifyLogFile(database, logFileList, orgLogFileList);
		logSuc = true;
		databaseDao.modifyArchive(database, setArch, archList, orgArchList);
		if (session != null) {
			session.resetSessionMetaData();
		}
	}

	/**
	 * If validation fails, the dialog stays open on the page with the offending row.
	 * okButtonPressed is set before the service runs. If doService returns a Throwable, the error
	 * is shown and the dialog stays open.
	 */
	@Override
	protected void okPressed() {
		if (!checkFields(true)) {
			return;
		}
		okButtonPressed = true;
		Throwable t = doService();
		if (t != null) {
			ExceptionDialog.showException(getShell(),
					logSuc ?
							Messages.getMessage("manager.dialog.server_manage_dialog.error_archconfig_fail") :
							Messages.getMessage("manager.dialog.server_manage_dialog.error_modifylogfile_fail"),
					t);
			return;
		}
		super.okPressed();
	}

	/**
	 * Copies the viewer rows into logFileList and archList and reads setArch from the archive
	 * radio. The first archive with an empty destination, or a second SYNC archive, shows an
	 * error, selects the row and switches to page 5. Example: types LOCAL, SYNC, ASYNC, SYNC give
	 * a count of 2 and select index 3, the last SYNC row.
	 */
	private boolean checkFields(boolean check) {
		logFileList = new ArrayList<LogFile>(logFileTv.getElements().length);
		for (Object element : logFileTv.getElements()) {
			logFileList.add((LogFile) element);
		}
		setArch = archButton.getSelection();
		archList = new ArrayList<Archive>(archTv.getElements().length);
		for (Object element : archTv.getElements()) {
			Archive arch = (Archive) element;
			if (StringUtil.isEmpty(arch.getArchDest())) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.server_manage_dialog.check_archdest_empty"));
				archTv.selectElement(element);
				selectPage(5);
				return false;
			}
			archList.add(arch);
		}
		
		int syncArchCount = 0;
		int lastSyncArchIndex = 0;
		for (int i = 0; i < archList.size(); i++) {
			if (StringUtil.equals("SYNC", archList.get(i).getArchType())) {
				syncArchCount++;
				lastSyncArchIndex = i;
			}
		}
		
		if (syncArchCount > 1) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.server_manage_dialog.check_syncarchcountthanone"));
			archTv.setSelection(lastSyncArchIndex);
			selectPage(5);
			return false;
		}

		return true;
	}

	public boolean isOkButtonPressed() {
		return okButtonPressed;
	}

	/**
	 * Three columns: path (edited through a file chooser), size, and an active or inactive label.
	 * Cells can be edited only on an open instance, and the status column never.
	 */
	class LogFileTableViewer extends CommonTableViewer {
		private TableTextButtonCellEditor buttonCellEditor;

		public LogFileTableViewer(Composite parent, int style) {
			super(parent, style);
			initTableViewer();
		}

		private void initTableViewer() {
			setElements(new String[] 
					{Messages.getMessage("manager.dialog.server_manage_dialog.tableview_logfile_col_filepath"),
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_logfile_col_filesize"),
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_logfile_col_status")},
					null);
			
			// The path cell's button opens a save-style file dialog filtered to *.log. Its result,
			// which SWT returns as null on cancel, goes back to the cell editor.
			buttonCellEditor = new TableTextButtonCellEditor(getTable()) {
				protected Object openDialogBox(Control cellEditorWindow) {
					FileDialog dialog = new FileDialog(cellEditorWindow.getShell(), SWT.SAVE);
					dialog.setFilterExtensions(new String[] { "*.log", "*.*;*" });
					dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.log"), Messages.getMessage("file.filter.all") });					
					return dialog.open();
				}
			};
			setCellEditor(0, buttonCellEditor);
		}

		public boolean isRowHeaderVisible() {
			return false;
		}
		
		protected boolean canModify(Object element, int columnIndex) {
			if (!"OPEN".equals(database.getInstanceStatus())) {
				return false;
			}
			if (columnIndex < 2) {
				return true;
			}
			return false;
		}

		@Override
		protected int getColumnStyle(int columnIndex) {
			if (columnIndex == 0) {
				return SWT.LEFT;
			} else if (columnIndex == 1) {
				return SWT.RIGHT;
			}
			return super.getColumnStyle(columnIndex);
		}
		
		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			LogFile logFile = (LogFile) element;
			if (columnIndex==0) {
				return logFile.getPath();
			} else if (columnIndex==1) {
				return String.valueOf(logFile.getSize());
			} else if(logFile.isActive()) {
				return Messages.getMessage("manager.dialog.server_manage_dialog.logfile_isactive");
			} else {
				return Messages.getMessage("manager.dialog.server_manage_dialog.logfile_isnotactive");
			}
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			if(columnIndex==0){
				return 300;
			}
			return 90;
		}

		public TableCellEditorValidator createTableCellEditorValidator() {
			return new TableCellEditorValidator(this);
		}
		
		/**
		 * The path must be non-empty, have a "log" extension in any case, not match another row's
		 * path, and not name an existing file when the server host is this machine. The size must
		 * be a positive integer, and a loaded row may not shrink below the size read from the
		 * server.
		 */
		public String isValid(int row, int column, Object value) {
			LogFile logFile = (LogFile) getElement(row);
			if (column == 0) {
				if (value == null || StringUtil.isEmpty(value.toString())) {
					return Messages.getMessage("manager.dialog.server_manage_dialog.check_filepath_empty");
				}
				String filePath = value.toString();
				if (!"log".equalsIgnoreCase(FileUtil.getFileExtension(filePath))) {
					return Messages.getMessage("manager.dialog.server_manage_dialog.check_file_extension");
				}
				if (isPathExist(logFile, filePath)) {
					return Messages.getMessage("manager.dialog.server_manage_dialog.check_filepath_repeate");
				}
				if (SystemUtil.isLocalHost(session.getHost()) && new File(filePath).exists()) {
					return Messages.getMessage("manager.dialog.server_manage_dialog.check_file_exist", new Object[] { filePath });
				}
			} else if (column == 1) {
				if (value == null || StringUtil.isEmpty(value.toString())) {
					return Messages.getMessage("manager.dialog.server_manage_dialog.check_filesize_empty");
				}
				try {
					int fileSize = Integer.parseInt(String.valueOf(value));
					if (fileSize <= 0) {
						return Messages.getMessage("manager.dialog.server_manage_dialog.check_filesize_than0");
					}
					if (logFile.isNewFile()) {
						return null;
					}
					// The original is found by row index, which relies on loaded rows keeping
					// their load order. New rows are appended after them and have already returned
					// above.
					LogFile orgLogFile = orgLogFileList.get(row);
					if (orgLogFile != null && fileSize < orgLogFile.getSize()) {
						return Messages.getMessage("manager.dialog.server_manage_dialog.check_newthanold");
					}
				} catch (NumberFormatException e) {
					return Messages.getMessage("manager.dialog.server_manage_dialog.check_filesize_invalid");
				}
			}
			return null;
		}

		public void processInvalidValue(Control editorControl, String errorMessage) {
			SimpleMessageDialog.openWarning(ServerManageDialog.this.getShell(), errorMessage);
		}

		protected void modify(Object element, int columnIndex, Object newValue) {
			LogFile logFile = (LogFile) element;
			if (columnIndex == 0) {
				logFile.setPath(newValue.toString());
			} else if (columnIndex == 1) {
				// A value that does not parse as an integer leaves the default size of 64.
				int fileSize = 64;
				try {
					fileSize = Integer.parseInt(String.valueOf(newValue));
				} catch (NumberFormatException e) {}
				logFile.setSize(fileSize);
			}
			super.modify(element, columnIndex, newValue);
		}
	}

	/**
	 * Archive destination table with multi-selection. Its columns, editors, edit rules, widths and
	 * alignment all switch on archOpenSupport, and its type choices switch on archStatus.
	 */
	class ArchiveTableViewer extends CommonTableViewer {
		private TableTextButtonCellEditor buttonCellEditor1;
		private TableTextButtonCellEditor buttonCellEditor2;
		private TableComboBoxCellEditor comboCellEditor1;
		private TableComboBoxCellEditor comboCellEditor2;
		private TableComboBoxCellEditor comboCellEditor3;
		
		/**
		 * Field initializers run after the superclass constructor and before the constructor body,
		 * so timerList is already loaded when the timer combo is built.
		 */
		private ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
		private List<Timer> timerList = timerDao.getTimers();

		public ArchiveTableViewer(Composite parent) {
			super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
			if (archOpenSupport) {
				initOpenSupportTableViewer();
			} else {
				initTableViewer();
			}
		}
		
		/**
		 * Swaps the type choices after a status or mode change: the MOUNT list when archStatus is
		 * MN, the OPEN list otherwise. modify maps the chosen index through the same list, so the
		 * two must stay in step.
		 */
		public void setArchItems() {
			if (StringUtil.equals("MN", archStatus)) {
				comboCellEditor1.setItems(Archive.ARCH_TYPES_MOUNT);
			} else {
				comboCellEditor1.setItems(Archive.ARCH_TYPES_OPEN);
			}
		}
		
		private void initOpenSupportTableViewer() {
			setElements(new String[] { 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_dest"), 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_type"), 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_filesize"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_spacelimit"), 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_flush_bufsize"), 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_hang_flag"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_timer"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_send_delay"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_recover_time"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_incoming_path"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_wait_apply"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_failover")
					}, null);

			buttonCellEditor1 = new TableTextButtonCellEditor(getTable()) {
				protected Object openDialogBox(Control cellEditorWindow) {
					DirectoryDialog dirDialog = new DirectoryDialog(ArchiveTableViewer.this.getTable().getShell(), SWT.SAVE);
					dirDialog.setMessage(Messages.getMessage("manager.dialog.server_manage_dialog.dirdialog_title"));
					return dirDialog.open();
				}
			};
			setCellEditor(0, buttonCellEditor1);

			// The type list is picked from archStatus at construction; setArchItems updates it
			// later.
			if (StringUtil.equals("MN", archStatus)) {
				comboCellEditor1 = new TableComboBoxCellEditor(getTable(), Archive.ARCH_TYPES_MOUNT, SWT.READ_ONLY);
				setCellEditor(1, comboCellEditor1);
			}else{
				comboCellEditor1 = new TableComboBoxCellEditor(getTable(), Archive.ARCH_TYPES_OPEN, SWT.READ_ONLY);
				setCellEditor(1, comboCellEditor1);
			}
			
			// Timer names are listed in timerList order, and modify maps the selected index back
			// through timerList, so the positions must line up.
			String[] timers = new String[timerList.size()];
			for (int i = 0; i < timers.length; i++) {
				timers[i] = timerList.get(i).getName();
			}
			comboCellEditor2 = new TableComboBoxCellEditor(getTable(), timers, SWT.READ_ONLY);
			setCellEditor(6, comboCellEditor2);
			
			buttonCellEditor2 = new TableTextButtonCellEditor(getTable()) {
				protected Object openDialogBox(Control cellEditorWindow) {
					DirectoryDialog dirDialog = new DirectoryDialog(ArchiveTableViewer.this.getTable().getShell(), SWT.SAVE);
					dirDialog.setMessage(Messages.getMessage("manager.dialog.server_manage_dialog.dirdialog_title"));
					return dirDialog.open();
				}
			};
			setCellEditor(9, buttonCellEditor2);
			// Column 10 offers Archive.WAIT_APPLY_TYPES, and modify maps the chosen index back
			// through the same array.
			comboCellEditor3 = new TableComboBoxCellEditor(getTable(), Archive.WAIT_APPLY_TYPES, SWT.READ_ONLY);
			setCellEditor(10, comboCellEditor3);
		}

		private void initTableViewer() {
			setElements(new String[] {
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_dest"),
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_type"),
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_filesize"),
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_spacelimit"),
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_timer"), 
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_incoming_path"),	
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_col_flush_bufsize"), 
					 Messages.getMessage("manager.dialog.server_manage_dialog.tableview_archive_hang_flag"),				
					}, 
					null);

			buttonCellEditor1 = new TableTextButtonCellEditor(getTable()) {
				protected Object openDialogBox(Control cellEditorWindow) {
					DirectoryDialog dirDialog = new DirectoryDialog(ArchiveTableViewer.this.getTable().getShell(), SWT.SAVE);
					dirDialog.setMessage(Messages.getMessage("manager.dialog.server_manage_dialog.dirdialog_title"));
					return dirDialog.open();
				}
			};
			setCellEditor(0, buttonCellEditor1);

			comboCellEditor1 = new TableComboBoxCellEditor(getTable(), Archive.ARCH_TYPES_MOUNT, SWT.READ_ONLY);
			setCellEditor(1, comboCellEditor1);
			String[] timers = new String[timerList.size()];
			for (int i = 0; i < timers.length; i++) {
				timers[i] = timerList.get(i).getName();
			}
			comboCellEditor2 = new TableComboBoxCellEditor(getTable(), timers , SWT.READ_ONLY);
			setCellEditor(4, comboCellEditor2);
			
			buttonCellEditor2 = new TableTextButtonCellEditor(getTable()) {
				protected Object openDialogBox(Control cellEditorWindow) {
					DirectoryDialog dirDialog = new DirectoryDialog(ArchiveTableViewer.this.getTable().getShell(), SWT.SAVE);
					dirDialog.setMessage(Messages.getMessage("manager.dialog.server_manage_dialog.dirdialog_title"));
					return dirDialog.open();
				}
			};
			setCellEditor(5, buttonCellEditor2);
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		/**
		 * Maps each column to an Archive getter according to the layout chosen in the constructor.
		 * Flags show StringUtil.strYN[0] for true and strYN[1] for false.
		 */
		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			Archive arch = (Archive) element;
			
			if (archOpenSupport) {
				switch (columnIndex) {
				case 0:
					text = arch.getArchDest();
					break;
				case 1:
					text = arch.getArchType();
					break;
				case 2:
					text = String.valueOf(arch.getArchFileSize());
					break;
				case 3:
					text = String.valueOf(arch.getArchSpaceLimit());
					break;
				case 4:
					text = String.valueOf(arch.getArchFlushBufSize());					
					break;
				case 5:
					text =  StringUtil.strYN[arch.getArchHangFlag() ? 0 : 1];
					break;
				case 6:
					text = arch.getArchTimerName();
					break;
				case 7:
					text = String.valueOf(arch.getArchSendDelay());
					break;
				case 8:
					text = String.valueOf(arch.getArchRecoverTime());
					break;
				case 9:
					text = arch.getArchIncomingPath();
					break;
				case 10:
					text = arch.getArchWaitApply();
					break;
				case 11:
					text = StringUtil.strYN[arch.getArchFailOver() ? 0: 1];
					break;
				}
				return text;
			}
			
			switch (columnIndex) {
			case 0:
				text = arch.getArchDest();
				break;
			case 1:
				text = arch.getArchType();
				break;
			case 2:
				text = String.valueOf(arch.getArchFileSize());
				break;
			case 3:
				text = String.valueOf(arch.getArchSpaceLimit());
				break;
			case 4:
				text = arch.getArchTimerName();
				break;
			case 5:
				text = arch.getArchIncomingPath();
				break;
			case 6:
				text = String.valueOf(arch.getArchFlushBufSize());
				break;
			case 7:
				text = StringUtil.strYN[arch.getArchHangFlag() ? 0 : 1];
				break;							
			}
			
			return text;
		}

		/**
		 * Twelve-column layout: when OPEN, the destination is always editable; type, timer, send
		 * delay and wait-apply only for new rows; size and limit only for LOCAL; failover only for
		 * REALTIME or TIMELY. When MN, the destination is editable for new rows, the type always,
		 * and other columns by type. Any other archStatus, or the no-archive radio, makes every
		 * cell read-only.
		 */
		protected boolean canModify(Object element, int columnIndex) {
			boolean modify = false;
			Archive arch = (Archive) element;
			
			if (archOpenSupport) {
				if(StringUtil.equals("OPEN", archStatus)){
					switch (columnIndex) {
						case 0: 
							// 归档名称
							modify = true;break;
						case 1: 
							// 归档类别
							modify = arch.isNewArch();break;
						case 6: 
							// 定时器
							modify = arch.isNewArch();break;
						case 2:
						case 3: 
							// [归档]：[文件大小][空间限制]
							modify = StringUtil.equals("LOCAL", arch.getArchType());
							break;
						case 7:
							// [归档]：[发送延迟]							
							modify = arch.isNewArch();
							break;
						case 10:
							modify = arch.isNewArch();
							break;
						case 11:
							// [归档]：[FailOver]
							modify = StringUtil.equals("REALTIME", arch.getArchType()) || StringUtil.equals("TIMELY", arch.getArchType());
							break;
					}
				} else if (StringUtil.equals("MN", archStatus)) {
					switch (columnIndex) {
					case 0: modify = arch.isNewArch();
						// [归档]：[归档目录]
						break;
					case 1: modify = true;
						//[归档类别]
						break;
					case 2:
					case 3:   
						// [归档]：[文件大小][空间限制]
						modify = StringUtil.equals("LOCAL", arch.getArchType());
						break;
					case 4: 
					case 5:
						// [归档]：[缓存大小][挂起]
						modify = arch.isNewArch();
						break;
					case 6:
					case 7:
						// [归档]：[定时器][发送延迟]
						modify = StringUtil.equals("ASYNC", arch.getArchType());
						break;
					case 8:
						// [归档]：[重演等待时间]
						modify = StringUtil.equals("SYNC", arch.getArchType());
						break;
					case 9:
						// [归档]：[接收路径]
						modify = StringUtil.equals("REMOTE", arch.getArchType());
						break;
						// [归档]：[等待应用][FailOver]
					case 10:	
					case 11:
						modify = StringUtil.equals("REALTIME", arch.getArchType())||StringUtil.equals("TIMELY", arch.getArchType());
						break;
					}
				} else {
					return false;
				}
				if (modify && archButton.getSelection()) {
					return true;
				} else {
					return false;
				}
		
			}

			// The eight-column layout uses the database's reported status instead of archStatus
			// and does not check the archive radio.
			if ("OPEN".equals(database.getInstanceStatus())) {
				switch (columnIndex) {
				case 2:
				case 3:
					// [归档]：[文件大小][空间限制]
					modify = StringUtil.equals("LOCAL", arch.getArchType()) || StringUtil.equals("REMOTE", arch.getArchType());
					break;
				default:
					break;
				}
			} else if ("MOUNT".equals(database.getInstanceStatus())){
				switch (columnIndex) {
				case 0: modify = arch.isNewArch();
					// [归档]：[归档目录]
					break;
				case 1: modify = true;
					//[归档类别]
					break;
				case 2:
				case 3:
					// [归档]：[文件大小][空间限制]
					modify = StringUtil.equals("LOCAL", arch.getArchType()) || StringUtil.equals("REMOTE", arch.getArchType());
					break;
				case 4:
					// [归档]：[定时器]
					modify = StringUtil.equals("ASYNC", arch.getArchType());
					break;
				case 5:
					// [归档]：[接收路径]
					modify = StringUtil.equals("REMOTE", arch.getArchType());
					break;
				case 6:
					// [归档]：[缓存大小]
					modify = StringUtil.equals("LOCAL", arch.getArchType()) || StringUtil.equals("REMOTE", arch.getArchType());
					break;
				}
			}else{
				return false;
			}
			return modify;
		}

		/**
		 * Combo cells return the chosen index as text, so columns 1, 6 and 10 first map it to a
		 * value: "0" in column 1 while MN becomes Archive.ARCH_TYPES_MOUNT[0]. The mapped text,
		 * not the raw index, goes to super.modify.
		 */
		protected void modify(Object element, int columnIndex, Object newValue) {
			Archive arch = (Archive) element;
			String newText = StringUtil.trimToEmpty(newValue.toString());
			
			if (archOpenSupport) {
				if (columnIndex == 1) {
					if (StringUtil.equals("MN", archStatus)) {
						newText = Archive.ARCH_TYPES_MOUNT[Integer.valueOf(newText).intValue()];						
					} else {
						newText = Archive.ARCH_TYPES_OPEN[Integer.valueOf(newText).intValue()];
					}
				}
				if (columnIndex == 6) {
					newText = timerList.get(Integer.valueOf(newText)).getName();
				}
				if (columnIndex == 10) {
					newText = Archive.WAIT_APPLY_TYPES[Integer.valueOf(newText)];
				}
				
				switch (columnIndex) {
				case 0:
					arch.setArchDest(newText);
					break;
				case 1:
					// Changing the type resets the type-dependent fields to that type's defaults
					// and refreshes the row. Picking the current type again leaves the row
					// unchanged.
					String orgArchType = arch.getArchType();
					if (StringUtil.equals(orgArchType, newText)) {
						break;
					}
					
					arch.setArchType(newText);
					if (StringUtil.equals(newText, "LOCAL")) {						
						arch.setArchFileSize(64);
						arch.setArchSpaceLimit(0);
						arch.setArchFlushBufSize(0);
						arch.setArchHangFlag(true);
						arch.setArchTimerName("");
					} else if (StringUtil.equals(newText, "REMOTE")) {
						arch.setArchFileSize(64);
						arch.setArchSpaceLimit(0);
						arch.setArchFlushBufSize(0);
						arch.setArchTimerName("");
					} else if (StringUtil.equals(newText, "ASYNC")) {
						// ASYNC needs a timer. With no timers defined, a warning is shown and the
						// type reverts; otherwise the first timer is assigned.
						if (timerList.size() == 0) {
							SimpleMessageDialog.openWarning(ServerManageDialog.this.getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.error_notimer"));
							arch.setArchType(orgArchType);
							newText = orgArchType;
							break;
						}
						arch.setArchFileSize(0);
						arch.setArchSpaceLimit(0);
						arch.setArchFlushBufSize(0);
						arch.setArchTimerName(timerList.size() > 0 ? timerList.get(0).getName() : "");
						arch.setArchSendDelay(0);
					} else if (StringUtil.equals(newText, "SYNC")) {
						arch.setArchFileSize(0);
						arch.setArchSpaceLimit(0);
						arch.setArchFlushBufSize(0);
						arch.setArchRecoverTime(1);
						arch.setArchTimerName("");
					} else if (StringUtil.equals(newText, "REALTIME")) {
						arch.setArchFileSize(0);
						arch.setArchSpaceLimit(0);
						arch.setArchFlushBufSize(0);
						arch.setArchFailOver(true);
						arch.setArchTimerName("");
					} else if (StringUtil.equals(newText, "TIMELY")) {
						arch.setArchFileSize(0);
						arch.setArchSpaceLimit(0);
						arch.setArchFlushBufSize(0);
						arch.setArchFailOver(true);
						arch.setArchTimerName("");
					}
					
					refresh(arch);
					break;
				case 2:
				case 3:
				case 4:
				case 7:
				case 8:
					// Text that does not parse as a long stores 0 and passes "0" on to
					// super.modify.
					long val = 0;
					try {
						val = Long.parseLong(newText);
					} catch (NumberFormatException e) {
						newText = "0";
					}
					if (columnIndex == 2) {
						arch.setArchFileSize(val);
					} else if (columnIndex == 3) {
						arch.setArchSpaceLimit(val);
					} else if (columnIndex == 4) {
						arch.setArchFlushBufSize(val);
					} else if (columnIndex == 7) {
						arch.setArchSendDelay(val);
					} else if (columnIndex == 8) {
						arch.setArchRecoverTime(val);
					}
					
					break;
				case 5:
					// Boolean.valueOf gives true only for "true" in any case; anything else stores
					// false.
					arch.setArchHangFlag(Boolean.valueOf(newText));
					break;
				case 6:
					arch.setArchTimerName(newText);
					break;
				case 9:
					arch.setArchIncomingPath(newText);
					break;
				case 10:
					arch.setArchWaitApply(newText);
					break;
				case 11:
					arch.setArchFailOver(Boolean.valueOf(newText));
					break;
				}
				
				super.modify(element, columnIndex, newText);
				return;

			} 

			// The eight-column layout maps only the type combo (column 1) and the timer combo
			// (column 4) from index to value.
			if (columnIndex == 1) {
				newText = Archive.ARCH_TYPES_MOUNT[Integer.valueOf(newText).intValue()];
			}
			if (columnIndex == 4) {
				newText = timerList.get(Integer.valueOf(newText)).getName();
			}

			switch (columnIndex) {
			case 0:
				arch.setArchDest(newText);
				break;
			case 1:
				String orgArchType = arch.getArchType();
				if (StringUtil.equals(orgArchType, newText)) {
					break;
				}
				arch.setArchType(newText);
				if (StringUtil.equals(newText, "LOCAL")) {
					arch.setArchFileSize(64);
					arch.setArchSpaceLimit(0);
					arch.setArchFlushBufSize(0);
					arch.setArchTimerName("");
				} else if (StringUtil.equals(newText, "REMOTE")) {
					arch.setArchFileSize(64);
					arch.setArchSpaceLimit(0);
					arch.setArchFlushBufSize(0);
					arch.setArchTimerName("");
				} else if (StringUtil.equals(newText, "ASYNC")) {
					if (timerList.size() == 0) {
						SimpleMessageDialog.openWarning(ServerManageDialog.this.getShell(), Messages.getMessage("manager.dialog.server_manage_dialog.error_notimer"));
						arch.setArchType(orgArchType);
						newText = orgArchType;
						break;
					}
					arch.setArchFileSize(0);
					arch.setArchSpaceLimit(0);
					arch.setArchFlushBufSize(0);
					arch.setArchTimerName(timerList.size() > 0 ? timerList.get(0).getName() : "");
				} else if (StringUtil.equals(newText, "SYNC")) {
					arch.setArchFileSize(0);
					arch.setArchSpaceLimit(0);
					arch.setArchFlushBufSize(0);
					arch.setArchTimerName("");
				} else if (StringUtil.equals(newText, "REALTIME")) {
					arch.setArchFileSize(0);
					arch.setArchSpaceLimit(0);
					arch.setArchFlushBufSize(0);
					arch.setArchTimerName("");
				} else if (StringUtil.equals(newText, "TIMELY")) {
					arch.setArchFileSize(0);
					arch.setArchSpaceLimit(0);
					arch.setArchFlushBufSize(0);
					arch.setArchTimerName("");
				}
				
				refresh(arch);
				break;
			case 2:
			case 3:
			case 6:
				long val = 0;
				try {
					val = Long.parseLong(newText);
				} catch (NumberFormatException e) {
					newText = "0";
				}
				if (columnIndex == 2) {
					arch.setArchFileSize(val);
				} else if (columnIndex == 3) {
					arch.setArchSpaceLimit(val);
				} else {
					arch.setArchFlushBufSize(val);
				}
				break;
			case 4:
				arch.setArchTimerName(newText);
				break;
			case 5:
				arch.setArchIncomingPath(newText);
				break;
			case 7:
				arch.setArchHangFlag(Boolean.valueOf(newText));
				break;
			}

			super.modify(element, columnIndex, newText);
		}

		/**
		 * The destination column, and incoming path in the twelve-column layout, get twice the
		 * default width.
		 */
		@Override
		protected int getColumnWidth(int columnIndex) {
			if (archOpenSupport) {
				switch(columnIndex) {
				case 0:
				case 9:
					return 2 * super.getColumnWidth(columnIndex);
				case 1:
				case 2:
					return 90;
				case 3:
				case 4:
				case 6:
					return 110;
				case 5:
					return 160;
				case 7: 
				case 8:
					return 130;
				case 10:
				case 11:
					return 150;
				default:
					return super.getColumnWidth(columnIndex);	
				}
			}

			if (columnIndex == 0) {
				return 2 * super.getColumnWidth(columnIndex);
			} else if (columnIndex == 1) {
				return 90;
			} else if (columnIndex == 2) {
				return 90;
			} else if (columnIndex == 3) {
				return 100;
			}else if (columnIndex == 4) {
				return 90;				
			} else if (columnIndex == 5) {
				return 150;
			}else if (columnIndex == 6) {
				return 100;
			}else if (columnIndex == 7) {
				return 200;
			}
			return super.getColumnWidth(columnIndex);
		}

		/**
		 * Numeric columns are right-aligned and all others left-aligned, using the column numbers
		 * of the active layout.
		 */
		@Override
		protected int getColumnStyle(int columnIndex) {
			if (archOpenSupport) {
				if (columnIndex == 2 || columnIndex == 3 || columnIndex == 4 || columnIndex == 7 || columnIndex == 8) {
					return SWT.RIGHT;
				} else {
					return SWT.LEFT;
				}
			}
			
			if (columnIndex == 2 || columnIndex == 3 || columnIndex == 6) {
				return SWT.RIGHT;
			} else {
				return SWT.LEFT;
			}
		}
		
		public TableCellEditorValidator createTableCellEditorValidator() {
			return new TableCellEditorValidator(this);
		}
		
		/**
		 * Only numeric columns are checked, and only that their trimmed text parses as a long:
		 * "1024" passes, "1k" fails, and negative numbers pass.
		 */
		public String isValid(int row, int column, Object value) {
			String ret = null;
			String val = StringUtil.trimToEmpty(value.toString());
			
			if (archOpenSupport) {
				switch (column) {
				case 2:
				case 3:
				case 4:
				case 7:
				case 8:
					try {
						Long.parseLong(val);
					} catch (NumberFormatException e) {
						ret = Messages.getMessage("manager.dialog.server_manage_dialog.error_invalidnumber");
					}
					break;
				}
				return ret;
			}
			
			switch (column) {
			case 2:
			case 3:
			case 6:
				try {
					Long.parseLong(val);
				} catch (NumberFormatException e) {
					ret = Messages.getMessage("manager.dialog.server_manage_dialog.error_invalidnumber");
				}
				break;
			}
			
			return ret;
		}
		
		public void processInvalidValue(Control editorControl, String errorMessage) {
			SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
		}
		
		/**
		 * Moves each selected row that can move, then reselects the original selection. Moving
		 * down walks the selection from the end and moving up from the start, so the row nearest
		 * the direction of travel is handled first.
		 */
		public void upAndDownSelectElement(boolean up) {
			Object[] selObjs = archTv.getSelectionElements();
			if (selObjs == null || selObjs.length == 0) {
				return;
			}
			
			if (up) {
				for (Object selObj : selObjs) {
					if (canUp(selObj)) {
						archTv.upAndDown(selObj, true);
					}
				}
			} else {
				for (int i=selObjs.length-1; i>=0; i--) {
					if (canDown(selObjs[i])) {
						archTv.upAndDown(selObjs[i], false);
					}
				}
			}
			archTv.selectElements(selObjs);
		}
		
		/**
		 * Only new rows move, and only past other new rows; selected neighbours are skipped when
		 * finding the target. Example: with [loaded, new1, new2], new2 can move up but new1
		 * cannot, because its neighbour is a loaded row.
		 */
		public boolean canUp(Object element) {
			Archive arch = (Archive) element;
			if (arch.isNewArch()) {
				Object prev = prev(element);
				while (prev != null && isSelect(prev)) {
					prev = prev(prev);
				}
				if (prev != null && ((Archive)prev).isNewArch()) {
					return true;
				}
			}
			
			return false;
		}
		
		public boolean canDown(Object element) {
			Archive arch = (Archive) element;
			if (arch.isNewArch()) {
				Object next = next(element);
				while (next != null && isSelect(next)) {
					next = next(next);
				}
				if (next != null && ((Archive)next).isNewArch()) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Sortable tree table with tablespace rows and their datafile rows as children. getColumnText
	 * leaves columns 1 and 2 empty, and the paint listener in addTableSpaceUsePage draws usage
	 * bars there.
	 */
	class TableSpaceUseTableViewer extends CommonTableViewer {
		
		public TableSpaceUseTableViewer( Composite parent, int style) {
			super(parent);
			setSortable(true);
			initTableViewer();
		}
		
		private void initTableViewer() {
			setElements(new String[] { 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_name"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_upa"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_up"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_free_size"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_total_size"), 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_max_size"), 
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_file_num"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_auto_extend"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_type"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_status"),
					Messages.getMessage("manager.dialog.server_manage_dialog.tableview_ts_path")}				
			, null);			
		}

		public int getTableType() {
			// 树形表格
			return 4;
		}
		
		public boolean isRowHeaderVisible() {
			return false;
		}

		@Override
		protected int getColumnWidth(int columnIndex) {
			int value = 0 ;
			switch(columnIndex){
			case 0 : value = 150; break;
			case 1 : 
			case 2 : value = 150; break;
			case 3 :
			case 4 :
			case 5 :
			case 6 : value = 80; break;
			
			case 7 :
			case 8 : 
			case 9 : value = 60; break;
			case 10 : value = 500; break;
			default: value = super.getColumnWidth(columnIndex);
			}	
			
			return value;
		}
		
		@Override
		protected int getColumnStyle(int columnIndex) {
			int value = 0 ;
			switch(columnIndex){
			case 0 : 
			case 1 :
			case 2 : value = SWT.LEFT; break;				
			case 3 :
			case 4 :
			case 5 :
			case 6 : value = SWT.RIGHT; break;
			case 7 :
			case 8 :
			case 9 : value = SWT.CENTER; break;
			case 10 : value = SWT.LEFT; break;
			default: value = super.getColumnStyle(columnIndex);
			}	
			
			return value;
		}
		
		protected boolean canSort(int columnIndex) {
			return true;
		}
		
		/**
		 * element2 is cast to the same node type as element1. Columns 0 and 6 onward use the
		 * superclass comparison.
		 */
		@Override
		protected int compare(int column, Object element1, Object element2) {
			if( element1 instanceof DatabaseTsNode){
				DatabaseTs ts1 = (DatabaseTs) ((DatabaseTsNode) element1).getNodeObject();
				DatabaseTs ts2 = (DatabaseTs) ((DatabaseTsNode) element2).getNodeObject();
				switch( column){
				case 0: return super.compare(column, element1, element2);				
				case 1:
					// Percentages are compared as BigDecimal values built from their string form;
					// identical strings return 0 at once.
					String percent1 = String.valueOf(ts1.getUsedPercentAlloced());
					String percent2 = String.valueOf(ts2.getUsedPercentAlloced());
					if(percent1.equals(percent2)){
						return 0;
					}
					return new BigDecimal(percent1).compareTo(new BigDecimal(percent2));
				case 2:
					percent1 = String.valueOf(ts1.getUsedPercent());
				    percent2 = String.valueOf(ts2.getUsedPercent());
					if(percent1.equals(percent2)){
						return 0;
					}
					return new BigDecimal(percent1).compareTo(new BigDecimal(percent2));
				case 3:
					// Sizes are compared as longs parsed from their string form.
					Long size1 = Long.parseLong(String.valueOf(ts1.getFreeSize()));
				    Long size2 = Long.parseLong(String.valueOf(ts2.getFreeSize()));
					return size1.compareTo(size2);
				case 4:
					size1 = Long.parseLong(String.valueOf(ts1.getTotalSize()));
				    size2 = Long.parseLong(String.valueOf(ts2.getTotalSize()));
					return size1.compareTo(size2);
				case 5:
					// 最大值为0表示不限制，排在最后
					if(ts1.getMaxSize() == 0 && ts2.getMaxSize() == 0){
						return 0;
					}else if(ts1.getMaxSize() == 0){
						return 1;
					}else if(ts2.getMaxSize() == 0){
						return -1;
					}
					size1 = Long.parseLong(String.valueOf(ts1.getMaxSize()));
				    size2 = Long.parseLong(String.valueOf(ts2.getMaxSize()));
					return size1.compareTo(size2);
				default: return super.compare(column, element1, element2);
				}
			}else if(element1 instanceof DatabaseDfNode){
				DatabaseDf df1 = (DatabaseDf) ((DatabaseDfNode) element1).getNodeObject();
				DatabaseDf df2 = (DatabaseDf) ((DatabaseDfNode) element2).getNodeObject();
				switch( column){
				case 0: return super.compare(column, element1, element2);
				case 1:
					String percent1 = String.valueOf(df1.getUsedPercentAlloced());
					String percent2 = String.valueOf(df2.getUsedPercentAlloced());
					if(percent1.equals(percent2)){
						return 0;
					}
					return new BigDecimal(percent1).compareTo(new BigDecimal(percent2));
				case 2:
					percent1 = String.valueOf(df1.getUsedPercent());
				    percent2 = String.valueOf(df2.getUsedPercent());
					if(percent1.equals(percent2)){
						return 0;
					}
					return new BigDecimal(percent1).compareTo(new BigDecimal(percent2));
				case 3:
					Long size1 = Long.parseLong(String.valueOf(df1.getFreeSize()));
				    Long size2 = Long.parseLong(String.valueOf(df2.getFreeSize()));
					return size1.compareTo(size2);
				case 4:
					size1 = Long.parseLong(String.valueOf(df1.getTotalSize()));
				    size2 = Long.parseLong(String.valueOf(df2.getTotalSize()));
					return size1.compareTo(size2);				
				case 5:
					// For a datafile, a max of 0 is compared as its total size, which matches the
					// value getColumnText shows in column 5.
					size1 = Long.parseLong(String.valueOf(df1.getMaxSize() == 0? df1.getTotalSize() : df1.getMaxSize()));
				    size2 = Long.parseLong(String.valueOf(df2.getMaxSize() == 0? df2.getTotalSize() : df2.getMaxSize()));
					return size1.compareTo(size2);	
				default: return super.compare(column, element1, element2);
				}
			}
			
			return super.compare(column, element1, element2);
		}
		
		/**
		 * Tablespace rows: free size is blank when status is 1; total and free are formatted from
		 * KB, and max from MB with 0 shown as unlimited. Type codes 1 and 2 and status codes 0, 1
		 * and 2 map to message texts, and other codes leave the cell value null.
		 */
		@Override
		protected Object getColumnText(Object element, int columnIndex) {
			Object value = null;
			if (element instanceof DatabaseTsNode) {
				DatabaseTs ts = (DatabaseTs) ((DatabaseTsNode) element)
						.getNodeObject();
				switch (columnIndex) {
				case 0:
					value = ts.getName();
					break;
				case 3:
					if(ts.getStatus() == 1){//脱机
						value = "";
					}else{
						value = CUnitUtil.formatSize(
								ts.getFreeSize(), "KB");
					}					
					break;
				case 4:
					value = CUnitUtil.formatSize(
							ts.getTotalSize(), "KB");
					break;
				case 5:
					value = ts.getMaxSize() == 0 ? Messages
							.getMessage(
									"manager.dialog.server_manage_dialog.tableview_unlimit")
							: CUnitUtil.formatSize(
									Long.valueOf(ts.getMaxSize()), "MB");
					break;
				case 6:
					value = ts.getFileNum();
					break;
				case 7:
					value = "";
					break;
				case 8:
					if(ts.getType() == 1){
						value = Messages
								.getMessage("manager.dialog.server_manage_dialog.tableview_db");
					}else if(ts.getType() == 2){
						value = Messages
								.getMessage("manager.dialog.server_manage_dialog.tableview_temp");
					}
					break;
				case 9:
					if(ts.getStatus() == 0){
						value = Messages
								.getMessage("manager.dialog.server_manage_dialog.tableview_online");
					}else if(ts.getStatus() == 1){
						value = Messages
								.getMessage("manager.dialog.server_manage_dialog.tableview_offline");
					}else if(ts.getStatus() == 2){
						value = Messages
								.getMessage("manager.dialog.server_manage_dialog.tableview_destory");
					}					
					break;
				case 10:
					value = "";					
					break;
				default:
					value = "";
					break;
				}
			} else if (element instanceof DatabaseDfNode) {
				DatabaseDf df = (DatabaseDf) ((DatabaseDfNode) element)
						.getNodeObject();
				switch (columnIndex) {
				case 0:
					value = df.getName();
					break;
				case 3:
					if(df.getFreeSize()<0){
						value = "";
					}else{
						value = CUnitUtil.formatSize(
								df.getFreeSize(), "KB");
					}					
					break;
				case 4:
					value = CUnitUtil.formatSize(df.getTotalSize(),
							"KB");
					break;
				case 5:
					if(df.getMaxSize()== 0){
						value = CUnitUtil.formatSize(df.getTotalSize(), "KB");						
					}else{
						value = CUnitUtil.formatSize(
								df.getMaxSize(), "MB");
					}										
					break;
				case 6:
					value = "";
					break;
				case 7:
					value = df.getAutoExtend() == 1 ? Messages
							.getMessage("manager.dialog.server_manage_dialog.tableview_yes")
							: Messages
									.getMessage("manager.dialog.server_manage_dialog.tableview_no");
					break;
				case 8:
					value = "";
					break;
				case 9:
					value = Messages
							.getMessage("manager.dialog.server_manage_dialog.tableview_normal");
					break;
				case 10:
					value = df.getPath();
					break;
				default:
					value = "";
					break;
				}
			}
			return value;
		}
	}
	
	/**
	 * Root node, with a null parent, for one tablespace. It always reports children, so every
	 * tablespace gets an expander. loadChildren adds one datafile node per entry in getDfList, and
	 * none when that list is null or empty.
	 */
	class DatabaseTsNode extends AbstractTreeNode {

		public DatabaseTsNode(DatabaseTs dbTs) {
			super(null, dbTs);
		}

		protected void loadChildren() {
			DatabaseTs dbTs = (DatabaseTs) nodeObject;
			if (dbTs.getDfList() == null || dbTs.getDfList().size() <= 0) {
				return;
			}
			for (DatabaseDf dbDf : dbTs.getDfList()) {
				addChild(new DatabaseDfNode(this, dbDf));
			}
		}

		@Override
		public boolean hasChildren() {
			return true;
		}
	}

	/**
	 * Leaf node for one datafile, attached under its tablespace node; it reports no children and
	 * loads none.
	 */
	class DatabaseDfNode extends AbstractTreeNode {

		public DatabaseDfNode(AbstractTreeNode parent, DatabaseDf dbDf) {
			super(parent, dbDf);
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		protected void loadChildren() {
		}
	}
}
