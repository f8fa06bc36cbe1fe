/*
 * Shows a multi-page dialog for editing a backup configuration held in a BackupConfig, then turns
 * the user's edits into BACKUP CONFIGURE statements. addPages always builds the general and
 * backup-directory pages. It builds the channel, SBT, disk-group and monitor pages only when the
 * matching collection on the config is non-null, and initDialog fills those same pages from the
 * config. checkFields copies every widget into fields, rejects required values left blank, and
 * rebuilds sqlList by comparing the edits with the original config. buildDDL renders that list as
 * text, and okPressed runs it through service, which executes each non-empty statement through the
 * JDBC DAO. Page creation, initialization, reading and statement generation all use the same null
 * checks, so those checks must stay in step.
 */
package com.norrolix.manager.dialog.backup_config;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.BackupChannelConfig;
import com.norrolix.manager.model.BackupConfig;
import com.norrolix.manager.model.BackupDiskGroupConfig;
import com.norrolix.manager.model.BackupSbtConfig;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 备份配置修改面板
 */
public class BackupConfigDialog extends DialogEditorAdapter {

	/**
	 * Original configuration given to the constructor. Every generator compares the edited values
	 * against it, so only changed settings produce statements; this class only reads it.
	 */
	private BackupConfig backupConfig;
	/**
	 * True when the config carries disk-group entries. It decides whether the package-size,
	 * pool-size and parallel-policy rows exist on the general page, so those widgets and their
	 * snapshot fields stay null when it is false, and every use of them checks this flag first.
	 */
	private boolean enableNewConfig;
	//要执行的语句
	private List<String> sqlList;

	private Text deviceTypeText;
	private Button deviceTypeClearButton;
	private Text paramsText;
	private Text formatText;
	private Text destText;
	private Text traceFileText;
	private Button traceClearButton;
	private Text traceLevelText;
	private Text maxPieceSizeText;
	private Button maxPieceSizeClearButton;
	private Text readSpeedText;
	private Text writeSpeedText;
	private Button limitClearButton;
	private Text threadText;
	private Button threadClearButton;
	private Text parallelText;
	private Button parallelClearButton;
	private Text readSizeText;
	private Button readSizeClearButton;
	private Text packageSizeText;
	private Combo packageSizeCombo;
	/**
	 * Combo items in a fixed order: index 0 is read as CRC "TRUE" and any other index as "FALSE"
	 * by initGeneralPage and checkFields, so reordering this array would invert the CRC setting.
	 */
	private static final String[] PACKAGE_SIZE_CRC = {"ENABLE CRC", "DISABLE CRC"};
	private Button packageSizeClearButton;
	private Text poolSizeText;
	private Button poolSizeClearButton;
	private Text parallelPolicyText;
	private Button parallelPolicyClearButton;

	private BackupDirTableViewer backupDirTableViewer;
	private Button backupDirClearButton;

	private BackupChannelTableViewer backupChannelTableViewer;

	private Button diskGroupClearButton;
	private BackupDiskGroupTableViewer diskGroupTableViewer;

	private BackupSbtTableViewer sbtTableViewer;

	private Text monitorTraceText;
	private Button monitorClearButton;
	private Button backupButton;
	private Button restoreButton;
	private Button updateButton;
	private Button checkButton;
	private Button memoryButton;
	private Button packageButton;
	private Button threadButton;
	private Button sbtButton;

	/**
	 * Trimmed text values and clear-box states copied from the widgets by checkFields. The get*DDL
	 * generators read these copies, not the widgets, so checkFields must run before any generator.
	 */
	private String deviceType;
	private boolean deviceTypeClear;
	private String params;
	private String format;
	private String dest;
	private String traceFile;
	private boolean traceClear;
	private String traceLevel;
	private String maxPieceSize;
	private boolean maxPieceSizeClear;
	private String readSpeed;
	private String writeSpeed;
	private boolean limitClear;
	private String thread;
	private boolean threadClear;
	private String parallel;
	private boolean parallelClear;
	private String readSize;
	private boolean readSizeClear;
	private String packageSize;
	private String packageSizeCRC;
	private boolean packageSizeClear;
	private String poolSize;
	private boolean poolSizeClear;
	private String parallelPolicy;
	private boolean parallelPolicyClear;
	private boolean backupDirClear;

	/**
	 * Paths currently listed in the backup-directory table, rebuilt from scratch on each
	 * checkFields call.
	 */
	private List<String> backupDirs;
	/**
	 * Rows copied from the channel, disk-group and SBT tables. Each list stays null when its page
	 * does not exist, and its generator is then never called.
	 */
	private List<BackupChannelModel> backupChannelModels;
	private boolean diskGroupClear;
	private List<BackupDiskGroupModel> diskGroupModels;
	private List<BackupSbtModel> sbtModels;

	/**
	 * Monitor page state copied by checkFields. It is set only when the config has monitor
	 * entries, which is the same condition under which getMonitorDDL runs.
	 */
	private String monitorTrace;
	private boolean monitorClear;
	private boolean enableBackup;
	private boolean enableRestore;
	private boolean enableUpdate;
	private boolean enableCheck;
	private boolean enableMemory;
	private boolean enablePackage;
	private boolean enableThread;
	private boolean enableSbt;

	/**
	 * Stores the config and works out enableNewConfig before any page is built, because
	 * addGeneralPage reads the flag while laying out rows. A null config fails here with a
	 * NullPointerException.
	 */
	public BackupConfigDialog(final BackupConfig backupConfig) {
		super();
		this.backupConfig = backupConfig;
		this.enableNewConfig = backupConfig.getBackupDiskGroupConfigs() != null;
		this.sqlList = new ArrayList<>();
	}

	/**
	 * The general page is added first, so it is the page that checkFields returns to with
	 * selectPage(0) after every validation failure. The optional pages follow in a fixed order,
	 * and the statement page is added last.
	 */
	@Override
	protected void addPages() {
		this.addGeneralPage();
		this.addBackupDirPage();
		if (this.backupConfig.getBackupChannelConfigs() != null) {
			this.addChannelPage();
		}
		if (this.backupConfig.getBackupSbtConfigs() != null) {
			this.addSbtPage();
		}
		if (this.backupConfig.getBackupDiskGroupConfigs() != null) {
			this.addDiskGroupPage();
		}
		if (this.backupConfig.getBackupMonitorConfigs() != null) {
			this.addMonitorPage();
		}
		this.addDDLPage();
	}

	@Override
	public String getTitleText() {
		return Messages.getMessage("manager.dialog.backup_config_dialog.title");
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.BACKUP);
	}

	/**
	 * Three-column layout: a stretching label, a right-aligned add button and a clear check box,
	 * with the table spanning all three columns below. The clear box is passed to the table
	 * viewer, and checkFields reads its state as diskGroupClear.
	 */
	private void addDiskGroupPage() {
		final Composite comp = this.newPage(Messages.getMessage("manager.dialog.backup_config_dialog.disk_group_page.title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.makeColumnsEqualWidth = false;

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.backup_config_dialog.disk_group_page.diskGroupConfig"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		label.setLayoutData(gd);

		Button addButton = new Button(comp, SWT.PUSH);
		addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		addButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Appends a blank row with true as the second argument; initDiskGroupPage passes
				// false when loading existing rows.
				BackupConfigDialog.this.diskGroupTableViewer.addElement(new BackupDiskGroupModel(), true);
			}
		});

		this.diskGroupClearButton = new Button(comp, SWT.CHECK);
		this.diskGroupClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		this.diskGroupClearButton.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		// The clear box must exist before the viewer is built, because the viewer takes it as a
		// constructor argument.
		this.diskGroupTableViewer = new BackupDiskGroupTableViewer(comp, this.diskGroupClearButton);
		this.diskGroupTableViewer.getTable().setLayoutData(gd);
	}

	/**
	 * Two-column monitor page: the trace-file label and text, then one row for each of the clear
	 * box and the eight feature check boxes.
	 */
	private void addMonitorPage() {
		final Composite comp = this.newPage(Messages.getMessage("manager.dialog.backup_config_dialog.monitor_page.title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 2;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.makeColumnsEqualWidth = false;

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.backup_config_dialog.monitor_page.traceFile"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gd);
		this.monitorTraceText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		this.monitorTraceText.setLayoutData(gd);

		// This two-column GridData is given to the clear box and to all eight feature boxes, so
		// each box takes a full row of its own.
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		this.monitorClearButton = new Button(comp, SWT.CHECK);
		// In SWT the ampersand marks the following letter as the keyboard mnemonic, so Alt+C
		// toggles this box; each feature box below has its own letter.
		this.monitorClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear") + "(&C)");
		this.monitorClearButton.setLayoutData(gd);
		this.monitorClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Checking clear makes the trace text read-only and disables the eight feature
				// boxes. The boxes keep their checked state, and getMonitorDDL ignores them
				// whenever monitorClear is set.
				boolean b = BackupConfigDialog.this.monitorClearButton.getSelection();
				BackupConfigDialog.this.monitorTraceText.setEditable(!b);
				BackupConfigDialog.this.backupButton.setEnabled(!b);
				BackupConfigDialog.this.restoreButton.setEnabled(!b);
				BackupConfigDialog.this.updateButton.setEnabled(!b);
				BackupConfigDialog.this.checkButton.setEnabled(!b);
				BackupConfigDialog.this.memoryButton.setEnabled(!b);
				BackupConfigDialog.this.packageButton.setEnabled(!b);
				BackupConfigDialog.this.threadButton.setEnabled(!b);
				BackupConfigDialog.this.sbtButton.setEnabled(!b);
			}
		});

		// Feature boxes start unchecked. initMonitorPage sets them from the stored "1"/"0" flags,
		// and getMonitorDDL compares them against the same flags.
		this.backupButton = new Button(comp, SWT.CHECK);
		this.backupButton.setText("ENABLE BACKUP(&B)");
		this.backupButton.setLayoutData(gd);

		this.restoreButton = new Button(comp, SWT.CHECK);
		this.restoreButton.setText("ENABLE RESTORE(&R)");
		this.restoreButton.setLayoutData(gd);

		this.updateButton = new Button(comp, SWT.CHECK);
		this.updateButton.setText("ENABLE UPDATE(&U)");
		this.updateButton.setLayoutData(gd);

		this.checkButton = new Button(comp, SWT.CHECK);
		this.checkButton.setText("ENABLE CHECK(&E)");
		this.checkButton.setLayoutData(gd);

		this.memoryButton = new Button(comp, SWT.CHECK);
		this.memoryButton.setText("ENABLE MEMORY(&M)");
		this.memoryButton.setLayoutData(gd);

		this.packageButton = new Button(comp, SWT.CHECK);
		this.packageButton.setText("ENABLE PACKAGE(&P)");
		this.packageButton.setLayoutData(gd);

		this.threadButton = new Button(comp, SWT.CHECK);
		this.threadButton.setText("ENABLE THREAD(&T)");
		this.threadButton.setLayoutData(gd);

		this.sbtButton = new Button(comp, SWT.CHECK);
		this.sbtButton.setText("ENABLE SBT(&S)");
		this.sbtButton.setLayoutData(gd);
	}

	/**
	 * Same three-column header as the disk-group page, but without a clear box. Channels are
	 * cleared one row at a time through each model's clear flag.
	 */
	private void addChannelPage() {
		final Composite comp = this.newPage(Messages.getMessage("manager.dialog.backup_config_dialog.channel_page.title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.makeColumnsEqualWidth = false;

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.backup_config_dialog.channel_page.channelConfig"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		label.setLayoutData(gd);

		Button addButton = new Button(comp, SWT.PUSH);
		addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		addButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				BackupConfigDialog.this.backupChannelTableViewer.addElement(new BackupChannelModel(), true);
			}
		});

		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		this.backupChannelTableViewer = new BackupChannelTableViewer(comp);
		this.backupChannelTableViewer.getTable().setLayoutData(gd);
	}

	/**
	 * Loads one row per existing channel with the clear flag false. The id is kept so that
	 * getChannelDDL can match each row back to its original config.
	 */
	private void initChannelPage() {
		for (BackupChannelConfig config : this.backupConfig.getBackupChannelConfigs()) {
			this.backupChannelTableViewer.addElement(new BackupChannelModel(
					config.getId(), config.getDeviceType(), config.getFormat(), config.getDestination(),
					config.getMaxPieceSize(), config.getReadSpeed(), config.getWriteSpeed(), false));
		}
	}

	private void addSbtPage() {
		final Composite comp = this.newPage(Messages.getMessage("manager.dialog.backup_config_dialog.sbt_page.title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.makeColumnsEqualWidth = false;

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.backup_config_dialog.sbt_page.sbtConfig"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		label.setLayoutData(gd);

		Button addButton = new Button(comp, SWT.PUSH);
		addButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		addButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.add"));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				BackupConfigDialog.this.sbtTableViewer.addElement(new BackupSbtModel(), true);
			}
		});

		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		this.sbtTableViewer = new BackupSbtTableViewer(comp);
		this.sbtTableViewer.getTable().setLayoutData(gd);
	}

	/**
	 * The stored parallel value is an integer. Only 1 shows as a checked parallel flag, so any
	 * other value appears unchecked. getSbtDDL matches rows to originals by device type.
	 */
	private void initSbtPage() {
		for (BackupSbtConfig config : this.backupConfig.getBackupSbtConfigs()) {
			this.sbtTableViewer.addElement(new BackupSbtModel(
					config.getDeviceType(), config.getPath(), config.getParallel() == 1, false));
		}
	}

	private void initDiskGroupPage() {
		for (BackupDiskGroupConfig config : this.backupConfig.getBackupDiskGroupConfigs()) {
			this.diskGroupTableViewer.addElement(new BackupDiskGroupModel(config.getDiskGroup(), config.getPath(), false));
		}
	}

	/**
	 * Monitor flags are stored as strings. Only "1" checks a box, and a missing key counts as "0".
	 * getMonitorDDL uses the same defaults, so a box the user leaves alone produces no clause.
	 */
	private void initMonitorPage() {
		Map<String, String> map = this.backupConfig.getBackupMonitorConfigs();
		// The trace text is filled only when a non-empty value is stored; otherwise it keeps its
		// initial empty content.
		if (StringUtil.isNotEmpty(map.get("TRACE_FILE"))) {
			this.monitorTraceText.setText(StringUtil.trimToEmpty(map.get("TRACE_FILE")));
		}
		this.backupButton.setSelection("1".equals(map.getOrDefault("BACKUP", "0")));
		this.restoreButton.setSelection("1".equals(map.getOrDefault("RESTORE", "0")));
		this.updateButton.setSelection("1".equals(map.getOrDefault("UPDATE", "0")));
		this.checkButton.setSelection("1".equals(map.getOrDefault("CHECK", "0")));
		this.memoryButton.setSelection("1".equals(map.getOrDefault("MEMORY", "0")));
		this.packageButton.setSelection("1".equals(map.getOrDefault("PACKAGE", "0")));
		this.threadButton.setSelection("1".equals(map.getOrDefault("THREAD", "0")));
		this.sbtButton.setSelection("1".equals(map.getOrDefault("SBT", "0")));
	}

	/**
	 * Five-column layout: the add button, the delete button, an empty stretching label, the clear
	 * box, and the table spanning all five columns below.
	 */
	private void addBackupDirPage() {
		final Composite comp = this.newPage(Messages.getMessage("manager.dialog.backup_config_dialog.backup_dir_page.title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 5;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.makeColumnsEqualWidth = false;

		Button addButton = new Button(comp, SWT.PUSH);
		addButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.add"));
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				BackupConfigDialog.this.backupDirTableViewer.addElement();
			}
		});

		Button deleteButton = new Button(comp, SWT.PUSH);
		deleteButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.delete"));
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		deleteButton.setLayoutData(gd);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				BackupConfigDialog.this.backupDirTableViewer.deleteSelectedElements();
			}
		});

		// Takes the spare horizontal space so the clear box is pushed to the right edge.
		Label kongLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		kongLabel.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.backupDirClearButton = new Button(comp, SWT.CHECK);
		this.backupDirClearButton.setLayoutData(gd);
		this.backupDirClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.backupDirClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clear disables add and delete but leaves the rows in the table. getBackupDirDDL
				// ignores the table entirely while clear is checked.
				boolean b = !BackupConfigDialog.this.backupDirClearButton.getSelection();
				deleteButton.setEnabled(b);
				addButton.setEnabled(b);
			}
		});

		// The viewer receives the clear box, so it must be created after it.
		this.backupDirTableViewer = new BackupDirTableViewer(comp, this.backupDirClearButton);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		this.backupDirTableViewer.getTable().setLayoutData(gd);
	}

	/**
	 * getBackupDirs is iterated without a null check, unlike the optional collections, so this
	 * page needs a non-null list. Rows are added through add with a path model.
	 */
	private void initBackupDirPage() {
		for (String dir : this.backupConfig.getBackupDirs()) {
			this.backupDirTableViewer.add(new BackupDirPathModel(dir));
		}
	}

	/**
	 * Builds the general page inside a vertically scrolling composite with a five-column grid. A
	 * row is either a label, a text spanning three columns and a clear box, or a label and a text
	 * spanning four columns when the setting is governed by the clear box of the row above.
	 */
	private void addGeneralPage() {
		Composite tmpComposite = this.newPage(Messages.getMessage("manager.dialog.backup_config_dialog.general"));
		ScrolledComposite scComp = new ScrolledComposite(tmpComposite, SWT.V_SCROLL);
		Composite comp = SWTUtility.initScrolledComposite(scComp);
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 5;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.makeColumnsEqualWidth = false;

		GridData gd;

		Label deviceTypeLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		deviceTypeLabel.setLayoutData(gd);
		deviceTypeLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.deviceType"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		this.deviceTypeText = new Text(comp, SWT.BORDER);
		this.deviceTypeText.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.deviceTypeClearButton = new Button(comp, SWT.CHECK);
		this.deviceTypeClearButton.setLayoutData(gd);
		this.deviceTypeClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.deviceTypeClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// One box governs device type, params, format and destination, because
				// getGeneralDDL writes all four in a single DEVICE TYPE statement and clears them
				// with a single DEVICE TYPE CLEAR.
				boolean b = !BackupConfigDialog.this.deviceTypeClearButton.getSelection();
				BackupConfigDialog.this.deviceTypeText.setEnabled(b);
				BackupConfigDialog.this.paramsText.setEnabled(b);
				BackupConfigDialog.this.formatText.setEnabled(b);
				BackupConfigDialog.this.destText.setEnabled(b);
			}
		});

		Label paramsLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		paramsLabel.setLayoutData(gd);
		paramsLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.params"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		this.paramsText = new Text(comp, SWT.BORDER);
		this.paramsText.setLayoutData(gd);

		Label formatLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		formatLabel.setLayoutData(gd);
		formatLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.format"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		this.formatText = new Text(comp, SWT.BORDER);
		this.formatText.setLayoutData(gd);

		Label destLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		destLabel.setLayoutData(gd);
		destLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.dest"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		this.destText = new Text(comp, SWT.BORDER);
		this.destText.setLayoutData(gd);

		Label traceLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		traceLabel.setLayoutData(gd);
		traceLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.trace"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		this.traceFileText = new Text(comp, SWT.BORDER);
		this.traceFileText.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.traceClearButton = new Button(comp, SWT.CHECK);
		this.traceClearButton.setLayoutData(gd);
		this.traceClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.traceClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Trace file and trace level share this box, matching the single TRACE statement
				// and TRACE CLEAR in getGeneralDDL.
				boolean b = !BackupConfigDialog.this.traceClearButton.getSelection();
				BackupConfigDialog.this.traceFileText.setEnabled(b);
				BackupConfigDialog.this.traceLevelText.setEnabled(b);
			}
		});

		Label traceLevelLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		traceLevelLabel.setLayoutData(gd);
		traceLevelLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.traceLevel"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		this.traceLevelText = new Text(comp, SWT.BORDER);
		this.traceLevelText.setLayoutData(gd);

		Label maxPieceSizeLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		maxPieceSizeLabel.setLayoutData(gd);
		maxPieceSizeLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.maxPieceSize"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		this.maxPieceSizeText = new Text(comp, SWT.BORDER);
		this.maxPieceSizeText.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.maxPieceSizeClearButton = new Button(comp, SWT.CHECK);
		this.maxPieceSizeClearButton.setLayoutData(gd);
		this.maxPieceSizeClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.maxPieceSizeClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				boolean b = !BackupConfigDialog.this.maxPieceSizeClearButton.getSelection();
				BackupConfigDialog.this.maxPieceSizeText.setEnabled(b);
			}
		});

		Label limitLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		limitLabel.setLayoutData(gd);
		limitLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.limitRead"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		this.readSpeedText = new Text(comp, SWT.BORDER);
		this.readSpeedText.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.limitClearButton = new Button(comp, SWT.CHECK);
		this.limitClearButton.setLayoutData(gd);
		this.limitClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.limitClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Read speed and write speed share this box, matching the single LIMIT statement
				// and LIMIT CLEAR in getGeneralDDL.
				boolean b = !BackupConfigDialog.this.limitClearButton.getSelection();
				BackupConfigDialog.this.readSpeedText.setEnabled(b);
				BackupConfigDialog.this.writeSpeedText.setEnabled(b);
			}
		});

		Label limitWriteLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		limitWriteLabel.setLayoutData(gd);
		limitWriteLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.limitWrite"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		this.writeSpeedText = new Text(comp, SWT.BORDER);
		this.writeSpeedText.setLayoutData(gd);

		Label threadLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		threadLabel.setLayoutData(gd);
		threadLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.thread"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		this.threadText = new Text(comp, SWT.BORDER);
		this.threadText.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.threadClearButton = new Button(comp, SWT.CHECK);
		this.threadClearButton.setLayoutData(gd);
		this.threadClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.threadClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				boolean b = !BackupConfigDialog.this.threadClearButton.getSelection();
				BackupConfigDialog.this.threadText.setEnabled(b);
			}
		});

		Label parallelLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		parallelLabel.setLayoutData(gd);
		parallelLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.parallel"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		this.parallelText = new Text(comp, SWT.BORDER);
		this.parallelText.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.parallelClearButton = new Button(comp, SWT.CHECK);
		this.parallelClearButton.setLayoutData(gd);
		this.parallelClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.parallelClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				boolean b = !BackupConfigDialog.this.parallelClearButton.getSelection();
				BackupConfigDialog.this.parallelText.setEnabled(b);
			}
		});

		Label readSizeLabel = new Label(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		readSizeLabel.setLayoutData(gd);
		readSizeLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.readSize"));

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		this.readSizeText = new Text(comp, SWT.BORDER);
		this.readSizeText.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		this.readSizeClearButton = new Button(comp, SWT.CHECK);
		this.readSizeClearButton.setLayoutData(gd);
		this.readSizeClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
		this.readSizeClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				boolean b = !BackupConfigDialog.this.readSizeClearButton.getSelection();
				BackupConfigDialog.this.readSizeText.setEnabled(b);
			}
		});

		// These three rows are created only when enableNewConfig is true. Otherwise their widgets
		// stay null, and initGeneralPage, checkFields and getGeneralDDL reach them only behind the
		// same flag.
		if (this.enableNewConfig) {
			Label packageSizeLabel = new Label(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			packageSizeLabel.setLayoutData(gd);
			packageSizeLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.packageSize"));

			// The package text spans two columns so that the CRC combo fits before the clear box,
			// keeping the row at five columns.
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			this.packageSizeText = new Text(comp, SWT.BORDER);
			this.packageSizeText.setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			this.packageSizeCombo = new Combo(comp, SWT.READ_ONLY);
			this.packageSizeCombo.setItems(PACKAGE_SIZE_CRC);
			this.packageSizeCombo.setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			this.packageSizeClearButton = new Button(comp, SWT.CHECK);
			this.packageSizeClearButton.setLayoutData(gd);
			this.packageSizeClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
			this.packageSizeClearButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					boolean b = !BackupConfigDialog.this.packageSizeClearButton.getSelection();
					BackupConfigDialog.this.packageSizeText.setEnabled(b);
					BackupConfigDialog.this.packageSizeCombo.setEnabled(b);
				}
			});

			Label poolSizeLabel = new Label(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			poolSizeLabel.setLayoutData(gd);
			poolSizeLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.poolSize"));

			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
			this.poolSizeText = new Text(comp, SWT.BORDER);
			this.poolSizeText.setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			this.poolSizeClearButton = new Button(comp, SWT.CHECK);
			this.poolSizeClearButton.setLayoutData(gd);
			this.poolSizeClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
			this.poolSizeClearButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					boolean b = !BackupConfigDialog.this.poolSizeClearButton.getSelection();
					BackupConfigDialog.this.poolSizeText.setEnabled(b);
				}
			});

			Label parallelPolicyLabel = new Label(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			parallelPolicyLabel.setLayoutData(gd);
			parallelPolicyLabel.setText(Messages.getMessage("manager.dialog.backup_config_dialog.parallelPolicy"));

			gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
			this.parallelPolicyText = new Text(comp, SWT.BORDER);
			this.parallelPolicyText.setLayoutData(gd);

			gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			this.parallelPolicyClearButton = new Button(comp, SWT.CHECK);
			this.parallelPolicyClearButton.setLayoutData(gd);
			this.parallelPolicyClearButton.setText(Messages.getMessage("manager.dialog.backup_config_dialog.clear"));
			this.parallelPolicyClearButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					boolean b = !BackupConfigDialog.this.parallelPolicyClearButton.getSelection();
					BackupConfigDialog.this.parallelPolicyText.setEnabled(b);
				}
			});
		}

		// Called after every row has been created, so the scrolled composite receives the fully
		// populated grid.
		SWTUtility.setScrolledCompositeContent(scComp, comp);
	}

	/**
	 * Fills each text from backupConfigs, using an empty string for a missing key. These keys must
	 * match the ones checkFields and getGeneralDDL compare against, or an unchanged field would
	 * look edited.
	 */
	private void initGeneralPage() {
		this.deviceTypeText.setText(this.backupConfig.getBackupConfigs().getOrDefault("DEVICE TYPE", ""));
		this.paramsText.setText(this.backupConfig.getBackupConfigs().getOrDefault("PARMS", ""));
		this.formatText.setText(this.backupConfig.getBackupConfigs().getOrDefault("FORMAT", ""));
		this.destText.setText(this.backupConfig.getBackupConfigs().getOrDefault("DESTINATION", ""));
		this.traceFileText.setText(this.backupConfig.getBackupConfigs().getOrDefault("TRACE FILE", ""));
		this.traceLevelText.setText(this.backupConfig.getBackupConfigs().getOrDefault("TRACE LEVEL", ""));
		this.maxPieceSizeText.setText(this.backupConfig.getBackupConfigs().getOrDefault("MAXPIECESIZE", ""));
		this.readSpeedText.setText(this.backupConfig.getBackupConfigs().getOrDefault("READ SPEED", ""));
		this.writeSpeedText.setText(this.backupConfig.getBackupConfigs().getOrDefault("WRITE SPEED", ""));
		this.threadText.setText(this.backupConfig.getBackupConfigs().getOrDefault("TASK THREAD", ""));
		this.parallelText.setText(this.backupConfig.getBackupConfigs().getOrDefault("PARALLEL", ""));
		this.readSizeText.setText(this.backupConfig.getBackupConfigs().getOrDefault("READ SIZE", ""));
		if (this.enableNewConfig) {
			this.parallelPolicyText.setText(this.backupConfig.getBackupConfigs().getOrDefault("PARALLEL POLICY", ""));
			// Only the exact string "TRUE" selects ENABLE CRC. Any other value, including a
			// missing key, selects DISABLE CRC.
			if ("TRUE".equals(this.backupConfig.getBackupConfigs().get("CRC"))) {
				this.packageSizeCombo.select(0);
			} else {
				this.packageSizeCombo.select(1);
			}
			this.packageSizeText.setText(this.backupConfig.getBackupConfigs().getOrDefault("PKG_SIZE", ""));
			this.poolSizeText.setText(this.backupConfig.getBackupConfigs().getOrDefault("POOL_SIZE", ""));
		}
	}

	/**
	 * Fills the pages under the same null checks as addPages, so each init method only touches
	 * widgets that were actually created.
	 */
	@Override
	protected void initDialog() {
		super.initDialog();
		this.initGeneralPage();
		this.initBackupDirPage();
		if (this.backupConfig.getBackupChannelConfigs() != null) {
			this.initChannelPage();
		}
		if (this.backupConfig.getBackupSbtConfigs() != null) {
			this.initSbtPage();
		}
		if (this.backupConfig.getBackupDiskGroupConfigs() != null) {
			this.initDiskGroupPage();
		}
		if (this.backupConfig.getBackupMonitorConfigs() != null) {
			this.initMonitorPage();
		}
	}

	/**
	 * Calls beforeService first, then executes the statements from the latest checkFields call in
	 * list order, skipping empty entries. Each statement runs on its own; nothing here groups them
	 * or catches errors, so an exception stops the remaining statements.
	 */
	@Override
	protected void service() {
		this.beforeService();

		// The DAO is looked up on each call through DaoFactory by interface type.
		IJdbcDao daoImpl = DaoFactory.getDao(IJdbcDao.class);
		for (String sql : this.sqlList) {
			if (StringUtil.isNotEmpty(sql)) {
				daoImpl.execute(sql);
			}
		}
	}

	/**
	 * If validation fails, the dialog stays open with the warning already shown. If it passes, the
	 * statements run through doService; a returned Throwable is shown in an exception dialog, and
	 * super.okPressed is called in both cases.
	 */
	@Override
	protected void okPressed() {
		if (this.checkFields()) {
			final Throwable t = this.doService();
			if (t != null) {
				ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.dialog.backup_config_dialog.fail"), t);
			}
			super.okPressed();
		}
	}

	/**
	 * Runs checkFields again so the preview matches the current widget values. This rebuilds
	 * sqlList, and when a required field is blank it shows the same warning and returns an empty
	 * string. Statements are separated by a blank line.
	 */
	@Override
	protected String buildDDL() {
		if (this.checkFields()) {
			StringBuilder sb = new StringBuilder();
			for (String sql : this.sqlList) {
				sb.append(sql)
						.append(SystemUtil.LINE_SEPARATOR)
						.append(SystemUtil.LINE_SEPARATOR);
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Copies the widgets into fields, validates them, then regenerates sqlList. It returns false
	 * at the first failed check, before sqlList is cleared, so the list still holds the statements
	 * from the previous successful call.
	 */
	private boolean checkFields() {
		//GENERAL
		this.deviceType = StringUtil.trimToEmpty(this.deviceTypeText.getText());
		this.deviceTypeClear = this.deviceTypeClearButton.getSelection();
		// A required field is rejected only when its clear box is off, its text differs from the
		// stored value, and the text is empty. Example: stored DEVICE TYPE is DISK and the user
		// blanks the text; the text differs and is empty, so the warning shows and page 0 is
		// selected. A text still equal to its stored value passes even if empty.
		if (!this.deviceTypeClear &&
				(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("DEVICE TYPE"), this.deviceType) &&
						StringUtil.isEmpty(this.deviceType))) {
			SimpleMessageDialog.openWarning(this.getShell(),
					Messages.getMessage("manager.dialog.backup_config_dialog.deviceTypeCannotBeNull"));
			this.selectPage(0);
			return false;
		}
		this.params = StringUtil.trimToEmpty(this.paramsText.getText());
		this.format = StringUtil.trimToEmpty(this.formatText.getText());
		this.dest = StringUtil.trimToEmpty(this.destText.getText());
		this.traceFile = StringUtil.trimToEmpty(this.traceFileText.getText());
		this.traceClear = this.traceClearButton.getSelection();
		this.traceLevel = StringUtil.trimToEmpty(this.traceLevelText.getText());
		this.maxPieceSize = StringUtil.trimToEmpty(this.maxPieceSizeText.getText());
		this.maxPieceSizeClear = this.maxPieceSizeClearButton.getSelection();
		// Same rule as for device type: a blank value is refused only when it is a change and its
		// clear box is off.
		if (!this.maxPieceSizeClear &&
				(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("MAXPIECESIZE"), this.maxPieceSize) &&
						StringUtil.isEmpty(this.maxPieceSize))) {
			SimpleMessageDialog.openWarning(this.getShell(),
					Messages.getMessage("manager.dialog.backup_config_dialog.maxPieceSizeCannotBeNull"));
			this.selectPage(0);
			return false;
		}
		this.readSpeed = StringUtil.trimToEmpty(this.readSpeedText.getText());
		this.writeSpeed = StringUtil.trimToEmpty(this.writeSpeedText.getText());
		this.limitClear = this.limitClearButton.getSelection();
		this.thread = StringUtil.trimToEmpty(this.threadText.getText());
		this.threadClear = this.threadClearButton.getSelection();
		if (!this.threadClear &&
				(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("TASK THREAD"), this.thread) &&
						StringUtil.isEmpty(this.thread))) {
			SimpleMessageDialog.openWarning(this.getShell(),
					Messages.getMessage("manager.dialog.backup_config_dialog.threadCannotBeNull"));
			this.selectPage(0);
			return false;
		}
		this.parallel = StringUtil.trimToEmpty(this.parallelText.getText());
		this.parallelClear = this.parallelClearButton.getSelection();
		if (!this.parallelClear &&
				(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PARALLEL"), this.parallel) &&
						StringUtil.isEmpty(this.parallel))) {
			SimpleMessageDialog.openWarning(this.getShell(),
					Messages.getMessage("manager.dialog.backup_config_dialog.parallelCannotBeNull"));
			this.selectPage(0);
			return false;
		}
		this.readSize = StringUtil.trimToEmpty(this.readSizeText.getText());
		this.readSizeClear = this.readSizeClearButton.getSelection();
		if (!this.readSizeClear &&
				(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("READ SIZE"), this.readSize) &&
						StringUtil.isEmpty(this.readSize))) {
			SimpleMessageDialog.openWarning(this.getShell(),
					Messages.getMessage("manager.dialog.backup_config_dialog.readSizeCannotBeNull"));
			this.selectPage(0);
			return false;
		}
		if (this.enableNewConfig) {
			this.packageSize = StringUtil.trimToEmpty(this.packageSizeText.getText());
			this.packageSizeClear = this.packageSizeClearButton.getSelection();
			// Combo index 0 gives "TRUE". Any other index, including -1 when nothing is selected,
			// gives "FALSE". These are the strings compared with the stored CRC value.
			if (this.packageSizeCombo.getSelectionIndex() == 0) {
				this.packageSizeCRC = "TRUE";
			} else {
				this.packageSizeCRC = "FALSE";
			}
			if (!this.packageSizeClear &&
					(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PKG_SIZE"), this.packageSize) &&
							StringUtil.isEmpty(this.packageSize))) {
				SimpleMessageDialog.openWarning(this.getShell(),
						Messages.getMessage("manager.dialog.backup_config_dialog.packageSizeCannotBeNull"));
				this.selectPage(0);
				return false;
			}
			this.poolSize = StringUtil.trimToEmpty(this.poolSizeText.getText());
			this.poolSizeClear = this.poolSizeClearButton.getSelection();
			if (!this.poolSizeClear &&
					(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("POOL_SIZE"), this.poolSize) &&
							StringUtil.isEmpty(this.poolSize))) {
				SimpleMessageDialog.openWarning(this.getShell(),
						Messages.getMessage("manager.dialog.backup_config_dialog.poolSizeCannotBeNull"));
				this.selectPage(0);
				return false;
			}
			this.parallelPolicy = StringUtil.trimToEmpty(this.parallelPolicyText.getText());
			this.parallelPolicyClear = this.parallelPolicyClearButton.getSelection();
			if (!this.parallelPolicyClear &&
					(!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PARALLEL POLICY"), this.parallelPolicy) &&
							StringUtil.isEmpty(this.parallelPolicy))) {
				SimpleMessageDialog.openWarning(this.getShell(),
						Messages.getMessage("manager.dialog.backup_config_dialog.parallelPolicyCannotBeNull"));
				this.selectPage(0);
				return false;
			}
		}

		//BACKUPDIR
		this.backupDirClear = this.backupDirClearButton.getSelection();
		// Rebuilt on every call, so a path removed from the table simply stops appearing and
		// becomes a DELETE in getBackupDirDDL.
		this.backupDirs = new ArrayList<>();
		for (Object object : this.backupDirTableViewer.getElements()) {
			this.backupDirs.add(((BackupDirPathModel) object).getPath());
		}

		//CHANNEL
		if (this.backupConfig.getBackupChannelConfigs() != null) {
			// The table's own model objects are collected, so the values and clear flags edited in
			// the table go straight to getChannelDDL.
			this.backupChannelModels = new ArrayList<>();
			for (Object object : this.backupChannelTableViewer.getElements()) {
				this.backupChannelModels.add((BackupChannelModel) object);
			}
		}

		//DISKGROUP
		if (this.backupConfig.getBackupDiskGroupConfigs() != null) {
			// diskGroupClear is read only inside this block, so it keeps its default false when
			// the page does not exist.
			this.diskGroupClear = this.diskGroupClearButton.getSelection();
			this.diskGroupModels = new ArrayList<>();
			for (Object object : this.diskGroupTableViewer.getElements()) {
				this.diskGroupModels.add((BackupDiskGroupModel) object);
			}
		}

		//SBT
		if (this.backupConfig.getBackupSbtConfigs() != null) {
			this.sbtModels = new ArrayList<>();
			for (Object object : this.sbtTableViewer.getElements()) {
				this.sbtModels.add((BackupSbtModel) object);
			}
		}

		//MONITOR
		if (this.backupConfig.getBackupMonitorConfigs() != null) {
			// The monitor box states are read even when clear is checked; getMonitorDDL then skips
			// them.
			this.monitorClear = this.monitorClearButton.getSelection();
			this.monitorTrace = StringUtil.trimToEmpty(this.monitorTraceText.getText());
			this.enableBackup = this.backupButton.getSelection();
			this.enableRestore = this.restoreButton.getSelection();
			this.enableUpdate = this.updateButton.getSelection();
			this.enableCheck = this.checkButton.getSelection();
			this.enableMemory = this.memoryButton.getSelection();
			this.enablePackage = this.packageButton.getSelection();
			this.enableThread = this.threadButton.getSelection();
			this.enableSbt = this.sbtButton.getSelection();
		}

		//SQL
		this.sqlList.clear();
		// sqlList is cleared just above so that repeated calls from buildDDL and okPressed do not
		// pile up statements. Generators then append in a fixed order: general, backup
		// directories, channels, SBT, disk groups, monitor. service executes them in that same
		// order.
		this.getGeneralDDL();
		this.getBackupDirDDL();
		if (this.backupConfig.getBackupChannelConfigs() != null) {
			this.getChannelDDL();
		}
		if (this.backupConfig.getBackupSbtConfigs() != null) {
			this.getSbtDDL();
		}
		if (this.backupConfig.getBackupDiskGroupConfigs() != null) {
			this.getDiskGroupDDL();
		}
		if (this.backupConfig.getBackupMonitorConfigs() != null) {
			this.getMonitorDDL();
		}
		// Reaching here means validation passed even if no setting changed; sqlList may then be
		// empty, and service executes nothing.
		return true;
	}

	/**
	 * Compares channel rows with the original channels keyed by id. An existing id marked clear
	 * gives CHANNEL n CLEAR. An unchanged existing id gives nothing. A changed existing id gives
	 * one statement with DEVICE TYPE plus only the changed clauses. A new id not marked clear
	 * gives a full statement. Original channels no longer in the table get no statement.
	 */
	private void getChannelDDL() {
		StringBuilder sb = new StringBuilder();
		Set<Integer> ids = new HashSet<>();
		Map<Integer, BackupChannelConfig> map = new HashMap<>();
		// If two originals share an id, the later one wins in the map, and rows with that id are
		// compared against it.
		for (BackupChannelConfig config : this.backupConfig.getBackupChannelConfigs()) {
			ids.add(config.getId());
			map.put(config.getId(), config);
		}
		for (BackupChannelModel model : this.backupChannelModels) {
			if (ids.contains(model.getId())) {
				if (model.isClear()) {
					sb.append("BACKUP CONFIGURE CHANNEL ");
					sb.append(model.getId()).append(" CLEAR;");
					if (StringUtil.isNotEmpty(sb.toString())) {
						this.sqlList.add(sb.toString());
					}
					sb.setLength(0);
				} else {
					BackupChannelConfig config = map.get(model.getId());
					// Device type is not part of this comparison; only format, destination, max
					// piece size and the two speeds decide whether an existing channel row
					// produces a statement.
					if (StringUtil.equals(model.getFormat(), config.getFormat()) &&
							StringUtil.equals(model.getDestination(), config.getDestination()) &&
							model.getMaxPieceSize() == config.getMaxPieceSize() &&
							model.getReadSpeed() == config.getReadSpeed() &&
							model.getWriteSpeed() == config.getWriteSpeed()) {
						continue;
					}
					sb.append("BACKUP CONFIGURE CHANNEL ");
					sb.append(model.getId());
					sb.append(" DEVICE TYPE ");
					sb.append(model.getDeviceType());
					// A changed format or destination is written only when the new text is not
					// blank, and it is appended as entered, without trimming.
					if (!StringUtil.equals(model.getFormat(), config.getFormat()) &&
							StringUtil.isNotEmpty(StringUtil.trimToEmpty(model.getFormat()))) {
						sb.append(" FORMAT '");
						sb.append(model.getFormat() + "'");
					}
					if (!StringUtil.equals(model.getDestination(), config.getDestination()) &&
							StringUtil.isNotEmpty(StringUtil.trimToEmpty(model.getDestination()))) {
						sb.append(" TO DESTINATION '");
						sb.append(model.getDestination() + "'");
					}
					// Numeric settings are compared directly. Example: stored max piece size 0
					// edited to 1024 appends " MAXPIECESIZE 1024" while unchanged speeds add
					// nothing.
					if (model.getMaxPieceSize() != config.getMaxPieceSize()) {
						sb.append(" MAXPIECESIZE ");
						sb.append(model.getMaxPieceSize());
					}
					if (model.getReadSpeed() != config.getReadSpeed()) {
						sb.append(" LIMIT READ SPEED ");
						sb.append(model.getReadSpeed());
					}
					if (model.getWriteSpeed() != config.getWriteSpeed()) {
						sb.append(" LIMIT WRITE SPEED ");
						sb.append(model.getWriteSpeed());
					}
					sb.append(";");
					if (StringUtil.isNotEmpty(sb.toString())) {
						this.sqlList.add(sb.toString());
					}
					sb.setLength(0);
				}
			} else {
				// A row whose id is not among the originals is new, and a new row marked clear is
				// skipped. Blank texts and zero numbers are left out, and format and destination
				// are trimmed here. Example: id 3, device type DISK, format "f", max piece size
				// 100 gives BACKUP CONFIGURE CHANNEL 3 DEVICE TYPE DISK FORMAT 'f' MAXPIECESIZE
				// 100;
				if (!model.isClear()) {
					sb.append("BACKUP CONFIGURE CHANNEL ");
					sb.append(model.getId()).append(" DEVICE TYPE ");
					sb.append(model.getDeviceType());
					if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(model.getFormat()))) {
						sb.append(" FORMAT '").append(StringUtil.trimToEmpty(model.getFormat()) + "'");
					}
					if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(model.getDestination()))) {
						sb.append(" TO DESTINATION '").append(StringUtil.trimToEmpty(model.getDestination()) + "'");
					}
					if (model.getMaxPieceSize() != 0) {
						sb.append(" MAXPIECESIZE ").append(String.valueOf(model.getMaxPieceSize()));
					}
					if (model.getReadSpeed() != 0) {
						sb.append(" LIMIT READ SPEED ").append(String.valueOf(model.getReadSpeed()));
					}
					if (model.getWriteSpeed() != 0) {
						sb.append(" LIMIT WRITE SPEED ").append(String.valueOf(model.getWriteSpeed()));
					}
					sb.append(";");
					if (StringUtil.isNotEmpty(sb.toString())) {
						this.sqlList.add(sb.toString());
					}
					sb.setLength(0);
				}
			}
		}
	}

	/**
	 * Compares SBT rows with the originals keyed by device type. An existing type marked clear
	 * gives SBT DEVICE TYPE x CLEAR. An existing type with a changed path or parallel flag gives a
	 * PATH statement. A new, non-blank type not marked clear gives a full statement. Originals
	 * absent from the table get nothing.
	 */
	private void getSbtDDL() {
		StringBuilder sb = new StringBuilder();
		Set<String> ids = new HashSet<>();
		Map<String, BackupSbtConfig> map = new HashMap<>();
		for (BackupSbtConfig config : this.backupConfig.getBackupSbtConfigs()) {
			ids.add(config.getDeviceType());
			map.put(config.getDeviceType(), config);
		}
		for (BackupSbtModel model : this.sbtModels) {
			if (ids.contains(model.getDeviceType())) {
				if (model.isClear()) {
					sb.append("BACKUP CONFIGURE SBT DEVICE TYPE ");
					sb.append(model.getDeviceType()).append(" CLEAR;");
					if (StringUtil.isNotEmpty(sb.toString())) {
						this.sqlList.add(sb.toString());
					}
					sb.setLength(0);
				} else {
					BackupSbtConfig config = map.get(model.getDeviceType());
					// A statement is built when the path changed or the parallel flag differs from
					// the stored 0/1. A stored parallel value other than 0 or 1 never counts as a
					// difference, so only a path change triggers a statement in that case.
					if (!StringUtil.equals(model.getPath(), config.getPath()) ||
							(model.isParallel() && config.getParallel() == 0) ||
							(!model.isParallel() && config.getParallel() == 1)) {
						sb.append("BACKUP CONFIGURE SBT DEVICE TYPE ");
						sb.append(model.getDeviceType());
						sb.append(" PATH '");
						sb.append(model.getPath() + "'");
						// PARALLEL is appended only when the flag changed to on. Turning it off,
						// or changing only the path while it stays on, gives just the PATH clause.
						// Example: type X, path /a, stored parallel 0, now checked gives BACKUP
						// CONFIGURE SBT DEVICE TYPE X PATH '/a' PARALLEL;
						if ((model.isParallel() && config.getParallel() == 0) ||
								(!model.isParallel() && config.getParallel() == 1)) {
							if (model.isParallel()) {
								sb.append(" PARALLEL");
							}
						}
						sb.append(";");
						if (StringUtil.isNotEmpty(sb.toString())) {
							this.sqlList.add(sb.toString());
						}
						sb.setLength(0);
					}
				}
			} else {
				// A new row needs a non-blank device type; a row added but never filled in is
				// skipped. Its path is always written and PARALLEL is added when checked.
				if (!model.isClear() && StringUtil.isNotEmpty(StringUtil.trimToEmpty(model.getDeviceType()))) {
					sb.append("BACKUP CONFIGURE SBT DEVICE TYPE ");
					sb.append(model.getDeviceType());
					sb.append(" PATH '");
					sb.append(model.getPath() + "'");
					if (model.isParallel()) {
						sb.append(" PARALLEL");
					}
					sb.append(";");
					if (StringUtil.isNotEmpty(sb.toString())) {
						this.sqlList.add(sb.toString());
					}
					sb.setLength(0);
				}
			}
		}
	}

	/**
	 * When the page-level clear box is checked, a single DISKGROUP CLEAR replaces all per-group
	 * work. Otherwise it builds group-to-path sets for the originals and for the table, then
	 * handles each group in the table. An original group marked clear or left with no paths gets
	 * CLEAR; equal path sets get nothing; changed or new groups get their full path list. Original
	 * groups absent from the table get nothing.
	 */
	private void getDiskGroupDDL() {
		StringBuilder sb = new StringBuilder();
		if (!this.diskGroupClear) {
			Map<String, Set<String>> originMap = new HashMap<>();
			for (BackupDiskGroupConfig config : this.backupConfig.getBackupDiskGroupConfigs()) {
				String dg = config.getDiskGroup();
				if (originMap.containsKey(dg)) {
					Set<String> set = originMap.get(dg);
					set.add(config.getPath());
				} else {
					Set<String> set = new HashSet<>();
					set.add(config.getPath());
					originMap.put(dg, set);
				}
			}
			Map<String, Set<String>> newMap = new HashMap<>();
			for (BackupDiskGroupModel model : this.diskGroupModels) {
				String dg = model.getDiskGroup();
				if (model.isClear()) {
					// A clear row stores null for its group. Later non-clear rows for that group
					// add nothing because the set stays null, and a clear row seen after non-clear
					// rows replaces their set with null, so one clear row marks the whole group.
					newMap.put(dg, null);
				} else {
					String path = model.getPath();
					// Rows with an empty path are ignored. A group whose rows all have empty paths
					// never enters newMap and produces no statement, not even CLEAR.
					if (StringUtil.isNotEmpty(path)) {
						if (newMap.containsKey(dg)) {
							Set<String> set = newMap.get(dg);
							if (set != null) {
								set.add(path);
							}
						} else {
							Set<String> set = new HashSet<>();
							set.add(path);
							newMap.put(dg, set);
						}
					}
				}
			}

			// HashMap iteration order decides the order of the disk-group statements.
			for (String key : newMap.keySet()) {
				Set<String> set = newMap.get(key);
				if (originMap.containsKey(key)) {
					if (set == null || set.size() == 0) {
						sb.append("BACKUP CONFIGURE DISKGROUP ");
						sb.append(key).append(" CLEAR;");
						if (StringUtil.isNotEmpty(sb.toString())) {
							this.sqlList.add(sb.toString());
						}
						sb.setLength(0);
					} else {
						Set<String> set2 = originMap.get(key);
						// Sets are equal when each contains the other, so row order and duplicate
						// rows do not matter. Example: original {/a, /b} and rows /b, /a, /a are
						// equal, so the group is skipped.
						if (set.containsAll(set2) && set2.containsAll(set)) {
							continue;
						}
						sb.append("BACKUP CONFIGURE DISKGROUP ");
						sb.append(key);
						// Each path is written as a space, the quoted path and a comma, and the
						// last comma is then removed. Example: DG1 with {/a, /b} gives BACKUP
						// CONFIGURE DISKGROUP DG1 '/a', '/b'; with the path order following
						// HashSet iteration. The set is non-empty here, so a comma always exists
						// to remove.
						for (String s : set) {
							sb.append(" '").append(s).append("',");
						}
						sb.deleteCharAt(sb.length() - 1);
						sb.append(";");
						if (StringUtil.isNotEmpty(sb.toString())) {
							this.sqlList.add(sb.toString());
						}
						sb.setLength(0);
					}
				} else {
					// A group that is not among the originals gets a statement only when it has
					// paths; a clear row for such a group produces nothing.
					if (set != null && set.size() != 0) {
						sb.append("BACKUP CONFIGURE DISKGROUP ");
						sb.append(key);
						for (String s : set) {
							sb.append(" '").append(s).append("',");
						}
						sb.deleteCharAt(sb.length() - 1);
						sb.append(";");
						if (StringUtil.isNotEmpty(sb.toString())) {
							this.sqlList.add(sb.toString());
						}
						sb.setLength(0);
					}
				}
			}
		} else {
			this.sqlList.add("BACKUP CONFIGURE DISKGROUP CLEAR;");
		}
	}

	/**
	 * When clear is checked, only MONITOR CLEAR is emitted and every other monitor widget is
	 * ignored. Otherwise the method starts from the BACKUP CONFIGURE MONITOR prefix and appends
	 * one clause per change. If nothing was appended, the prefix is discarded and no statement is
	 * added.
	 */
	private void getMonitorDDL() {
		if (this.monitorClear) {
			this.sqlList.add("BACKUP CONFIGURE MONITOR CLEAR;");
		} else {
			StringBuilder sb = new StringBuilder();
			Map<String, String> map = this.backupConfig.getBackupMonitorConfigs();
			sb.append("BACKUP CONFIGURE MONITOR");
			// A new trace file is written only when it differs and is non-empty, so blanking the
			// trace text adds no clause.
			if (!StringUtil.equals(map.get("TRACE_FILE"), this.monitorTrace) && StringUtil.isNotEmpty(this.monitorTrace)) {
				sb.append(" TRACE FILE '").append(this.monitorTrace).append("'");
			}
			// Each flag gives DISABLE when stored "1" and now unchecked, and ENABLE when stored
			// "0" or missing and now checked; a stored value other than "0" or "1" gives no
			// clause. Example: stored BACKUP=1 and no SBT key, with backup unchecked and SBT
			// checked, gives BACKUP CONFIGURE MONITOR DISABLE BACKUP ENABLE SBT
			if ("1".equals(map.getOrDefault("BACKUP", "0")) && !this.enableBackup) {
				sb.append(" DISABLE BACKUP");
			} else if ("0".equals(map.getOrDefault("BACKUP", "0")) && this.enableBackup) {
				sb.append(" ENABLE BACKUP");
			}
			if ("1".equals(map.getOrDefault("RESTORE", "0")) && !this.enableRestore) {
				sb.append(" DISABLE RESTORE");
			} else if ("0".equals(map.getOrDefault("RESTORE", "0")) && this.enableRestore) {
				sb.append(" ENABLE RESTORE");
			}
			if ("1".equals(map.getOrDefault("UPDATE", "0")) && !this.enableUpdate) {
				sb.append(" DISABLE UPDATE");
			} else if ("0".equals(map.getOrDefault("UPDATE", "0")) && this.enableUpdate) {
				sb.append(" ENABLE UPDATE");
			}
			if ("1".equals(map.getOrDefault("CHECK", "0")) && !this.enableCheck) {
				sb.append(" DISABLE CHECK");
			} else if ("0".equals(map.getOrDefault("CHECK", "0")) && this.enableCheck) {
				sb.append(" ENABLE CHECK");
			}
			if ("1".equals(map.getOrDefault("MEMORY", "0")) && !this.enableMemory) {
				sb.append(" DISABLE MEMORY");
			} else if ("0".equals(map.getOrDefault("MEMORY", "0")) && this.enableMemory) {
				sb.append(" ENABLE MEMORY");
			}
			if ("1".equals(map.getOrDefault("PACKAGE", "0")) && !this.enablePackage) {
				sb.append(" DISABLE PACKAGE");
			} else if ("0".equals(map.getOrDefault("PACKAGE", "0")) && this.enablePackage) {
				sb.append(" ENABLE PACKAGE");
			}
			if ("1".equals(map.getOrDefault("THREAD", "0")) && !this.enableThread) {
				sb.append(" DISABLE THREAD");
			} else if ("0".equals(map.getOrDefault("THREAD", "0")) && this.enableThread) {
				sb.append(" ENABLE THREAD");
			}
			if ("1".equals(map.getOrDefault("SBT", "0")) && !this.enableSbt) {
				sb.append(" DISABLE SBT");
			} else if ("0".equals(map.getOrDefault("SBT", "0")) && this.enableSbt) {
				sb.append(" ENABLE SBT");
			}
			// The string still equals the bare prefix only when no clause was added, so it is
			// emptied and the check below adds nothing.
			if (sb.toString().equals("BACKUP CONFIGURE MONITOR")) {
				sb.setLength(0);
			}
			if (StringUtil.isNotEmpty(sb.toString())) {
				this.sqlList.add(sb.toString());
			}
			sb.setLength(0);
		}
	}

	/**
	 * Compares the original and edited directory sets. It emits one ADD statement listing new
	 * paths, then one DELETE statement listing removed paths. Empty paths are skipped and
	 * duplicates collapse. Example: original {/a, /b} and edited {/b, /c} give BACKUP CONFIGURE
	 * BACKUPDIR ADD '/c'; then BACKUP CONFIGURE BACKUPDIR DELETE '/a';
	 */
	private void getBackupDirDDL() {
		StringBuilder sb = new StringBuilder();
		if (!this.backupDirClear) {
			// Copying both lists into HashSets makes membership tests constant-time, and paths
			// within each statement follow set iteration order.
			Set<String> origin = new HashSet<>(this.backupConfig.getBackupDirs());
			Set<String> temp = new HashSet<>(this.backupDirs);
			List<String> addList = new ArrayList<>();
			List<String> deleteList = new ArrayList<>();
			for (String s : origin) {
				if (!temp.contains(s) && StringUtil.isNotEmpty(s)) {
					deleteList.add(s);
				}
			}
			for (String s : temp) {
				if (!origin.contains(s) && StringUtil.isNotEmpty(s)) {
					addList.add(s);
				}
			}
			if (addList.size() > 0) {
				sb.append("BACKUP CONFIGURE BACKUPDIR ADD ");
				for (String s : addList) {
					sb.append("'" + s).append("',");
				}
				// The trailing comma becomes the statement terminator. The list is non-empty here,
				// so the comma is always present. Example: two paths give ADD '/x','/y'; with no
				// space after the comma.
				sb.setCharAt(sb.length() - 1, ';');
				this.sqlList.add(sb.toString());
				sb.setLength(0);
			}
			if (deleteList.size() > 0) {
				sb.append("BACKUP CONFIGURE BACKUPDIR DELETE ");
				for (String s : deleteList) {
					sb.append("'" + s).append("',");
				}
				sb.setCharAt(sb.length() - 1, ';');
				this.sqlList.add(sb.toString());
				sb.setLength(0);
			}
		} else {
			// With clear checked, the table contents are ignored and only BACKUPDIR CLEAR is
			// emitted.
			this.sqlList.add("BACKUP CONFIGURE BACKUPDIR CLEAR;");
		}
	}

	/**
	 * Emits at most one statement per group, in order: device type, trace, max piece size, limit,
	 * task thread, parallel, read size, and, when enableNewConfig is set, package, pool size and
	 * parallel policy. A group whose clear box is checked emits its CLEAR; otherwise it emits a
	 * statement only when one of its values differs from backupConfigs.
	 */
	private void getGeneralDDL() {
		StringBuilder sb = new StringBuilder();
		if (this.deviceTypeClear) {
			sb.append("BACKUP CONFIGURE DEVICE TYPE CLEAR;");
		} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("DEVICE TYPE"), this.deviceType) ||
				!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PARMS"), this.params) ||
				!StringUtil.equals(this.backupConfig.getBackupConfigs().get("FORMAT"), this.format) ||
				!StringUtil.equals(this.backupConfig.getBackupConfigs().get("DESTINATION"), this.dest)) {
			// Device type is always written once any of its four values differs, while params,
			// format and destination are written only if changed. Example: stored DEVICE TYPE DISK
			// with only format changed to f gives BACKUP CONFIGURE DEVICE TYPE DISK FORMAT 'f';
			sb.append("BACKUP CONFIGURE DEVICE TYPE ").append(this.deviceType);
			if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PARMS"), this.params)) {
				sb.append(" ").append("PARMS '").append(this.params).append("'");
			}
			if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("FORMAT"), this.format)) {
				sb.append(" ").append("FORMAT '").append(this.format).append("'");
			}
			if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("DESTINATION"), this.dest)) {
				sb.append(" ").append("TO DESTINATION '").append(this.dest).append("'");
			}
			sb.append(";");
		}
		// The same builder is reused for every group. The non-empty check skips unchanged groups,
		// and setLength(0) resets the builder before the next group.
		if (StringUtil.isNotEmpty(sb.toString())) {
			this.sqlList.add(sb.toString());
		}
		sb.setLength(0);
		if (this.traceClear) {
			sb.append("BACKUP CONFIGURE TRACE CLEAR;");
		} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("TRACE FILE"), this.traceFile) ||
				!StringUtil.equals(this.backupConfig.getBackupConfigs().get("TRACE LEVEL"), this.traceLevel)) {
			// Only changed trace parts are written. Example: only the level changed to 3 gives
			// BACKUP CONFIGURE TRACE LEVEL 3;
			sb.append("BACKUP CONFIGURE");
			if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("TRACE FILE"), this.traceFile)) {
				sb.append(" TRACE FILE '").append(this.traceFile).append("'");
			}
			if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("TRACE LEVEL"), this.traceLevel)) {
				sb.append(" TRACE LEVEL ").append(this.traceLevel);
			}
			sb.append(";");
		}
		if (StringUtil.isNotEmpty(sb.toString())) {
			this.sqlList.add(sb.toString());
		}
		sb.setLength(0);
		if (this.maxPieceSizeClear) {
			sb.append("BACKUP CONFIGURE MAXPIECESIZE CLEAR;");
		} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("MAXPIECESIZE"), this.maxPieceSize)) {
			// Max piece size, task thread, parallel and read size each take a single value, so a
			// change writes that value straight after the keyword with no quoting.
			sb.append("BACKUP CONFIGURE MAXPIECESIZE ").append(this.maxPieceSize).append(";");
		}
		if (StringUtil.isNotEmpty(sb.toString())) {
			this.sqlList.add(sb.toString());
		}
		sb.setLength(0);
		if (this.limitClear) {
			sb.append("BACKUP CONFIGURE LIMIT CLEAR;");
		} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("READ SPEED"), this.readSpeed) ||
				!StringUtil.equals(this.backupConfig.getBackupConfigs().get("WRITE SPEED"), this.writeSpeed)) {
			sb.append("BACKUP CONFIGURE");
			if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("READ SPEED"), this.readSpeed)) {
				sb.append(" LIMIT READ SPEED ").append(this.readSpeed);
			}
			if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("WRITE SPEED"), this.writeSpeed)) {
				// LIMIT is written once. When a read-speed clause is already present, the write
				// clause follows without it. Example: read 10 and write 20 both changed give
				// BACKUP CONFIGURE LIMIT READ SPEED 10 WRITE SPEED 20; only write changed gives
				// BACKUP CONFIGURE LIMIT WRITE SPEED 20;
				if (sb.toString().contains("READ SPEED")) {
					sb.append(" WRITE SPEED ").append(this.writeSpeed);
				} else {
					sb.append(" LIMIT WRITE SPEED ").append(this.writeSpeed);
				}
			}
			sb.append(";");
		}
		if (StringUtil.isNotEmpty(sb.toString())) {
			this.sqlList.add(sb.toString());
		}
		sb.setLength(0);
		if (this.threadClear) {
			sb.append("BACKUP CONFIGURE TASK THREAD CLEAR;");
		} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("TASK THREAD"), this.thread)) {
			sb.append("BACKUP CONFIGURE TASK THREAD ").append(this.thread).append(";");
		}
		if (StringUtil.isNotEmpty(sb.toString())) {
			this.sqlList.add(sb.toString());
		}
		sb.setLength(0);
		if (this.parallelClear) {
			sb.append("BACKUP CONFIGURE PARALLEL CLEAR;");
		} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PARALLEL"), this.parallel)) {
			sb.append("BACKUP CONFIGURE PARALLEL ").append(this.parallel).append(";");
		}
		if (StringUtil.isNotEmpty(sb.toString())) {
			this.sqlList.add(sb.toString());
		}
		sb.setLength(0);
		if (this.readSizeClear) {
			sb.append("BACKUP CONFIGURE READ SIZE CLEAR;");
		} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("READ SIZE"), this.readSize)) {
			sb.append("BACKUP CONFIGURE READ SIZE ").append(this.readSize).append(";");
		}
		if (StringUtil.isNotEmpty(sb.toString())) {
			this.sqlList.add(sb.toString());
		}
		sb.setLength(0);
		// These three groups exist only when enableNewConfig is true, matching the rows created in
		// addGeneralPage.
		if (this.enableNewConfig) {
			if (this.packageSizeClear) {
				sb.append("BACKUP CONFIGURE PACKAGE CLEAR;");
			} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PKG_SIZE"), this.packageSize) ||
					!StringUtil.equals(this.backupConfig.getBackupConfigs().get("CRC"), this.packageSizeCRC)) {
				sb.append("BACKUP CONFIGURE PACKAGE");
				if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PKG_SIZE"), this.packageSize)) {
					sb.append(" SIZE ").append(this.packageSize);
				}
				// packageSizeCRC is set to either "TRUE" or "FALSE", so a differing CRC always
				// adds one of the two clauses. Example: stored CRC FALSE, combo switched to ENABLE
				// CRC, size unchanged gives BACKUP CONFIGURE PACKAGE ENABLE CRC;
				if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("CRC"), this.packageSizeCRC)) {
					if (StringUtil.equals(this.packageSizeCRC, "TRUE")) {
						sb.append(" ENABLE CRC");
					} else if (StringUtil.equals(this.packageSizeCRC, "FALSE")) {
						sb.append(" DISABLE CRC");
					}
				}
				sb.append(";");
			}
			if (StringUtil.isNotEmpty(sb.toString())) {
				this.sqlList.add(sb.toString());
			}
			sb.setLength(0);
			if (this.poolSizeClear) {
				sb.append("BACKUP CONFIGURE POOL SIZE CLEAR;");
			} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("POOL_SIZE"), this.poolSize)) {
				// Pool size and parallel policy follow the same pattern as task thread: CLEAR when
				// their box is checked, otherwise the new value only when it differs from the
				// stored key.
				sb.append("BACKUP CONFIGURE POOL SIZE ").append(this.poolSize).append(";");
			}
			if (StringUtil.isNotEmpty(sb.toString())) {
				this.sqlList.add(sb.toString());
			}
			sb.setLength(0);
			if (this.parallelPolicyClear) {
				sb.append("BACKUP CONFIGURE PARALLEL POLICY CLEAR;");
			} else if (!StringUtil.equals(this.backupConfig.getBackupConfigs().get("PARALLEL POLICY"), this.parallelPolicy)) {
				sb.append("BACKUP CONFIGURE PARALLEL POLICY ").append(this.parallelPolicy).append(";");
			}
			if (StringUtil.isNotEmpty(sb.toString())) {
				this.sqlList.add(sb.toString());
			}
			sb.setLength(0);
		}
	}
}
