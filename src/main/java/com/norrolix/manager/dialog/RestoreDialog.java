/*
 * Builds the dialog that restores a backup of a database, a tablespace or a single table,
 * depending on the backup's range. addPages creates the pages and initDialog fills them.
 * checkField then copies the widget state into plain fields, which both service and buildDDL pass
 * to the restore DAO. Some widgets stay null when they don't apply: the password and cipher
 * controls exist only for encrypted backups, and the archive and restore-file tables don't exist
 * for table backups. Every later step tests for that. OK validates strictly, runs the restore and
 * reports the outcome, while the DDL preview reads the same fields without blocking on empty
 * input.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.IRestoreDao;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.RestoreFile;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RestoreDialog extends DatabaseObjectDialog{

	private Label 					objNameLabel;
	private Text					objNameText;
	private Label 					backupNameLabel;
	private Text 					backupNameText;
	private Label 					backupPathLabel;
	private Text 					backupPathText;

	private Label 					passwordLabel;
	private Text 					passwordText;

	/**
	 * Created only for encrypted backups, together with passwordText.
	 */
	private Combo					encCipherCombo;

	private ICipherDao   			cipherDao  = DaoFactory.getDao(ICipherDao.class);
	/**
	 * Loaded once by this field initializer, before the constructor body runs, and used only to
	 * fill the cipher combo.
	 */
	private List<Cipher> 			cipherList = cipherDao.getCiphers();


	private Label 					optLabel;
	private Button					useNameBtn;
	private Button					usePathBtn;

	/**
	 * bakDirTv is always created; archDirTv and fileTv stay null for table backups, so checkField
	 * never builds their lists then.
	 */
	private FilePathTableViewer 	bakDirTv;
	private FilePathTableViewer 	archDirTv;
	private FilePathTableViewer 	fileTv;

	private Button 					addBakBtn;
	private Button 					delBakBtn;

	private Button 					addArchBtn;
	private Button 					delArchBtn;

	private Backup					backup;
	
	/**
	 * Both stay empty strings if the backup's range matches none of the three cases below.
	 */
	private String 					objTypeName = "";
	private String 					objName     = "";

	private boolean 				useName;
	private String 					password;

	/**
	 * These are outputs of checkField, rebuilt on each call and passed unchanged to the DAO;
	 * cipherName is null when the blank combo entry is chosen.
	 */
	private String					cipherName;
	private List<RestoreFile> 		bakDirList;
	private List<RestoreFile> 		archDirList;
	private List<RestoreFile> 		fileList;

    private IRestoreDao 			resDao = DaoFactory.getDao(IRestoreDao.class);

	public RestoreDialog(Backup backup) {
		this.backup = backup;

		// Picks the localized object-type word used in the title and labels; a table name is
		// qualified by its schema, so schema SALES and table ORDERS give SALES.ORDERS.
		switch(backup.getRange()){
			case Backup.RANGE_DB:
				objTypeName = Messages.getMessage("manager.dialog.restore_dialog.objtype_db");
				objName     = backup.getObjName();
				break;
			case Backup.RANGE_TS:
				objTypeName = Messages.getMessage("manager.dialog.restore_dialog.objtype_ts");
				objName     = backup.getObjName();
				break;
			case Backup.RANGE_TAB:
				objTypeName = Messages.getMessage("manager.dialog.restore_dialog.objtype_tab");
				objName     = backup.getSchemaName() + "." + backup.getObjName();
				break;
		}
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.restore_dialog.title",
											 new Object[]{objTypeName, backup.getFullName()}));
		newShell.setImage(ImageFactory.getImage(Images.BACKUP));

		// The help topic follows the same range split as the constructor, and an unknown range
		// gets no help topic.
		switch(backup.getRange()){
			case Backup.RANGE_DB:
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.RestoreDialogDB");
				break;
			case Backup.RANGE_TS:
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.RestoreDialogTS");
				break;
			case Backup.RANGE_TAB:
				WorkbenchManager.setHelp(newShell, "com.norrolix.manager.RestoreDialogTAB");
				break;
		}
	}

	@Override
	protected void addPages() {
		// Page order matters: checkField calls selectPage(0) for the password and selectPage(1)
		// for the path tables when it sends the user back to a bad field.
		addGeneralPage();
		addPathPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.restore_dialog.page_general"));
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 2;

		objNameLabel = new Label(comp, SWT.NONE);
		objNameLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_objname", new Object[]{objTypeName}));

		objNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		objNameText.setLayoutData(gd);
		objNameText.setText(objName);

		backupNameLabel = new Label(comp, SWT.NONE);
		backupNameLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_backupname"));

		// Read-only; initGeneralPage fills its text from the backup.
		backupNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		backupNameText.setLayoutData(gd);

		backupPathLabel = new Label(comp, SWT.NONE);
		backupPathLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_backuppath"));

		backupPathText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		backupPathText.setLayoutData(gd);

		optLabel = new Label(comp, SWT.NONE);
		optLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_opt"));

		Composite optComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		optComp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		optComp.setLayout(gl);

		useNameBtn = new Button(optComp, SWT.RADIO);
		useNameBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.btn_usename"));

		usePathBtn = new Button(optComp, SWT.RADIO);
		usePathBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.btn_usepath"));
		// Restoring by path is the default, so useName stays false unless the user picks the other
		// radio button.
		usePathBtn.setSelection(true);

		// The password and cipher controls exist only for encrypted backups; all code reading them
		// checks for null or tests this same encryption condition.
		if(backup.getEncryptType() != Backup.ENCRYPT_NO){
			passwordLabel = new Label(comp, SWT.NONE);
			passwordLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_password"));

			passwordText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			passwordText.setLayoutData(gd);

			Label encCipherLabel    = new Label(comp,SWT.NONE);
			encCipherLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.cipher_name"));
			encCipherCombo = new Combo(comp,SWT.BORDER | SWT.READ_ONLY);
			encCipherCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The leading blank entry, selected below, means no cipher and makes checkField set
			// cipherName to null.
			encCipherCombo.add("");
			for(Cipher cipher : cipherList){
				// Only ciphers of type 1 or 2 are offered; all other entries in cipherList are
				// skipped.
				if(cipher.getType() == 1||cipher.getType() == 2){
					encCipherCombo.add(cipher.getName());
				}
			}
			encCipherCombo.select(0);
		}
	}

	private void addPathPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.restore_dialog.page_advance"));
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 2;

		Label bakDirLabel = new Label(comp, SWT.NONE);
		bakDirLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_bakdir"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		bakDirLabel.setLayoutData(gd);

		bakDirTv = new FilePathTableViewer(comp, false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.minimumHeight  = 100;
		bakDirTv.getTable().setLayoutData(gd);

		Composite bakBtnComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		bakBtnComp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		bakBtnComp.setLayout(gl);
		// An empty label takes the spare width, so the add and delete buttons sit at the right
		// edge.
		new Label(bakBtnComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		addBakBtn = new Button(bakBtnComp, SWT.NONE);
		addBakBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.btn_addbak"));

		delBakBtn = new Button(bakBtnComp, SWT.NONE);
		delBakBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.btn_delbak"));
		// Stays disabled until the selection listener below sees a selected row.
		delBakBtn.setEnabled(false);

		addBakBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = bakDirTv.getElements();
				// With no rows yet there is nothing to validate, so a blank row is added straight
				// away.
				if(elements == null || elements.length == 0) {
					bakDirTv.addNewFile();
					return;
				}
				for(Object element : elements){
					RestoreFile file = (RestoreFile)element;
					// A new row is refused while any existing row still has an empty name, and
					// that row is selected so it can be filled in first.
					if(StringUtil.isEmpty(file.getName())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.error_bakdir_empty"));
						bakDirTv.selectElement(file);
						return;
					}
				}
				bakDirTv.addNewFile();
			}
		});

		delBakBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectElements = bakDirTv.getSelectionElements();
				if(selectElements == null || selectElements.length == 0) {					
					return;
				}
				// The index of the first selected row is taken before removal so the selection can
				// move to the row above it: deleting at index 3 selects index 2, while deleting at
				// index 0 selects the new first row.
				int idx = bakDirTv.indexOf(selectElements[0]);
				for(Object element : selectElements){
					bakDirTv.remove(element);
				}
				if(idx - 1 < 0){
					bakDirTv.setSelection(0);
				} else {
					bakDirTv.setSelection(idx - 1);
				}
			}
		});

		bakDirTv.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object[] elements = bakDirTv.getSelectionElements();
				delBakBtn.setEnabled(elements.length > 0);
			}
		});

		// table restores have no archive directories or restore files
		if(backup.getRange() == Backup.RANGE_TAB) {
			return;
		}

		Label archDirLabel = new Label(comp, SWT.NONE);
		archDirLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_archdir"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		archDirLabel.setLayoutData(gd);

		archDirTv = new FilePathTableViewer(comp, false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.minimumHeight  = 100;
		archDirTv.getTable().setLayoutData(gd);

		Composite archBtnComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		archBtnComp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		archBtnComp.setLayout(gl);
		new Label(archBtnComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		addArchBtn = new Button(archBtnComp, SWT.NONE);
		addArchBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.btn_addarch"));

		delArchBtn = new Button(archBtnComp, SWT.NONE);
		delArchBtn.setText(Messages.getMessage("manager.dialog.restore_dialog.btn_delarch"));
		delArchBtn.setEnabled(false);

		Label fileLabel = new Label(comp, SWT.NONE);
		fileLabel.setText(Messages.getMessage("manager.dialog.restore_dialog.label_restorefile"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		fileLabel.setLayoutData(gd);

		// The restore-file table has no add or delete buttons; initPathPage loads its rows from
		// the backup path.
		fileTv = new FilePathTableViewer(comp, true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.minimumHeight  = 100;
		fileTv.getTable().setLayoutData(gd);

		addArchBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = archDirTv.getElements();
				if(elements == null || elements.length == 0) {
					archDirTv.addNewFile();
					return;
				}
				for(Object element : elements){
					RestoreFile file = (RestoreFile)element;
					if(StringUtil.isEmpty(file.getName())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.error_archdir_empty"));
						archDirTv.selectElement(file);
						return;
					}
				}
				archDirTv.addNewFile();
			}
		});

		delArchBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectElements = archDirTv.getSelectionElements();
				if(selectElements == null || selectElements.length == 0) {
					return;
				}
				int idx = archDirTv.indexOf(selectElements[0]);
				for(Object element : selectElements){
					archDirTv.remove(element);
				}
				if(idx - 1 < 0){
					archDirTv.setSelection(0);
				} else {
					archDirTv.setSelection(idx - 1);
				}
			}
		});

		archDirTv.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object[] elements = archDirTv.getSelectionElements();
				delArchBtn.setEnabled(elements.length > 0);
			}
		});
	}

	@Override
	protected void initDialog() {
		// Must run after the widgets exist, because initGeneralPage uses backupNameText without a
		// null check.
		super.initDialog();
		initGeneralPage();
		initPathPage();
	}

	private void initGeneralPage() {
		backupNameText.setText(backup.getName());
		backupPathText.setText(backup.getPath());

		if(passwordText != null) {
			// passwordText is only created for encrypted backups, so whenever it exists this call
			// passes true.
			passwordText.setEnabled(backup.getEncryptType() != Backup.ENCRYPT_NO);
		}
	}

	private void initPathPage() {
		if(fileTv != null){
			// Only database and tablespace restores have fileTv; the DAO lists the restore files
			// found under the backup's path.
			List<RestoreFile> resFileList = resDao.getRestoreFile(backup.getPath());
			fileTv.setElements(resFileList.toArray());
		}
	}

	@Override
	protected void okPressed() {
		// Strict validation shows an error and jumps to the offending page, so the restore runs
		// only after a full pass.
		if(checkField(true)){
			Throwable t = doService();
			if(t != null){
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.restore_dialog.infor_restore_fail",
						new Object[]{objTypeName}), t);
				// Returns without closing, so the entered values stay in place after a failed
				// restore.
				return;
			}
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.restore_dialog.infor_restore_success",
											    new Object[]{objTypeName}));
			super.okPressed();
		}
	}

	@Override
	protected void service() {
		// Uses useName, password, cipherName and the lists, all of which checkField must have
		// filled beforehand, as okPressed does.
		beforeService();
		switch(backup.getRange()){
			case Backup.RANGE_DB:
				resDao.restoreDatabase(backup, useName, password, cipherName,bakDirList, archDirList, fileList);
				break;
			case Backup.RANGE_TS:
				resDao.restoreTableSpace(backup, useName, password, cipherName,bakDirList, archDirList, fileList);
				break;
			case Backup.RANGE_TAB:
				// A table restore takes only the backup directories, since no archive or
				// restore-file lists are built for it.
				resDao.restoreTable(backup, useName, password, cipherName,bakDirList);
				break;
		}
	}
	
	@Override
	protected String buildDDL() {
		// A non-strict pass that refreshes the fields from the widgets without error dialogs, so
		// the preview works even with blank entries.
		checkField(false);
		switch(backup.getRange()){
			case Backup.RANGE_DB:
				return resDao.buildDatabaseRestoreDDL(backup, useName, password,cipherName, bakDirList, archDirList, fileList);
			case Backup.RANGE_TS:
				StringBuilder sql = new StringBuilder();;
				List<String> sqlList = resDao.buildTableSpaceRestoreDDL(backup, useName, password,cipherName,bakDirList, archDirList, fileList);
				for(String str : sqlList){
					// Each tablespace statement is followed by two line separators, which leaves a
					// blank line between statements in the preview.
					sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
				}
				return sql.toString();
			case Backup.RANGE_TAB:
				return resDao.buildTableRestoreDDL(backup, useName, password, cipherName,bakDirList);
			default:
				// An unrecognised range yields an empty preview.
				return "";
		}
	}

	private boolean checkField(boolean check){
		// Fields are written as the checks run, so after a failed strict check the earlier fields
		// hold new values while the later ones keep those of the previous call.
		useName = useNameBtn.getSelection();

		if(passwordText != null){
			// The password is trimmed, so one made only of spaces counts as empty.
			password = StringUtil.trimToEmpty(passwordText.getText());
			if(check && StringUtil.isEmpty(password)){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_password_empty"));
				selectPage(0);
				passwordText.setFocus();
				return false;
			}
		}

		// This is the same condition that created encCipherCombo, so the combo is never null here;
		// for unencrypted backups cipherName keeps its previous value, initially null.
		if(backup.getEncryptType() != Backup.ENCRYPT_NO){
			if(StringUtil.isNotEmpty(encCipherCombo.getText())){
				cipherName = encCipherCombo.getText();
			}else{
				cipherName = null;
			}
		}
		if(bakDirTv != null) {
			// A fresh list is built on each call, and an empty table yields an empty list rather
			// than null.
			bakDirList = new ArrayList<RestoreFile>();
			Object[] objs = bakDirTv.getElements();
			if(objs != null && objs.length != 0){
				for(Object obj : objs){
					RestoreFile file = (RestoreFile)obj;
					// With check false, rows whose names are empty still go into the list.
					if(check && StringUtil.isEmpty(file.getName())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_bakdir_empty"));
						selectPage(1);
						bakDirTv.selectElement(file);
						return false;
					}
					bakDirList.add(file);
				}
			}
		}

		if(archDirTv != null) {
			// Stays null for table backups, because archDirTv was never created.
			archDirList = new ArrayList<RestoreFile>();
			Object[] objs = archDirTv.getElements();
			if(objs != null && objs.length != 0){
				for(Object obj : objs){
					RestoreFile file = (RestoreFile)obj;
					if(check && StringUtil.isEmpty(file.getName())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_archdir_empty"));
						selectPage(1);
						archDirTv.selectElement(file);
						return false;
					}
					archDirList.add(file);
				}
			}
		}

		if(fileTv != null) {
			// Restore files are validated like the directories: an empty name sends the user back
			// to the path page with that row selected.
			fileList = new ArrayList<RestoreFile>();
			Object[] objs = fileTv.getElements();
			if(objs != null && objs.length != 0){
				for(Object obj : objs){
					RestoreFile file = (RestoreFile)obj;
					if(check && StringUtil.isEmpty(file.getName())){
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.restore_dialog.check_restorefile_empty"));
						selectPage(1);
						fileTv.selectElement(file);
						return false;
					}
					fileList.add(file);
				}
			}
		}

		return true;
	}
}
