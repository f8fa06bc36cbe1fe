/*
 * Runs the dialog that creates or modifies a database class object, in either a normal form or a
 * Java form. The dialog has a general page, a body page and a DDL page. A type combo switches one
 * StackLayout on each content page, so only the controls for the chosen form are shown. checkField
 * copies the widget state into clazz, pkgDef and pkgBodyDef, and service and buildDDL then pass
 * those values to the package DAO. In modify mode, orgClazz and orgDef keep the stored state as
 * the baseline, and orgClazz takes the edits only after the service succeeds.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.PlsqlComposite;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Class;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class ClassDialog extends DialogEditorAdapter {
	/**
	 * Localized label for this object type, set once in the constructor; it is inserted into page
	 * titles, labels and error messages.
	 */
	private String typeName;

	private Label schNameLabel;

	private Text schNameText;

	private Label pkgNameLabel;

	private CaseTextViewer pkgNameTv;

	private Text pkgNameText;

	// 类型选择
	private Combo clazzTypeCombo;

	private Composite clazzTypeGeneralComp;

	private Composite bodyPageComp;

	private Composite normalClazzGeneralComp;

	private Composite normalClazzBodyComp;

	private Composite javaClazzBodyComp;

	private Composite javaClazzGeneralComp;

	private StackLayout stackGeneralLayout;

	private StackLayout stackBodyLayout;

	// 普通类的组件
	private Label authIDLabel;

	private Combo authIDCombo;

	private Button encryptButton;

	/**
	 * Package DAO that does all reads and writes for classes: loading definitions, listing parent
	 * candidates, and creating or modifying the object.
	 */
	private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);

	private Label pkgLabel;

	private PlsqlComposite pkgTv;

	private Button encryptBodyButton;

	private Label normalClazzBodyLabel;

	private PlsqlComposite normaClazzBodyTv;

	// java类的组件
	private Button isPublicButton;

	private Button isAbstractButton;

	private Button isFinalButton;

	private Label javaClazzBodyLabel;

	private PlsqlComposite javaClazzBodyTv;

	/**
	 * Specification text collected by the normal-class branch of checkField, with block comments
	 * stripped in create mode and the encrypted placeholder turned into "".
	 */
	private String pkgDef;

	/**
	 * Body text collected by checkField from whichever body viewer matches the chosen class kind.
	 */
	private String pkgBodyDef;

	// orgDef[0] 代表 定义 orgDef[1] 代表 实现
	private String[] orgDef;

	/**
	 * Object the dialog edits: a separate copy in mode 2, otherwise the same instance as orgClazz.
	 */
	private Class clazz;

	/**
	 * Object passed in by the caller; in mode 2 it stays the unedited baseline for the modify DDL
	 * until okPressed copies the edits back.
	 */
	private Class orgClazz;

	private Button notFinalButton;

	private Button underButton;

	private Combo parentSchText;

	private Combo parentNameText;

	private Button notInstantiableButton;

	// 用于组件初始化的Schema
	private ISchemaDao schDao = DaoFactory.getDao(ISchemaDao.class);

	// Schema Combo items
	private Map<String, Schema> schemaMap;

	// Class Combo items
	private Map<String, com.norrolix.manager.model.Package> classMap;

	/**
	 * Mode 2 loads the stored specification and body, and blanks any encrypted part so its text is
	 * never shown and modification compares against "". Edits then go to a copy made with reset,
	 * which keeps the passed object unchanged until the save succeeds. In any other mode the
	 * dialog edits the passed object directly and orgDef is not loaded.
	 */
	public ClassDialog(Class clazz, int actionType) {
		super();
		this.session = SessionContext.currentSession();
		this.orgClazz = clazz;
		this.actionType = actionType;
		if (actionType == 2) {
			orgDef = pkgDao.getPackageDef(clazz);
			if (clazz.isEncrypt()) {
				orgDef[0] = "";
			}
			if (clazz.isEncryptBody()) {
				orgDef[1] = "";
			}
			this.clazz = new Class();
			this.clazz.reset(clazz);

		} else {
			this.clazz = clazz;
		}

		this.typeName = Messages.getMessage("manager.dialog.package_dialog.class");
	}

	/**
	 * Builds the starting specification text for a new class: localized hint lines, each followed
	 * by a line separator, all inside one block comment. Because the whole template is a single
	 * comment, filterInfo removes it in create mode if the user leaves it in place.
	 */
	public static String getDefaultPackageSpecification() {
		StringBuilder info = new StringBuilder();
		info.append("/*");
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.package_dialog.head.info1"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info1"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info2"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info3"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info4"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info5"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info6"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info7"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info8"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.head.info9"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append("*/");
		info.append(StringUtil.LINE_SEPARATOR);
		return info.toString();
	}

	protected String getDatabaseObjectTypeName() {
		return typeName;
	}

	protected String getDatabaseObjectName() {
		return orgClazz.getFullName();
	}

	public Image getTitleImage() {
		return ImageFactory.getImage(Images.CLASS);
	}

	/**
	 * typeName is set to the class message in the constructor, so the package help id is returned
	 * only if that text matches the package message, ignoring case.
	 */
	public String getHelpId() {
		if (typeName.equalsIgnoreCase(Messages.getMessage("manager.dialog.package_dialog.package"))) {
			return "com.norrolix.manager.PackageDialog";
		} else {
			return "com.norrolix.manager.ClassDialog";
		}
	}

	/**
	 * The general page is built first, which makes it page index 0; checkField relies on that
	 * index through selectPage(0) when it sends the user back to a field that failed validation.
	 */
	protected void addPages() {
		addGeneralPage();
		addPackageBodyPage();
		addDDLPage();
	}

	/************
	 * 
	 * 内部通用类页面，内部包含两个页面
	 * 
	 ************/

	private void addGeneralPage() {

		Composite comp = newPage(Messages.getMessage("manager.dialog.package_dialog.page.general"));

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 10;

		schNameLabel = new Label(comp, SWT.NONE);
		schNameLabel.setText(Messages.getMessage("manager.dialog.package_dialog.label.schema"));

		schNameText = new Text(comp, SWT.BORDER);
		schNameText.setEditable(false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		schNameText.setLayoutData(gd);

		pkgNameLabel = new Label(comp, SWT.NONE);
		pkgNameLabel.setText(Messages.getMessage("manager.dialog.package_dialog.label.object_name",
				new Object[] { typeName }));

		// The mode argument given to the viewer depends on the preference for double-quoting
		// object names: 0 when quoting is on, 1 when it is off.
		pkgNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		pkgNameText = pkgNameTv.getControl();
		pkgNameText.setFocus();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		pkgNameText.setLayoutData(gd);

		Label clazzTypeLabel = new Label(comp, SWT.NONE);
		clazzTypeLabel.setText(Messages.getMessage("manager.dialog.package_dialog.label.class_type"));

		// 添加类型选择
		clazzTypeCombo = new Combo(comp, SWT.READ_ONLY);
		clazzTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Index 0 means normal class and index 1 means Java class. updateClazzStack,
		// updateParentNameCombo and checkField all depend on this order.
		clazzTypeCombo.setItems(new String[] { Messages.getMessage("manager.dialog.package_dialog.item.normal_class"),
				Messages.getMessage("manager.dialog.package_dialog.item.java_class") });

		clazzTypeCombo.select(0);

		// 创建父对象
		Composite superComp = new Composite(comp, SWT.NONE);
		// Five columns: the parent checkbox, the schema combo, the "." separator, and the name
		// combo, which spans the last two columns.
		gl = new GridLayout();
		gl.numColumns = 5;
		gl.makeColumnsEqualWidth = false;
		gl.verticalSpacing = 10;
		gl.marginWidth = 0;
		superComp.setLayout(gl);
		superComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		underButton = new Button(superComp, SWT.CHECK | SWT.TOP);
		underButton.setText(Messages.getMessage("manager.dialog.package_dialog.under_parent"));
		// The parent combos are enabled only while the checkbox is ticked, which matches
		// checkField reading them only in that state.
		underButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (underButton.getSelection()) {
					parentSchText.setEnabled(true);
					parentNameText.setEnabled(true);
				} else {
					parentSchText.setEnabled(false);
					parentNameText.setEnabled(false);
				}
			}
		});

		parentSchText = new Combo(superComp, SWT.BORDER | SWT.READ_ONLY);
		parentSchText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		parentSchText.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Changing the parent schema reloads the list of candidate parent names from that
				// schema.
				updateParentNameCombo();
			}
		});

		Label underLabel = new Label(superComp, SWT.NONE);
		underLabel.setText(".");

		parentNameText = new Combo(superComp, SWT.BORDER | SWT.READ_ONLY);
		parentNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		clazzTypeGeneralComp = new Composite(comp, SWT.NONE);
		clazzTypeGeneralComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Both composites are children of the same parent, and topControl decides which one is
		// visible. Normal class is shown first to match combo index 0.
		stackGeneralLayout = new StackLayout();
		clazzTypeGeneralComp.setLayout(stackGeneralLayout);

		normalClazzGeneralComp = new Composite(clazzTypeGeneralComp, SWT.SINGLE);
		javaClazzGeneralComp = new Composite(clazzTypeGeneralComp, SWT.SINGLE);

		stackGeneralLayout.topControl = normalClazzGeneralComp;

		clazzTypeCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The stacks are swapped first; the parent list is then reloaded because it holds
				// only classes of the selected kind.
				updateClazzStack();
				updateParentNameCombo();
			}
		});

		createNormalClassLayout(normalClazzGeneralComp);
		createJavaClassLayout(javaClazzGeneralComp);

	}

	private void createNormalClassLayout(Composite normalClazzComp) {
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;
		gl.verticalSpacing = 10;
		normalClazzComp.setLayout(gl);

		authIDLabel = new Label(normalClazzComp, SWT.NONE);
		authIDLabel.setText(Messages.getMessage("manager.dialog.type_dialog.combo_authid"));

		authIDCombo = new Combo(normalClazzComp, SWT.BORDER | SWT.READ_ONLY);
		authIDCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// The item order (default, current user, definer) maps to indexes 0, 1 and 2 in both
		// initGeneralPage and checkField, so the three places must change together.
		authIDCombo.setItems(new String[] { "<--DEFAULT-->",
				Messages.getMessage("manager.dialog.type_dialog.combo_authid_current_user"),
				Messages.getMessage("manager.dialog.type_dialog.combo_authid_definer") });

		authIDCombo.select(0);

		notFinalButton = new Button(normalClazzComp, SWT.CHECK);
		notFinalButton.setText(Messages.getMessage("manager.dialog.package_dialog.not_final"));

		notInstantiableButton = new Button(normalClazzComp, SWT.CHECK);
		notInstantiableButton.setText(Messages.getMessage("manager.dialog.package_dialog.not_instantiable"));

		encryptButton = new Button(normalClazzComp, SWT.CHECK);
		encryptButton.setText(Messages.getMessage("manager.dialog.package_dialog.encrypt_definition"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		encryptButton.setLayoutData(gd);

		pkgLabel = new Label(normalClazzComp, SWT.NONE);
		pkgLabel.setText(Messages.getMessage("manager.dialog.package_dialog.label.object_define",
				new Object[] { typeName }));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		pkgLabel.setLayoutData(gd);

		// The string argument sets the editor kind: "class" here, "class body" and "java class"
		// for the viewers on the body page.
		pkgTv = new PlsqlComposite(normalClazzComp, SWT.NONE, "class");
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		pkgTv.setLayoutData(gd);
	}

	private void createJavaClassLayout(Composite jclazzComp) {
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;
		gl.verticalSpacing = 10;
		jclazzComp.setLayout(gl);

		isPublicButton = new Button(jclazzComp, SWT.CHECK);
		isPublicButton.setText(Messages.getMessage("manager.dialog.package_dialog.jclass_public"));
		isPublicButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		isAbstractButton = new Button(jclazzComp, SWT.CHECK);
		isAbstractButton.setText(Messages.getMessage("manager.dialog.package_dialog.jclass_abstract"));
		isFinalButton = new Button(jclazzComp, SWT.CHECK);
		isFinalButton.setText(Messages.getMessage("manager.dialog.package_dialog.jclass_final"));
		// Abstract and final exclude each other: ticking either one disables the other, and
		// clearing it enables the other again.
		isAbstractButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				isFinalButton.setEnabled(!isAbstractButton.getSelection());
			}

		});
		isFinalButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				isAbstractButton.setEnabled(!isFinalButton.getSelection());
			}

		});
	}

	private void addPackageBodyPage() {

		bodyPageComp = newPage(Messages.getMessage("manager.dialog.package_dialog.page.object_body",
				new Object[] { typeName }));

		// The page's GridLayout is read first and then replaced on the page by a StackLayout. That
		// same GridLayout instance is then given to both stacked child composites.
		GridLayout gl = (GridLayout) bodyPageComp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		stackBodyLayout = new StackLayout();
		bodyPageComp.setLayout(stackBodyLayout);

		normalClazzBodyComp = new Composite(bodyPageComp, SWT.NONE);
		normalClazzBodyComp.setLayout(gl);
		javaClazzBodyComp = new Composite(bodyPageComp, SWT.NONE);
		javaClazzBodyComp.setLayout(gl);
		// As on the general page, the normal-class body is shown first; updateClazzStack switches
		// both pages together.
		stackBodyLayout.topControl = normalClazzBodyComp;

		encryptBodyButton = new Button(normalClazzBodyComp, SWT.CHECK);
		encryptBodyButton.setText(Messages.getMessage("manager.dialog.package_dialog.encrypt_definition"));

		normalClazzBodyLabel = new Label(normalClazzBodyComp, SWT.NONE);
		normalClazzBodyLabel.setText(Messages.getMessage("manager.dialog.package_dialog.label.object_body_define",
				new Object[] { typeName }));
		normaClazzBodyTv = new PlsqlComposite(normalClazzBodyComp, SWT.NONE, "class body");
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);

		normaClazzBodyTv.setLayoutData(gd);

		javaClazzBodyLabel = new Label(javaClazzBodyComp, SWT.NONE);
		javaClazzBodyLabel.setText(Messages.getMessage("manager.dialog.package_dialog.label.object_body_define",
				new Object[] { typeName }));

		javaClazzBodyTv = new PlsqlComposite(javaClazzBodyComp, SWT.NONE, "java class");
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		javaClazzBodyTv.setLayoutData(gd);
	}

	/**
	 * The general page is filled before the body page. initPackageBodyPage rebuilds the parent
	 * combos, so it must run afterwards and re-apply the stored parent.
	 */
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
		initPackageBodyPage();
	}

	private void initGeneralPage() {
		schNameText.setText(orgClazz.getSchema().getName());
		// In create mode nothing is under a parent yet, so the parent combos start disabled and
		// the specification viewer gets the template.
		if (actionType == 1) {
			parentSchText.setEnabled(false);
			parentNameText.setEnabled(false);
			pkgTv.getSqlTextViewer().setText(getDefaultPackageSpecification());

		} else {
			pkgNameText.setText(orgClazz.getName());
			pkgNameText.setEditable(false);

			underButton.setSelection(orgClazz.isUnderParent());
			if (orgClazz.isUnderParent()) {
				// These values are applied again in initPackageBodyPage, because
				// updateParentSchemaCombo clears the combo and reselects the session user.
				parentSchText.setText(orgClazz.getParentSchema());
				parentSchText.setEnabled(true);
				parentNameText.setText(orgClazz.getParentName());
				parentNameText.setEnabled(true);
			} else {
				parentSchText.setEnabled(false);
				parentNameText.setEnabled(false);
			}

			// The class kind cannot change once the object exists. Programmatic select does not
			// fire the selection listener, so the Java branch calls updateClazzStack itself.
			clazzTypeCombo.select(orgClazz.isJavaClass() ? 1 : 0);
			clazzTypeCombo.setEnabled(false);

			if (orgClazz.isJavaClass()) {
				isAbstractButton.setSelection(orgClazz.isAbstract());
				isFinalButton.setSelection(orgClazz.isFinal());
				isPublicButton.setSelection(orgClazz.isPublic());
				// Restores the mutual exclusion between abstract and final for a stored object,
				// because the selection listeners do not run on setSelection.
				if (orgClazz.isFinal()) {
					isAbstractButton.setEnabled(false);
				}
				if (orgClazz.isAbstract()) {
					isFinalButton.setEnabled(false);
				}

				updateClazzStack();
			} else {
				notFinalButton.setSelection(orgClazz.isNotFinal());
				notInstantiableButton.setSelection(orgClazz.isNotInstantiable());

				switch (orgClazz.getAuthIDOption()) {
				case com.norrolix.manager.model.Package.AUTHID_OPTION_DEFAULT:
					authIDCombo.select(0);
					break;
				case com.norrolix.manager.model.Package.AUTHID_OPTION_CURRENT_USER:
					authIDCombo.select(1);
					break;
				case com.norrolix.manager.model.Package.AUTHID_OPTION_DEFINER:
					authIDCombo.select(2);
					break;
				default:
					break;
				}

				// An encrypted specification shows a placeholder instead of text. The mouse-up
				// listener clears the placeholder on the first click so the user starts from empty
				// text, and checkField also treats an untouched placeholder as "".
				if (!orgClazz.isEncrypt()) {
					encryptButton.setSelection(false);
					pkgTv.getSqlTextViewer().setText(orgDef[0]);
				} else {
					encryptButton.setSelection(true);
					pkgTv.getSqlTextViewer().setText(Globals.ENCRYPTED_TEXT);
					pkgTv.getSqlTextViewer().getControl().addListener(SWT.MouseUp, new Listener() {
						public void handleEvent(Event event) {

							if (actionType == 2) {
								if (Globals.ENCRYPTED_TEXT.equals(pkgTv.getSqlTextViewer().getText())) {
									pkgTv.getSqlTextViewer().setText("");
								}
							}
						}
					});

				}

			}
		}
	}

	public static String[] getDefaultClassBody() {
		StringBuilder info = new StringBuilder();
		info.append("/* JCLASS");
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info1"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info2"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info3"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info4"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info5"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info6"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info7"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info8"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info9"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.jclass_dialog.body.info10"));
		info.append(StringUtil.LINE_SEPARATOR);

		info.append("*/");
		info.append(StringUtil.LINE_SEPARATOR);

		String jclass = info.toString();

		info = new StringBuilder();
		info.append("/* CLASS");
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info1"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info2"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info3"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info4"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info5"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info6"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info7"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info8"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info9"));
		info.append(StringUtil.LINE_SEPARATOR);

		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info10"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info11"));
		info.append(StringUtil.LINE_SEPARATOR);

		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info12"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info13"));
		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info14"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info15"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info16"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info17"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info18"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info19"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info20"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info21"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info22"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append(Messages.getMessage("manager.dialog.class_dialog.body.info23"));

		info.append(StringUtil.LINE_SEPARATOR);
		info.append("*/");
		info.append(StringUtil.LINE_SEPARATOR);
		String clazz = info.toString();

		return new String[] { jclass, clazz };

	}

	private void initPackageBodyPage() {
		// The schema list has to be loaded first, because updateParentNameCombo looks up the
		// selected schema in schemaMap.
		updateParentSchemaCombo();
		updateParentNameCombo();
		// The parent schema is reselected after the reload, the name list is rebuilt for that
		// schema, and only then can the stored parent name be selected.
		if (actionType == 2 && orgClazz.isUnderParent()) {
			parentSchText.setText(orgClazz.getParentSchema());
			updateParentNameCombo();
			parentNameText.setText(orgClazz.getParentName());
		}

		// In create mode both body viewers get templates, since the user may still switch the
		// class kind before saving.
		if (actionType == 1) {
			String[] body = getDefaultClassBody();
			javaClazzBodyTv.getSqlTextViewer().setText(body[0]);
			normaClazzBodyTv.getSqlTextViewer().setText(body[1]);
		} else {
			if (orgClazz.isJavaClass()) {
				javaClazzBodyTv.getSqlTextViewer().setText(orgDef[1]);
			} else {
				if (!orgClazz.isEncryptBody()) {
					encryptBodyButton.setSelection(false);
					normaClazzBodyTv.getSqlTextViewer().setText(orgDef[1]);
				} else {
					encryptBodyButton.setSelection(true);
					normaClazzBodyTv.getSqlTextViewer().setText(Globals.ENCRYPTED_TEXT);
					// Same placeholder-clearing behaviour as the encrypted specification, applied
					// to the normal-class body viewer.
					normaClazzBodyTv.getSqlTextViewer().getControl().addListener(SWT.MouseUp, new Listener() {
						public void handleEvent(Event event) {

							if (actionType == 2) {
								if (Globals.ENCRYPTED_TEXT.equals(normaClazzBodyTv.getSqlTextViewer().getText())) {
									normaClazzBodyTv.getSqlTextViewer().setText("");
								}
							}
						}
					});
				}
			}
		}

	}

	/**
	 * Switches the general and body stacks together so both pages show the same class kind.
	 * layout() must be called for a StackLayout to show the new top control.
	 */
	private void updateClazzStack() {
		if (clazzTypeCombo.getSelectionIndex() == 0) {
			stackGeneralLayout.topControl = normalClazzGeneralComp;
			stackBodyLayout.topControl = normalClazzBodyComp;

		} else if (1 == clazzTypeCombo.getSelectionIndex()) {
			stackGeneralLayout.topControl = javaClazzGeneralComp;
			stackBodyLayout.topControl = javaClazzBodyComp;
		}
		clazzTypeGeneralComp.layout();
		bodyPageComp.layout();
	}

	private void updateParentSchemaCombo() {

		// Rebuilds the combo and the name-to-schema map together. If two schemas share a name, the
		// combo lists both but the map keeps the later one.
		parentSchText.removeAll();
		if (schemaMap == null) {
			schemaMap = new HashMap<String, Schema>();
		} else {
			schemaMap.clear();
		}

		// The dialog's own session is made current before each DAO call.
		SessionContext.setCurrentSession(session);
		List<Schema> schemaList = schDao.getSchemas();
		for (Schema schema : schemaList) {
			schemaMap.put(schema.getName(), schema);
			parentSchText.add(schema.getName());
		}

		// Defaults the parent schema to the session user's name.
		parentSchText.setText(session.getUserName());

	}

	private void updateParentNameCombo() {
		parentNameText.removeAll();
		if (classMap == null) {
			classMap = new HashMap<String, com.norrolix.manager.model.Package>();
		} else {
			classMap.clear();
		}

		SessionContext.setCurrentSession(session);
		// Looks up the Schema object by the text shown in the schema combo, then lists that
		// schema's packages.
		List<com.norrolix.manager.model.Package> classList = pkgDao.getPackages(schemaMap.get(parentSchText.getText()),
				true, null, false);

		// Each entry is cast to Class and kept only if its kind matches the type combo: index 0
		// keeps normal classes and index 1 keeps Java classes.
		for (com.norrolix.manager.model.Package cls : classList) {
			if (clazzTypeCombo.getSelectionIndex() == 0 && !((Class) cls).isJavaClass()) {
				classMap.put(cls.getName(), cls);
				parentNameText.add(cls.getName());
			} else if (1 == clazzTypeCombo.getSelectionIndex() && ((Class) cls).isJavaClass()) {
				classMap.put(cls.getName(), cls);
				parentNameText.add(cls.getName());
			}
		}

		// Selects the first candidate. If the list is empty the index is out of range, SWT ignores
		// it, and the combo stays blank, which checkField rejects when the parent box is ticked.
		parentNameText.select(0);
	}

	/**
	 * Validation runs with check set to true, so the first missing value stops the save. A
	 * non-null throwable from doService shows the create or modify error and keeps the dialog
	 * open.
	 */
	protected void okPressed() {
		if (checkField(true)) {
			Throwable t = doService();
			if (t != null) {
				if (1 == actionType) {
					ExceptionDialog.showException(getShell(), Messages.getMessage(
							"manager.dialog.package_dialog.error.create_fail", new Object[] { typeName }), t);

				} else {
					ExceptionDialog.showException(getShell(), Messages.getMessage(
							"manager.dialog.package_dialog.error.modify_fial", new Object[] { typeName }), t);
				}
				return;
			}
			// Only after a successful modify does the caller's object take the edited values, so a
			// failed save leaves it unchanged.
			if (actionType == 2) {
				orgClazz.reset(clazz);
			}

			super.okPressed();
		}
	}

	protected void service() {
		beforeService();
		if (1 == actionType) {
			// New objects take the current double-quote preference at save time, in the same way
			// as buildDDL does.
			clazz.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			pkgDao.createPackage(clazz, pkgDef, pkgBodyDef);
		} else {
			// The modify call gets both the new and the original object and definitions, so the
			// DAO can compare them.
			pkgDao.modifyPackage(clazz, orgClazz, pkgDef, orgDef[0], pkgBodyDef, orgDef[1]);

		}
	}

	protected String buildDDL() {
		// With check set to false, checkField copies whatever is entered without showing errors or
		// stopping, so the DDL preview still reflects incomplete input.
		checkField(false);
		StringBuilder sql = new StringBuilder();
		List<String> sqls = null;
		if (1 == actionType) {
			clazz.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			sqls = pkgDao.buildPackageCreateDDL(clazz, pkgDef, pkgBodyDef);
		} else {
			sqls = pkgDao.buildPackageModifyDDL(clazz, orgClazz, pkgDef, orgDef[0], pkgBodyDef, orgDef[1]);
		}

		for (String str : sqls) {
			// Each statement is followed by two line separators, which leaves a blank line between
			// statements.
			sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}

		return sql.toString();
	}

	/**
	 * Copies the widget state into clazz, pkgDef and pkgBodyDef. When check is true it stops at
	 * the first missing value, shows an error, switches to the general page and focuses the field,
	 * then returns false. Otherwise it always returns true.
	 */
	private boolean checkField(boolean check) {
		// The name is read only in create mode, because in modify mode the name field is read-only
		// and clazz already holds the stored name.
		if (actionType == 1) {
			String val = StringUtil.trimToEmpty(pkgNameText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.package_dialog.error.name_can_not_be_null",
								new Object[] { typeName }));
				selectPage(0);
				pkgNameText.setFocus();
				return false;
			}
			clazz.setName(val);
		}

		clazz.setJavaClass(clazzTypeCombo.getSelectionIndex() == 1);

		clazz.setUnderParent(underButton.getSelection());

		if (underButton.getSelection()) {

			String val = StringUtil.trimToEmpty(parentSchText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.package_dialog.error.parent_schema_can_not_be_null",
								new Object[] { typeName }));
				selectPage(0);
				parentSchText.setFocus();
				return false;
			}
			clazz.setParentSchema(val);

			val = StringUtil.trimToEmpty(parentNameText.getText());
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.package_dialog.error.parent_name_can_not_be_null",
								new Object[] { typeName }));
				selectPage(0);
				parentNameText.setFocus();
				return false;
			}
			clazz.setParentName(val);
		}

		if (clazzTypeCombo.getSelectionIndex() == 0) {

			switch (authIDCombo.getSelectionIndex()) {
			case 0:
				clazz.setAuthIDOption(com.norrolix.manager.model.Package.AUTHID_OPTION_DEFAULT);
				break;
			case 1:
				clazz.setAuthIDOption(com.norrolix.manager.model.Package.AUTHID_OPTION_CURRENT_USER);
				break;
			case 2:
				clazz.setAuthIDOption(com.norrolix.manager.model.Package.AUTHID_OPTION_DEFINER);
				break;
			default:
				break;
			}

			clazz.setNotFinal(notFinalButton.getSelection());
			clazz.setNotInstantiable(notInstantiableButton.getSelection());

			clazz.setEncrypt(encryptButton.getSelection());
			pkgDef = StringUtil.trimToEmpty(filterInfo(StringUtil.trimToEmpty(pkgTv.getSqlTextViewer().getText())));
			if (StringUtil.equals(Globals.ENCRYPTED_TEXT, pkgDef)) {
				pkgDef = "";
			}
			// The specification is required unless the object sits under a parent, or it is a
			// modify with encryption ticked. Example: in modify mode, an encrypted specification
			// left as the placeholder becomes "", but passes because encryption is ticked.
			if (check && StringUtil.isEmpty(pkgDef) && (actionType == 1 || !encryptButton.getSelection())
					&& !underButton.getSelection()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage(
						"manager.dialog.package_dialog.error.define_can_not_be_null", new Object[] { typeName }));
				selectPage(0);
				pkgTv.setFocus();
				return false;
			}

			clazz.setEncryptBody(encryptBodyButton.getSelection());

			pkgBodyDef = StringUtil.trimToEmpty(filterInfo(StringUtil.trimToEmpty(normaClazzBodyTv.getSqlTextViewer()
					.getText())));

			if (StringUtil.equals(Globals.ENCRYPTED_TEXT, pkgBodyDef)) {
				pkgBodyDef = "";
			}

		} else if (clazzTypeCombo.getSelectionIndex() == 1) {
			clazz.setPublic(isPublicButton.getSelection());
			clazz.setFinal(isFinalButton.getSelection());
			clazz.setAbstract(isAbstractButton.getSelection());

			pkgBodyDef = StringUtil.trimToEmpty(filterInfo(StringUtil.trimToEmpty(javaClazzBodyTv.getSqlTextViewer()
					.getText())));
		}

		return true;
	}

	private String filterInfo(String orgStr) {
		if (actionType == 1) {
			if (StringUtil.isEmpty(orgStr)) {
				return "";
			}

			int idx1 = orgStr.indexOf("/*");
			int idx2 = orgStr.indexOf("*/");

			if (idx1 != -1 && idx2 != -1) {
				return orgStr.substring(0, idx1) + filterInfo(orgStr.substring(idx2 + 2));
			}
			return orgStr;
		} else {
			return orgStr;
		}
	}

}
