/*
 * Presents a security report as a 17-row label/status/description table that the user can save as
 * a text file. resetSQLRow builds the rows from the report's flags and keeps them in the rows
 * field. okPressed later reads that same field, so the table must be built before OK is pressed.
 * The DDL page is turned off and the OK button is relabelled as save, with Cancel as the default
 * button. Saving writes one tab-separated line per row and closes the dialog only when the write
 * succeeds.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.FileUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.SecurityReport;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 安全性报告对话框
 */
public class SecurityReportDialog extends BasePropertyDialog {

	/**
	 * The report supplies the status column and also serves as the dialog's database object.
	 */
	private SecurityReport securityReport;

	/**
	 * Null until resetSQLRow runs; okPressed serializes exactly these rows.
	 */
	private SQLRow[] rows;

	public DatabaseObject getDatabaseObject() {
		return securityReport;
	}

	/**
	 * 构造函数
	 */
	public SecurityReportDialog(SecurityReport securityReport) {
		this.securityReport = securityReport;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The help id is a fixed string, so renaming the class does not change which help is
		// attached.
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.SecurityReportDialog");
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.security_report_dialog.title");
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.SECURITYREPORT);
	}

	@Override
	protected boolean showDDLPage() {
		// Returning false asks the base dialog for no DDL page, which is why getDDL is not
		// overridden here.
		return false;
	}

	@Override
	protected SQLRow[] resetSQLRow(SQLRow[] orgSQLRows) {
		// The argument is not used and the table is rebuilt every time. Indices 3, 10 and 14 are
		// blank rows that split it into groups: identification 0-2, password policy 4-9,
		// privilege/label/audit 11-13 and encryption 15-16.
		rows = new SQLRow[17];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new SQLRow(3);

		rows[0].setValue(0, Messages.getMessage("manager.dialog.security_report_dialog.property_identify_name"));
		// Rows 0 and 4 act as group headings, so their status cell is empty.
		rows[0].setValue(1, "");
		rows[0].setValue(2, Messages.getMessage("manager.dialog.security_report_dialog.property_identify_desc"));

		rows[1].setValue(0, Messages.getMessage("manager.dialog.security_report_dialog.property_dbidentify_name"));
		// Database authentication is always reported as enabled; it is not read from the report.
		rows[1].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		rows[1].setValue(2, Messages.getMessage("manager.dialog.security_report_dialog.property_dbidentify_desc"));

		rows[2].setValue(0, Messages.getMessage("manager.dialog.security_report_dialog.property_osidentify_name"));
		// Each report flag maps true to the enable text and false to the disable text. For
		// example, remote OS authentication turned off shows the disable message.
		if (securityReport.isRemoteOsauthEnabled())
			rows[2].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[2].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[2].setValue(2, Messages.getMessage("manager.dialog.security_report_dialog.property_osidentify_desc"));

		// Blank separator rows use empty strings, not null, so okPressed's toString calls succeed.
		// Such a row is saved as a line holding only a tab, "\t\r\n".
		rows[3].setValue(0, "");
		rows[3].setValue(1, "");
		rows[3].setValue(2, "");

		rows[4].setValue(0,
				Messages.getMessage("manager.dialog.security_report_dialog.property_defaultpasswordpolicy_name"));
		rows[4].setValue(1, "");
		rows[4].setValue(2,
				Messages.getMessage("manager.dialog.security_report_dialog.property_defaultpasswordpolicy_desc"));

		rows[5].setValue(0,
				Messages.getMessage("manager.dialog.security_report_dialog.property_passwordnotsamewithlogin_name"));
		if (securityReport.isNotIdenticalToUserNameEnabled())
			rows[5].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[5].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[5].setValue(2, Messages
				.getMessage("manager.dialog.security_report_dialog.property_passwordnotsamewithlogin_desc"));

		rows[6].setValue(0,
				Messages.getMessage("manager.dialog.security_report_dialog.property_passwordthan6words_name"));
		if (securityReport.isLengthNoLessThanSixEnabled())
			rows[6].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[6].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[6].setValue(2,
				Messages.getMessage("manager.dialog.security_report_dialog.property_passwordthan6words_desc"));

		rows[7].setValue(0,
				Messages.getMessage("manager.dialog.security_report_dialog.property_passwordcontainupperwords_name"));
		if (securityReport.isContainCapitalLetterAtLeastEnabled())
			rows[7].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[7].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[7].setValue(2, Messages
				.getMessage("manager.dialog.security_report_dialog.property_passwordcontainupperwords_desc"));

		rows[8].setValue(0,
				Messages.getMessage("manager.dialog.security_report_dialog.property_passwordcontainnumber_name"));
		if (securityReport.isContainDigitAtLeastEnabled())
			rows[8].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[8].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[8].setValue(2,
				Messages.getMessage("manager.dialog.security_report_dialog.property_passwordcontainnumber_desc"));

		rows[9].setValue(0,
				Messages.getMessage("manager.dialog.security_report_dialog.property_passwordcontainpunctation_name"));
		if (securityReport.isContainInterpunctionAtLeastEnabled())
			rows[9].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[9].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[9].setValue(2, Messages
				.getMessage("manager.dialog.security_report_dialog.property_passwordcontainpunctation_desc"));

		rows[10].setValue(0, "");
		rows[10].setValue(1, "");
		rows[10].setValue(2, "");

		rows[11].setValue(0,
				Messages.getMessage("manager.dialog.security_report_dialog.property_privilegemanage_name"));
		// Privilege management is always shown as enabled, whatever the report holds.
		rows[11].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		rows[11].setValue(2,
				Messages.getMessage("manager.dialog.security_report_dialog.property_privilegemanage_desc"));

		rows[12].setValue(0, Messages.getMessage("manager.dialog.security_report_dialog.property_labelmanage_name"));
		if (securityReport.isPolicyEnabled())
			rows[12].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[12].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[12].setValue(2, Messages.getMessage("manager.dialog.security_report_dialog.property_labelmanage_desc"));

		rows[13].setValue(0, Messages.getMessage("manager.dialog.security_report_dialog.property_auditor_name"));
		if (securityReport.isAuditEnabled())
			rows[13].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		else
			rows[13].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		rows[13].setValue(2, Messages.getMessage("manager.dialog.security_report_dialog.property_auditor_desc"));

		rows[14].setValue(0, "");
		rows[14].setValue(1, "");
		rows[14].setValue(2, "");

		rows[15].setValue(0, Messages.getMessage("manager.dialog.security_report_dialog.property_messageencrypt_name"));
		// Encryption type 0 maps to disable and 1 to encrypt. Any other value, for example 2 or
		// -1, falls through to the SSL encryption text.
		if (securityReport.getEncryptType() == 0)
			rows[15].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.disable"));
		else if (securityReport.getEncryptType() == 1)
			rows[15].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.encrypt"));
		else
			rows[15].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.encrypt_ssl"));
		rows[15]
				.setValue(2, Messages.getMessage("manager.dialog.security_report_dialog.property_messageencrypt_desc"));

		rows[16].setValue(0, Messages.getMessage("manager.dialog.security_report_dialog.property_storgeencrypt_name"));
		// Storage encryption is always shown as enabled rather than taken from the report.
		rows[16].setValue(1, Messages.getMessage("manager.dialog.security_report_dialog.enable"));
		rows[16].setValue(2, Messages.getMessage("manager.dialog.security_report_dialog.property_storgeencrypt_desc"));

		return rows;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Only the label changes; the button keeps the OK id, so pressing it still runs okPressed
		// and starts a save.
		getOkButton().setText(Messages.getMessage("manager.dialog.security_report_dialog.btn_save"));
		// With Cancel as default, pressing Enter closes the dialog instead of opening the save
		// dialog.
		getShell().setDefaultButton(getButton(IDialogConstants.CANCEL_ID));
	}

	protected void okPressed() {
		// Each row becomes "label\tstatus\r\n" and the description column is left out. With audit
		// on, row 13 yields the auditor label, a tab, the enable text and CRLF. 128 is only the
		// initial capacity.
		StringBuilder content = new StringBuilder(128);
		for (SQLRow row : rows) {
			content.append(row.getValue(0).toString());
			content.append("\t");
			content.append(row.getValue(1).toString());
			content.append("\r\n");
		}

		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		dlg.setText(Messages.getMessage("manager.dialog.security_report_dialog.filedialog_title"));
		// Filter names and extensions are paired by index. "*.*;*" lists two patterns, so files
		// with and without an extension both match.
		dlg.setFilterNames(new String[] { "Text Files (*.txt)", "All Files (*.*)" });
		dlg.setFilterExtensions(new String[] { "*.txt", "*.*;*" });
		String fileName = dlg.open();
		// A null name means the user cancelled the file dialog. Returning before super.okPressed
		// keeps the report dialog open.
		if (null == fileName)
			return;
		File file = new File(fileName);
		// An existing file is replaced only after the user confirms; declining leaves the dialog
		// open with nothing written.
		if (file.exists()) {
			boolean overwrite = SimpleMessageDialog.openConfirm(getShell(),
					Messages.getMessage("error.io.file.exist"));
			if (!overwrite)
				return;
		}
		try {
			// The text is written in the GBK charset, whatever the platform default encoding is.
			FileUtil.writeText(new File(fileName), content.toString(), "GBK");
		} catch (IOException e) {
			// On failure the error is shown and the method returns, so the dialog stays open and
			// the user can choose another path.
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("manager.dialog.security_report_dialog.error_save_fail"), e);
			return;
		}
		// Reached only after a successful write, so the base OK handling runs once the file is
		// saved.
		super.okPressed();
	}

}
