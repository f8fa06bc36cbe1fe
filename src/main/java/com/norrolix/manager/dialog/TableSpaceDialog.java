/*
 * Drives a dialog that creates a table space or alters an existing one. It has a general page
 * (name, data files, buffer pool, encryption, group choices, undo flag), a page of extra paths and
 * a DDL page. The constructor prepares the working object `tempTs` and loads the path and group
 * lists from the DAO. `initGeneralPage` fills the controls from `ts` when altering. `checkField`
 * copies widget values into `tempTs`, `fileList` and `tsPathList`. `buildDDL` uses them for the
 * preview and `service` for execution. `okPressed` validates, runs the service and, after a
 * successful alter, copies the buffer pool back into `ts`.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ICipherDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.manager.model.TableSpacePath;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

/**
 * 表空间对话框
 */
public class TableSpaceDialog extends DialogEditorAdapter {

	private Label tsNameLabel;
	private Text tsNameText;

	/**
	 * Rows are TableSpaceFile objects; checkField reads every row into fileList, and rows flagged
	 * by isNewFile are the only ones the delete button removes.
	 */
	private FileListTableViewer fileListTv;
	private Button addFileBtn;
	private Button delFileBtn;

	private Combo bufferPoolCombo;
	private Label bufferPoolLabel;
	private Label controlNodeLabel;
	private Text controlNodeText;

	private Label encCipherLabel;
	private Combo encCipherCombo;
	private Label encPasswdLabel;
	private Text encPasswdText;

	//副本数
	private Label copyNumLabel;
	private Text copyNumText;
	//副本策略
	private Label copyStrategyLabel;
	private Combo copyStrategyCombo;
	
	private Label bpGroupLabel;
	private Combo bpGroupCombo;

	private Label raftGroupLabel;
	private Combo raftGroupCombo;

	private Button undoTablespaceButton;

	private CommonTableViewer pathTv;
	private Button addPathBtn;
	private Button delPathBtn;

    private ICipherDao cipherDao = DaoFactory.getDao(ICipherDao.class);
	/**
	 * Field initializers run in textual order, so cipherDao above must already be set when this
	 * list is fetched, once per dialog instance.
	 */
	private List<Cipher> cipherList = cipherDao.getCiphers();
	/**
	 * Rebuilt from the file table on each checkField call and null before the first call; handed
	 * to the create or modify DAO methods.
	 */
	private List<TableSpaceFile> fileList;

	/**
	 * Files as loaded from the database in modify mode, kept as the baseline for modifyTableSpace
	 * and buildTableSpaceModifyDDL; stays null in create mode.
	 */
	private List<TableSpaceFile> orgFileList;
	private TableSpace ts = null;
	/**
	 * Holds the values the DAO writes; in create mode it is the same object as ts, in modify mode
	 * a separate object so ts keeps the loaded state for comparison.
	 */
	private TableSpace tempTs = null;
    private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
	/**
	 * Loaded in the constructor, then replaced in checkField by the rows of the path table.
	 */
	private List<TableSpacePath> tsPathList;
	/**
	 * Both group lists are fetched only when the session's DPC mode is 3, and otherwise stay null;
	 * the combos that iterate them are built only under the same condition.
	 */
	private List<String> bpRaftList;
	private List<String> bpList;

	/**
	 * actionType 1 means create and any other value means modify; 2 is also tested explicitly for
	 * the path button and for copying values back after OK.
	 */
	public TableSpaceDialog(TableSpace ts, int actionType) {
		this.session = SessionContext.currentSession();
		this.ts = ts;
		this.actionType = actionType;
		// 1: 新建, 其他: 修改
		if (actionType == 1) {
			this.tempTs = ts;
		} else {
			// Only name and id are carried over; checkField fills the remaining settings from the
			// widgets before any DDL is built or run.
			this.tempTs = new TableSpace();
			this.tempTs.setName(ts.getName());
			this.tempTs.setId(ts.getId());
		}
		// Queried in both modes; in create mode initGeneralPage returns before showing it, and
		// checkField later overwrites it with the table's rows.
		this.tsPathList = tsDao.getTableSpacePathList(ts);
		// The null check guards dialogs opened without a current session; in that case no group
		// lists are loaded and no group controls appear.
		if (session != null && session.getDpcMode() == 3) {
			bpRaftList = tsDao.getBpRafts();
			bpList = tsDao.getBpGroup();
		}
	}

	@Override
	protected String getDatabaseObjectName() {
		return ts.getFullName();
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.table_space");
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.TABLE_SPACE);
	}

	@Override
	public String getHelpId() {
		return "com.norrolix.manager.TableSpaceDialog";
	}

	@Override
	protected void addPages() {
		// Page order matters: checkField calls selectPage(0) for general-page errors and
		// selectPage(1) for path errors.
		addGeneralPage();
		addHugePathPage();
		addDDLPage();
	}

	/**
	 * 表空间页面
	 */
	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_space_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		// Three columns: each label takes one and its control spans the other two.
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;

		// TABLESPACE名称
		tsNameLabel = new Label(comp, SWT.NONE);
		tsNameLabel.setText(Messages.getMessage("manager.dialog.table_space_dialog.lable_tablespace"));
		// The third argument is 0 when the double-quote preference is on and 1 otherwise; the same
		// preference is stored on tempTs before create DDL is built.
		CaseTextViewer tsNameTv = new CaseTextViewer(comp, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		tsNameText = tsNameTv.getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		tsNameText.setLayoutData(gd);
		tsNameText.setFocus();

		fileListTv = new FileListTableViewer(comp, actionType);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		fileListTv.getTable().setLayoutData(gd);

		Composite btnComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		btnComp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		btnComp.setLayout(gl);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// An empty label that grabs the spare width of the first column, pushing the Add and
		// Delete buttons to the right edge.
		new Label(btnComp, SWT.NONE).setLayoutData(gd);
		addFileBtn = new Button(btnComp, SWT.PUSH);
		addFileBtn.setText(Messages.getMessage("manager.dialog.table_space_dialog.button_add"));

		delFileBtn = new Button(btnComp, SWT.PUSH);
		delFileBtn.setText(Messages.getMessage("manager.dialog.table_space_dialog.button_del"));
		// Starts disabled; the file table's selection listener turns it on.
		delFileBtn.setEnabled(false);

		bufferPoolLabel = new Label(comp, SWT.NONE);
		bufferPoolLabel.setText(Messages.getMessage("manager.model.table_space_bufferpool_label"));
		bufferPoolCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		bufferPoolCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		encCipherLabel = new Label(comp, SWT.NONE);
		encCipherLabel.setText(Messages.getMessage("manager.dialog.table_space_dialog.label_encrypt_cipher"));
		encCipherCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encCipherCombo.setLayoutData(gd);
		// The blank first entry, selected by default, stands for no encryption; checkField then
		// stores an empty cipher and no password.
		encCipherCombo.add("");
		// 只列出类型为 1 或 2 的加密算法
		for (Cipher cipher : cipherList) {
			if (cipher.getType() == 1 || cipher.getType() == 2) {
				encCipherCombo.add(cipher.getName());
			}
		}
		encCipherCombo.select(0);

		encPasswdLabel = new Label(comp, SWT.NONE);
		encPasswdLabel.setText(Messages.getMessage("manager.dialog.table_space_dialog.label_encrypt_password"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		encPasswdText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
		encPasswdText.setLayoutData(gd);
		// Enabled only while a non-empty cipher is chosen, through the cipher combo's listener.
		encPasswdText.setEnabled(false);

		if (isSupportControlNode()) {
			controlNodeLabel = new Label(comp, SWT.NONE);
			controlNodeLabel.setText(Messages.getMessage("manager.dialog.table_space_dialog.label_control_node"));
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			controlNodeText = new NumberTextViewer(comp, SWT.BORDER).getControl();
			controlNodeText.setLayoutData(gd);
		}

		if (supportCopyNum()) {
			copyNumLabel = new Label(comp, SWT.NONE);
			copyNumLabel.setText(Messages.getMessage("manager.dialog.tableSpace.label.copyNum"));
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			copyNumText = new NumberTextViewer(comp, SWT.BORDER).getControl();
			copyNumText.setLayoutData(gd);

			copyStrategyLabel = new Label(comp, SWT.NONE);
			copyStrategyLabel.setText(Messages.getMessage("manager.dialog.tableSpace.label.copyStrategy"));
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			copyStrategyCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			copyStrategyCombo.setLayoutData(gd);
			copyStrategyCombo.add("");
			copyStrategyCombo.add("GREAT");
			copyStrategyCombo.add("MICRO");
		}

		// The buffer-pool group combo exists only when creating, while the raft group combo is
		// built in both modes and locked by initGeneralPage when modifying.
		if (session != null && session.getDpcMode() == 3) {
			if(actionType == 1) {
				bpGroupLabel = new Label(comp, SWT.NONE);
				bpGroupLabel.setText(Messages.getMessage("manager.dialog.tableSpace.label.bpGroup"));
				gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
				bpGroupCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
				bpGroupCombo.setLayoutData(gd);
				bpGroupCombo.add("");
				for(String bp : bpList) {
					bpGroupCombo.add(bp);
				}
			}
			raftGroupLabel = new Label(comp, SWT.NONE);
			raftGroupLabel.setText(Messages.getMessage("manager.dialog.tableSpace.label.raftGroup"));
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			raftGroupCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			raftGroupCombo.setLayoutData(gd);
			raftGroupCombo.add("");
			for(String raft : bpRaftList) {
				raftGroupCombo.add(raft);
			}
		}

		undoTablespaceButton = new Button(comp, SWT.CHECK);
		undoTablespaceButton.setText(Messages.getMessage("manager.dialog.table_space_dialog.button_undo"));
		undoTablespaceButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		// Stores the index, not the text, so its meaning depends on which item array
		// initGeneralPage loaded; checkField sets the same value again before use.
		bufferPoolCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tempTs.setBufferPool(bufferPoolCombo.getSelectionIndex());
			}

		});

		/** 增加数据文件 */
		addFileBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = fileListTv.getElements();
				// An empty table gets its first row right away; otherwise every existing row must
				// have a path and a size other than 0, and the first bad row is reported and
				// selected.
				if ((elements == null) || (elements.length == 0)) {
					fileListTv.addNewFile();
					return;
				}

				for (Object element : elements) {
					TableSpaceFile file = (TableSpaceFile) element;
					if (StringUtil.isEmpty(file.getFilePath()) || file.getTotalSize() == 0) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.dialog.table_space_dialog.error_invalidpara"));
						fileListTv.selectElement(file);
						return;
					}
				}

				fileListTv.addNewFile();
			}

		});

		/** 删除数据文件 */
		delFileBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectElements = fileListTv.getSelectionElements();
				if ((selectElements == null) || (selectElements.length == 0)) {
					return;
				}
				// The index is taken before removal so the selection can move to the row above the
				// first selected one; e.g. selecting new rows 2 and 3 removes both and selects row
				// 1, and selecting row 0 selects the new row 0.
				int idx = fileListTv.indexOf(selectElements[0]);
				for (Object element : selectElements) {
					TableSpaceFile file = (TableSpaceFile) element;
					// Rows that are not new stay in the table even when selected.
					if (file.isNewFile()) {
						fileListTv.remove(element);
					}
				}
				if ((idx - 1) < 0) {
					fileListTv.setSelection(0);
				} else {
					fileListTv.setSelection(idx - 1);

				}
			}
		});

		fileListTv.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// When modifying, delete is enabled only if at least one selected row is a new
				// file; when creating, any selection enables it.
				if (actionType != 1) {
					// 如果选中的是新增数据文件时，删除按钮才可用
					boolean enable = false;
					Object[] selElements = fileListTv.getSelectionElements();
					for (Object element : selElements) {
						TableSpaceFile file = (TableSpaceFile) element;
						if (file.isNewFile()) {
							enable = true;
							break;
						}
					}
					delFileBtn.setEnabled(enable);

				} else {
					Object[] elements = fileListTv.getSelectionElements();
					delFileBtn.setEnabled(elements.length > 0);
				}

			}
		});

		encCipherCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				encPasswdText.setEnabled(StringUtil.isNotEmpty(encCipherCombo.getText()));
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		undoTablespaceButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A checked undo box disables the buffer pool and cipher combos; because
				// checkField reads the cipher only from an enabled combo, undo spaces get an empty
				// cipher.
				bufferPoolCombo.setEnabled(!undoTablespaceButton.getSelection());
				encCipherCombo.setEnabled(!undoTablespaceButton.getSelection());
				if (supportCopyNum()) {
					copyNumText.setEnabled(!undoTablespaceButton.getSelection());
					copyStrategyCombo.setEnabled(!undoTablespaceButton.getSelection());
				}
			}
		});
		// Both combos exist only for DPC mode 3 in create mode; choosing a non-empty value in one
		// disables the other, and choosing the blank entry enables it again.
		if (bpGroupCombo != null && raftGroupCombo != null) {
			bpGroupCombo.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					raftGroupCombo.setEnabled(StringUtil.isEmpty(bpGroupCombo.getText()));
				}
			});
			raftGroupCombo.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					bpGroupCombo.setEnabled(StringUtil.isEmpty(raftGroupCombo.getText()));
				}
			});
		}
	}

	private boolean supportCopyNum() {
		return false;
	}

	private void addHugePathPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_space_dialog.page_path"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		// Column 0 shows the path name and column 1 shows whether the row is a temporary (newly
		// added) path or one already stored.
		pathTv = new CommonTableViewer(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				TableSpacePath path = (TableSpacePath) element;
				if (columnIndex == 0) {
					return path.getName();
				} else {
					return path.isTemp() ? Messages.getMessage("manager.dialog.table_space_dialog.type.temp")
							: Messages.getMessage("manager.dialog.table_space_dialog.type.org");
				}

			}

			// Only temporary rows can be edited, and only in the path column.
			protected boolean canModify(Object element, int columnIndex) {
				if (columnIndex == 0) {
					return ((TableSpacePath) element).isTemp();
				}
				return false;
			}

			@Override
			protected void modify(Object element, int columnIndex, Object newValue) {
				// The edited value is trimmed to an empty string rather than null before being
				// stored and passed to the base class.
				String text = StringUtil.trimToEmpty(newValue.toString());
				if (columnIndex == 0) {
					((TableSpacePath) element).setName(text);
				}
				super.modify(element, columnIndex, text);
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				if (columnIndex == 0) {
					return SWT.LEFT;
				}
				return SWT.CENTER;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				if (columnIndex == 0) {
					return 450;
				}
				return 100;
			}
		};
		// Only the column headers are set here; rows arrive from initGeneralPage in modify mode or
		// from the Add button.
		pathTv.setElements(new String[] { Messages.getMessage("manager.dialog.table_space_dialog.label.path"),
				Messages.getMessage("manager.dialog.table_space_dialog.label.type") }, null);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		pathTv.getTable().setLayoutData(gd);

		Composite btnComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		btnComp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		btnComp.setLayout(gl);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		new Label(btnComp, SWT.NONE).setLayoutData(gd);
		addPathBtn = new Button(btnComp, SWT.PUSH);
		addPathBtn.setText(Messages.getMessage("manager.dialog.table_space_dialog.button_add"));
		// In DPC mode 3 modify mode, Add starts disabled; the selection listener below
		// re-evaluates it on later selection changes.
		if (actionType == 2 && session != null && session.getDpcMode() == 3) {
			addPathBtn.setEnabled(false);
		}
		delPathBtn = new Button(btnComp, SWT.PUSH);
		delPathBtn.setText(Messages.getMessage("manager.dialog.table_space_dialog.button_del"));
		delPathBtn.setEnabled(false);

		pathTv.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// In DPC mode 3 Add is disabled only while the table holds exactly one path: 0
				// rows enables it, 1 disables it, 2 enables it again.
				if (session != null && session.getDpcMode() == 3) {
					Object[] elements = pathTv.getElements();
					if (elements != null && elements.length == 1) {
						addPathBtn.setEnabled(false);
					} else {
						addPathBtn.setEnabled(true);
					}
				}
				// Delete is enabled when any selected row is temporary, matching the delete
				// handler, which removes only temporary rows.
				boolean del = false;
				Object[] elements = pathTv.getSelectionElements();
				for (Object element : elements) {
					TableSpacePath path = (TableSpacePath) element;
					if (path.isTemp()) {
						del = true;
						break;
					}
				}
				delPathBtn.setEnabled(del);
			}
		});
		addPathBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// New paths start with an empty name and are selected for editing; an empty name
				// is rejected by checkField when OK is pressed.
				TableSpacePath path = new TableSpacePath();
				path.setName("");
				path.setTemp(true);
				pathTv.add(path);
				pathTv.selectElement(path);
			}
		});
		delPathBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectElements = pathTv.getSelectionElements();
				if ((selectElements == null) || (selectElements.length == 0)) {
					return;
				}
				// Same reselection rule as for data files: the row above the first selected one,
				// or row 0.
				int idx = pathTv.indexOf(selectElements[0]);
				for (Object element : selectElements) {
					TableSpacePath path = (TableSpacePath) element;
					if (path.isTemp()) {
						pathTv.remove(element);
					}
				}
				if ((idx - 1) < 0) {
					pathTv.setSelection(0);
				} else {
					pathTv.setSelection(idx - 1);
				}
			}
		});
	}

	@Override
	protected void initDialog() {
		// The base class initializes first, so the controls built in addPages exist before they
		// are filled.
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		if (actionType == 1) {
			// Create mode only chooses the default buffer pool entry at index 1 and leaves every
			// other control at its initial state.
			bufferPoolCombo.setItems(TableSpace.BUFFER_POOLS_FOR_SELECT);
			bufferPoolCombo.select(1);
			return;
		}

		// In modify mode the name is shown read-only; each loaded file is cloned once and that
		// clone goes into both the table and the viewer's own original list, while orgFileList
		// keeps the objects returned by the DAO.
		tsNameText.setText(ts.getName());
		tsNameText.setEditable(false);
		orgFileList = tsDao.getTableSpaceFiles(ts);
		for (TableSpaceFile file : orgFileList) {
			TableSpaceFile tempFile = file.clone();
			fileListTv.add(tempFile);
			fileListTv.getOrgFileList().add(tempFile);

		}
		// The buffer pool cannot be changed for the RLOG, ROLL, SYSTEM and TEMP spaces or for any
		// undo space.
		if (StringUtil.equals("RLOG", ts.getName()) || StringUtil.equals("ROLL", ts.getName())
				|| StringUtil.equals("SYSTEM", ts.getName()) || StringUtil.equals("TEMP", ts.getName()) || ts.isUndo()) {
			bufferPoolCombo.setEnabled(false);
		}

		// TEMP loads a different item array, and the index from getBufferPool is applied to
		// whichever array was loaded.
		if (StringUtil.equals("TEMP", ts.getName())) {
			bufferPoolCombo.setItems(TableSpace.BUFFER_POOLS);
		} else {
			bufferPoolCombo.setItems(TableSpace.BUFFER_POOLS_FOR_SELECT);
		}

		// 选中表空间的缓冲区
		bufferPoolCombo.select(ts.getBufferPool());
		if (StringUtil.isNotEmpty(ts.getEncryptCipher())) {
			encCipherCombo.setText(ts.getEncryptCipher());
		}
		// Encryption is fixed after creation; because the combo is disabled, checkField sends an
		// empty cipher in modify mode.
		encCipherCombo.setEnabled(false);
		if (StringUtil.isNotEmpty(ts.getEncrypePassword())) {
			encPasswdText.setText(ts.getEncrypePassword());
		}
		encPasswdText.setEditable(false);
		if (copyNumText != null) {
			copyNumText.setEnabled(false);
			copyStrategyCombo.setEnabled(false);
			if (ts.getCopyNum() > 0) {
				copyNumText.setText(String.valueOf(ts.getCopyNum()));
			}

			if (StringUtil.isNotEmpty(ts.getCopyStrategy())) {
				copyStrategyCombo.select(getCopyStrategyComboIndex(ts.getCopyStrategy()));
			}
		}
		if (isSupportControlNode() && controlNodeText != null) {
			controlNodeText.setText(ts.getControlNode() == TableSpace.TS_CONTROL_NODE_NOT_SET ? "" : Integer.toString(ts.getControlNode()));
		}

		if (session != null && session.getDpcMode() == 3) {
			// The existing raft group is shown but locked, so in modify mode only its displayed
			// text reaches the service.
			raftGroupCombo.setText(ts.getRaftName());
			raftGroupCombo.setEnabled(false);
		}

		if (ts.isUndo()) {
			undoTablespaceButton.setSelection(true);
		}
		// The undo flag shows the stored value and cannot be changed when modifying.
		undoTablespaceButton.setEnabled(false);
		if (tsPathList != null) {
			pathTv.setElements(tsPathList.toArray(new TableSpacePath[0]));
		}

	}

	/**
	 * Maps a strategy to its position in the combo items "", GREAT, MICRO; e.g. "MICRO" gives 2,
	 * and any unknown value gives 0, the blank entry.
	 */
	private int getCopyStrategyComboIndex(String copyStrategy) {
		if ("GREAT".equals(copyStrategy)) {
			return 1;
		} else if ("MICRO".equals(copyStrategy)) {
			return 2;
		}
		return 0;
	}

	@Override
	protected void okPressed() {
		// Validation failures have already shown their message and moved focus, so the dialog
		// simply stays open.
		if (!checkField(true)) {
			return;
		}
		Throwable t = doService();
		// An error returned by doService is shown with a create- or modify-specific message, and
		// the dialog stays open for correction.
		if (t != null) {
			if (1 == actionType) {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.table_space_dialog.error_create_fail"), t);
			} else {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.table_space_dialog.error_modify_fail"), t);
			}
			return;
		} else {
			// Only after a successful modify (actionType 2) is the chosen buffer pool copied back
			// into the caller's ts.
			if (actionType == 2) {
				resetTs();
			}
		}
		super.okPressed();
	}

	@Override
	protected void service() {
		beforeService();
		if (1 == actionType) {
			tempTs.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			// Create passes only the new values; modify also passes ts and orgFileList so the DAO
			// can work against the original state.
			tsDao.createTableSpace(tempTs, fileList, tsPathList);
		} else {
			tsDao.modifyTableSpace(tempTs, ts, fileList, orgFileList, tsPathList);
		}

	}

	@Override
	protected String buildDDL() {
		// Runs with check false so the preview collects the current widget values without stopping
		// on empty names, files or paths.
		checkField(false);
		StringBuilder sql = null;
		if (actionType == 1) {
			tempTs.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			List<String> sqlList = tsDao.buildTableSpaceCreateDDL(tempTs, fileList, tsPathList, false);
			sql = new StringBuilder();
			for (String str : sqlList) {
				// Each statement is followed by two line separators, leaving a blank line between
				// statements in the preview.
				sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}

		} else {
			sql = new StringBuilder();
			List<String> sqlList = tsDao.buildTableSpaceModifyDDL(tempTs, ts, fileList, orgFileList, tsPathList);
			for (String str : sqlList) {
				sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
		}
		return sql.toString();
	}

	/**
	 * With check true, the first invalid field shows an error, switches to its page, focuses or
	 * selects it and returns false; with check false the values are copied without those stops.
	 */
	private boolean checkField(boolean check) {
		if (actionType == 1) {
			// 校验表空间名称
			String val = StringUtil.trimToEmpty(tsNameText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.table_space_dialog.check_tsname_empty"));

				selectPage(0);
				tsNameText.setFocus();
				return false;
			}
			// In create mode the trimmed name is stored even during preview, so the DDL reflects
			// what has been typed.
			tempTs.setName(val);
		}
		// 校验数据文件
		Object[] elements = fileListTv.getElements();
		if (check && ((elements == null) || (elements.length == 0))) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.table_space_dialog.check_datafile_empty"));
			selectPage(0);
			addFileBtn.setFocus();
			return false;
		}
		// A new list on each call, so rows removed from the table since the last call are not
		// carried over.
		fileList = new ArrayList<TableSpaceFile>();
		// 校验数据文件的文件路径，文件大小
		for (int i = 0; i < elements.length; i++) {
			TableSpaceFile file = (TableSpaceFile) elements[i];

			if (check && StringUtil.isEmpty(file.getFilePath())) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.table_space_dialog.check_filepath_empty"));
				selectPage(0);
				fileListTv.selectElements(new Object[] { file });
				return false;
			}

			// Sizes must be positive; zero or negative sizes are rejected here.
			if (check && (file.getTotalSize() <= 0)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.table_space_dialog.check_filesize_invalid"));
				selectPage(0);
				fileListTv.selectElements(new Object[] { file });
				return false;
			}
			fileList.add(file);
		}
		tempTs.setBufferPool(bufferPoolCombo.getSelectionIndex());
		// The cipher is read only from an enabled combo, so modify mode and undo spaces send an
		// empty string.
		String cipher = encCipherCombo.isEnabled() ? StringUtil.trimToEmpty(encCipherCombo.getText()) : "";
		tempTs.setEncryptCipher(cipher);
		// The password is set only with a cipher; otherwise tempTs keeps whatever password it
		// already had.
		if (StringUtil.isNotEmpty(cipher)) {
			String encPasswd = encPasswdText.getText();
			tempTs.setEncrypePassword(encPasswd);
		}
		if (copyNumText != null && copyStrategyCombo != null) {
			String copyNumStr = StringUtil.trimToEmpty(copyNumText.getText());
			if (StringUtil.isNotEmpty(copyNumStr)) {
				try {
					tempTs.setCopyNum(Integer.parseInt(copyNumStr));
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.error.copyNum_range"));
					return false;
				}
			}
			String copyStrategy = copyStrategyCombo.getText();
			tempTs.setCopyStrategy(copyStrategy);
		}

		// Group names are read only when both combos exist, so in DPC mode 3 modify mode the raft
		// group is not taken from the widget.
		if (bpGroupCombo != null && raftGroupCombo != null) {
			tempTs.setBpGroupName(bpGroupCombo.getText());
			tempTs.setRaftName(raftGroupCombo.getText());
		}

		tempTs.setUndo(undoTablespaceButton.getSelection());

		// The path list is rebuilt from the table; an empty name switches to the path page and
		// selects the offending row.
		tsPathList = new ArrayList<>();
		elements = pathTv.getElements();
		for (int i = 0; i < elements.length; i++) {
			TableSpacePath path = (TableSpacePath) elements[i];
			if (check && StringUtil.isEmpty(path.getName())) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.table_space_dialog.error.huge_path_can_not_be_null"));
				selectPage(1);
				pathTv.selectElements(new Object[] { path });
				return false;
			}
			tsPathList.add(path);
		}
		// The control node falls back to TS_CONTROL_NODE_NOT_SET when the field is blank or
		// absent.
		if (isSupportControlNode() && controlNodeText != null) {
			String controlNodeStr = StringUtil.trimToEmpty(controlNodeText.getText());
			if (StringUtil.isNotEmpty(controlNodeStr)) {
				try {
					tempTs.setControlNode(Integer.parseInt(controlNodeStr));
				} catch (NumberFormatException e) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.table_space_dialog.error_invalid_control_node"));
					return false;
				}
			} else {
				tempTs.setControlNode(TableSpace.TS_CONTROL_NODE_NOT_SET);
			}
		} else {
			tempTs.setControlNode(TableSpace.TS_CONTROL_NODE_NOT_SET);
		}

		return true;
	}

	private boolean isSupportControlNode() {
		return false;
	}

	/**
	 * Only the buffer pool is copied back; the other edited values stay on tempTs.
	 */
	private void resetTs() {
		ts.setBufferPool(tempTs.getBufferPool());
	}
}
