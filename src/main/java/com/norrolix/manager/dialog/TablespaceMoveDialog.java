/*
 * Moves a table, or one of its partitions, to another table space, or moves its LOB data when
 * isLob is set. The constructor derives a partition name from the table and parent names. The
 * general page shows the schema and table read-only, together with a combo of table spaces.
 * checkField rebuilds the move info from these fields each time it runs. okPressed calls it before
 * doService, and buildDDL calls it before building the DDL, so each one sees the current combo
 * text.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceMoveInfo;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TablespaceMoveDialog extends DatabaseObjectDialog {
	private Label schemaNameLabel;
	private Text schemaNameText;
	private Label tableNameLabel;
	private CaseTextViewer tableNameCaseText;
	private Text tableNameText;
	// 表空间
	private Label tableSpaceNameLabel;
	private Combo tableSpaceNameCombo;
	
	private List<TableSpace> tsList = null;
	// 表空间移动信息
	private TableSpaceMoveInfo tableSpaceMove;
	
	private Table table;
	private Table parentTable;
	private String partitionName;
	/**
	 * Zero moves the table itself; any other value moves the partition partitionName of
	 * parentTable.
	 */
	private int level;
	private boolean isLob;
	
	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);

	public TablespaceMoveDialog(Table table,Table parentTable, int level, boolean isLob) {
		// Captures the session that is current at construction; initGeneralPage makes it current
		// again before loading table spaces.
		session = SessionContext.currentSession();
		this.table = table;
		this.parentTable = parentTable;
		this.level = level;
		this.isLob = isLob;
		initPartList();
	}
	
	/**
	 * Strips the parent name and an underscore from the table name. Example: table "ORDERS_P1"
	 * with parent "ORDERS" gives "P1". indexOf finds the pattern anywhere in the name, but the cut
	 * always drops the first parent-name-length plus one characters. Without a match, the whole
	 * table name is used.
	 */
	private void initPartList(){
		int idx = -1;
		String stName = table.getName();
		
		idx = stName.indexOf(parentTable.getName() + "_");
		if(idx >= 0){
			partitionName = stName.substring(parentTable.getName().length() + 1);
		}else{
			partitionName = stName;
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title names a LOB move when isLob is set, and a table move otherwise.
		newShell.setText(isLob ? Messages.getMessage("dbobject.type.movement_table_space_lob") 
				: Messages.getMessage("dbobject.type.movement_table_space"));
		newShell.setImage(ImageFactory.getImage(Images.TABLE_SPACE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.TableSpaceMoveDialog");
	}
	
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}
	
	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.table_space_move_dialog.page_general"));
		GridLayout gl = (GridLayout)rootComposite.getLayout();
		gl.numColumns = 1;
		
		Composite objNameComposite = new Composite(rootComposite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		objNameComposite.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		objNameComposite.setLayout(gl);
		
		schemaNameLabel = new Label(objNameComposite, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("manager.dialog.table_space_move_dialog.label_schema"));
		schemaNameText = new Text(objNameComposite, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		schemaNameText.setLayoutData(gd);

		tableNameLabel = new Label(objNameComposite, SWT.NONE);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.table_space_move_dialog.label_table"));
		// The case mode passed here depends on the preference for adding double quotes to object
		// names.
		tableNameCaseText = new CaseTextViewer(objNameComposite, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		// This text control is created without READ_ONLY, so initGeneralPage turns editing off
		// after filling it.
		tableNameText = tableNameCaseText.getControl();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		tableNameText.setLayoutData(gd);

		tableSpaceNameLabel = new Label(objNameComposite, SWT.NONE);
		tableSpaceNameLabel.setText(Messages.getMessage("manager.dialog.table_space_move_dialog.label_tablespace"));
		
		tableSpaceNameCombo = new Combo(objNameComposite, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		tableSpaceNameCombo.setLayoutData(gd);
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}
	
	private void initGeneralPage() {
		SessionContext.setCurrentSession(session);
		if (schemaNameText != null) {
			schemaNameText.setText(table.getSchemaName());
			schemaNameText.setEditable(false);
		}
		if (tableNameText != null) {
			tableNameText.setText(table.getName());
			tableNameText.setEditable(false);
		}
		
		//表空间
		tsList = tsDao.getTableSpaces(null, false);
        for (TableSpace ts : tsList) {
            tableSpaceNameCombo.add(ts.getName());
        }
		tableSpaceNameCombo.select(0);
	}

	@Override
	protected void okPressed() {
		// Validation fills tableSpaceMove; on failure the dialog stays open with the combo
		// focused.
		if(!checkField(true)){
			return;
		}
		
		Throwable t = doService();
		
		// On error the exception dialog is shown and this dialog stays open, so another table
		// space can be picked.
		if(t != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.table_space_move_dialog.error_move_fail"), t);
			tableSpaceNameCombo.setFocus();
		} else {
			super.okPressed();
		}
	}
	
	protected void service() {
		beforeService();
		
		// Uses the move info that checkField built in okPressed.
		tableDao.moveTableSpace(tableSpaceMove, level);
	}
	
	protected String buildDDL() {
		// Passes false so the preview never shows the empty-name error; it builds the info from
		// whatever the combo holds.
		checkField(false);
		
		String sql = tableDao.buildMoveTableSpaceDDL(tableSpaceMove, level);
		
		return sql;
	}

	private boolean checkField(boolean check) {
		// A new info object is made on each call, so no earlier value carries over.
		tableSpaceMove = new TableSpaceMoveInfo();
		tableSpaceMove.setLob(isLob);
		// Level 0 names the table itself. Otherwise the parent table is named and the partition
		// name selects the part.
		if(level == 0){
			tableSpaceMove.setTableFullName(table.getFullName());
		}else{
			tableSpaceMove.setTableFullName(parentTable.getFullName());
		}
		tableSpaceMove.setPartitionName(partitionName);
		if(check && StringUtil.isEmpty(tableSpaceNameCombo.getText())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_space_move_dialog.check_table_space_empty"));
			selectPage(0);
			tableSpaceNameCombo.setFocus();
			return false;
		}
		// Reached only when the check passes or is skipped.
		tableSpaceMove.setTableSpaceName(tableSpaceNameCombo.getText());
		return true;
	}
}
