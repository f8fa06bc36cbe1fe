/*
 * Builds the dialog that creates a new database domain from the fields of the given Domain's
 * schema, with a General page of input widgets and a DDL page. Choosing a data type resets the
 * unit, size and scale from SQLUtil defaults and sets which of them can be edited, while choosing
 * a unit rewrites the scale. Both listeners and checkField write straight into the shared domain
 * object. okPressed validates strictly and then runs doService. buildDDL copies the current input
 * without validation so the DDL page can preview it.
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
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DomainDialog extends DialogEditorAdapter {
	private Text schemaNameText;
	private CaseTextViewer domainNameTv;
	private Text domainNameText;
	private Combo dataTypeCombo;
	private NumberTextViewer dtSizeTv;
	private NumberTextViewer dtScaleTv;
	private Text defaultText;
	private Text constraintText;
	/**
	 * The DAO is fetched once per dialog instance and serves both creation in service and DDL
	 * preview in buildDDL.
	 */
	private IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
	private Domain domain;
	private Combo unitCombo;

	public DomainDialog(Domain domain) {
		this.domain = domain;
	}

	protected String getDatabaseObjectName() {
		return domain.getFullName();
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.domain");
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.DOMAIN);
	}

	public String getHelpId() {
		return "com.norrolix.manager.DomainDialog";
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.domain_dialog.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		// Four columns let most rows be a label plus a control spanning three columns, while size
		// and scale share a single row.
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;

		Label schemaNameLabel = new Label(comp, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("manager.dialog.domain_dialog.label.schema"));
		schemaNameText = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		schemaNameText.setLayoutData(gd);

		Label domainNameLabel = new Label(comp, SWT.NONE);
		domainNameLabel.setText(Messages.getMessage("manager.dialog.domain_dialog.label.domain"));
		// The last argument is 0 when the double-quote preference is on and 1 otherwise, so the
		// name viewer follows the same preference that service and buildDDL pass to the domain.
		domainNameTv = new CaseTextViewer(comp, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		domainNameText = domainNameTv.getControl();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		domainNameText.setLayoutData(gd);

		Label dataTypeLabel = new Label(comp, SWT.NONE);
		dataTypeLabel.setText(Messages.getMessage("manager.dialog.domain_dialog.label.data_type"));
		dataTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		dataTypeCombo.setLayoutData(gd);

		Label unitLabel = new Label(comp, SWT.NONE);
		unitLabel.setText(Messages.getMessage("manager.dialog.alias_dialog.label.unit"));
		unitCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		unitCombo.setLayoutData(gd);

		Label dtSizeLabel = new Label(comp, SWT.NONE);
		dtSizeLabel.setText(Messages.getMessage("manager.dialog.domain_dialog.label.size"));
		dtSizeTv = new NumberTextViewer(comp, SWT.BORDER);
		// Size and scale use the default span of one, so the Size label, size field, Scale label
		// and scale field fill the four columns of one row.
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		dtSizeTv.getControl().setLayoutData(gd);

		Label dtScalLabel = new Label(comp, SWT.NONE);
		dtScalLabel.setText(Messages.getMessage("manager.dialog.domain_dialog.label.scale"));
		dtScaleTv = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		dtScaleTv.getControl().setLayoutData(gd);

		Label defaultLabel = new Label(comp, SWT.NONE);
		defaultLabel.setText(Messages.getMessage("manager.dialog.domain_dialog.label.default_value"));
		defaultText = new Text(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		defaultText.setLayoutData(gd);

		Label constraintLabel = new Label(comp, SWT.NONE);

		constraintLabel.setText(Messages.getMessage("manager.dialog.domain_dialog.label.constraint"));
		constraintText = new Text(comp, SWT.BORDER);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);

		constraintText.setLayoutData(gd);

		// When a non-empty type is chosen, the unit is reset and is enabled only for the first
		// four entries of DM_DB_TYPES. Size and scale get the type's defaults, and the scale is
		// stored in the domain at once. Each field stays editable only if SQLUtil allows that part
		// of the type to change.
		dataTypeCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				String dataType = dataTypeCombo.getText();
				if (StringUtil.isNotEmpty(dataType)) {
					// On the first call from initGeneralPage the unit combo has no items yet, and
					// SWT ignores an out-of-range index, so this has no effect until the items are
					// set.
					unitCombo.select(0);
					unitCombo.setEnabled(StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[0])
							|| StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[1])
							|| StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[2])
							|| StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[3]));

					// Index 0 is the default size and index 1 the default scale.
					int[] sizeScale = SQLUtil.getDefaultSizeAndScale(dataType);
					dtSizeTv.getControl().setText(String.valueOf(sizeScale[0]));
					dtScaleTv.getControl().setText(String.valueOf(sizeScale[1]));
					domain.setScale(String.valueOf(sizeScale[1]));
					dtSizeTv.getControl().setEditable(SQLUtil.canModifyPrecision(dataType));
					dtScaleTv.getControl().setEditable(SQLUtil.canModifyScale(dataType));
				}
			}
		});
		// The unit index maps to a scale value. Index 1 (CHAR) gives 8 for the first two data
		// types and 7 for any other, index 0 (BYTE) gives 0, and so does -1 when nothing is
		// selected. For example, CHAR with DM_DB_TYPES[1] stores scale "8" in both the field and
		// the domain.
		unitCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = unitCombo.getSelectionIndex();
				if (index == 1) {
					String dataType = dataTypeCombo.getText();
					if (StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[0])
							|| StringUtil.equalsIgnoreCase(dataType, SQLUtil.DM_DB_TYPES[1])) {
						domain.setScale(String.valueOf(8));
						dtScaleTv.getControl().setText(String.valueOf(8));

					} else {
						domain.setScale(String.valueOf(7));
						dtScaleTv.getControl().setText(String.valueOf(7));
					}

				} else {
					domain.setScale(String.valueOf(0));
					dtScaleTv.getControl().setText("0");
				}
			}
		});
	}

	/**
	 * The base dialog is initialised before the General page is filled.
	 */
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		schemaNameText.setText(domain.getSchema().getName());
		dataTypeCombo.setItems(SQLUtil.DM_DB_TYPES);
		dataTypeCombo.select(0);
		// Firing Selection by hand runs the type listener as if the first type had been picked,
		// which fills size and scale with its defaults; SWT creates an Event when none is given.
		dataTypeCombo.notifyListeners(SWT.Selection, null);
		// The units are set after the type listener has run, so the select and enable here are
		// what take effect and override the enablement computed by the listener.
		unitCombo.setItems(VARCHAR_UNITS);
		unitCombo.select(0);
		unitCombo.setEnabled(true);
	}

	/**
	 * The order matters because the unit listener treats index 1 as CHAR.
	 */
	private static final String[] VARCHAR_UNITS = new String[] { "BYTE", "CHAR" };

	/**
	 * The dialog closes only when every required field is filled and doService returns no
	 * Throwable; on failure the error is shown and the dialog stays open with its input.
	 */
	protected void okPressed() {
		if (checkField(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.domain_dialog.error.domain_create_fail"), t);
				return;
			}

			super.okPressed();
		}
	}

	/**
	 * The quote flag is read from the preference at creation time, so it matches what the DDL
	 * preview used unless the preference changed in between.
	 */
	protected void service() {
		beforeService();
		domain.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		domainDao.createDomain(domain);
	}

	/**
	 * Passing false copies every field, empty ones included, into the domain without showing an
	 * error, so the preview reflects incomplete input as it is.
	 */
	protected String buildDDL() {
		checkField(false);
		domain.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		return domainDao.buildDomainCreateDDL(domain);
	}

	/**
	 * Name, data type, size and scale are checked in that order. When check is true, the first
	 * empty one shows an error, switches to the General page, focuses the widget and returns
	 * false, and the fields before it have already been written to the domain. Default value and
	 * constraint are optional and stored trimmed, as an empty string when blank.
	 */
	private boolean checkField(boolean check) {
		String val = StringUtil.trimToEmpty(domainNameText.getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.domain_dialog.error.domain_name_can_not_be_null"));
			selectPage(GENERAL_PAGE);
			domainNameText.setFocus();
			return false;
		}
		domain.setName(val);

		val = dataTypeCombo.getText();
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.domain_dialog.error.data_type_can_not_be_null"));
			selectPage(GENERAL_PAGE);
			dataTypeCombo.setFocus();
			return false;
		}
		domain.setDataType(val);

		val = StringUtil.trimToEmpty(dtSizeTv.getControl().getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.domain_dialog.error.size_can_not_be_null"));
			selectPage(GENERAL_PAGE);
			dtSizeTv.getControl().setFocus();
			return false;
		}
		domain.setSize(val);

		val = StringUtil.trimToEmpty(dtScaleTv.getControl().getText());
		if (check && StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.domain_dialog.error.scale_can_not_be_null"));
			selectPage(GENERAL_PAGE);
			dtScaleTv.getControl().setFocus();
			return false;
		}
		domain.setScale(val);

		domain.setDefaultValue(StringUtil.trimToEmpty(defaultText.getText()));

		domain.setConstraintValue(StringUtil.trimToEmpty(constraintText.getText()));

		return true;
	}

	/**
	 * The General page is added first in addPages, so it has index 0.
	 */
	private static final int GENERAL_PAGE = 0;
}
