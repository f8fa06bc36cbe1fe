/*
 * Creates a directory object, or changes an existing one, from a name field and a path field.
 * Field values are copied into tempDir by checkFields. buildDDL uses them for a DDL preview
 * without validation, while okPressed validates them, runs service through doService and closes
 * the dialog only on success. actionType 1 goes down the creation path; any other value is passed
 * to the DAO as true.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DirectoryDialog extends DialogEditorAdapter {
	private CaseTextViewer nameTv;
	private Text pathText;
	private IDirectoryDao dirDao;
	private Directory dir;
	/**
	 * tempDir is the object that is edited and returned; after service it holds the DAO's result.
	 * dir is the original and is set only for action type 2.
	 */
	private Directory tempDir;

	/**
	 * For action type 2, the id and name are copied so that getDatabaseObjectName and the DAO act
	 * on the existing directory. For other types dir stays null, which is why initDialog reads it
	 * only for type 2.
	 */
	public DirectoryDialog(Directory dir, int actionType) {
		this.dirDao = DaoFactory
				.getDao(IDirectoryDao.class);
		this.actionType = actionType;
		this.tempDir = new Directory();

		if (actionType == 2) {
			tempDir.setId(dir.getId());
			tempDir.setName(dir.getName());
			this.dir = dir;
		}
		this.session = SessionContext.currentSession();
	}

	protected String getDatabaseObjectName() {
		return tempDir.getFullName();
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.directory");
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.DIRECTORY);
	}

	public String getHelpId() {
		return "com.norrolix.manager.DirectoryDialog";
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages
				.getMessage("com.norrolix.manager.dialog.directory_dialog.page.general"));
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 2;

		Label dirNameLabel = new Label(rootComposite, SWT.NONE);
		dirNameLabel
				.setText(Messages
						.getMessage("com.norrolix.manager.dialog.directory_dialog.label.name"));
		nameTv = new CaseTextViewer(rootComposite,
				SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName()? 0: 1);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		nameTv.getControl().setLayoutData(gridData);

		Label pathLabel = new Label(rootComposite, SWT.NONE);
		pathLabel
				.setText(Messages
						.getMessage("com.norrolix.manager.dialog.directory_dialog.label.path"));
		pathText = new Text(rootComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		pathText.setLayoutData(gridData);
	}

	protected void initDialog() {
		super.initDialog();
		// When editing, the name field is disabled, so only the path can change.
		if (actionType == 2) {
			nameTv.getControl().setEnabled(false);
			nameTv.getControl().setText(dir.getName());
			pathText.setText(dir.getPath());
		}
	}

	protected void service() {
		beforeService();
		//新建目录，需要根据相关设置自动补齐双引号
		if (actionType == 1) {
			tempDir
					.setAddDoubleQuote(ManagerPreference
							.isAddDoubleQuoteForObjectName());
		}
		// The second argument is true for every action type except 1. The returned directory
		// replaces tempDir, so getDirectory reflects the DAO's result.
		tempDir = dirDao.createDirectory(tempDir, actionType != 1);
	}

	protected void okPressed() {
		if (checkFields(true)) {
			Throwable t = doService();
			// A failure leaves the dialog open and shows the create or modify message, chosen by
			// whether actionType is 1.
			if (t != null) {
				ExceptionDialog
						.showException(
								getShell(),
								actionType == 1 ? Messages
										.getMessage("com.norrolix.manager.dialog.directory_dialog.error.create_fail")
										: Messages
												.getMessage("com.norrolix.manager.dialog.directory_dialog.error.modify_fail"),
								t);
			} else {
				super.okPressed();
			}
		}
	}

	protected String buildDDL() {
		// Validation is skipped so that a DDL preview can be built even while the name is empty.
		checkFields(false);
		if (actionType == 1) {
			tempDir
					.setAddDoubleQuote(ManagerPreference
							.isAddDoubleQuoteForObjectName());
		}
		return dirDao.buildDirectoryCreateDDL(tempDir, actionType != 1);
	}

	/**
	 * Trims both fields. With check true, a name that is blank after trimming (for example "   ")
	 * shows an error, focuses the field and returns false, leaving tempDir unchanged. The path is
	 * never checked and may be empty.
	 */
	private boolean checkFields(boolean check) {
		String name = StringUtil.trimToEmpty(nameTv.getControl().getText());
		if (check && StringUtil.isEmpty(name)) {
			SimpleMessageDialog
					.openError(
							getShell(),
							Messages
									.getMessage("com.norrolix.manager.dialog.directory_dialog.error.name_can_not_be_null"));
			nameTv.getControl().setFocus();
			return false;
		}
		tempDir.setName(name);
		String path = StringUtil.trimToEmpty(pathText.getText());
		tempDir.setPath(path);
		return true;
	}

	public Directory getDirectory() {
		return tempDir;
	}
}
