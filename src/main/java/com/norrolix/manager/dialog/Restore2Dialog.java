/*
 * Builds and runs a multi-page dialog that restores one backup set, either into a tablespace or
 * into a table, depending on the backup's range. The constructor reads the range to pick the
 * object-type label and the target name. addPages then builds only the widgets that fit that
 * range, so many widget fields stay null, and later code uses those null checks to tell which form
 * exists. initDialog fills the combos through the DAOs and preloads values from the backup.
 * checkField copies widget state into a fresh Restore2, optionally validating it; okPressed needs
 * a successful validating pass before restoring, and buildDDL runs a non-validating pass to
 * preview the statements.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.IRestore2Dao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Restore2;
import com.norrolix.manager.model.RestoreFile;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Plugs into DatabaseObjectDialog through the addPages, initDialog, okPressed, service and
 * buildDDL hooks; the base class decides when each one runs.
 */
public class Restore2Dialog extends DatabaseObjectDialog {
	/**
	 * Created only for non-table ranges. Entry 0 is an empty string, so an empty text means no
	 * tablespace was chosen; RLOG and TEMP are never listed.
	 */
	private Combo tsNameCombo;
	private Text backupNameText;
	private Text backupPathText;
	private Text passwordText;
	/**
	 * Entry 0 is an empty string meaning "no cipher", followed only by ciphers whose type is 1 or
	 * 2; checkField copies the name only when the text is non-empty.
	 */
	private Combo encCipherCombo;

	private ICipherDao cipherDao = DaoFactory.getDao(ICipherDao.class);

	/**
	 * Fetched once, in a field initializer, when the dialog object is constructed, so cipher
	 * changes made while the dialog is open are not seen.
	 */
	private List<Cipher> cipherList = cipherDao.getCiphers();

	/**
	 * Backup directories on the general page; each row is a RestoreFile, and the field is null for
	 * table restores.
	 */
	private FilePathTableViewer2 bakDirTv;

	/**
	 * Archive directories on the advanced page; each row is a RestoreFile, and the field is null
	 * for table restores.
	 */
	private FilePathTableViewer2 archDirTv;

	/**
	 * Checkable list of TableSpaceFile rows for the chosen tablespace; it is reloaded whenever the
	 * tablespace changes.
	 */
	private DatafileTableViewer datafileTv;

	private ToolItem addBakBtn;

	/**
	 * Starts disabled; the selection listener on bakDirTv enables it only while at least one row
	 * is selected.
	 */
	private ToolItem delBakBtn;

	private ToolItem addArchBtn;

	/**
	 * Starts disabled and follows the archDirTv selection, as delBakBtn does for bakDirTv.
	 */
	private ToolItem delArchBtn;

	// 备份集信息
	private Backupset backup;

	// 对象类型名称
	private String objTypeName = "";

	// 对象名称
	private String objName = "";

	// 还原DAO
	private IRestore2Dao resDao = DaoFactory.getDao(IRestore2Dao.class);

	private Text traceFileText;

	private Button traceFileBtn;

	private Combo traceLevelCombo;

	/**
	 * Its selection index, not its text, becomes the device type, so the item order must match the
	 * device type numbering.
	 */
	private Combo deviceTypeCombo;

	private Text deviceParmsText;

	/**
	 * Exists only for table restores. Index 0 is the "<--DEFAULT-->" entry, so combo index i maps
	 * to schemaList index i - 1.
	 */
	private Combo schCombo;

	/**
	 * Refilled each time the schema changes; index 0 is "<--DEFAULT-->", which checkField turns
	 * into a null table name.
	 */
	private Combo tabCombo;

	private ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class);

	private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

	private IMViewDao mviewDao = DaoFactory.getDao(IMViewDao.class);

	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);

	/**
	 * Kept in the same order as the schCombo entries after the default entry, so updateTableCombo
	 * can index it from the combo selection.
	 */
	private List<Schema> schemaList;

	/**
	 * Together with restoreDataButton, sets the restore-type bit flags; structure starts unticked
	 * and data starts ticked.
	 */
	private Button restoreStructButton;

	private Button restoreDataButton;

	private Button withConstraintButton;

	private Text mappedFileText;

	private Button mappedFileBtn;

	/**
	 * When ticked, only the checked datafiles are passed on; when unticked, checkField never sets
	 * a datafile list.
	 */
	private Button datafileButton;

	private Button noparallelButton;

	/**
	 * Master switch for point-in-time restore; setUntilRestoreEnabled keeps the radios and their
	 * inputs in step with it.
	 */
	private Button untilRestoreButton;

	private Button untilLsnButton;

	private Button untilTimeButton;

	private Text untilLsnText;

	/**
	 * Holds the date half of the until-time string, formatted as yyyy-MM-dd.
	 */
	private DateChooserCombo untilTimeDate;

	private SWTTimeChooser untilTimeTime;

	/**
	 * Rebuilt from scratch on every checkField call, and read later by service; it is only as
	 * current as the last checkField call.
	 */
	private Restore2 restore;

	/**
	 * Accepts a thread count that checkField passes on as text, and only when it parses as an
	 * integer.
	 */
	private NumberTextViewer taskThreadText;
	// 导入索引
	private Button indexCheckButton;

	/**
	 * 创建还原对话框
	 */
	public Restore2Dialog(Backupset backup) {
		this.backup = backup;
		// Ranges 1 and 2 take the tablespace label and range 3 takes the table label; any other
		// range leaves objTypeName empty, so titles and messages show a blank type.
		switch (backup.getRange()) {
		case (short) 1:
		case (short) 2:
			objTypeName = Messages.getMessage("manager.dialog.restore_dialog.objtype_ts");
			break;
		case (short) 3:
			objTypeName = Messages.getMessage("manager.dialog.restore_dialog.objtype_tab");
			break;
		default:
			break;
		}
		objName = backup.getObjName();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title combines the object-type label from the constructor with the backup's full
		// name.
		newShell.setText(Messages.getMessage("manager.dialog.restore2_dialog.title",
				new Object[] { objTypeName, backup.getFullName() }));
		newShell.setImage(ImageFactory.getImage(Images.BACKUP));
		// Picks the help context with the same range split the constructor uses; other ranges get
		// no help context.
		switch (backup.getRange()) {
		case (short) 1:
		case (short) 2:
			WorkbenchManager.setHelp(newShell, "com.norrolix.manager.Restore2DialogTS");
			break;
		case (short) 3:
			WorkbenchManager.setHelp(newShell, "com.norrolix.manager.Restore2DialogTAB");
			break;
		default:
			break;
		}
	}

	/**
	 * The order sets the page indexes. checkField's selectPage(0) and selectPage(1) assume the
	 * general page comes first and the path page second.
	 */
	protected void addPages() {
		addGeneralPage();
		addPathPage();
		addDDLPage();
	}

	/**
	 * 1. create general page
	 */
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.restore_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		// Six columns: every label takes one column and its field spans the other five, so each
		// label and field pair fills exactly one row.
		int numColumns = 6;
		gl.numColumns = numColumns;

		GridData gd;
		// Table restores get schema and table pickers; every other range gets a tablespace picker
		// instead.
		if (backup.getRange() == Backupset.RANGE_TAB) {
			Label schNameLabel = new Label(comp, SWT.NONE);
			schNameLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_schname"));

			schCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
			GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1);
			schCombo.setLayoutData(gd1);
			// Changing the schema rebuilds the table list, which also resets it to the default
			// entry.
			schCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updateTableCombo();
				}
			});

			Label tabNameLabel = new Label(comp, SWT.NONE);
			tabNameLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_objname",
					new Object[] { objTypeName }));
			tabCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
			gd1 = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1);
			tabCombo.setLayoutData(gd1);
		}
		else {
			Label tsNameLabel = new Label(comp, SWT.NONE);
			tsNameLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_objname",
					new Object[] { objTypeName }));
			tsNameCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1);
			tsNameCombo.setLayoutData(gd);
			// Choosing another tablespace reloads the datafile list, and resetDatafileTv checks
			// every row again.
			tsNameCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					resetDatafileTv();
				}
			});
		}

		Label backupNameLabel = new Label(comp, SWT.NONE);
		backupNameLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_backupname"));
		backupNameText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1);
		backupNameText.setLayoutData(gd);

		Label backupPathLabel = new Label(comp, SWT.NONE);
		backupPathLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_backupset"));
		backupPathText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1);
		backupPathText.setLayoutData(gd);

		// Datafile selection and backup directories only make sense for tablespace restores, so
		// table restores leave those fields null.
		if (backup.getRange() != Backupset.RANGE_TAB) {
			createDatafileForm(comp);
			createBackupDirForm(comp);
		}

		if (backup.getRange() == Backupset.RANGE_TAB) {
			indexCheckButton = new Button(comp, SWT.CHECK);
			indexCheckButton.setText(Messages.getMessage("manager.dialog.restore_dialog.label.with_index"));
			indexCheckButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));
			// Defaults for a table restore: indexes off, constraints on, data on and structure
			// off, so an untouched form yields the RESTORE_DATA flag alone.
			indexCheckButton.setSelection(false);
			
			withConstraintButton = new Button(comp, SWT.CHECK);
			withConstraintButton.setText(Messages.getMessage("manager.dialog.restore_dialog.with_constraint"));
			withConstraintButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));
			withConstraintButton.setSelection(true);

			restoreStructButton = new Button(comp, SWT.CHECK);
			restoreStructButton.setText(Messages.getMessage("manager.dialog.restore_dialog.button_struct"));
			restoreStructButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));
			restoreDataButton = new Button(comp, SWT.CHECK);
			restoreDataButton.setText(Messages.getMessage("manager.dialog.restore_dialog.button_no_struct"));
			restoreDataButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));
			restoreDataButton.setSelection(true);
		}
	}

	private void addPathPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.restore_dialog.page_advance"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		int numColumns = 6;
		gl.numColumns = numColumns;

		// device type & parameter
		Label deviceLabel = new Label(comp, SWT.NONE);
		deviceLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.device_type"));
		deviceTypeCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		// numColumns / 2 - 1 = 2, so label (1) + field (2) + label (1) + field (2) puts two pairs
		// on one six-column row.
		deviceTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns / 2 - 1, 1));
		// Index 0 means default, 1 disk and 2 tape. initDialog selects backup.getDeviceType() as
		// an index, and checkField stores the index back.
		deviceTypeCombo.add("<--DEFAULT-->");
		deviceTypeCombo.add(Property.getBackupsetDeviceTypeText(Backupset.DEVICE_TYPE_DISK));
		deviceTypeCombo.add(Property.getBackupsetDeviceTypeText(Backupset.DEVICE_TYPE_TAPE));
		deviceTypeCombo.select(0);

		Label deviceParamLabel = new Label(comp, SWT.NONE);
		deviceParamLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.device_param"));
		deviceParmsText = new Text(comp, SWT.BORDER);
		deviceParmsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns / 2 - 1, 1));

		// Cipher
		Label encCipherLabel = new Label(comp, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.cipher_name"));
		encCipherCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		encCipherCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns / 2 - 1, 1));
		// Leading blank entry so that "no cipher" can be selected; the loop then adds only ciphers
		// of type 1 or 2.
		encCipherCombo.add("");
		for (Cipher cipher : cipherList) {
			if (cipher.getType() == 1 || cipher.getType() == 2) {
				encCipherCombo.add(cipher.getName());
			}
		}
		encCipherCombo.select(0);
		// Password
		Label passwordLabel = new Label(comp, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_password"));
		passwordText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns / 2 - 1, 1);
		passwordText.setLayoutData(gd);

		// trace内容, level
		Label traceLevelLabel = new Label(comp, SWT.NONE);
		traceLevelLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.trace_level"));
		traceLevelCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		traceLevelCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns - 1, 1));
		// As with the device type, the selection index is passed on as the trace level, so index 0
		// is the default entry.
		traceLevelCombo.add("<--DEFAULT-->");
		traceLevelCombo.add(Property.getBackupsetTraceLevelText(Backupset.TRACE_LEVEL_UNDO));
		traceLevelCombo.add(Property.getBackupsetTraceLevelText(Backupset.TRACE_LEVEL_DO));
		traceLevelCombo.select(0);
		// trace文件
		Label traceFileLabel = new Label(comp, SWT.NONE);
		traceFileLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.trace_file"));

		Composite traceComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = numColumns - 1;
		traceComp.setLayoutData(gd);
		// A nested two-column grid puts the text field and its browse button in the five-column
		// span next to the label.
		gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		traceComp.setLayout(gl);

		traceFileText = new Text(traceComp, SWT.BORDER);
		traceFileText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		traceFileBtn = new Button(traceComp, SWT.PUSH);
		traceFileBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.button.trace_file"));
		traceFileBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				// The second filter ("*.*;*") lets the user pick any file, including files with no
				// extension.
				fileDialog.setFilterExtensions(new String[] { "*.log", "*.*;*" });
				fileDialog.setFilterNames(new String[] { Messages.getMessage("manager.dialog.backup_dialog.trace_file"),
						Messages.getMessage("manager.dialog.backup_dialog.all_file") });
				String newPath = fileDialog.open();
				// A null path means the user cancelled, so the current text is kept.
				if (newPath != null) {
					traceFileText.setText(newPath);
				}
			}
		});

		// Thread count, mapped file, point-in-time options, archive directories and the
		// no-parallel option are built only for tablespace restores; for tables these fields stay
		// null and checkField skips them.
		if (backup.getRange() != Backupset.RANGE_TAB) {
			Label taskThreadLabel = new Label(comp, SWT.NONE);
			taskThreadLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label.task_thread"));
			taskThreadText = new NumberTextViewer(comp, SWT.BORDER);
			taskThreadText.getControl().setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false, numColumns - 1, 1));

			Label mappedFileLabel = new Label(comp, SWT.NONE);
			mappedFileLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label.mapped_file"));

			Composite mappedComp = new Composite(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = numColumns - 1;
			mappedComp.setLayoutData(gd);
			gl = new GridLayout(2, false);
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			mappedComp.setLayout(gl);

			mappedFileText = new Text(mappedComp, SWT.BORDER);
			mappedFileText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			mappedFileBtn = new Button(mappedComp, SWT.PUSH);
			mappedFileBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.button.mapped_file"));
			mappedFileBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FileDialog fileDialog = new FileDialog(getShell());
					fileDialog.setFilterExtensions(new String[] { "*.txt", "*.*;*" });
					fileDialog.setFilterNames(new String[] {
							Messages.getMessage("manager.dialog.restore_dialog.mapped_file"),
							Messages.getMessage("manager.dialog.backup_dialog.all_file") });
					String newPath = fileDialog.open();
					if (newPath != null) {
						mappedFileText.setText(newPath);
					}
				}
			});

			Composite untilComp = new Composite(comp, SWT.FLAT);
			GridLayout untilgl = new GridLayout(1, false);
			untilgl.marginWidth = 0;
			untilgl.horizontalSpacing = 0;
			untilgl.verticalSpacing = 0;
			untilComp.setLayout(untilgl);
			untilComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1));

			untilRestoreButton = new Button(untilComp, SWT.CHECK);
			untilRestoreButton.setText(Messages.getMessage("manager.dialog.restore_dialog.button.until"));
			untilRestoreButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// Routing through setUntilRestoreEnabled makes sure one radio is selected and the
			// matching input is enabled whenever the box is ticked.
			untilRestoreButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setUntilRestoreEnabled(untilRestoreButton.getSelection());
				}
			});

			Group untilRestoreComp = new Group(untilComp, SWT.FLAT);
			GridLayout gluntil = new GridLayout(3, false);
			gluntil.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
			gluntil.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			gluntil.verticalSpacing = GUIConstant.VERTICAL_SPACING;
			untilRestoreComp.setLayout(gluntil);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
			untilRestoreComp.setLayoutData(gridData);

			untilTimeButton = new Button(untilRestoreComp, SWT.RADIO);
			untilTimeButton.setText(Messages.getMessage("manager.dialog.restore_dialog.button.until_time"));
			// The date and time inputs follow this radio; the LSN radio's listener handles the
			// other half, since radio selection moves between them.
			untilTimeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					untilTimeDate.setEnabled(untilTimeButton.getSelection());
					untilTimeTime.setEnabled(untilTimeButton.getSelection());
				}
			});
			untilTimeDate = new DateChooserCombo(untilRestoreComp, SWT.BORDER);
			untilTimeDate.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
			// Defaults to today, so an untouched until-time uses the current date.
			untilTimeDate.setValue(new Date());
			untilTimeTime = new SWTTimeChooser(untilRestoreComp, SWT.BORDER);
			untilLsnButton = new Button(untilRestoreComp, SWT.RADIO);
			untilLsnButton.setText(Messages.getMessage("manager.dialog.restore_dialog.button.until_lsn"));
			untilLsnButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					untilLsnText.setEnabled(untilLsnButton.getSelection());
				}
			});
			untilLsnText = new Text(untilRestoreComp, SWT.BORDER);
			// Empty filler for the third column of the three-column group, so the LSN row lines up
			// with the date and time row.
			new Label(untilRestoreComp, SWT.NONE);

			createArchDirForm(comp);

			noparallelButton = new Button(comp, SWT.CHECK);
			noparallelButton.setText(Messages.getMessage("manager.dialog.restore_dialog.button.no_parallel"));
			noparallelButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, numColumns, 1));
		}
	}

	private void createDatafileForm(Composite parent) {
		datafileButton = new Button(parent, SWT.CHECK);
		datafileButton.setText(Messages.getMessage("manager.dialog.restore_dialog.label_restorefile"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spans the parent's full column count, read from its layout, so it fills the whole row of
		// the general page.
		gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		datafileButton.setLayoutData(gd);

		datafileTv = new DatafileTableViewer(parent);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		gd.minimumHeight = 100;
		datafileTv.getTable().setLayoutData(gd);
		// Disabled at first to match the unticked datafileButton; the listener below keeps the two
		// in step.
		datafileTv.getTable().setEnabled(false);

		datafileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (datafileButton.getSelection()) {
					datafileTv.getTable().setEnabled(true);
				}
				else {
					datafileTv.getTable().setEnabled(false);
				}
				// The table is redrawn explicitly after its enabled state changes.
				datafileTv.getTable().redraw();
			}
		});
	}

	private void createBackupDirForm(Composite parent) {
		// Control bak file table viewer and its buttons
		Group rootComposite = new Group(parent, SWT.NONE);
		rootComposite.setText(Messages.getMessage("manager.dialog.restore_dialog.label_bakdir"));
		// FILL_BOTH with a full-width span lets the directory list grow when the dialog is
		// resized.
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		rootComposite.setLayoutData(gd);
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

		ToolBar objToolBar = new ToolBar(toolComposite, SWT.HORIZONTAL | SWT.FLAT);
		objToolBar.setLayoutData(new RowData());

		this.addBakBtn = new ToolItem(objToolBar, SWT.PUSH);
		this.addBakBtn.setImage(ImageFactory.getImage(Images.ADD));
		this.addBakBtn.setToolTipText(Messages.getMessage("manager.dialog.restore_dialog.btn_addbak"));

		this.delBakBtn = new ToolItem(objToolBar, SWT.PUSH);
		this.delBakBtn.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		this.delBakBtn.setToolTipText(Messages.getMessage("manager.dialog.restore_dialog.btn_delbak"));
		this.delBakBtn.setEnabled(false);
		objToolBar.layout();

		// RESTORE_DIR sets which kind of path list this viewer holds; the archive form passes
		// RESTORE_ARCH instead.
		bakDirTv = new FilePathTableViewer2(rootComposite, FilePathTableViewer2.RESTORE_DIR);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = 100;
		bakDirTv.getTable().setLayoutData(gd);

		// Refuses to add a new row while any existing row has an empty name; it selects the first
		// such row and shows an error, so at most one blank row is pending at a time.
		this.addBakBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = bakDirTv.getElements();
				if (elements != null && elements.length != 0) {
					for (Object element : elements) {
						RestoreFile file = (RestoreFile) element;
						if (StringUtil.isEmpty(file.getName())) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.error_bakdir_empty"));
							bakDirTv.selectElement(file);
							return;
						}
					}
				}

				bakDirTv.addNewFile();
			}
		});

		// Remembers the index of the first selected row, removes every selected row, then selects
		// the row just before it. For example, deleting rows 2 and 3 leaves row 1 selected, and
		// deleting row 0 selects the new row 0.
		this.delBakBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selectElements = bakDirTv.getSelectionElements();
				if (selectElements == null || selectElements.length == 0) {
					return;
				}

				int idx = bakDirTv.indexOf(selectElements[0]);
				for (Object element : selectElements) {
					bakDirTv.remove(element);
				}
				if (idx - 1 < 0) {
					bakDirTv.setSelection(0);
				}
				else {
					bakDirTv.setSelection(idx - 1);
				}
			}
		});
		// Keeps the delete button enabled only while at least one row is selected.
		bakDirTv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object[] elements = bakDirTv.getSelectionElements();
				delBakBtn.setEnabled(elements.length > 0);
			}
		});
	}

	private void createArchDirForm(Composite parent) {
		// Control arch file table viewer and its buttons
		Group rootComposite = new Group(parent, SWT.NONE);
		// Mirrors createBackupDirForm for archive directories, except that it uses a top margin of
		// 5 instead of 0.
		rootComposite.setText(Messages.getMessage("manager.dialog.restore_dialog.label_archdir"));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		rootComposite.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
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

		ToolBar objToolBar = new ToolBar(toolComposite, SWT.HORIZONTAL | SWT.FLAT);
		objToolBar.setLayoutData(new RowData());

		this.addArchBtn = new ToolItem(objToolBar, SWT.PUSH);
		this.addArchBtn.setImage(ImageFactory.getImage(Images.ADD));
		this.addArchBtn.setToolTipText(Messages.getMessage("manager.dialog.restore_dialog.btn_addarch"));

		this.delArchBtn = new ToolItem(objToolBar, SWT.PUSH);
		this.delArchBtn.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		this.delArchBtn.setToolTipText(Messages.getMessage("manager.dialog.restore_dialog.btn_delarch"));
		this.delArchBtn.setEnabled(false);
		objToolBar.layout();

		archDirTv = new FilePathTableViewer2(rootComposite, FilePathTableViewer2.RESTORE_ARCH);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = 100;
		archDirTv.getTable().setLayoutData(gd);

		// Same blank-name guard as the backup directory add button, using the archive-specific
		// error message.
		this.addArchBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = archDirTv.getElements();
				if (elements != null && elements.length != 0) {
					for (Object element : elements) {
						RestoreFile file = (RestoreFile) element;
						if (StringUtil.isEmpty(file.getName())) {
							SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.error_archdir_empty"));
							archDirTv.selectElement(file);
							return;
						}
					}
				}

				archDirTv.addNewFile();
			}
		});

		// Same removal and reselection rule as delBakBtn: after deletion, the row before the first
		// removed row is selected.
		this.delArchBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selectElements = archDirTv.getSelectionElements();
				if (selectElements == null || selectElements.length == 0) {
					return;
				}

				int idx = archDirTv.indexOf(selectElements[0]);
				for (Object element : selectElements) {
					archDirTv.remove(element);
				}
				if (idx - 1 < 0) {
					archDirTv.setSelection(0);
				}
				else {
					archDirTv.setSelection(idx - 1);
				}
			}
		});
		// Enables delArchBtn only while some archive row is selected.
		archDirTv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object[] elements = archDirTv.getSelectionElements();
				delArchBtn.setEnabled(elements.length > 0);
			}
		});
	}

	/**
	 * The schema combo must be filled before updateTableCombo, which reads its selection.
	 * Everything is populated before super.initDialog runs.
	 */
	protected void initDialog() {
		// init combo value
		if (schCombo != null) {
			updateSchemaCombo();
		}
		if (tabCombo != null) {
			updateTableCombo();
			tabCombo.setText(objName);
		}
		if (tsNameCombo != null) {
			updateTablespaceCombo();
			tsNameCombo.setText(objName);
		}

		// set property value
		backupNameText.setText(backup.getName());
		// Backup name and path are shown read-only; checkField reads them from the backup itself,
		// not from these fields.
		backupPathText.setText(backup.getPath());
		if (datafileTv != null) {
			resetDatafileTv();
		}
		// The stored device type is used directly as the combo index, for example 1 selects the
		// disk entry.
		if (deviceTypeCombo != null) {
			deviceTypeCombo.select(backup.getDeviceType());
		}
		// Presets the cipher used when the backup was made, so the user does not need to pick it
		// again.
		if (StringUtil.isNotEmpty(backup.getEncryptCipher())) {
			encCipherCombo.setText(backup.getEncryptCipher());
		}

		// The until controls exist only for non-table restores; they start with the checkbox
		// cleared and every option disabled.
		if (this.backup.getRange() != Backupset.RANGE_TAB) {
			setUntilRestoreEnabled(false);
		}

		super.initDialog();
	}

	private void setUntilRestoreEnabled(boolean enable) {
		// Also sets the checkbox itself, so calls from initDialog and from the checkbox listener
		// leave the widgets consistent.
		untilRestoreButton.setSelection(enable);
		if (enable) {
			untilTimeButton.setEnabled(true);
			untilLsnButton.setEnabled(true);
			// When the option is enabled, a previously chosen LSN is kept; otherwise the time
			// option is selected by default, so exactly one input is active.
			if (untilLsnButton.getSelection()) {
				untilTimeButton.setSelection(false);
				untilTimeDate.setEnabled(false);
				untilTimeTime.setEnabled(false);
				untilLsnText.setEnabled(true);
			}
			else {
				untilTimeButton.setSelection(true);
				untilTimeDate.setEnabled(true);
				untilTimeTime.setEnabled(true);
				untilLsnText.setEnabled(false);
			}
		}
		else {
			// When the option is disabled, the radio selections are kept but every input is greyed
			// out, and checkField ignores them because the checkbox is off.
			untilTimeButton.setEnabled(false);
			untilTimeDate.setEnabled(false);
			untilTimeTime.setEnabled(false);
			untilLsnButton.setEnabled(false);
			untilLsnText.setEnabled(false);
		}
	}

	private void resetDatafileTv() {
		// Requires tsNameCombo and datafileTv to exist, which holds only for non-table ranges. An
		// empty name clears the list; otherwise every datafile returned for the tablespace starts
		// out checked.
		if (StringUtil.isNotEmpty(tsNameCombo.getText())) {
			List<TableSpaceFile> resFileList = resDao.getTsDataFile(tsNameCombo.getText());
			datafileTv.setElements(resFileList.toArray());
			for (Object element : datafileTv.getElements()) {
				datafileTv.setChecked(element, true);
			}
		}
		else {
			datafileTv.setElements(null);
		}
	}

	private void updateSchemaCombo() {
		schCombo.removeAll();
		// Points SessionContext at this dialog's session before querying, as every DAO lookup in
		// this class does.
		SessionContext.setCurrentSession(session);
		schemaList = schDao.getSchemas();
		schCombo.add("<--DEFAULT-->");
		for (Schema schema : schemaList) {
			schCombo.add(schema.getName());
		}
		schCombo.select(0);
	}

	private void updateTableCombo() {
		tabCombo.removeAll();
		tabCombo.add("<--DEFAULT-->");

		int schemaSelectionIndex = schCombo.getSelectionIndex();
		// Index 0 ("<--DEFAULT-->") or no selection (-1) leaves only the default entry. Otherwise
		// the index is shifted down by one, so combo index 3 reads schemaList.get(2).
		if (schemaSelectionIndex > 0) {
			schemaSelectionIndex--;
			SessionContext.setCurrentSession(session);
			List<Table> tabList = tabDao.getTables(schemaList.get(schemaSelectionIndex), null, true, 2, false,
					null, false);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
			}
			// After the ordinary tables, the materialized-view tables are appended twice, once
			// with the last flag true and once with it false, so the list shows tables first.
			tabList = mviewDao.getMViewTables(schemaList.get(schemaSelectionIndex), null, false, true);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
			}
			tabList = mviewDao.getMViewTables(schemaList.get(schemaSelectionIndex), null, false, false);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
			}
		}
		// Always resets to the default entry, so after a schema change the user must pick a table
		// again.
		tabCombo.select(0);
	}

	private void updateTablespaceCombo() {
		tsNameCombo.removeAll();
		SessionContext.setCurrentSession(session);
		List<TableSpace> tsList = tsDao.getTableSpaces(null, false);
		// The blank first entry is what checkField's empty-name check detects when no tablespace
		// has been picked.
		tsNameCombo.add("");
		for (TableSpace ts : tsList) {
			String tsName = ts.getName();
			// RLOG and TEMP table space not added.
			if (!StringUtil.equals(tsName, "RLOG") && !StringUtil.equals(tsName, "TEMP")) {
				tsNameCombo.add(ts.getName());
			}
		}
		tsNameCombo.select(0);
	}

	/**
	 * Do restore
	 */
	protected void okPressed() {
		// A validation failure shows its error and keeps the dialog open. The Throwable returned
		// by doService decides between the error dialog and the success message, and only success
		// closes the dialog through super.okPressed.
		if (checkField(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.restore_dialog.infor_restore_fail", new Object[] { objTypeName }), t);
			}
			else {
				SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.restore_dialog.infor_restore_success", new Object[] { objTypeName }));
				super.okPressed();
			}
		}
	}

	protected void service() {
		// Reads the restore built by the checkField call in okPressed, so it must run after that
		// call has succeeded.
		beforeService();

		switch (backup.getRange()) {
		case (short) 1:
		case (short) 2:
			// The tablespace restore is told whether the instance status in the session's
			// "DATABASE" entry equals "MOUNT"; ranges other than 1, 2 and 3 do nothing.
			Database database = (Database) this.getSession().get("DATABASE");
			resDao.restoreTableSpace(restore, "MOUNT".equals(database.getInstanceStatus()));
			break;
		case (short) 3:
			resDao.restoreTable(restore);
			break;
		default:
			break;
		}
	}

	protected String buildDDL() {
		// With check set to false, every error branch in checkField is skipped, so restore is
		// always fully built for the preview, even from incomplete input.
		checkField(false);
		switch (backup.getRange()) {
		case (short) 1:
		case (short) 2:
			StringBuilder sql = new StringBuilder();
			Database database = (Database) this.getSession().get("DATABASE");
			List<String> sqlList = resDao.buildTableSpaceRestoreDDL(restore, "MOUNT".equals(database.getInstanceStatus()));
			for (String str : sqlList) {
				// Each statement is followed by two line separators, so two statements A and B
				// come out as A, blank line, B, blank line.
				sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
			return sql.toString();
		case (short) 3:
			sql = new StringBuilder();
			sqlList = resDao.buildTableRestoreDDL(restore);
			for (String str : sqlList) {
				sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
			return sql.toString();
		default:
			break;
		}
		// Ranges other than 1, 2 and 3 produce an empty preview.
		return "";
	}

	/**
	 * Check fields
	 * 
	 * @param check
	 *            true, check content; otherwise, not check
	 * @return true if all field data is valid, otherwise return false.
	 */
	private boolean checkField(boolean check) {
		// A new Restore2 on every call means values from an earlier call, such as a datafile list
		// from a now unticked box, cannot carry over.
		restore = new Restore2();
		restore.setBakName(backup.getName());
		restore.setBakPath(backup.getPath());
		if (schCombo != null) {
			String schName = schCombo.getText();
			// The default entry means "not specified", so it is passed on as null.
			if ("<--DEFAULT-->".equals(schName)) {
				schName = null;
			}
			restore.setSchName(schName);
		}
		if (tabCombo != null) {
			String tabName = tabCombo.getText();
			if ("<--DEFAULT-->".equals(tabName)) {
				tabName = null;
			}
			restore.setTabName(tabName);

			// A schema without a table is rejected, but leaving both at their defaults passes,
			// giving null schema and table names.
			if (check && restore.getSchName() != null && restore.getTabName() == null) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_tab_name_empty"));
				this.selectPage(0);
				tabCombo.forceFocus();
				return false;
			}
		}

		// Check table space name
		if (tsNameCombo != null) {
			String tsName = tsNameCombo.getText();
			// A blank tablespace is rejected only when validating; in preview mode the empty name
			// is still stored.
			if (check && StringUtil.isEmpty(tsName)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_ts_name_empty"));
				this.selectPage(0);
				tsNameCombo.forceFocus();
				return false;
			}
			restore.setTsName(tsName);
		}

		if (datafileButton != null && datafileButton.getSelection()) {
			List<TableSpaceFile> datafileList = new ArrayList<TableSpaceFile>();
			if (datafileTv != null) {
				// Walks the rows by index and keeps only the checked ones; for example, 3 rows
				// with rows 0 and 2 checked give a list of two files.
				for (int i = 0; i < datafileTv.getElementCount(); i++) {
					if (datafileTv.isChecked(i)) {
						datafileList.add((TableSpaceFile) datafileTv.getElement(i));
					}
				}
				if (check && datafileList.size() == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_restorefile_empty"));
					this.selectPage(0);
					return false;
				}
			}
			restore.setDatafileList(datafileList);
		}

		// Check bak dir
		if (bakDirTv != null) {
			List<RestoreFile> bakDirList = new ArrayList<RestoreFile>();
			Object[] objs = bakDirTv.getElements();
			// Any row with an empty name fails validation on page 0; an empty table yields an
			// empty list, which is still set on the restore.
			if (objs != null && objs.length != 0) {
				for (Object obj : objs) {
					RestoreFile file = (RestoreFile) obj;
					if (check && StringUtil.isEmpty(file.getName())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_bakdir_empty"));
						this.selectPage(0);
						bakDirTv.selectElement(file);
						return false;
					}
					bakDirList.add(file);
				}
			}
			restore.setBakDirList(bakDirList);
		}

		// Check device type
		if (deviceTypeCombo != null) {
			// Index 0 (the default entry) is passed through as 0, not converted to null.
			restore.setDeviceType(deviceTypeCombo.getSelectionIndex());
		}

		// Check device parameter
		if (deviceParmsText != null) {
			restore.setDeviceParms(deviceParmsText.getText());
		}
		// Check password
		if (passwordText != null) {
			// A password made only of whitespace trims to empty and becomes null.
			String password = StringUtil.trimToEmpty(passwordText.getText());
			if (StringUtil.isEmpty(password)) {
				password = null;
			}
			restore.setPassword(password);
		}
		// Check encypt cihper
		if (StringUtil.isNotEmpty(encCipherCombo.getText())) {
			restore.setCipherName(encCipherCombo.getText());
		}

		// check trace file
		if (traceFileText != null) {
			restore.setTraceFile(traceFileText.getText());
		}
		// check trace level
		if (traceLevelCombo != null) {
			restore.setTraceLevel(traceLevelCombo.getSelectionIndex());
		}

		// Check archive dir
		if (archDirTv != null) {
			List<RestoreFile> archDirList = new ArrayList<RestoreFile>();
			Object[] objs = archDirTv.getElements();
			if (objs != null && objs.length != 0) {
				for (Object obj : objs) {
					RestoreFile file = (RestoreFile) obj;
					if (check && StringUtil.isEmpty(file.getName())) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_archdir_empty"));
						// Archive directories are on the advanced page, so the error switches to
						// page 1, unlike the backup directory check on page 0.
						this.selectPage(1);
						archDirTv.selectElement(file);
						return false;
					}
					archDirList.add(file);
				}
			}
			restore.setArchDirList(archDirList);
		}

		// Builds bit flags; ticking both boxes gives RESTORE_STRUCT | RESTORE_DATA. Only table
		// restores require at least one flag, since other ranges have no such boxes and always get
		// 0.
		int restoreType = 0;
		if (restoreStructButton != null && restoreStructButton.getSelection()) {
			restoreType |= Restore2.RESTORE_STRUCT;
		}
		if (restoreDataButton != null && restoreDataButton.getSelection()) {
			restoreType |= Restore2.RESTORE_DATA;
		}
		if (check && backup.getRange() == Backupset.RANGE_TAB) {
			if (restoreType == 0) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_restoreType_empty"));
				this.selectPage(0);
				restoreDataButton.forceFocus();
				return false;
			}
		}
		
		restore.setRestoreType(restoreType);
		
		
		if(indexCheckButton != null){
			// A ticked box maps to INDEX_WITH and an unticked one to INDEX_WITHOUT; non-table
			// restores leave the index type unset.
			restore.setIndexType(indexCheckButton.getSelection() ? Restore2.INDEX_WITH : Restore2.INDEX_WITHOUT);
		}
		
		if(withConstraintButton != null) {
			restore.setWithConstraint(withConstraintButton.getSelection());
		}
		
		if (mappedFileText != null) {
			// The mapped file path is trimmed, so a whitespace-only entry becomes an empty string,
			// not null.
			restore.setMappedFile(StringUtil.trimToEmpty(mappedFileText.getText()));
		}
		if (noparallelButton != null) {
			restore.setNotParallel(noparallelButton.getSelection());
		}
		// The range check comes first, so the until widgets are read only when they were built.
		if (backup.getRange() != Backupset.RANGE_TAB && untilRestoreButton.getSelection()) {
			if (untilTimeButton.getSelection()) {
				// Joins the date text, a single space and the time editor's text into one
				// until-time string.
				restore.setUntilTime(untilTimeDate.getText() + " " + untilTimeTime.getTimeEditor().getText());
			}
			if (untilLsnButton.getSelection()) {
				// Choosing the LSN option without entering a value is rejected on page 1; in
				// preview mode the empty text is stored anyway.
				if (check && StringUtil.isEmpty(untilLsnText.getText())) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.error.no_lsn_until"));
					untilLsnText.forceFocus();
					this.selectPage(1);
					return false;
				}
				restore.setUntilLsn(untilLsnText.getText());
			}
		}
		if (taskThreadText != null) {
			String value = taskThreadText.getControl().getText();
			// An empty field leaves the thread count unset. "4" is stored as the text "4"; a
			// non-integer value such as "4a" fails validation, and in preview mode it is silently
			// left out.
			if (StringUtil.isNotEmpty(value)) {
				if (StringUtil.isInteger(value)) {
					restore.setTaskThreadText(value);
				}
				else {
					if (check) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.label.invalid_task_thread"));
						this.selectPage(1);
						taskThreadText.getControl().setFocus();
						return false;
					}
				}
			}
		}
		// Reached only when every check passed, or always when check is false; restore now holds
		// the full request.
		return true;
	}
}
