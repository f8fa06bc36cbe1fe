/*
 * Collects source and target schema and table names plus a read-only choice for a new table
 * mapping under an existing replication and creates it through the replication-table DAO. addPages
 * builds the general page and then the DDL page. checkFields copies widget values into the
 * ReplicationTable passed to the constructor, and buildDDL previews that same object while service
 * persists it. okPressed validates all four names, runs the service via doService, and on a
 * returned throwable shows an error and stays open.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationTableDao;
import com.norrolix.manager.model.ReplicationTable;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReplicationTableDialog extends DatabaseObjectDialog {

	private Text repName;
	private CaseTextViewer mSchemaTv;
	private Text mSchema;
	private CaseTextViewer mTableTv;
	private Text mTable;
	private CaseTextViewer sSchemaTv;
	private Text sSchema;
	private CaseTextViewer sTableTv;
	private Text sTable;
	private Combo readonlyCombo;

	private IReplicationTableDao replicationTableDao = DaoFactory
			.getDao(IReplicationTableDao.class);

	/**
	 * Edited in place rather than copied, so the caller's object receives every value checkFields
	 * writes, even after a failed validation.
	 */
	private ReplicationTable newReplicationTable;

	public ReplicationTableDialog(ReplicationTable repTable) {
		newReplicationTable = repTable;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
		newShell.setImage(ImageFactory.getImage(Images.REPLICATION_TABLE));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ReplicationTableDialog");
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.replication_table_dialog.title");
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	protected void addGeneralPage() {
		Composite rootPage = newPage(Messages.getMessage("manager.dialog.replication_table_dialog.page_general"));
		GridLayout gridLayout = (GridLayout) rootPage.getLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);

		Label label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_table_dialog.label_repname"));

		// Read-only display of the parent replication's name; checkFields does not read it back.
		repName = new Text(rootPage, SWT.BORDER | SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		repName.setLayoutData(gridData);
		repName.setText(newReplicationTable.getRep().getName());

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_table_dialog.label_mschema"));
		// Each of the four name viewers gets 0 when the preference to add double quotes to object
		// names is on and 1 when it is off.
		mSchemaTv = new CaseTextViewer(rootPage, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		mSchema = mSchemaTv.getControl();
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		mSchema.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_table_dialog.label_mtable"));
		mTableTv = new CaseTextViewer(rootPage, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		mTable = mTableTv.getControl();
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		mTable.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_table_dialog.label_sschema"));
		sSchemaTv = new CaseTextViewer(rootPage, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		sSchema = sSchemaTv.getControl();
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sSchema.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_table_dialog.label_stable"));
		sTableTv = new CaseTextViewer(rootPage, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		sTable = sTableTv.getControl();
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sTable.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_table_dialog.label_readonly"));
		readonlyCombo = new Combo(rootPage, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		readonlyCombo.setLayoutData(gridData);
		readonlyCombo.setItems(StringUtil.strYN);
		// Index 0 is preselected, and checkFields maps selection index 0 to read-only true, so new
		// table mappings default to read-only.
		readonlyCombo.select(0);
	}

	/**
	 * Fields are checked in the order mSchema, mTable, sSchema, sTable. With validate true, the
	 * first empty one shows its own error, gets focus and returns false. With validate false,
	 * values are only copied. Null checks allow calls before the widgets exist.
	 */
	private boolean checkFields(boolean validate) {
		if (mSchema != null) {
			String mSchemaName = mSchema.getText();
			if (validate && StringUtil.isEmpty(mSchemaName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.replication_table_dialog.check_mschema_empty"));
				mSchema.setFocus();
				return false;
			}
			// Each value is stored as soon as it passes its check, so if a later field fails,
			// earlier fields are already written to the model.
			newReplicationTable.setmSchema(mSchema.getText());
		}

		if (mTable != null) {
			String mTableName = mTable.getText();
			if (validate && StringUtil.isEmpty(mTableName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.replication_table_dialog.check_mtable_empty"));
				mTable.setFocus();
				return false;
			}
			newReplicationTable.setmTable(mTable.getText());
		}

		if (sSchema != null) {
			String sSchemaName = sSchema.getText();
			if (validate && StringUtil.isEmpty(sSchemaName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.replication_table_dialog.check_sschema_empty"));
				sSchema.setFocus();
				return false;
			}
			newReplicationTable.setsSchema(sSchema.getText());
		}

		if (sTable != null) {
			String sTableName = sTable.getText();
			if (validate && StringUtil.isEmpty(sTableName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.replication_table_dialog.check_stable_empty"));
				sTable.setFocus();
				return false;
			}
			newReplicationTable.setsTable(sTable.getText());
		}

		// The name uses only the two table texts, not the schemas: tables T1 and T2 give
		// "T1--->T2" whatever schemas are entered.
		newReplicationTable.setName(mTable.getText() + "--->" + sTable.getText());
		newReplicationTable.setRep(newReplicationTable.getRep());
		// Selection index 0 becomes true, index 1 becomes false.
		newReplicationTable.setReadonly(readonlyCombo.getSelectionIndex() == 0);

		return true;
	}

	protected String buildDDL() {
		// Runs without validation so the DDL page can render from incomplete input without opening
		// error dialogs.
		checkFields(false);

		return replicationTableDao.buildDDL(newReplicationTable);
	}

	protected void service() {
		// beforeService is called before the DAO insert; service itself is invoked through
		// doService from okPressed.
		beforeService();
		replicationTableDao.createReplicationTable(newReplicationTable);
	}

	@Override
	protected void okPressed() {
		if (checkFields(true)) {
			// A null result means creation succeeded; otherwise the error is shown and the early
			// return keeps the dialog open so the user can correct the input.
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages
						.getMessage("manager.dialog.replication_table_dialog.error_create_fail"), t);
				return;
			}

			super.okPressed();
		}
	}
}
