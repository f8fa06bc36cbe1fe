/*
 * Collects the settings for a database, tablespace or table backup in an SWT dialog, shows the
 * statement it would run, and creates the backup on OK. The constructor fixes range from the kind
 * of Backups passed in, and addGeneralPage builds only the widgets that range needs, so some
 * fields stay null for other ranges. initDialog fills the combos, generates a default name and
 * path, and sets the encryption defaults. checkFields copies every widget value into the one
 * shared backup object, and buildDDL and okPressed both call it before they hand that object to
 * the backup DAO.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IBackupDao;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseBackups;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableBackups;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 备份对话框
 */
public class BackupDialog extends DialogEditorAdapter{
	
	/** 备份名称文本框 */
	private CaseTextViewer backupnameTv;
	/**
	 * Control of backupnameTv; its modify listener rewrites the file-name part of backupPathText
	 * so the path follows the name.
	 */
	private Text backupNameText;

	/** 表空间组合框 */
	private Combo tsCombo;
	
	/** 模式组合框 */
	private Combo schCombo;
	
	/** 表组合框 */
	private Combo tabCombo;
	
	/** 备份路径文本框 */
	private Text backupPathText;
	
	/**
	 * Check box that enables maxSizeTv; when it is unchecked, checkFields stores a maximum size of
	 * 0.
	 */
	private Button sizeButton;
	
	/**
	 * Accepted by checkFields only as a whole number from 33 to 2048 while sizeButton is checked;
	 * it starts at 2048 and disabled.
	 */
	private NumberTextViewer maxSizeTv;
	
	/** 不压缩按纽 备份时是否压缩 */
	private Button noCompressedButton;
	
	/** 压缩按纽 */
	private Button compressedButton;
	
	/** 备份不记录日志按钮 备份时是否追加备份日志 */
	private Button withoutLogButton;
	
	/** 备份记录日志按钮 */
	private Button withLogButton;
	
	/** 全量备份 */
	private Button fullBackupButton;
	
	/** 增量备份 */
	private Button incrBackupButton;
	
	/** 不加密按钮 加密类型 */
	private Button noEncryptButton;
	
	/** 简单密码加密按钮 */
	private Button simpleEncryptButton;
	
	/** 全体数据加密按钮 */
	private Button fullEncryptButton;
	
	/** 加密密钥文本框 */
	private Text passwordText;
	
	/** 确认密码文本框 */
	private Text confirmPasswordText;
	
	/** 密钥名称组合框 */
	private Combo encCipherCombo;
	
	/** 密钥 */
	private ICipherDao cipherDao = DaoFactory.getDao(ICipherDao.class);
	
	/**
	 * Loaded once while the dialog is constructed; this relies on cipherDao being declared above,
	 * since field initializers run in textual order.
	 */
	private List<Cipher> cipherList = cipherDao.getCiphers();
	
	/**
	 * Parallel-file path, created only for range 1, so checkFields tests it for null before
	 * reading it.
	 */
	private Text paraText;
	
	private Button paraBtn;
	
	/** 备份描述文本框 */
	private Text backupDescText;
	
	/**
	 * Holds a StackLayout that shows either the empty virComp (full backup) or incrComp with the
	 * incremental base directories.
	 */
	private Composite incrRootComp;
	
	
	/**
	 * Switched by the incremental radio button's listener; incrRootComp.layout() must follow each
	 * switch for the change to show.
	 */
	private StackLayout sl;
	private Composite virComp;
	private Composite incrComp;
	private CommonTableViewer incrDirTv;
	/**
	 * Created only for range 1; checkFields reads it only for range 1 incremental backups.
	 */
	private Button pwrButton;
	
	/**
	 * Single result object that checkFields fills in place; buildDDL and service pass it to
	 * backupDao, and getBackup returns it.
	 */
	private Backup backup;
	private Backups backups;
	private int range = 1; //可以备份的范围，1-数据库,2-表空间,3-表
	
	private IBackupDao backupDao = DaoFactory.getDao(IBackupDao.class);
	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
	private ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class);
	private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
	private IMViewDao mviewDao = DaoFactory.getDao(IMViewDao.class);
	/**
	 * Kept index-aligned with the items of schCombo, so updateTableCombo can look up the chosen
	 * schema by selection index.
	 */
	private List<Schema> schemaList = null;
	private List<TableSpace> tsList =null;
	
	/***
	 * 构造函数
	 * @param backups 备份与备份计划操作类
	 */
	public BackupDialog(Backups backups) {
		// The range follows the runtime type: DatabaseBackups gives 1, TableBackups gives 3, and
		// any other Backups subclass gives 2.
		this.backups = backups;
		backup = new Backup();
		if (backups instanceof DatabaseBackups) 
			range = 1;
		else if (backups instanceof TableBackups) 
			range = 3;
		else 
			range = 2;
		// Copied into the backup so the built statement and the created backup know which scope
		// applies.
		backup.setRange(range);
	}
	
	
	/** 创建”备份“对话框标题的图标 */
	@Override
	public Image getTitleImage() 
	{
		return ImageFactory.getImage(Images.BACKUP);
	}

	/**
	 * 获得数据库对象名称，用于成功对话框时显示
	 */
	@Override
	protected String getDatabaseObjectName() 
	{
		return backup.getFullName();
	}

	/**
	 * 获得数据库对象类型名称，用于成功对话框标题
	 */
	@Override
	protected String getDatabaseObjectTypeName() 
	{
		// Starts from the database label, so a range outside 1 to 3 still yields a database-backup
		// type name.
		String backupObjectType = Messages.getMessage("dbobject.type.database_backup");
		switch(range) {
		case 1: backupObjectType = Messages.getMessage("dbobject.type.database_backup"); break;
		case 2: backupObjectType = Messages.getMessage("dbobject.type.table_space_backup"); break;
		case 3: backupObjectType = Messages.getMessage("dbobject.type.table_backup"); break;
		default: break;
		}
		return backupObjectType;
	}

	/**
	 * 获得对话框的帮助内容
	 */
	@Override
	public String getHelpId() 
	{
		// Any range other than 1, 2 or 3 returns an empty help id.
		switch(range) {
		case 1: return "com.norrolix.manager.BackupDialogDB";
		case 2: return "com.norrolix.manager.BackupDialogTS"; 
		case 3: return "com.norrolix.manager.BackupDialogTAB";   
		default: return "";
		}
	}

	@Override
	protected void addPages() 
	{
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * 向备份对话框中添加常规页面
	 */
	private void addGeneralPage() 
	{	
		Composite rootContainer = newPage(Messages.getMessage("manager.dialog.backup_dialog.page.general"));
		GridLayout gridLayout = (GridLayout)rootContainer.getLayout();
		
		// Three columns: a label with a field spanning two cells, or a label, a field and a browse
		// button for the two path rows.
		gridLayout.numColumns = 3;
		
		//备份范围
		if (range == 2) {
			// Tablespace chooser, only for tablespace backups; choosing a tablespace regenerates
			// the backup name and path.
			Label tsLabel = new Label(rootContainer, SWT.NONE);
			tsLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.table_space_name"));
			
			tsCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			tsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			tsCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					resetBackupName();
				}
			});
		}
		if (range == 3) {
			// Schema and table choosers for table backups; a new schema first reloads the table
			// list, then regenerates the name, so the name uses the new table.
			Label schLabel = new Label(rootContainer, SWT.NONE);
			schLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.schema_name"));
			
			schCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			schCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			Label tabLabel = new Label(rootContainer, SWT.NONE);
			tabLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.table_name"));
			
			tabCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
			tabCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			schCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updateTableCombo();
					resetBackupName();
				}
			});
			
			tabCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					resetBackupName();
				}
			});
		}
		
		//备份名称
		Label backupNameLabel = new Label(rootContainer, SWT.NONE);
		backupNameLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.backup_name"));
		
		backupnameTv = new CaseTextViewer(rootContainer, SWT.BORDER, 0);
		backupNameText = backupnameTv.getControl();
		backupNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Keeps the path in step with the name: for example, with path /bak/DB_BAK_x.bak and name
		// NEW, it becomes /bak/NEW.bak. A path with no dot makes substring throw, and the empty
		// catch leaves the path unchanged.
		backupNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// 获取控件的值
					String backupName = StringUtil.trimToEmpty(backupNameText.getText());
					String backupPath = StringUtil.trimToEmpty(backupPathText.getText());

					// Nothing to rewrite until a path exists; this also covers the first
					// resetBackupName call, when the path is still empty.
					if (StringUtil.isEmpty(backupPath)) {
						return;
					}
					
					// A backslash anywhere selects Windows-style splitting; otherwise the
					// directory ends at the last slash.
					if (backupPath.contains("\\") ) {
						String dir = backupPath.substring(0, backupPath.lastIndexOf('\\') + 1);
						String sufix = backupPath.substring(backupPath.lastIndexOf('.'));
						// The regex \" matches a double quote, so all double quotes are removed
						// from the rebuilt path.
						backupPathText.setText((dir + backupName + sufix).replaceAll("\\\"", ""));
					} else {
						String dir = backupPath.substring(0, backupPath.lastIndexOf('/') + 1);
						String sufix = backupPath.substring(backupPath.lastIndexOf('.'));
						backupPathText.setText((dir + backupName + sufix).replaceAll("\\\"", ""));
					}
				} catch(Exception ex) {}
			}
		});
		// One GridLayout instance is shared by the backup type, compression and log rows, each
		// laid out as up to three options side by side.
		GridLayout choiceLayout = new GridLayout(3, false);
		// Only database and tablespace backups offer full or incremental; checkFields likewise
		// sets the type only for ranges 1 and 2.
		if (range == 1 || range == 2) {
			Label backupTypeLabel = new Label(rootContainer, SWT.NONE);
			backupTypeLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.backup_type"));
			
			Composite backupTypeComposite = new Composite(rootContainer, SWT.NONE);
			backupTypeComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			backupTypeComposite.setLayout(choiceLayout);

			//备份类型
			fullBackupButton = new Button(backupTypeComposite, SWT.RADIO);
			fullBackupButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.full_backup"));
			fullBackupButton.setSelection(true);
			incrBackupButton = new Button(backupTypeComposite, SWT.RADIO);
			incrBackupButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.increase_backup"));
			
			// SWT radio buttons fire on deselection too, so this one listener also switches back
			// to the empty placeholder when full backup is chosen.
			incrBackupButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (incrBackupButton.getSelection()) {
						sl.topControl = incrComp;
					} else {
						sl.topControl = virComp;
					}
					incrRootComp.layout();
				}
			});
		}
		
		//备份路径
		Label backupPathLabel = new Label(rootContainer, SWT.NONE);
		backupPathLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.lable.backup_path"));
		
		backupPathText = new Text(rootContainer, SWT.LEFT | SWT.SINGLE | SWT.BORDER);
		backupPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button browseButton = new Button(rootContainer, SWT.PUSH);
		browseButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.browse"));
		browseButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				FileDialog fileDialog = new FileDialog(getShell());
				// Filter patterns pair index by index with the names below: backup files first,
				// then all files.
				fileDialog.setFilterExtensions(new String[]{"*.bak", "*.*;*"});
				fileDialog.setFilterNames(new String[]{Messages.getMessage("manager.dialog.backup_dialog.dm_backup_file"), Messages.getMessage("manager.dialog.backup_dialog.all_file")});
	
				// open returns null when the user cancels, which leaves the current path as is.
				String newPath = fileDialog.open();
				if(newPath != null) {
					backupPathText.setText(newPath);
				}
			}
		});
		
		//最大备份文件
		Label maxSizeLabel = new Label(rootContainer, SWT.NONE);
		maxSizeLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.max_backup_file_size"));
		Composite composite = new Composite(rootContainer, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		composite.setLayoutData(gridData);
		// Zero margins and spacing keep the number field, unit label and check box on one compact
		// row aligned with the other fields.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
    	layout.marginWidth = 0;
    	layout.verticalSpacing = 0;
    	layout.horizontalSpacing = GUIConstant.HORIZONTAL_SMALL_SPACING;
		composite.setLayout(layout);
		maxSizeTv = new NumberTextViewer(composite, SWT.BORDER);
		maxSizeTv.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		maxSizeTv.getControl().setText("2048");
		maxSizeTv.getControl().setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.min_max"));
		maxSizeTv.getControl().setEnabled(false);
		Label mLabel = new Label(composite, SWT.NONE);
		mLabel.setText("(M:33~2048)");
		sizeButton = new Button(composite, SWT.CHECK);
		sizeButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.limit"));
		sizeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		sizeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				maxSizeTv.getControl().setEnabled(sizeButton.getSelection());
			}
		});
		//备份压缩	
		Label compressedLabel = new Label(rootContainer, SWT.NONE);
		compressedLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_compress"));
		
		Composite compressedComposite = new Composite(rootContainer, SWT.NONE);
		compressedComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		compressedComposite.setLayout(choiceLayout);
		
		// Uncompressed is the default; checkFields maps the compressed button to level 1 and
		// anything else to 0.
		noCompressedButton = new Button(compressedComposite,SWT.RADIO);
		noCompressedButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.uncompress"));
		noCompressedButton.setSelection(true);
		compressedButton = new Button(compressedComposite,SWT.RADIO);
		compressedButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.compress"));
		
		//备份日志
		if (range == 1) {
			// Log options exist only for database backups; with log is preselected, and
			// checkFields reads withLogButton only when range is 1.
			Label backupLogLabel = new Label(rootContainer, SWT.NONE);
			backupLogLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_log"));
			
			Composite backupLogComposite = new Composite(rootContainer, SWT.NONE);
			backupLogComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			backupLogComposite.setLayout(choiceLayout);
			
			withoutLogButton = new Button(backupLogComposite, SWT.RADIO);
			withoutLogButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.backup_without_log"));
			
			withLogButton = new Button(backupLogComposite, SWT.RADIO);
			withLogButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.backup_with_log"));
			withLogButton.setSelection(true);
			
		} 
		
		//加密类型
		Label encryptTypeLabel = new Label(rootContainer, SWT.NONE);
		encryptTypeLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.encrypt_type"));
		
		Composite encryptTypeComposite = new Composite(rootContainer, SWT.NONE);
		encryptTypeComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout encryptGridLayout = new GridLayout();
		encryptGridLayout.numColumns = 3;
		encryptTypeComposite.setLayout(encryptGridLayout);
		
		// When Globals.BMJ is true the no-encryption choice is never created, so noEncryptButton
		// stays null and initDialog and checkFields branch on that.
		if ( !Globals.BMJ ) {
			noEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
			noEncryptButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.unencrypt"));
			
			noEncryptButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Disables the password, confirmation and cipher fields without clearing them;
					// checkFields ignores their contents when no encryption is selected.
					passwordText.setEnabled(false);
					confirmPasswordText.setEnabled(false);
					encCipherCombo.setEnabled(false);
				}
			});
		}

		// Simple and full encryption enable the same fields; they differ only in the encryptType
		// that checkFields stores, 1 or 2.
		simpleEncryptButton = new Button(encryptTypeComposite, SWT.RADIO);
		simpleEncryptButton.setText(Messages.getMessage("manager.dialog.backup_dialog.button.simple_password_encrypt"));
		
		simpleEncryptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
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
				passwordText.setEnabled(true);
				confirmPasswordText.setEnabled(true);
				encCipherCombo.setEnabled(true);
				passwordText.setFocus();
			}
		});
		
		//加密密钥
		Label passwordLabel = new Label(rootContainer, SWT.NONE);
		passwordLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.encrypt_password"));
		
		passwordText = new Text(rootContainer, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		//确认密码
		Label confirmPasswordLabel = new Label(rootContainer, SWT.NONE);
		confirmPasswordLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.compire_password"));
		
		confirmPasswordText = new Text(rootContainer, SWT.PASSWORD | SWT.BORDER);
		confirmPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		//密钥名称
		Label encCipherLabel = new Label(rootContainer, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.cipher_name"));
		
		encCipherCombo = new Combo(rootContainer, SWT.BORDER | SWT.READ_ONLY);
		encCipherCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// The blank first item, selected by default, lets the user pick no cipher name.
		encCipherCombo.add("");
		
		// 只列出类型为 1 或 2 的密钥
		for (Cipher cipher : cipherList) {
			if (cipher.getType() == 1 ||
								cipher.getType() == 2 ) {
				encCipherCombo.add(cipher.getName());
			}
		}
		
		encCipherCombo.select(0);
		
		//备份描述
		Label backupDescLabel = new Label(rootContainer, SWT.NONE);
		backupDescLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.backup_desc"));
		backupDescLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		
		backupDescText = new Text(rootContainer, SWT.SINGLE | SWT.BORDER);
		backupDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		if (range == 1) {
			// Parallel-file option, database backups only, with a browse button that fills
			// paraText from a file chooser.
			Label paraLabel = new Label(rootContainer, SWT.NONE);
			paraLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.para_file_path"));
			paraLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
			
			paraText = new Text(rootContainer, SWT.SINGLE | SWT.BORDER);
			paraText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			
			paraBtn = new Button(rootContainer, SWT.PUSH);
			paraBtn.setText(Messages.getMessage("manager.dialog.backup_dialog.button.browse_para"));
			
			paraBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e){
					FileDialog fileDialog = new FileDialog(getShell());
					fileDialog.setFilterExtensions(new String[]{"*.parallel", "*.*;*"});
					fileDialog.setFilterNames(new String[]{Messages.getMessage("manager.dialog.backup_dialog.para_file"), Messages.getMessage("manager.dialog.backup_dialog.all_file")});

					String newPath = fileDialog.open();
					if(newPath != null) {
						paraText.setText(newPath);
					}
					
				}
			});
		}
		
		//多个增备路径
		incrRootComp = new Composite(rootContainer, SWT.NONE);
		// Spans all three columns and grabs extra vertical space, so the directory table can grow
		// with the dialog.
		incrRootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		sl = new StackLayout();
		incrRootComp.setLayout(sl);
		
		// Empty placeholder shown while full backup is selected.
		virComp = new Composite(incrRootComp, SWT.FILL);
		
		incrComp = new Composite(incrRootComp, SWT.FILL);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 3;
		incrComp.setLayout(gl);
		if (range == 1) {
			// PWR check box sits above the directory list and appears only for database backups.
			pwrButton = new Button(incrComp, SWT.CHECK);
			pwrButton.setText(Messages.getMessage("manager.dialog.backup_dialog.use_pwr"));
			GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
			pwrButton.setLayoutData(gd);
		}
		
		Label incrLabel = new Label(incrComp, SWT.NONE);
		incrLabel.setText(Messages.getMessage("manager.dialog.backup_dialog.label.base_backup_scanning_path"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		incrLabel.setLayoutData(gd);

		ToolBar toolBar = new ToolBar(incrComp, SWT.HORIZONTAL);
		gd = new GridData(SWT.RIGHT, SWT.FLAT, true, false, 1, 1);
		toolBar.setLayoutData(gd);
		final ToolItem addToolItem = new ToolItem(toolBar, SWT.PUSH);
		addToolItem.setImage(ImageFactory.getImage(Images.ADD));
		addToolItem.setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.button.add"));
		final ToolItem delToolItem = new ToolItem(toolBar, SWT.PUSH);
		delToolItem.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		delToolItem.setToolTipText(Messages.getMessage("manager.dialog.backup_dialog.button.delete"));
		delToolItem.setEnabled(false);
		
		// Editable single-column table whose rows are BackupDir objects; the text shown and edited
		// is each row's directory.
		incrDirTv = new CommonTableViewer(incrComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override protected Object getColumnText(Object element, int columnIndex) 
			{
				return ((BackupDir)element).getDir();
			}

			public boolean isRowHeaderVisible() 
			{
				return false;
			}
			protected boolean canModify(Object element, int columnIndex) 
			{
				return true;
			}

			protected void  modify(Object element, int columnIndex, Object newValue) {
				// Edited directories are trimmed before they are stored in the row and passed on
				// to the base class.
				String dirText = StringUtil.trimToEmpty(newValue.toString());
				((BackupDir)element).setDir(dirText);
				super.modify(element, columnIndex, dirText);
			}
			protected int getColumnWidth(int columnIndex){
				// Four times the default width, so long paths fit in the single column.
				return 4 * super.getColumnWidth(columnIndex);
			}
			protected int getColumnStyle(int columnIndex) 
			{
				return SWT.LEFT;
			}
		};

		incrDirTv.setElements(new String[]{Messages.getMessage("manager.dialog.backup_dialog.path")}, null);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		incrDirTv.getTable().setLayoutData(gd);
		// Starts on the placeholder to match the preselected full-backup choice.
		sl.topControl = virComp;
		
		// Enables delete only while a row is selected; the add and delete handlers call it
		// directly with a null event after they change the selection in code.
		final SelectionAdapter dirTvListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selObj = incrDirTv.getSelectionElements();
				if(selObj == null || selObj.length == 0){
					delToolItem.setEnabled(false);
				}else{
					delToolItem.setEnabled(true);
				}
			}
		};
		
		incrDirTv.addSelectionListener(dirTvListener);
		
		addToolItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				 org.eclipse.swt.widgets.DirectoryDialog dialog =  new org.eclipse.swt.widgets.DirectoryDialog(getShell());
				 // An empty directory result, as after cancel, adds nothing.
				 String path = StringUtil.trimToEmpty(dialog.open());
				 if(StringUtil.isNotEmpty(path)){
					 Object[] elements = incrDirTv.getElements();
					 // If a row's text already equals the chosen path, that row is selected
					 // instead of adding a duplicate.
					 for(int i = 0; i < elements.length ; i++){
						 String orgPath = elements[i].toString();
						 if(StringUtil.equals(orgPath, path)){
							 incrDirTv.selectElement(path);
							 dirTvListener.widgetSelected(null);
							 return;
						 }
					 }
					 
					 incrDirTv.add(new BackupDir(path));
					 incrDirTv.selectElement(path);
					 dirTvListener.widgetSelected(null);
				 }
			}
			
		});
		
		delToolItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = incrDirTv.getSelectionElements();
				if(elements == null || elements.length ==0){
					dirTvListener.widgetSelected(null);
					return ;
				}
				// Remembers where the first selected row was so the selection can move to the row
				// above it. For example, removing row 2 of four selects row 1, and removing row 0
				// selects the new row 0.
				int idx = incrDirTv.indexOf(elements[0]);
				incrDirTv.remove(elements);
				if(idx - 1>= 0)
					incrDirTv.setSelection(idx - 1);
				else 
					incrDirTv.setSelection(0);
				dirTvListener.widgetSelected(null);
			}
			
		});

	}
	
	// 更新备份名称
	private void resetBackupName() {
		// Name suffix is _BAK_ plus the current time as yyyy_MM_dd_HH_mm_ss. For example, schema S
		// and table T give S_T_BAK_ followed by that time.
		String prefix = new StringBuilder("_BAK_").append(DateUtil.getDate("yyyy_MM_dd_HH_mm_ss")).toString();
		String backupName = "";
		switch(range) {
		case 1:
			// Database backups take the name of the Database stored in the current session under
			// DATABASE.
			Database database = (Database)SessionContext.currentSession().get("DATABASE");
			backupName = new StringBuilder().append(database.getName()).append(prefix).toString();
			break;
		case 2:
			backupName = new StringBuilder().append(StringUtil.trimToEmpty(tsCombo.getText())).append(prefix).toString();
			break;
		case 3:
			backupName = new StringBuilder().append(StringUtil.trimToEmpty(schCombo.getText())).append("_").append(StringUtil.trimToEmpty(tabCombo.getText())).append(prefix).toString();
			break;
		default: break;
		}
		// Setting the name fires its modify listener first; the full path set at the end of this
		// method then replaces whatever the listener wrote.
		backupNameText.setText(backupName.replaceAll("\\\"", ""));
		
		// Path is the backup directory plus a separator if it lacks one, then the name and .bak.
		// For example, /opt/bak becomes /opt/bak/NAME.bak, while D:\bak\ gets no extra backslash.
		String backupDir = backups.getBakDir();
		StringBuilder temp = new StringBuilder();
		temp.append(backupDir);
		if (backupDir.contains("\\")) {
			if (!backupDir.endsWith("\\")) {
				temp.append("\\");
			}
		} else {
			if (!backupDir.endsWith("/")) {
				temp.append("/");
			}
		}
		temp.append(backupName);
		temp.append(".bak");
		String backupPath = temp.toString();
		// The name was appended before its quotes were stripped, so double quotes are removed
		// again from the whole path.
		backupPathText.setText(backupPath.replaceAll("\\\"", ""));
	}

	@Override
	protected void initDialog() 
	{
		super.initDialog();
		// The combos must be filled before the default name is generated, because the name is
		// built from their current text.
		initGeneralPage();
		
		// Selecting a radio button in code fires no listener, so the password and cipher fields
		// are enabled or disabled here to match the chosen default.
		if ( Globals.BMJ ) {
			simpleEncryptButton.setSelection(true);
			passwordText.setEnabled(true);
			confirmPasswordText.setEnabled(true);
			encCipherCombo.setEnabled(true);
		} else {
			noEncryptButton.setSelection(true);
			passwordText.setEnabled(false);
			confirmPasswordText.setEnabled(false);
			encCipherCombo.setEnabled(false);
		}
	}

	/**
	 * 初始化常规页面
	 */
	private void initGeneralPage() 
	{
		super.initDialog();
		if (range == 2) {
			// Tablespaces named RLOG, ROLL, SYSTEM and TEMP are not offered; if no others remain,
			// the combo stays empty and checkFields rejects it on OK.
			tsList = tsDao.getTableSpaces(null, false);
			List<String> tempTsList = new ArrayList<String>();
			
			for (TableSpace ts : tsList) {
				String tsName = ts.getName();
				if (!StringUtil.equals(tsName, "RLOG") && !StringUtil.equals(tsName, "ROLL") &&
						!StringUtil.equals(tsName, "SYSTEM" ) && !StringUtil.equals(tsName, "TEMP")) {
					tempTsList.add(tsName);
				}
			}
			
			if (tempTsList.size() != 0) {
				tsCombo.setItems(tempTsList.toArray(new String[0]));
				tsCombo.select(0);
			}
		}
		if (range == 3) {
			// Schemas load first because updateTableCombo reads the schema selection index.
			updateSchemaCombo();
			updateTableCombo();
		}
		// Runs after the combos have their first selections, so the generated name includes the
		// selected object.
		resetBackupName();
		// The default backup directory is the first incremental base directory.
		incrDirTv.add(new BackupDir(backups.getBakDir()));
	}
	
	private void updateSchemaCombo() {
		schCombo.removeAll();
		// Makes this dialog's session current before the DAO query, as the table queries below
		// also do.
		SessionContext.setCurrentSession(session);
		schemaList = schDao.getSchemas();
		for (Schema schema : schemaList) {
			schCombo.add(schema.getName());
		}
		// Preselects the schema named after the session user.
		schCombo.setText(session.getUserName());
	}
	
	private void updateTableCombo() {
		tabCombo.removeAll();
		int schemaSelectionIndex = schCombo.getSelectionIndex();
		// With no schema selected the index is -1, and the table list stays empty.
		if (schemaSelectionIndex != -1) {
			SessionContext.setCurrentSession(session);
			// Plain tables come first, then the results of the two materialized-view queries,
			// which differ only in their last flag; all go into one list.
			List<Table> tabList = tabDao.getTables(schemaList.get(schemaSelectionIndex), null, true, 2, false, null, false);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
			}
			
			tabList = mviewDao.getMViewTables(schemaList.get(schemaSelectionIndex), null, false, true);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
			}
			
			tabList = mviewDao.getMViewTables(schemaList.get(schemaSelectionIndex), null, false, false);
			for (Table table : tabList) {
				tabCombo.add(table.getName());
			}
		}
		
		// Selects the first entry; on an empty combo SWT ignores the index, so nothing is
		// selected.
		tabCombo.select(0);
	}
	
	/**
	 * 获得备份完成后制定好的备份数据
	 * @return 备份
	 */
	public Backup getBackup()
	{
		return backup;
	}

	/** 创建备份的DDL语句 */
	@Override protected String buildDDL() 
	{
		// false skips the checks guarded by check, so the preview reflects the current, possibly
		// incomplete input.
		checkFields(false);
		return backupDao.buildBackupDDL(backup);
	}

	/** 
	 * 检验各控件上的值是否合法，同时把各控件上的值更新到”备份“变量上
	 * @param check 是否要进行检验操作
	 * @return 是否合法
	 */
	private boolean checkFields(boolean check) 
	{
		// Checks run top to bottom, and the first failure shows its message, returns to the first
		// page, focuses the field and returns false. Fields after the failing one are not copied
		// into the backup.
		String name = "";
		if (range == 2) {
			name = StringUtil.trimToEmpty(tsCombo.getText());
			backup.setObjName(name);
			if(check && StringUtil.isEmpty(name)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.table_space_name_can_not_be_null"));
				selectPage(0);
				tsCombo.setFocus();
				return false;
			}
		}
		
		if (range == 3) {
			name = StringUtil.trimToEmpty(schCombo.getText());
			backup.setSchemaName(name);
			if(check && StringUtil.isEmpty(name)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.schema_name_can_not_be_null"));
				selectPage(0);
				schCombo.setFocus();
				return false;
			}
			
			name = StringUtil.trimToEmpty(tabCombo.getText());
			backup.setObjName(name);
			if(check && StringUtil.isEmpty(name)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.table_name_can_not_be_null"));
				selectPage(0);
				tabCombo.setFocus();
				return false;
			}
		}
		
		String backupName = StringUtil.trimToEmpty(backupNameText.getText());
		if(check && StringUtil.isEmpty(backupName)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.backup_name_can_not_be_null"));
			selectPage(0);
			backupNameText.setFocus();
			return false;
		}
		backup.setName(backupName);
		
		if (range == 1 || range == 2) {
			// 0-全量备份, 1-增量备份
			int backupType = 0;
			// Incremental backups take every directory row in table order; the PWR flag is read
			// only for database backups.
			if( incrBackupButton.getSelection() ) {
				backupType = 1;
				Object[] objs = incrDirTv.getElements();
				List<String> dirList = new ArrayList<String>();
				for(Object obj :objs)
					dirList.add(((BackupDir)obj).getDir());
				backup.setDirList(dirList);
				if (range == 1) 
					backup.setUsePwr(pwrButton.getSelection());
			}
			backup.setType(backupType);
		}
	
		//备份文件路径
		String backupPath = StringUtil.trimToEmpty(backupPathText.getText());
		if(check && StringUtil.isEmpty(backupPath)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.backup_path_can_not_be_null"));
			selectPage(0);
			backupPathText.setFocus();
			return false;
		}
		
		// Appends .bak unless the path already ends in .bak in any letter case. For example, x.BAK
		// is kept, x.bk becomes x.bk.bak, and ab becomes ab.bak. Only the stored path changes; the
		// text field does not.
		int pathLength = backupPath.length();
		if (pathLength >= 4) {
			if (!((backupPath.charAt(pathLength - 1) == 'k' || backupPath.charAt(pathLength -1) == 'K') &&
				(backupPath.charAt(pathLength - 2) == 'a' || backupPath.charAt(pathLength -2) == 'A') &&
				(backupPath.charAt(pathLength - 3) == 'b' || backupPath.charAt(pathLength -3) == 'B') &&
				(backupPath.charAt(pathLength - 4) == '.'))) {
				backupPath += ".bak"; 
			}
		} else {
			backupPath += ".bak";
		}
		backup.setPath(backupPath);
	
		int encryptType;
		String password;

		// The null test covers the BMJ case, in which encryption is always simple or full.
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
			if(check) {
				if(StringUtil.isEmpty(password)) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.password_can_not_be_null"));
					selectPage(0);
					passwordText.setFocus();
					return false;
				}
		
				// The limit counts bytes in the platform default charset, so multibyte characters
				// use up more of the 128.
				if (password.getBytes().length > 128) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.password_outof_size"));
					selectPage(0);
					passwordText.setFocus();
					return false;
				}
				
				// Both entries are trimmed before they are compared.
				if (!StringUtil.equals(password, StringUtil.trimToEmpty(confirmPasswordText.getText()))) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.password_not_fit"));
					selectPage(0);
					confirmPasswordText.setFocus();
					return false;
				}
			}
		}
		
		backup.setEncryptType(encryptType);
		backup.setPassword(password);
		
		// The cipher name is stored whatever the encryption type.
		String encryptCipher = encCipherCombo.getText();
		backup.setEncryptCipher(encryptCipher);
	
		backup.setCompresseLevel( compressedButton.getSelection() ?  1 : 0);
		if (range == 1)
			backup.setWithLog(withLogButton.getSelection());
		if(sizeButton.getSelection()) {
			int maxSize = 0;
			try {
				// Empty or non-numeric text throws NumberFormatException, and an out-of-range
				// value is sent to the same catch. For example, 32 and 4096 are rejected, 1024 is
				// accepted, and an unchecked limit stores 0.
				maxSize = Integer.valueOf(StringUtil.trimToEmpty(maxSizeTv.getControl().getText()));
				if (maxSize < 33 || maxSize > 2048) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.invalid_backup_max_size"));
				selectPage(0);
				maxSizeTv.getControl().setFocus();
				return false;
			}
			backup.setMaxSize(maxSize);
		} else
			backup.setMaxSize(0);
		
		String backupDesc = StringUtil.trimToEmpty(backupDescText.getText());
		// Same byte-length rule as the password: at most 128 bytes in the default charset.
		if (check && backupDesc.getBytes().length > 128) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.backup_desc_outof_size"));
			selectPage(0);
			backupDescText.setFocus();
			return false;
		}
		backup.setDescription(backupDesc); 
		// The parallel-file path is set only for database backups, the only range that creates
		// paraText.
		if (paraText != null && paraText.isEnabled()) {
			backup.setParaPath(StringUtil.trimToEmpty(paraText.getText()));
		}
		return true;
	}

	@Override
	protected void service()
	{
		// beforeService runs first, then the DAO creates the backup described by the filled backup
		// object.
		beforeService();
		backupDao.createBackup(backup);
	}

	@Override
	protected void okPressed() 
	{
		// Validates and fills the backup first; on a failed check the dialog stays open with the
		// faulty field focused.
		if(!checkFields(true))
			return;
		
		// doService returns the failure or null; a failure is shown in an exception dialog and the
		// dialog stays open, and only success closes it through super.okPressed.
		Throwable t = doService();
		if(t != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.backup_dialog.error.backup_create_fail"), t);
			return;
		} else {
			super.okPressed();
		}
	}
}
