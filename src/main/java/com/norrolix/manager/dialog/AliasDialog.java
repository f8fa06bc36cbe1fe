/*
 * Creates a new alias in a dialog with a General page and a DDL page. Input controls are built in
 * addGeneralPage and filled in initGeneralPage. The two combo listeners keep size, scale and the
 * alias's scale in step with the selected base type and unit. checkField copies the fields into
 * the Alias model. okPressed runs it in strict mode before doService, which reaches service() and
 * the DAO create call. buildDDL runs it in lenient mode so the DDL preview shows whatever has been
 * typed so far.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Alias;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AliasDialog extends DialogEditorAdapter {
	private CaseTextViewer aliasNameTv;
	private Combo baseDataTypeCombo;
	private NumberTextViewer sizeTv;
	private NumberTextViewer scaleTv;
	/**
	 * The DAO is fetched when the dialog object is constructed, not when it is opened.
	 */
	private IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
	private Combo unitCombo;
	/**
	 * The order matters: the unit listener treats index 1 ("CHAR") as the choice that sets a
	 * non-zero scale, and index 0 sets the scale to "0".
	 */
	private final static String[] VARCHAR_UNITS = new String[] { "BYTE", "CHAR" };
	private Alias alias;

	public AliasDialog(Alias alias) {
		this.alias = alias;
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.alias");
	}

	protected String getDatabaseObjectName() {
		return this.alias.getFullName();
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.ALIAS);
	}

	public String getHelpId() {
		return "com.norrolix.manager.AliasDialog";
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		// The page layout gets four columns so each label can sit beside a control spanning the
		// other three. Size and scale share one row, with two cells each.
		Composite comp = newPage(Messages.getMessage("manager.dialog.alias_dialog.page.general"));
		((GridLayout) comp.getLayout()).numColumns = 4;
		((GridLayout) comp.getLayout()).makeColumnsEqualWidth = false;

		Label aliasNameLabel = new Label(comp, SWT.NONE);
		aliasNameLabel.setText(Messages.getMessage("manager.dialog.alias_dialog.label.alias"));
		this.aliasNameTv = new CaseTextViewer(comp, SWT.BORDER, 0);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		this.aliasNameTv.getControl().setLayoutData(gd);

		Label baseDataTypeLabel = new Label(comp, SWT.NONE);
		baseDataTypeLabel.setText(Messages.getMessage("manager.dialog.alias_dialog.label.base_data_type"));

		this.baseDataTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		this.baseDataTypeCombo.setLayoutData(gd);

		Label unitLabel = new Label(comp, SWT.NONE);
		unitLabel.setText(Messages.getMessage("manager.dialog.alias_dialog.label.unit"));
		this.unitCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		this.unitCombo.setLayoutData(gd);

		Label sizeLabel = new Label(comp, SWT.NONE);
		sizeLabel.setText(Messages.getMessage("manager.dialog.alias_dialog.label.size"));
		this.sizeTv = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.sizeTv.getControl().setLayoutData(gd);
		Label scaleLabel = new Label(comp, SWT.NONE);
		scaleLabel.setText(Messages.getMessage("manager.dialog.alias_dialog.label.scale"));
		this.scaleTv = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.scaleTv.getControl().setLayoutData(gd);

		// Changing the base type resets the unit to index 0. The unit combo is enabled only for
		// DM_DB_TYPES[0] and DM_DB_TYPES[2]. Size and scale take the type's defaults from SQLUtil
		// and are editable only if SQLUtil allows it. The default scale is also written straight
		// to the alias, because checkField may not run before the next DDL build. An empty
		// selection changes nothing.
		this.baseDataTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String dataType = AliasDialog.this.baseDataTypeCombo.getText();
				if (StringUtil.isNotEmpty(dataType)) {
					AliasDialog.this.unitCombo.select(0);
					AliasDialog.this.unitCombo.setEnabled((StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[0])) || (StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[2])));
					int[] sizeScale = SQLUtil.getDefaultSizeAndScale(dataType);
					AliasDialog.this.sizeTv.getControl().setText(String.valueOf(sizeScale[0]));
					AliasDialog.this.scaleTv.getControl().setText(String.valueOf(sizeScale[1]));
					AliasDialog.this.alias.setScale(String.valueOf(sizeScale[1]));
					AliasDialog.this.sizeTv.getControl().setEditable(SQLUtil.canModifyPrecision(dataType));
					AliasDialog.this.scaleTv.getControl().setEditable(SQLUtil.canModifyScale(dataType));
				}
			}
		});
		// The unit choice is stored as the scale. Picking index 1 with DM_DB_TYPES[0] sets scale
		// "8"; index 1 with any other type sets "7"; index 0 sets "0". The text field and the
		// alias are updated together.
		this.unitCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (AliasDialog.this.unitCombo.getSelectionIndex() == 1) {
					String dataType = AliasDialog.this.baseDataTypeCombo.getText();
					if (StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[0])) {
						AliasDialog.this.alias.setScale(String.valueOf(8));
						AliasDialog.this.scaleTv.getControl().setText(String.valueOf(8));
					} else {
						AliasDialog.this.alias.setScale(String.valueOf(7));
						AliasDialog.this.scaleTv.getControl().setText(String.valueOf(7));
					}
				} else {
					AliasDialog.this.alias.setScale("0");
					AliasDialog.this.scaleTv.getControl().setText("0");
				}
			}
		});
	}

	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		// The items are set before the hand-fired selection so that the listener reads
		// DM_DB_TYPES[0] from the combo.
		this.baseDataTypeCombo.setItems(SQLUtil.DM_DB_TYPES);
		this.baseDataTypeCombo.select(0);
		// Calling select() does not fire listeners, so the event is sent by
		// hand to apply the defaults for the first type.
		this.baseDataTypeCombo.notifyListeners(SWT.Selection, null);

		// This runs after the type listener. The unit list is filled and the combo is enabled
		// whatever state that listener chose.
		this.unitCombo.setItems(VARCHAR_UNITS);
		this.unitCombo.select(0);
		this.unitCombo.setEnabled(true);
	}

	/**
	 * If a field check fails, the dialog stays open with focus on the bad field. A non-null
	 * Throwable from doService shows an error dialog and also keeps the dialog open. Only a null
	 * result closes it through super.okPressed().
	 */
	protected void okPressed() {
		if (checkField(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.alias_dialog.error.create_alias_fail"), t);
			} else {
				super.okPressed();
			}
		}
	}

	/**
	 * The beforeService hook runs before the DAO create call, so createAlias sees the alias after
	 * that hook has run.
	 */
	protected void service() {
		beforeService();
		this.aliasDao.createAlias(this.alias);
	}

	protected String buildDDL() {
		// Its result is ignored. In lenient mode the call only copies the current field values
		// into the alias, blanks included, so the DDL reflects them.
		checkField(false);
		return this.aliasDao.buildAliasCreateDDL(this.alias);
	}

	/**
	 * Checks name, base type, size and scale in that order. The name, size and scale are trimmed;
	 * the base type text is used as read. When check is true, the first empty field shows an
	 * error, switches to page 0, takes focus and returns false. Fields checked before it have
	 * already been written to the alias. When check is false, all four are written and the result
	 * is always true.
	 */
	private boolean checkField(boolean check) {
		String val = StringUtil.trimToEmpty(this.aliasNameTv.getControl().getText());
		if ((check) && (StringUtil.isEmpty(val))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.alias_dialog.error.alias_name_can_not_be_null"));
			selectPage(0);
			this.aliasNameTv.getControl().setFocus();
			return false;
		}
		this.alias.setName(val);

		val = this.baseDataTypeCombo.getText();
		if ((check) && (StringUtil.isEmpty(val))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.alias_dialog.error.data_type_can_not_be_null"));
			selectPage(0);
			this.baseDataTypeCombo.setFocus();
			return false;
		}
		this.alias.setBaseDataType(val);

		val = StringUtil.trimToEmpty(this.sizeTv.getControl().getText());
		if ((check) && (StringUtil.isEmpty(val))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.alias_dialog.error.size_can_not_be_null"));
			selectPage(0);
			this.sizeTv.getControl().setFocus();
			return false;
		}
		this.alias.setSize(val);

		val = StringUtil.trimToEmpty(this.scaleTv.getControl().getText());
		if ((check) && (StringUtil.isEmpty(val))) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.alias_dialog.error.scale_can_not_be_null"));
			selectPage(0);
			this.scaleTv.getControl().setFocus();
			return false;
		}
		this.alias.setScale(val);

		return true;
	}
}
