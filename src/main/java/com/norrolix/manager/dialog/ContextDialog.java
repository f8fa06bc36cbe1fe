/*
 * Dialog for creating (actionType 1) or modifying (actionType 2) a context that names a schema and
 * a package in it. The general page has a name field and two read-only combos. Choosing a schema
 * refills the object combo with that schema's package names. initDialog fills the combos, either
 * defaulting to the session user or restoring the edited context. checkFields copies the trimmed
 * inputs into tempContext, which buildDDL previews and service sends to the context DAO.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContextDialog extends DialogEditorAdapter {
	private CaseTextViewer nameTv;

	private Combo objSchemaCombo;

	private Combo objCombo;

	private IContextDao contextDao;
	private IPackageDao pkgDao;
	private ISchemaDao schDao;

	/**
	 * The context being modified; it is only set when actionType is 2, and initDialog reads its
	 * name, schema and object.
	 */
	private Context context;

	/**
	 * Collects field values through checkFields; after service it is replaced by the object the
	 * DAO returns.
	 */
	private Context tempContext;

	// actionType: 1 = create, 2 = modify
	public ContextDialog(Context context, int actionType) {
		this.contextDao = DaoFactory.getDao(IContextDao.class);
		this.pkgDao = DaoFactory.getDao(IPackageDao.class);
		this.schDao = DaoFactory.getDao(ISchemaDao.class);
		this.actionType = actionType;
		this.tempContext = new Context();
		// When modifying, id and name are copied so the displayed object name and the DDL refer to
		// the existing context before any field is read.
		if (actionType == 2) {
			this.tempContext.setId(context.getId());
			this.tempContext.setName(context.getName());
			this.context = context;
		}
		this.session = SessionContext.currentSession();
	}

	@Override
	protected String getDatabaseObjectName() {
		// Comes from tempContext, so it reflects the name only after the modify copy or
		// checkFields has set it.
		return this.tempContext.getFullName();
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.context");
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.CONTEXT);
	}

	public String getHelpId() {
		return "com.norrolix.manager.ContextDialog";
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		final Composite rootComposite = newPage(Messages
				.getMessage("com.norrolix.manager.dialog.context_dialog.page.general"));
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 2;

		final Label contextNameLabel = new Label(rootComposite, SWT.NONE);
		contextNameLabel.setText(Messages
				.getMessage("com.norrolix.manager.dialog.context_dialog.label.name"));
		nameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0
				: 1);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nameTv.getControl().setLayoutData(gridData);

		final Label objSchemaLabel = new Label(rootComposite, SWT.NONE);
		objSchemaLabel
				.setText(Messages
						.getMessage("com.norrolix.manager.dialog.context_dialog.label.obj_schema_name"));
		objSchemaCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		objSchemaCombo.setLayoutData(gridData);

		final Label objLabel = new Label(rootComposite, SWT.NONE);
		objLabel
				.setText(Messages
						.getMessage("com.norrolix.manager.dialog.context_dialog.label.obj_name"));
		objCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		objCombo.setLayoutData(gridData);

		// Changing the schema reloads the object list and selects its first entry.
		objSchemaCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				resetObjects(null);
			}
		});
	}

	/**
	 * Refills objCombo with the package names of the current schema; a blank schema leaves it
	 * empty. With obj null or empty the first item is selected, otherwise the text is set to obj
	 * to restore an existing context's object.
	 */
	private void resetObjects(String obj) {
		objCombo.removeAll();

		String schemaName = StringUtil.trimToEmpty(objSchemaCombo.getText());
		if (StringUtil.isNotEmpty(schemaName)) {
			List<String> schemaObjectList = pkgDao.getPackageNames(
					schemaName, false);
			for (String schemaObject : schemaObjectList) {
				objCombo.add(schemaObject);
			}
		}
		if (StringUtil.isEmpty(obj)) {
			objCombo.select(0);
		} else {
			objCombo.setText(obj);
		}
	}

	protected void initDialog() {
		super.initDialog();
		List<String> schList = schDao.getSchemaNames();
		// Items are loaded before the read-only schema combo is set by text below.
		objSchemaCombo.setItems(schList.toArray(new String[0]));
		if (actionType == 1) {
			// New contexts default the schema to the current session's user name.
			objSchemaCombo.setText(SessionContext.currentSession()
					.getUserName());
			resetObjects(null);
		}

		else {
			// When modifying, the name is locked and the schema and object of the existing context
			// are restored, the object after its schema's list is loaded.
			nameTv.getControl().setEnabled(false);
			nameTv.getControl().setText(context.getName() );
			objSchemaCombo.setText(context.getObjSchemaName());
			resetObjects(context.getObjName());
		}
	}

	/**
	 * Create also records the add-double-quote preference; either DAO call returns the object that
	 * replaces tempContext.
	 */
	protected void service() {
		beforeService();
		if (actionType == 1) {
			tempContext.setAddDoubleQuote(ManagerPreference
					.isAddDoubleQuoteForObjectName());
			tempContext = contextDao.createContext(tempContext);
		} else {
			tempContext = contextDao.modifyContext(tempContext);
		}
	}

	/**
	 * Fields are validated and copied first. A non-null Throwable from doService shows an error
	 * titled for create or modify and keeps the dialog open; only success reaches super.okPressed.
	 */
	protected void okPressed() {
		if (this.checkFields(true)) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog
						.showException(
								getShell(),
								actionType == 1 ? Messages
										.getMessage("com.norrolix.manager.dialog.context_dialog.error.create_fail")
										: Messages
												.getMessage("com.norrolix.manager.dialog.context_dialog.error.modify_fail"),
								t);
				return;
			}
			super.okPressed();
		}
	}

	protected String buildDDL() {
		// With check false, the current inputs are copied into tempContext without error dialogs,
		// so the DDL preview reflects partial or empty input.
		this.checkFields(false);
		if (actionType == 1) {
			tempContext.setAddDoubleQuote(ManagerPreference
					.isAddDoubleQuoteForObjectName());
		}
		// The second argument is true for every actionType other than 1.
		return contextDao.buildContextDDL(tempContext, actionType != 1);
	}

	/**
	 * Fields are trimmed and stored in tempContext in the order name, schema, object. With check
	 * true, the first empty one shows an error, takes focus and returns false, leaving later
	 * fields unstored. For example, an empty schema returns false after only the name is set.
	 */
	private boolean checkFields(boolean check) {
		String name = StringUtil.trimToEmpty(nameTv.getControl().getText());
		if (check && StringUtil.isEmpty(name)) {
			SimpleMessageDialog.openError(getShell(), Messages
					.getMessage("com.norrolix.manager.dialog.context_dialog.error.name_can_not_be_null"));
			nameTv.getControl().setFocus();
			return false;
		}
		tempContext.setName(name);

		String objSchemaName = StringUtil.trimToEmpty(objSchemaCombo.getText());
		if (check && StringUtil.isEmpty(objSchemaName)) {
			SimpleMessageDialog
					.openError(
							getShell(),
							Messages
									.getMessage("com.norrolix.manager.dialog.context_dialog.error.obj_schema_can_not_be_null"));
			objSchemaCombo.setFocus();
			return false;
		}
		tempContext.setObjSchemaName(objSchemaName);

		String objName = StringUtil.trimToEmpty(objCombo.getText());
		if (check && StringUtil.isEmpty(objName)) {
			SimpleMessageDialog
					.openError(getShell(),
							Messages
									.getMessage("com.norrolix.manager.dialog.context_dialog.error.obj_name_can_not_be_null"));
			objCombo.setFocus();
			return false;
		}
		tempContext.setObjName(objName);

		return true;
	}

	/**
	 * Returns tempContext, which holds the DAO's returned object after service, and otherwise the
	 * values copied by checkFields.
	 */
	public Context getContext() {
		return this.tempContext;
	}
}
