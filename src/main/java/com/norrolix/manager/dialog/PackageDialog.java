/*
 * Provides one dialog for both creating (actionType 1) and modifying (actionType 2) a database
 * package, with the specification and body edited in two SQL editors on separate pages followed by
 * a DDL page. In modify mode the constructor loads the original definitions through pkgDao and
 * builds a separate working Package, while in create mode the working object is the one passed in.
 * initDialog fills the widgets, and checkField copies widget state into pkg, pkgDef and
 * pkgBodyDef. service and buildDDL pass those values, together with the originals, to the DAO.
 * okPressed validates, runs doService, offers to jump to a reported compile error line and, after
 * a successful modify, copies the new state back into orgPkg.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.editor.PlsqlComposite;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class PackageDialog extends DialogEditorAdapter {
	private Label schNameLabel;
	private Text schNameText;
	private Label pkgNameLabel;
	private CaseTextViewer pkgNameTv;
	private Text pkgNameText;
	private Label authIDLabel;
	private Combo authIDCombo;
	private Button encryptButton;
	private Label pkgLabel;
	private PlsqlComposite pkgTv;
	private Button encryptBodyButton;
	private Label pkgBodyLabel;
	private PlsqlComposite pkgBodyTv;
	
	/**
	 * Specification text taken from the editor by checkField: hint comments are stripped in create
	 * mode, and the encrypted placeholder is turned into "".
	 */
	private String pkgDef;
	private String pkgBodyDef;
	
	/**
	 * Set only in modify mode: [0] is the original specification and [1] the original body, each
	 * emptied when that part is encrypted.
	 */
	private String[] orgDef;
	
	/**
	 * Working object filled by checkField; in create mode it is the same instance as orgPkg.
	 */
	private Package pkg;
	private Package orgPkg;
	
	private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
	
	private String typeName;

	/**
	 * Result of createPackage/modifyPackage; okPressed reads [0] and [1] as the spec and body
	 * error lines and appends [2] to the confirm text.
	 */
	private String[] printMessages;

	public PackageDialog(Package pkg, int actionType) {
		this.session = SessionContext.currentSession();
		this.orgPkg = pkg;
		this.actionType = actionType;
		if (actionType == 2) {
			orgDef = pkgDao.getPackageDef(pkg);
			if (pkg.isEncrypt()) {
				// Encrypted source is never shown in the editor (the placeholder is shown
				// instead), so the original is kept as "" when it is handed to modifyPackage and
				// buildPackageModifyDDL.
				orgDef[0] = "";
			}
			if (pkg.isEncryptBody()) {
				orgDef[1] = "";
			}
			// Carries only id, name and schema, so the authid option, encrypt flags and
			// definitions come solely from checkField, while orgPkg keeps the old values for the
			// DAO to compare against.
			this.pkg = new Package();
			this.pkg.setId(pkg.getId());
			this.pkg.setName(pkg.getName());
			this.pkg.setSchema(pkg.getSchema());
		} else {
			this.pkg = pkg;
		}
		this.typeName = Messages
				.getMessage("manager.dialog.package_dialog.package");
	}

	protected String getDatabaseObjectTypeName() {
		return this.typeName;
	}

	@Override
	protected String getDatabaseObjectName() {
		return this.orgPkg.getFullName();
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.PACKAGE);
	}
	
	public String getHelpId() {
		// typeName is set to this same localized label in the constructor, so the ClassDialog id
		// is returned only if typeName holds something else.
		if (typeName.equalsIgnoreCase(Messages
				.getMessage("manager.dialog.package_dialog.package"))) {
			return "com.norrolix.manager.PackageDialog";
		}
		return "com.norrolix.manager.ClassDialog";
	}
	
	protected void addPages() {
		// Page order matters: general is page 0 and body is page 1, which the selectPage calls in
		// checkField and okPressed rely on.
		addGeneralPage();
		addPackageBodyPage();
		addDDLPage();
	}
	
	private void addGeneralPage() {
		Composite comp = newPage(Messages
				.getMessage("manager.dialog.package_dialog.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 10;
		GridData gd = null;

		schNameLabel = new Label(comp, SWT.NONE);
		schNameLabel.setText(Messages
				.getMessage("manager.dialog.package_dialog.label.schema"));
		schNameText = new Text(comp, SWT.BORDER);
		schNameText.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		schNameText.setLayoutData(gd);

		pkgNameLabel = new Label(comp, SWT.NONE);
		pkgNameLabel
				.setText(Messages.getMessage(
						"manager.dialog.package_dialog.label.object_name",
						new Object[] { typeName }));
		// The viewer mode follows the double-quote preference: 0 when object names are quoted, 1
		// otherwise.
		pkgNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		pkgNameText = pkgNameTv.getControl();
		pkgNameText.setFocus();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		pkgNameText.setLayoutData(gd);
		
		authIDLabel = new Label(comp, SWT.NONE);
		authIDLabel.setText(Messages
				.getMessage("manager.dialog.type_dialog.combo_authid"));
		authIDCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		authIDCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Item order must match the switches in initGeneralPage and checkField: 0 default, 1
		// current user, 2 definer.
		authIDCombo.setItems(new String[] { "<--DEFAULT-->",
				Messages.getMessage(
						"manager.dialog.type_dialog.combo_authid_current_user"),
				Messages.getMessage(
						"manager.dialog.type_dialog.combo_authid_definer") });
		authIDCombo.select(0);

		encryptButton = new Button(comp, SWT.CHECK);
		encryptButton.setText(Messages
				.getMessage("manager.dialog.package_dialog.encrypt_definition"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		encryptButton.setLayoutData(gd);

		pkgLabel = new Label(comp, SWT.NONE);
		pkgLabel
				.setText(Messages.getMessage(
						"manager.dialog.package_dialog.label.object_define",
						new Object[] { typeName }));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		pkgLabel.setLayoutData(gd);
		
		pkgTv = new PlsqlComposite(comp, SWT.NONE, "package");
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		pkgTv.setLayoutData(gd);
	}

	private void addPackageBodyPage() {
		Composite comp = newPage(Messages
				.getMessage("manager.dialog.package_dialog.page.object_body",
						new Object[] { typeName }));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;
		GridData gd = null;

		encryptBodyButton = new Button(comp, SWT.CHECK);
		encryptBodyButton
				.setText(Messages
						.getMessage("manager.dialog.package_dialog.encrypt_definition"));

		pkgBodyLabel = new Label(comp, SWT.NONE);
		pkgBodyLabel.setText(Messages.getMessage(
				"manager.dialog.package_dialog.label.object_body_define",
				new Object[] { typeName }));
		
		pkgBodyTv = new PlsqlComposite(comp, SWT.NONE, "package body");
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		pkgBodyTv.setLayoutData(gd);
	}

	protected void initDialog() {
		// The base setup runs first, then each page is filled from orgPkg and orgDef.
		super.initDialog();
		initGeneralPage();
		initPackageBodyPage();
	}

	/**
	 * 在创建的时候为Package Specification加添提示信息，使其较容易理解与读懂
	 * @return
	 */
	public static String getDefaultPackageSpecification(){
		// Wraps the 13 localized hint lines in a single block comment, each line followed by the
		// platform separator, so filterInfo removes the whole block in create mode if the user
		// leaves it in place.
		StringBuilder info = new StringBuilder();
		info.append("/*");info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info1"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info2"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info3"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info4"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info5"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info6"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info7"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info8"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info9"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info10"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info11"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info12"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.head.info13"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append("*/");info.append(StringUtil.LINE_SEPARATOR);
		return info.toString();
	}
	private void initGeneralPage() {
		// The schema is shown read-only in both modes; in create mode the name field stays
		// editable and empty.
		schNameText.setText(this.orgPkg.getSchema().getName());
		StringBuilder info = new StringBuilder();
		if (this.actionType == 1) {
			info.append(getDefaultPackageSpecification());
			pkgTv.getSqlTextViewer().setText(info.toString());
		} else {
			// The name cannot change during a modify, which is why checkField sets the name only
			// in create mode.
			pkgNameText.setText(this.orgPkg.getName());
			pkgNameText.setEditable(false);

			switch (this.orgPkg.getAuthIDOption()) {
			case Package.AUTHID_OPTION_DEFAULT:
				authIDCombo.select(0);
				break;
			case Package.AUTHID_OPTION_CURRENT_USER:
				authIDCombo.select(1);
				break;
			case Package.AUTHID_OPTION_DEFINER:
				authIDCombo.select(2);
				break;
			// An unknown option leaves the combo at index 0, as selected in addGeneralPage.
			default:
			}
			
			// Plain specifications show the loaded text; encrypted ones show the placeholder,
			// which checkField later maps back to "".
			if ( !this.orgPkg.isEncrypt()) {
				encryptButton.setSelection(false);
				pkgTv.getSqlTextViewer().setText(this.orgDef[0]);
			} else {
				encryptButton.setSelection(true);
				this.pkgTv.getSqlTextViewer().setText(Globals.ENCRYPTED_TEXT);
				// clear the encrypted placeholder once the user clicks into the editor
				this.pkgTv.getSqlTextViewer().getControl().addListener(
						SWT.MouseUp, new Listener() {
							public void handleEvent(Event event) {
								// The placeholder is cleared only while the text still equals it,
								// so later clicks keep whatever the user has typed.
								if (PackageDialog.this.actionType == 2
										&& Globals.ENCRYPTED_TEXT
												.equals(PackageDialog.this.pkgTv
														.getSqlTextViewer()
														.getText())) {
									PackageDialog.this.pkgTv
											.getSqlTextViewer()
											.setText("");
								}
							}
						});
			}

		}
	}

	/**
	 * 创建Package Body时添加提示信息，使得较容易读懂与理解
	 * @return
	 */
	public static String getDefaultPackageBody(){
		// Builds the same kind of single block comment as the specification hint, here from 26
		// localized lines.
		StringBuilder info = new StringBuilder();
		info.append("/*");info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info1"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info2"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info3"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info4"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info5"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info6"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info7"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info8"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info9"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info10"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info11"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info12"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info13"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info14"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info15"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info16"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info17"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info18"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info19"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info20"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info21"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info22"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info23"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info24"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info25"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages
				.getMessage("manager.dialog.package_dialog.body.info26"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append("*/");info.append(StringUtil.LINE_SEPARATOR);
		return info.toString();
	}
	private void initPackageBodyPage() {
		StringBuilder info = new StringBuilder();
		// In create mode the body editor starts with the hint block and the encrypt box stays
		// unchecked; otherwise it mirrors initGeneralPage for the body.
		if(this.actionType == 1){
			info.append(getDefaultPackageBody());
			pkgBodyTv.getSqlTextViewer().setText(info.toString());
		}else{
			if ( !this.orgPkg.isEncryptBody()) {
				encryptBodyButton.setSelection(false);
				pkgBodyTv.getSqlTextViewer().setText(this.orgDef[1]);
			}else{
				encryptBodyButton.setSelection(true);
				this.pkgBodyTv.getSqlTextViewer()
						.setText(Globals.ENCRYPTED_TEXT);
				// clear the encrypted placeholder once the user clicks into the editor
				this.pkgBodyTv
						.getSqlTextViewer()
						.getControl()
						.addListener(
								SWT.MouseUp,
								new Listener() {
									public void handleEvent(Event event) {
										if (PackageDialog.this.actionType == 2
												&& Globals.ENCRYPTED_TEXT
														.equals(PackageDialog.this.pkgBodyTv
																.getSqlTextViewer()
																.getText())) {
											PackageDialog.this.pkgBodyTv
													.getSqlTextViewer()
													.setText("");
										}
									}
								});
			}
		}
		

	}

	protected void okPressed() {
		// checkField(true) both validates and fills pkg, pkgDef and pkgBodyDef; on failure it has
		// already shown an error and selected a page, so nothing else runs.
		if (checkField(true)) {
			Throwable t = doService();
			// The confirm dialog appears only when a spec or body error line is present; a null
			// printMessages skips it.
			if ((this.printMessages != null && (StringUtil
					.isNotEmpty(this.printMessages[0]) || StringUtil
					.isNotEmpty(this.printMessages[1])))) {
				boolean compile = false;
				compile = SimpleMessageDialog
						.openConfirm(
								this.getShell(),
								new StringBuilder()
										.append(
												Messages
														.getMessage(
																"manager.dialog.package_dialog.error.compile_fail",
																new Object[] { typeName }))
										.append(SystemUtil.LINE_SEPARATOR)
										.append(this.printMessages[2])
										.toString());
				// When the user accepts, the editor jumps to the error and the method returns with
				// the dialog still open. When the user declines, the flow falls through to the
				// exception check and may close the dialog.
				if (compile) {
					// select the reported error line in the corresponding editor
					if (this.printMessages[0] != null) {
						// printMessages[0] and [1] hold the reported error line number for the
						// spec and the body as text. The statement sent starts with its own
						// "create ... as" line, so subtracting 1 gives the editor line and
						// getOffsetAtLine(line-1) the zero-based widget line; an error on that
						// first line selects the editor's first line. A non-numeric value makes
						// Integer.valueOf throw NumberFormatException.
						int line = Math.max(1, Integer.valueOf(this.printMessages[0]) - 1);
						int lineCount = this.pkgTv.getSqlTextViewer().getTextWidget().getLineCount();
						int offsetStart = this.pkgTv
								.getSqlTextViewer().getTextWidget()
								.getOffsetAtLine(line-1);
						int offsetEnd;
						if(line == lineCount){
							offsetEnd = this.pkgTv
									.getSqlTextViewer().getTextWidget().getText()
									.length();
						}else{
							offsetEnd = this.pkgTv
								.getSqlTextViewer().getTextWidget()
								.getOffsetAtLine(line);
						}
						this.pkgTv.getSqlTextViewer().getTextWidget()
								.setSelection(offsetStart, offsetEnd);
					} else if (this.printMessages[1] != null) {
						// Same line arithmetic for the body; this branch is reached only when no
						// spec error line is given.
						int line = Math.max(1, Integer.valueOf(this.printMessages[1]) - 1);
						int lineCount = this.pkgBodyTv.getSqlTextViewer().getTextWidget().getLineCount();
						int offsetStart = this.pkgBodyTv
								.getSqlTextViewer().getTextWidget()
								.getOffsetAtLine(line-1);
						int offsetEnd;
						if(line == lineCount){
							offsetEnd = this.pkgBodyTv
									.getSqlTextViewer().getTextWidget().getText()
									.length();
						}else{
							offsetEnd = this.pkgBodyTv
								.getSqlTextViewer().getTextWidget()
								.getOffsetAtLine(line);
						}
						this.pkgBodyTv.getSqlTextViewer().getTextWidget()
								.setSelection(offsetStart, offsetEnd);
					}
					// Shows the page of the editor that was just selected: the general page for a
					// spec error, otherwise the body page.
					this.selectPage((this.printMessages[0] != null) ? 0 : 1);
					return;
				}
			}
			// A failure from doService is reported with a create or modify message, and the dialog
			// stays open for another attempt.
			if (t!= null) {
				if (1 == this.actionType)
					ExceptionDialog
							.showException(
									this.getShell(),
									Messages
											.getMessage(
													"manager.dialog.package_dialog.error.create_fail",
													new Object[] { typeName }),
									t);
				else {
					ExceptionDialog
							.showException(
									this.getShell(),
									Messages
											.getMessage(
													"manager.dialog.package_dialog.error.modify_fial",
													new Object[] { typeName }),
									t);
				}
				return;
			}
			// After a successful modify, the caller's Package object gets the new encrypt flags
			// and definitions.
			if (this.actionType == 2) {
				resetPackage(this.pkg);
			}
			super.okPressed();
		}
	}

	protected void service() {
		// beforeService runs first; create applies the double-quote preference to pkg, and modify
		// also passes orgPkg and the original texts so the DAO can compare them.
		beforeService();
		if (1 == this.actionType) {
			pkg.setAddDoubleQuote(ManagerPreference
					.isAddDoubleQuoteForObjectName());
			this.printMessages = this.pkgDao.createPackage(this.pkg,
					this.pkgDef, this.pkgBodyDef);
		} else {
			this.printMessages = this.pkgDao.modifyPackage(this.pkg,
					this.orgPkg, this.pkgDef, this.orgDef[0], this.pkgBodyDef,
					this.orgDef[1]);
		}
	}

	@Override
	protected String buildDDL() {
		// Refreshes the fields without showing error dialogs, so a preview can be built even with
		// an empty name or definition.
		checkField(false);
		StringBuilder sql = new StringBuilder();
		List<String> sqls = null;
		if (1 == this.actionType) {
			pkg.setAddDoubleQuote(ManagerPreference
					.isAddDoubleQuoteForObjectName());
			sqls = this.pkgDao.buildPackageCreateDDL(this.pkg, this.pkgDef,
					this.pkgBodyDef);
		} else {
			sqls = this.pkgDao.buildPackageModifyDDL(this.pkg, this.orgPkg,
					this.pkgDef, this.orgDef[0], this.pkgBodyDef, this.orgDef[1]);
		}
		for (String str : sqls) {
			// Each statement is followed by two separators, leaving a blank line between
			// statements in the preview.
			sql.append(new StringBuilder()
					.append(str)
					.append(StringUtil.LINE_SEPARATOR)
					.append(StringUtil.LINE_SEPARATOR)
					.toString());
		}
		return sql.toString();
	}

	private boolean checkField(boolean check) {
		// With check false, no dialog is shown and the method always returns true; the name is
		// stored even when it is empty.
		if (this.actionType == 1) {
			String val = StringUtil.trimToEmpty(this.pkgNameText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog
						.openError(
								this.getShell(),
								Messages
										.getMessage(
												"manager.dialog.package_dialog.error.name_can_not_be_null",
												new Object[] { typeName }));
				this.selectPage(0);
				pkgNameText.setFocus();
				return false;
			}
			this.pkg.setName(val);
		}
		switch (this.authIDCombo.getSelectionIndex()) {
		case 0:
			this.pkg.setAuthIDOption(Package.AUTHID_OPTION_DEFAULT);
			break;
		case 1:
			this.pkg.setAuthIDOption(Package.AUTHID_OPTION_CURRENT_USER);
			break;
		case 2:
			this.pkg.setAuthIDOption(Package.AUTHID_OPTION_DEFINER);
			break;
		default:
		}
		this.pkg.setEncrypt(this.encryptButton.getSelection());
		this.pkgDef = StringUtil.trimToEmpty(filterInfo(StringUtil
				.trimToEmpty(this.pkgTv.getSqlTextViewer()
						.getText())));
		if (StringUtil.equals(Globals.ENCRYPTED_TEXT, this.pkgDef))
			this.pkgDef = "";
		// An empty specification is rejected in create mode, or in modify mode when encryption is
		// unchecked; a modify with encryption checked may leave it empty.
		if (check
				&& StringUtil.isEmpty(this.pkgDef)
				&& (this.actionType == 1 || 
						!this.encryptButton.getSelection())) {
			SimpleMessageDialog
					.openError(
							this.getShell(),
							Messages
									.getMessage(
											"manager.dialog.package_dialog.error.define_can_not_be_null",
											new Object[] { typeName }));
			this.selectPage(0);
			this.pkgTv.setFocus();

			return false;
		}

		// The body is never validated, so an empty body is accepted and passed on as "".
		this.pkg.setEncryptBody(this.encryptBodyButton.getSelection());
		this.pkgBodyDef = StringUtil.trimToEmpty(filterInfo(StringUtil
				.trimToEmpty(this.pkgBodyTv.getSqlTextViewer()
						.getText())));
		if (StringUtil.equals(Globals.ENCRYPTED_TEXT, this.pkgBodyDef))
			this.pkgBodyDef = "";
		return true;
	}
	/*
	 * 在创建时，为方便起见，会在sql中加入一些提示信息。
	 * 当update SQL时需要去掉这些信息
	 * 目前仅用来去掉Package Specification与Package Body所加入的提示信息
	 */
	private String filterInfo(String orgStr){
		if(this.actionType == 1){
			if(StringUtil.isEmpty(orgStr))
				return "";
			int idx1 = orgStr.indexOf("/*");
			int idx2 = orgStr.indexOf("*/");
			if(idx1!=-1 && idx2!=-1){
				return orgStr.substring(0, idx1)+filterInfo(orgStr.substring(idx2+2));
			}
			return orgStr;
		}else{
			return orgStr;
		}
	}
	private void resetPackage(Package pkg) {
		// Copies only the encrypt flags and the spec and body definitions into orgPkg; name,
		// schema and authid option are left as they were.
		this.orgPkg.setEncrypt(pkg.isEncrypt());
		this.orgPkg.setPackDef(pkg.getPackDef());
		this.orgPkg.setEncryptBody(pkg.isEncryptBody());
		this.orgPkg.setPackBody(pkg.getPackBody());
	}
}
