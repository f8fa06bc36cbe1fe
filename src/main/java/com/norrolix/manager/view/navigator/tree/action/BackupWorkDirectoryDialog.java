/*
 * Lets the user choose the backup work directory and, for database backups only, a second
 * directory; each field has a browse button that fills it from the native directory chooser. The
 * fields start with the values from the Backups object passed in. On OK the trimmed paths are
 * checked, and the dialog stays open on the first failure. getBakDir and getParaDir return
 * whatever okPressed last read: null until OK is pressed, and paraDir stays null when the second
 * row is not built.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.DatabaseBackups;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class BackupWorkDirectoryDialog extends AbstractDialog {
	private Label bakDirLabel;
	private Text bakDirText;
	private Label paraDirLabel;
	private Text paraDirText;
	private Button bakBrowseBtn;
	private Button paraBrowseBtn;
	/**
	 * Set only in okPressed, from the trimmed text fields.
	 */
	private String bakDir;
	private String paraDir;
	private Backups backups;

	public BackupWorkDirectoryDialog(Shell parent, Backups backups) {
		super(parent);
		this.backups = backups;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.work_directory"));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.BackupWorkDirectoryDialog");
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);

		// Three columns per row (label, stretching text field, browse button), so the optional
		// second row lines up under the first.
		GridLayout gl = new GridLayout(3, false);
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		rootContainer.setLayout(gl);

		this.bakDirLabel = new Label(rootContainer, SWT.NONE);
		this.bakDirLabel.setText(Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.backup_directory"));
		// The field fills horizontally and is centred vertically, so it stretches with the dialog width.
		this.bakDirText = new Text(rootContainer, SWT.BORDER);
		this.bakDirText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		this.bakDirText.setText(this.backups.getBakDir());
		// Selecting the pre-filled path lets typing replace it at once.
		this.bakDirText.selectAll();

		this.bakBrowseBtn = new Button(rootContainer, SWT.PUSH);
		this.bakBrowseBtn.setText(Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.browse_b"));
		this.bakBrowseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(BackupWorkDirectoryDialog.this.getShell());
				// DirectoryDialog.open returns null when the user cancels; with the emptiness
				// check below, a cancel leaves the field unchanged.
				String dir = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isNotEmpty(dir))
					BackupWorkDirectoryDialog.this.bakDirText.setText(dir);
			}
		});
		// Only a DatabaseBackups gets the second row; otherwise paraDirText stays null, and
		// okPressed uses that to skip the second set of checks.
		if ((this.backups instanceof DatabaseBackups)) {
			this.paraDirLabel = new Label(rootContainer, SWT.NONE);
			this.paraDirLabel.setText(Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.para_directory"));
			this.paraDirText = new Text(rootContainer, SWT.BORDER);
			this.paraDirText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			this.paraDirText.setText(this.backups.getParaDir());
			this.paraDirText.selectAll();

			this.paraBrowseBtn = new Button(rootContainer, SWT.PUSH);
			this.paraBrowseBtn.setText(Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.browse_r"));
			this.paraBrowseBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dialog = new DirectoryDialog(BackupWorkDirectoryDialog.this.getShell());
					String dir = StringUtil.trimToEmpty(dialog.open());
					if (StringUtil.isNotEmpty(dir))
						BackupWorkDirectoryDialog.this.paraDirText.setText(dir);
				}
			});
		}
		return rootContainer;
	}
	/**
	 * Checks run in this order: backup path not empty, then an existing directory, then the same
	 * two checks for the second path when its field exists. Each failure shows an error and
	 * returns without calling super, so the user can correct the value.
	 */
	protected void okPressed() {
		this.bakDir = StringUtil.trimToEmpty(this.bakDirText.getText());
		if (StringUtil.isEmpty(this.bakDir)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.no_backup_directory"));
			return;
		}
		// File.isDirectory looks at this machine's file system, so existence is checked only when
		// the session's host is local; for a remote host any non-empty path is accepted.
		if (SystemUtil.isLocalHost(SessionContext.currentSession().getHost())) {
			File file = new File(this.bakDir);
			if (!file.isDirectory()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.backup_directory_not_exist"));
				return;
			}
		}
		if (this.paraDirText != null) {
			this.paraDir = StringUtil.trimToEmpty(this.paraDirText.getText());
			if (StringUtil.isEmpty(this.paraDir)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.no_para_directory"));
				return;
			}
			if (SystemUtil.isLocalHost(SessionContext.currentSession().getHost())) {
				File file = new File(this.paraDir);
				if (!file.isDirectory()) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.para_directory_not_exist"));
					return;
				}
			}
		}
		// Reached only after every check has passed; closes the dialog with the OK result.
		super.okPressed();
	}

	public String getBakDir() {
		return this.bakDir;
	}

	public String getParaDir() {
		return this.paraDir;
	}
}
