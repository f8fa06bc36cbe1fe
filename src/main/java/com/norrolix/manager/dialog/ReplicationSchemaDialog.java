/*
 * Collects two schema names and a read-only choice for a new schema mapping under an existing
 * replication and creates it through the replication-schema DAO. addPages builds the general page
 * first and then the DDL page. checkFields copies widget values into the ReplicationSchema passed
 * to the constructor, and buildDDL previews that same object while service creates it. okPressed
 * validates, runs the service through doService, and keeps the dialog open with an error dialog
 * when a throwable comes back.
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
import com.norrolix.manager.dao.IReplicationSchemaDao;
import com.norrolix.manager.model.ReplicationSchema;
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

public class ReplicationSchemaDialog extends DatabaseObjectDialog {

	private Text repName;
	private CaseTextViewer mSchemaTv;
	private Text mSchema;
	private CaseTextViewer sSchemaTv;
	private Text sSchema;
	private Combo readonlyCombo;

	private IReplicationSchemaDao replicationSchemaDao = DaoFactory
			.getDao(IReplicationSchemaDao.class);

	/**
	 * The caller's object is edited in place; no copy is taken, so the caller sees every value
	 * checkFields writes.
	 */
	private ReplicationSchema newReplicationSchema;

	public ReplicationSchemaDialog(ReplicationSchema repSchema) {
		newReplicationSchema = repSchema;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
		newShell.setImage(ImageFactory.getImage(Images.REPLICATION_SCHEMA));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ReplicationSchemaDialog");
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.replication_schema_dialog.title");
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	protected void addGeneralPage() {
		Composite rootPage = newPage(Messages.getMessage("manager.dialog.replication_schema_dialog.page_general"));
		GridLayout gridLayout = (GridLayout) rootPage.getLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);

		Label label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_schema_dialog.label_repname"));

		// Read-only field showing the parent replication's name; checkFields never reads it back.
		repName = new Text(rootPage, SWT.BORDER | SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		repName.setLayoutData(gridData);
		repName.setText(newReplicationSchema.getRep().getName());

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_schema_dialog.label_mschema"));
		// The third argument is 0 when the preference to add double quotes to object names is on
		// and 1 when it is off; the same rule applies to both schema viewers.
		mSchemaTv = new CaseTextViewer(rootPage, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		mSchema = mSchemaTv.getControl();
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		mSchema.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_schema_dialog.label_sschema"));
		sSchemaTv = new CaseTextViewer(rootPage, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		sSchema = sSchemaTv.getControl();
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sSchema.setLayoutData(gridData);

		label = new Label(rootPage, SWT.NULL);
		label.setText(Messages.getMessage("manager.dialog.replication_schema_dialog.label_readonly"));
		readonlyCombo = new Combo(rootPage, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		readonlyCombo.setLayoutData(gridData);
		readonlyCombo.setItems(StringUtil.strYN);
		// The first strYN entry is preselected, and checkFields treats selection index 0 as
		// read-only, so a new mapping defaults to read-only.
		readonlyCombo.select(0);
	}

	/**
	 * With validate true, the first empty schema field shows an error, takes focus and makes the
	 * method return false before later fields are copied. With validate false, values are only
	 * copied. The null checks let the method run before the general page widgets exist.
	 */
	private boolean checkFields(boolean validate) {
		if (mSchema != null) {
			String mSchemaName = mSchema.getText();
			if (validate && StringUtil.isEmpty(mSchemaName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.replication_schema_dialog.check_mschema_empty"));
				mSchema.setFocus();
				return false;
			}
			newReplicationSchema.setmSchema(mSchema.getText());
		}

		if (sSchema != null) {
			String sSchemaName = sSchema.getText();
			if (validate && StringUtil.isEmpty(sSchemaName)) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("manager.dialog.replication_schema_dialog.check_sschema_empty"));
				sSchema.setFocus();
				return false;
			}
			newReplicationSchema.setsSchema(sSchema.getText());
		}

		// The mapping name joins the two schema texts with an arrow, so schemas A and B give
		// "A--->B".
		newReplicationSchema.setName(mSchema.getText() + "--->" + sSchema.getText());
		newReplicationSchema.setRep(newReplicationSchema.getRep());
		// Selection index 0 becomes true.
		newReplicationSchema.setReadonly(readonlyCombo.getSelectionIndex() == 0);

		return true;
	}

	protected String buildDDL() {
		// Validation is off so the DDL preview can be built from partial input without opening
		// error dialogs.
		checkFields(false);

		// The DDL reflects whatever checkFields just copied into the shared model.
		return replicationSchemaDao.buildDDL(newReplicationSchema);
	}

	protected void service() {
		// beforeService runs before the DAO create call; service is reached through doService in
		// okPressed.
		beforeService();
		replicationSchemaDao.createReplicationSchema(newReplicationSchema);
	}

	@Override
	protected void okPressed() {
		if (checkFields(true)) {
			// A non-null throwable means creation failed; returning early leaves the dialog and
			// its input in place, and super.okPressed closes it only after success.
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages
						.getMessage("manager.dialog.replication_schema_dialog.error_create_fail"), t);
				return;
			}

			super.okPressed();
		}
	}
}
