/*
 * Builds a tabbed dialog that either creates a snapshot copy of a table or edits a tablespace's
 * file list, depending on the mode passed to the constructor. addGeneralPage lays out the general
 * page for that mode, and initGeneralPage fills it. checkField copies the typed schema and
 * snapshot name into fields that service and buildDDL both pass to the table DAO, so those fields
 * hold current values only after checkField has run. okPressed validates the input and runs the
 * service; if the service fails, it shows the error and keeps the dialog open.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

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

/**
 * 快照对话框
 */
public class SnapshotDialog extends DatabaseObjectDialog {

	/**
	 * Mode values for ssType; every switch on ssType branches only on these two.
	 */
	public static final int SSTYPE_TABLE = 1;

	public static final int SSTYPE_TS = 2;

	private int ssType = SSTYPE_TABLE;

	private Combo schemaCombo;

	private Text tableText;

	private Table table;

	private ITableDao tabDao;

	private ISchemaDao schDao;

	/**
	 * Trimmed and never null once checkField has run in table mode; read by service and buildDDL.
	 */
	private String schemaName;

	private String tableName;

	private Text instanceText;

	private Text tableSpaceText;

	private FileListTableViewer fileListTv;

	private Button addBtn;

	private Button delBtn;

	private int actionType;

	/**
	 * The mode fixes which widgets exist: table mode creates only the schema combo and name field,
	 * the other mode only the instance, tablespace and file-list widgets, so code touching either
	 * set must check ssType first.
	 */
	public SnapshotDialog(Table table, int ssType) {
		this.tabDao = DaoFactory.getDao(ITableDao.class);
		this.schDao = DaoFactory.getDao(ISchemaDao.class);
		this.table = table;
		this.ssType = ssType;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.snapshot_dialog.title"));
		newShell.setImage(ImageFactory.getImage(ssType == SSTYPE_TABLE ? Images.TABLE : Images.TABLE_SPACE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.SnapshotDialog");
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.snapshot_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		// Three columns: a label, then a control spanning the remaining two; full-width rows span
		// all three.
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;

		switch (ssType) {
		case SSTYPE_TABLE:
			Label schemaLabel = new Label(comp, SWT.NONE);
			schemaLabel.setText(Messages.getMessage("manager.dialog.snapshot_dialog.label_schema"));
			schemaCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			schemaCombo.setLayoutData(gd);

			Label snapshotLabel = new Label(comp, SWT.NONE);
			snapshotLabel.setText(Messages.getMessage("manager.dialog.snapshot_dialog.label_sapshot"));
			tableText = new Text(comp, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			tableText.setLayoutData(gd);
			break;
		case SSTYPE_TS:
			Label instanceLabel = new Label(comp, SWT.NONE);
			instanceLabel.setText(Messages.getMessage("manager.dialog.snapshot_dialog.label_instance"));
			instanceText = new Text(comp, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			instanceText.setLayoutData(gd);

			Label tableSpaceLabel = new Label(comp, SWT.NONE);
			tableSpaceLabel.setText(Messages.getMessage("manager.dialog.snapshot_dialog.label_tablespace"));
			tableSpaceText = new Text(comp, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			tableSpaceText.setLayoutData(gd);

			Label fileListLabel = new Label(comp, SWT.NONE);
			fileListLabel.setText(Messages.getMessage("manager.dialog.snapshot_dialog.label_filelist"));
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
			fileListLabel.setLayoutData(gd);

			fileListTv = new FileListTableViewer(comp, actionType);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
			fileListTv.getTable().setLayoutData(gd);

			// Inner three-column row whose first cell is a grabbing empty label, which pushes the
			// add and delete buttons to the right edge.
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

			addBtn = new Button(btnComp, SWT.PUSH);
			addBtn.setText(Messages.getMessage("manager.dialog.snapshot_dialog.btn_add"));

			delBtn = new Button(btnComp, SWT.PUSH);
			delBtn.setText(Messages.getMessage("manager.dialog.snapshot_dialog.btn_del"));
			// Starts disabled; the selection listener below enables it only while a new file is
			// selected.
			delBtn.setEnabled(false);

			// Refuses to append a row while any existing row has an empty path or a total size of
			// 0, and selects the first such row so the user can finish it.
			addBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object[] elements = fileListTv.getElements();
					if (elements != null && elements.length != 0) {
						for (Object element : elements) {
							TableSpaceFile file = (TableSpaceFile) element;
							if (StringUtil.isEmpty(file.getFilePath()) || file.getTotalSize() == 0) {
								SimpleMessageDialog.openError(getShell(),
										Messages.getMessage("manager.dialog.snapshot_dialog.error_invalidpara"));
								fileListTv.selectElement(file);
								return;
							}
						}
					}

					fileListTv.addNewFile();
				}
			});

			delBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Object[] selectElements = fileListTv.getSelectionElements();
					if (selectElements == null || selectElements.length == 0) {
						return;
					}
					// The index is taken before removal so selection moves to the row above the
					// first selected one: a first selection at index 3 selects 2, and one at index
					// 0 selects 0. Only rows marked new are removed; existing files stay.
					int idx = fileListTv.indexOf(selectElements[0]);
					for (Object element : selectElements) {
						if (((TableSpaceFile) element).isNewFile()) {
							fileListTv.remove(element);
						}
					}
					if (idx - 1 < 0) {
						fileListTv.setSelection(0);
					} else {
						fileListTv.setSelection(idx - 1);
					}
				}
			});

			// Delete is enabled when at least one selected row is a new file, matching the rows
			// the delete handler actually removes.
			fileListTv.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					boolean enable = false;
					for (Object element : fileListTv.getSelectionElements()) {
						if (((TableSpaceFile) element).isNewFile()) {
							enable = true;
							break;
						}
					}
					delBtn.setEnabled(enable);
				}
			});
			break;
		}
	}

	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		switch (ssType) {
		case SSTYPE_TABLE:
			List<String> schemaNameList = schDao.getSchemaNames();
			for (String schemaName : schemaNameList) {
				schemaCombo.add(schemaName);
			}
			schemaCombo.setText(table.getSchemaName());
			// Proposes a time-stamped name, so table ORDERS gives ORDERS_SNAPSHOT_ followed by
			// year_month_day_hour_minute_second; selecting it lets typing replace it.
			tableText.setText(
					table.getName() + "_SNAPSHOT_" + DateUtil.getDate("yyyy_MM_dd_HH_mm_ss"));
			tableText.selectAll();
			tableText.setFocus();
			break;
		case SSTYPE_TS:

			break;
		}
	}

	protected void okPressed() {
		if (checkField(true)) {
			// A non-null Throwable means the create failed; returning skips super.okPressed, so
			// the dialog stays open with the user's input.
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.snapshot_dialog.error_create_fail"), t);
				return;
			}
			super.okPressed();
		}
	}

	/**
	 * Relies on schemaName and tableName having been set by checkField, which okPressed runs
	 * before doService.
	 */
	protected void service() {
		beforeService();
		tabDao.createSnapshot(table, schemaName, tableName);
	}

	protected String buildDDL() {
		// Passing false refreshes the fields without error popups, so the DDL preview reflects
		// incomplete input, with an empty name passed on as an empty string.
		checkField(false);
		return tabDao.buildSnapshotCreateDDL(table, schemaName, tableName);
	}

	/**
	 * 校验参数
	 */
	private boolean checkField(boolean check) {
		// With check true, it stops at the first empty field, schema before name, shows the error,
		// switches to the first page and focuses that field. With check false, it only copies
		// values and returns true.
		switch (ssType) {
		case SSTYPE_TABLE:
			this.schemaName = StringUtil.trimToEmpty(schemaCombo.getText());
			if (check && StringUtil.isEmpty(this.schemaName)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.snapshot_dialog.check_schema_empty"));
				selectPage(0);
				schemaCombo.setFocus();
				return false;
			}
			this.tableName = StringUtil.trimToEmpty(tableText.getText());
			if (check && StringUtil.isEmpty(this.tableName)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.snapshot_dialog.check_snapshot_empty"));
				selectPage(0);
				tableText.setFocus();
				return false;
			}
			break;
		case SSTYPE_TS:

			break;
		}
		return true;
	}

}
