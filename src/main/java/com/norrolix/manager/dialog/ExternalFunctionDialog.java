/*
 * Builds a two-page dialog, a general page and a DDL page, that creates or edits an external
 * function: a function in a schema backed by a package file, a function name inside that file, and
 * one of five extension types. The constructor gives a fresh ExternalFunction the schema and, when
 * editing, loads the existing definition through the procedure DAO; initDialog then fills the
 * widgets from that loaded object. checkFields copies widget values into the new object, silently
 * for the DDL preview and with validation when OK is pressed, and service passes it to the DAO to
 * create or modify it. A nested table edits the parameter list and keeps a return row whose name,
 * mode and default are locked.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.ExternalFunction;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 创建/编辑外部函数
 */
public class ExternalFunctionDialog extends DialogEditorAdapter {
	/**
	 * Read-only display of the owning schema's name, filled in initGeneralPage.
	 */
	private Text schemaNameText;
	private Text funcNameText;
	/**
	 * The five radio buttons share one composite, so SWT keeps at most one selected; checkFields
	 * maps the selection to an extType value and initGeneralPage maps it back.
	 */
	private Button cTypeButton;
	private Button jTypeButton;
	private Button csTypeButton;
	private Button py2TypeButton;
	private Button py3TypeButton;
	private Text extPkgDirText;
	private Button extPkgDirButton;// 浏览扩展包路径
	private Text extPkgFuncNameText;// 扩展包函数名称
	/**
	 * Holds the Parameter rows in display order; checkFields copies them into newFunc in that same
	 * order.
	 */
	private ParametersTableViewer parametersTableViewer;

	/**
	 * Used to load the edited function, build its DDL and run the create or modify call.
	 */
	private IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
	/**
	 * Object passed in, refilled by fillProcedure when editing; it supplies the initial widget
	 * values and the displayed object name but is never written back from the widgets.
	 */
	private ExternalFunction oldFunc;
	/**
	 * Receives the user's edits; only this object goes to the DDL builder and to the DAO.
	 */
	private ExternalFunction newFunc;
	/**
	 * Localized object type name, reused in labels, titles and error messages.
	 */
	private String objectName;

	/**
	 * actionType 2 means edit and 1 means create. newFunc gets only the schema here, plus the id
	 * when editing, so that modify and the DDL refer to the existing object; every other field is
	 * filled later by checkFields.
	 */
	public ExternalFunctionDialog(ExternalFunction func, int actionType) {
		this.actionType = actionType;
		this.oldFunc = func;
		newFunc = new ExternalFunction();
		// 拷贝需要的信息
		newFunc.setSchema(func.getSchema());
		objectName = Messages.getMessage("manager.dialog.external_function_dialog.objname");
		if (2 == actionType) { // 编辑
			// If loading fails the error is shown but construction goes on, so the dialog still
			// opens with whatever oldFunc already held and the id is still copied.
			try {
				procedureDao.fillProcedure(oldFunc);
			} catch (RuntimeException ex) {
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.dialog.procedure_dialog.error_fillobj_fail",
								new Object[] { objectName }), ex);
			}
			newFunc.setId(oldFunc.getId());
		}

	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return objectName;
	}

	@Override
	protected String getDatabaseObjectName() {
		// The title uses the original object's full name, not the edited name.
		return oldFunc.getFullName();
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.FUNCTION_EXTERNAL);
	}

	public String getHelpId() {
		return "com.norrolix.manager.ExternalFunctionDialog";
	}

	@Override
	protected void addPages() {
		// The general page is added before the DDL page, so it is the first page shown.
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * Lays out a four-column grid: each row is a label followed by a control spanning three
	 * columns, except the package path row, where the text spans two columns and the browse button
	 * takes the last one.
	 */
	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.procedure_dialog.page_general"));
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 4;
		// 所属模式
		Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
		schemaNameLabel.setText(Messages.getMessage("manager.dialog.external_function_dialog.label_schname"));
		// The field is read-only both through its style flag and through setEditable(false).
		schemaNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		schemaNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		schemaNameText.setEditable(false);

		// 外部函数的名称
		Label procNameLabel = new Label(rootComposite, SWT.NONE);
		procNameLabel.setText(Messages.getMessage("manager.dialog.procedure_dialog.label_procname",
				new Object[] { objectName }));
		CaseTextViewer procNameTv = new CaseTextViewer(rootComposite, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		funcNameText = procNameTv.getControl();
		funcNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		// 扩展类型的选择
		Label extTypeLabel = new Label(rootComposite, SWT.NONE);
		extTypeLabel.setText(Messages.getMessage("manager.dialog.external_function_dialog.label_extType"));

		Composite extTypeComp = new Composite(rootComposite, SWT.NONE);
		extTypeComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		GridLayout gl = new GridLayout();
		// On Windows the five radio buttons fit in one row; elsewhere three columns make them wrap
		// into rows of three and two.
		gl.numColumns = SystemUtil.isWindows() ? 5 : 3;
		extTypeComp.setLayout(gl);

		cTypeButton = new Button(extTypeComp, SWT.RADIO);
		cTypeButton.setText(Messages.getMessage("manager.dialog.external_function_dialog.button_extType_c"));
		// C is the default for a new function; in edit mode initGeneralPage replaces this
		// selection with the stored type.
		cTypeButton.setSelection(true);

		jTypeButton = new Button(extTypeComp, SWT.RADIO);
		jTypeButton.setText(Messages.getMessage("manager.dialog.external_function_dialog.button_extType_j"));

		csTypeButton = new Button(extTypeComp, SWT.RADIO);
		csTypeButton.setText(Messages.getMessage("manager.dialog.external_function_dialog.button_extType_cs"));

		py2TypeButton = new Button(extTypeComp, SWT.RADIO);
		py2TypeButton.setText(Messages.getMessage("manager.dialog.external_function_dialog.button_extType_py2"));

		py3TypeButton = new Button(extTypeComp, SWT.RADIO);
		py3TypeButton.setText(Messages.getMessage("manager.dialog.external_function_dialog.button_extType_py3"));

		// 扩展包的路径
		Label extPkgDirLabel = new Label(rootComposite, SWT.NONE);
		extPkgDirLabel.setText(Messages.getMessage("manager.dialog.external_function_dialog.label_extPkgDir"));

		extPkgDirText = new Text(rootComposite, SWT.BORDER);
		extPkgDirText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		extPkgDirButton = new Button(rootComposite, SWT.PUSH);
		extPkgDirButton.setText(Messages.getMessage("manager.dialog.external_function_dialog.button_extPkgDir"));
		extPkgDirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				// The extension patterns and filter names are parallel arrays, so an entry added
				// to one needs a matching entry at the same position in the other.
				fileDialog.setFilterExtensions(new String[] { "*.*;*", "*.jar", "*.dll", "*.so", });
				fileDialog.setFilterNames(new String[] {
						Messages.getMessage("manager.dialog.external_function_dialog.all_file"),
						Messages.getMessage("manager.dialog.external_function_dialog.jar_file"),
						Messages.getMessage("manager.dialog.external_function_dialog.dll_file"),
						Messages.getMessage("manager.dialog.external_function_dialog.so_file"), });
				String newPath = fileDialog.open();
				// open returns null when the user cancels, which leaves the current path
				// unchanged.
				if (newPath != null) {
					extPkgDirText.setText(newPath);
				}
			}
		});

		// 扩展包函数名称
		Label extPkgFuncNameLabel = new Label(rootComposite, SWT.NONE);
		extPkgFuncNameLabel.setText(Messages.getMessage("manager.dialog.external_function_dialog.label_extPkgFuncName"));

		extPkgFuncNameText = new Text(rootComposite, SWT.BORDER);
		extPkgFuncNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		/********************** 参数表的定义 *********************/
		Composite parametersComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		parametersComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 200;
		gridData.horizontalSpan = 4;
		parametersComposite.setLayoutData(gridData);

		Label paraTableLabel = new Label(parametersComposite, SWT.NONE);
		paraTableLabel.setText(Messages.getMessage("manager.dialog.procedure_dialog.label_paratable"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		paraTableLabel.setLayoutData(gridData);

		parametersTableViewer = new ParametersTableViewer(parametersComposite);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		parametersTableViewer.getTable().setLayoutData(gridData);

		// 按钮区域
		Composite btnComp = new Composite(parametersComposite, SWT.NONE);
		btnComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
		gridLayout = new GridLayout(1, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = GUIConstant.BUTTON_VERTICAL_SPACING;
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		btnComp.setLayout(gridLayout);

		gridData = new GridData();
		gridData.minimumWidth = GUIConstant.BUTTON_MIN_WIDTH;
		// 新增按钮
		Button addButton = new Button(btnComp, SWT.PUSH);
		addButton.setImage(ImageFactory.getImage(Images.ADD));
		addButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_add"));
		addButton.setLayoutData(gridData);

		// 删除按钮
		Button deleteButton = new Button(btnComp, SWT.PUSH);
		deleteButton.setImage(ImageFactory.getImage(Images.DELETE_ROW));
		deleteButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_del"));
		deleteButton.setLayoutData(gridData);

		// 向上移动按钮
		Button upButton = new Button(btnComp, SWT.PUSH);
		upButton.setImage(ImageFactory.getImage(Images.UP));
		upButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_up"));
		upButton.setLayoutData(gridData);

		// 向下移动按钮
		Button downButton = new Button(btnComp, SWT.PUSH);
		downButton.setImage(ImageFactory.getImage(Images.DOWN));
		downButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_down"));
		downButton.setLayoutData(gridData);

		addButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				parametersTableViewer.add();
			}
		});

		deleteButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				parametersTableViewer.delete();
			}
		});

		upButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				parametersTableViewer.up();
			}
		});

		downButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				parametersTableViewer.down();
			}
		});

		// Recomputes the button states on each selection change. For a Function with four rows,
		// where row 0 is the return row: selecting row 1 disables up (1 > 1 is false) and enables
		// down (1 < 3); selecting row 3 enables up and disables down. A selection of several rows
		// can be deleted but not moved.
		parametersTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				Object[] elements = parametersTableViewer.getSelectionElements();
				// 如果是函数的返回字段，不能删除、移动和下移
				if (elements.length == 0) {
					deleteButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
				} else {
					for (Object element : elements) {
						Parameter parameter = (Parameter) element;
						// Any selected return row disables delete and move for the whole
						// selection, so the return row can never be removed or reordered.
						if (parameter.getType() == Parameter.TYPE_RETURN) {
							deleteButton.setEnabled(false);
							upButton.setEnabled(false);
							downButton.setEnabled(false);
							return;
						}
					}
					if (elements.length == 1) {
						int index = parametersTableViewer.indexOf(elements[0]);
						// For a Function row 0 is treated as the return row, so no row may move up
						// into it and the return row itself cannot move down.
						if (oldFunc instanceof Function) { // 函数
							upButton.setEnabled(index > 1); // 非函数的返回参数和第一个
							downButton.setEnabled(index > 0 && index < parametersTableViewer.getElementCount() - 1);
						} else { // 存储过程
							upButton.setEnabled(index > 0);
							downButton.setEnabled(index < parametersTableViewer.getElementCount() - 1);
						}
					} else {
						upButton.setEnabled(false);
						downButton.setEnabled(false);
					}
					// The list is non-empty in this branch, so delete is enabled whenever no
					// return row is selected.
					deleteButton.setEnabled(elements.length > 0);
				}
			}
		});

		// Nothing is selected when the page is first built, so only add starts out enabled.
		addButton.setEnabled(true);
		deleteButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);
	}

	/**
	 * Runs the parent initialization first and then fills the general page, whose widgets
	 * addGeneralPage has already created.
	 */
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		schemaNameText.setText(oldFunc.getSchema().getName());
		// In edit mode the name is shown but fixed; only type, path, function name and parameters
		// can change.
		if (2 == actionType) {
			// **************** 初始化常规页面 ****************
			funcNameText.setText(oldFunc.getName());
			funcNameText.setEditable(false);
			// An extType that matches none of the cases leaves the C button selected as set in
			// addGeneralPage.
			switch (oldFunc.getExtType()) {
			case ExternalFunction.TYPE_C:
				cTypeButton.setSelection(true);
				jTypeButton.setSelection(false);
				csTypeButton.setSelection(false);
				py2TypeButton.setSelection(false);
				py3TypeButton.setSelection(false);
				break;
			case ExternalFunction.TYPE_JAVA:
				cTypeButton.setSelection(false);
				jTypeButton.setSelection(true);
				csTypeButton.setSelection(false);
				py2TypeButton.setSelection(false);
				py3TypeButton.setSelection(false);
				break;
			case ExternalFunction.TYPE_CS:
				cTypeButton.setSelection(false);
				jTypeButton.setSelection(false);
				csTypeButton.setSelection(true);
				py2TypeButton.setSelection(false);
				py3TypeButton.setSelection(false);
				break;
			case ExternalFunction.TYPE_PYTHON2:
				cTypeButton.setSelection(false);
				jTypeButton.setSelection(false);
				csTypeButton.setSelection(false);
				py2TypeButton.setSelection(true);
				py3TypeButton.setSelection(false);
				break;
			case ExternalFunction.TYPE_PYTHON3:
				cTypeButton.setSelection(false);
				jTypeButton.setSelection(false);
				csTypeButton.setSelection(false);
				py2TypeButton.setSelection(false);
				py3TypeButton.setSelection(true);
				break;
			}
			extPkgDirText.setText(oldFunc.getRefDir());
			extPkgFuncNameText.setText(oldFunc.getRefFuncName());

		}
		initParameterTableViewer();
	}

	/**
	 * Clears the table first. Editing loads the stored parameters in their saved order; creating
	 * adds a single return row of type INT with precision 10 and scale 0.
	 */
	private void initParameterTableViewer() {
		parametersTableViewer.setElements(new Object[] {});
		if (2 == actionType) {
			List<Parameter> parameterList = oldFunc.getParameters();
			Parameter parameters[] = parameterList.toArray(new Parameter[parameterList.size()]);
			parametersTableViewer.setElements(parameters);
		} else {
			// 新增函数添加默认的返回参数
			Parameter newParameter = new Parameter();
			newParameter.setDataType("INT");
			newParameter.setPrecision(10);
			newParameter.setScale(0);
			newParameter.setType(Parameter.TYPE_RETURN);
			parametersTableViewer.add(newParameter);
		}
	}

	/**
	 * Calls checkFields(false) to copy the widgets into newFunc without validation dialogs, so the
	 * DDL page can render even incomplete input; the second argument tells the builder whether
	 * this is a modification.
	 */
	@Override
	protected String buildDDL() {
		checkFields(false);
		if (actionType == 1) {
			// The quoting preference is applied only when creating, the same rule service follows.
			newFunc.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		}
		return procedureDao.buildExternalFunctionDDL(newFunc, actionType == 2);
	}

	public ExternalFunction getExternalFunction() {
		return newFunc;
	}

	/**
	 * 校验各个字段的内容
	 * 
	 * @description: 校验
	 */
	private boolean checkFields(boolean check) {
		/* 通用页面 */
		String funcName = StringUtil.trimToEmpty(funcNameText.getText());
		// With check false nothing is validated and the method always returns true after copying
		// every field. With check true it stops at the first failure, shows an error, focuses the
		// field and returns false; a path failure leaves newFunc with the name and type already
		// updated.
		if (check) {
			if (StringUtil.isEmpty(funcName)) {
				SimpleMessageDialog
						.openError(getShell(),
								Messages.getMessage("manager.dialog.procedure_dialog.check_name_empty",
										new Object[] { objectName }));
				funcNameText.setFocus();
				return false;
			}
			// Length is measured in bytes of the platform default charset, not in characters;
			// under UTF-8, 43 three-byte characters give 129 bytes and are rejected, while 128
			// ASCII characters pass.
			if (funcName.getBytes().length > 128) {
				SimpleMessageDialog
						.openError(getShell(),
								Messages.getMessage("manager.dialog.procedure_dialog.check_name_toolong",
										new Object[] { objectName }));
				funcNameText.setFocus();
				return false;
			}
		}
		newFunc.setName(funcName);
		// The radio buttons map to extType; initGeneralPage uses the same values in reverse.
		if (cTypeButton.getSelection()) {
			newFunc.setExtType(ExternalFunction.TYPE_C);
		} else if (jTypeButton.getSelection()) {
			newFunc.setExtType(ExternalFunction.TYPE_JAVA);
		} else if (csTypeButton.getSelection()) {
			newFunc.setExtType(ExternalFunction.TYPE_CS);
		} else if (py2TypeButton.getSelection()) {
			newFunc.setExtType(ExternalFunction.TYPE_PYTHON2);
		} else if (py3TypeButton.getSelection()) {
			newFunc.setExtType(ExternalFunction.TYPE_PYTHON3);
		}
		String pkgDir = StringUtil.trimToEmpty(extPkgDirText.getText());
		// The path is required only when validating; the function name inside the package is
		// copied without any check, and may be empty.
		if (check && StringUtil.isEmpty(pkgDir)) {
			SimpleMessageDialog
					.openError(getShell(), Messages.getMessage("manager.dialog.external_function_dialog.check_extPkgDir_empty"));
			extPkgDirText.setFocus();
			return false;
		}
		newFunc.setRefDir(pkgDir);
		newFunc.setRefFuncName(StringUtil.trimToEmpty(extPkgFuncNameText.getText()));
		// All rows are copied, the return row included, in current table order, so up and down
		// change the order that reaches newFunc.
		Object[] elements = parametersTableViewer.getElements();
		List<Parameter> parameters = new ArrayList<Parameter>(elements.length);
		for (Object element : elements) {
			parameters.add((Parameter) element);
		}
		newFunc.setParameters(parameters);
		return true;
	}

	/**
	 * beforeService runs first; a create then applies the quoting preference again, since buildDDL
	 * may never have run, and a modify goes straight to the DAO.
	 */
	protected void service() {
		beforeService();
		if (1 == actionType) {
			newFunc.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			procedureDao.createExternalFunction(newFunc);
		} else {
			procedureDao.modifyExternalFunction(newFunc);
		}
	}

	/**
	 * doService returns the failure, or null on success; only success calls super.okPressed. On
	 * failure the dialog stays open with a create or modify message chosen by actionType.
	 */
	protected void okPressed() {
		if (checkFields(true)) {
			Throwable t = doService();
			if (t != null) {
				if (1 == actionType) {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.procedure_dialog.error_create_fail",
									new Object[] { objectName }), t);
				} else {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.procedure_dialog.error_modiy_fail",
									new Object[] { objectName }), t);
				}
			} else {
				super.okPressed();
			}
		}
	}

	/**
	 * 参数表.
	 */
	protected class ParametersTableViewer extends CommonTableViewer {
		/**
		 * Column order is name, data type, precision, scale, parameter mode and default; the
		 * indexes 0 to 5 in canModify, modify, getColumnText, getColumnStyle and getColumnWidth
		 * all rely on it.
		 */
		private String[] columnNames = new String[] { Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_name"),
				Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_datatype"),
				Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_precision"),
				Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_scale"),
				Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_paratype"),
				Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_default") };
		private TableComboBoxCellEditorExt dbTypeCellEditor = null;// 参数类型编辑器
		private TableComboBoxCellEditor paraTypeCellEditor = null;// IN、OUT、IN
																	// OUT

		private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);
		private IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
		/**
		 * Aliases are read once when the viewer is created, or left as an empty list when aliases
		 * are disabled; both the type combo and resetParameterInfo use this list.
		 */
		private List<Alias> aliasList = aliasDao.isAliasEnable() ? aliasDao.getAlias() : new ArrayList<Alias>(1);

		private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);

		public ParametersTableViewer(Composite parent) {
			// Multiple selection lets delete remove several rows at once, while up and down act
			// only on a single row.
			super(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			initTableViwer();
		}

		/**
		 * The data type combo lists built-in types, then alias full names, then package names,
		 * then custom type names; modify turns the chosen index back into text through the
		 * editor's items, so both rely on this one order.
		 */
		private void initTableViwer() {
			setElements(columnNames, null);
			List<String> dbTypeList = new ArrayList<String>();
			// 数据类型
			for (String dbType : SQLUtil.DM_DB_TYPES_FOR_PROC) {
				dbTypeList.add(dbType);
			}
			// 别名
			for (Alias alias : aliasList) {
				dbTypeList.add(alias.getFullName());
			}
			// 包
			for (String className : pkgDao.getAllPackageNames(true)) {
				dbTypeList.add(className);
			}
			// 自定义类型
			for (String typeName : typeDao.getTypeNames(null, true)) {
				dbTypeList.add(typeName);
			}

			dbTypeCellEditor = new TableComboBoxCellEditorExt(this, dbTypeList.toArray(new String[0]), SWT.BORDER);
			dbTypeCellEditor.setVisibleItemCount(10);

			setCellEditor(1, dbTypeCellEditor);

			// The index chosen here is stored directly as the parameter type in modify, so the
			// item order IN, OUT, IN OUT fixes which type value each choice produces.
			paraTypeCellEditor = new TableComboBoxCellEditor(getTable(), new String[] { "IN", "OUT", "IN OUT" },
					SWT.READ_ONLY);
			setCellEditor(4, paraTypeCellEditor);

			// Without quoting, every typed or pasted name is upper-cased in the Verify event
			// before it is inserted, so typing abc enters ABC.
			if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
				Text text = (Text) getCellEditor(0).getControl();
				text.addListener(SWT.Verify, new Listener() {
					public void handleEvent(Event e) {
						e.text = e.text.toUpperCase();
						e.doit = true;
					}
				});
			}
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		/**
		 * Precision and scale are editable only when SQLUtil allows them for the row's current
		 * data type; every other column is open except on the return row.
		 */
		protected boolean canModify(Object element, int columnIndex) {
			Parameter parameter = (Parameter) element;
			// The return row has no name, IN/OUT mode or default value, so those columns
			// are locked; its data type, precision and scale stay editable.
			if (parameter.getType() == Parameter.TYPE_RETURN
					&& (columnIndex == 0 || columnIndex == 4 || columnIndex == 5)) {
				return false;
			} else {
				if (columnIndex == 2) {
					return SQLUtil.canModifyPrecision(parameter.getDataType());
				} else if (columnIndex == 3) {
					return SQLUtil.canModifyScale(parameter.getDataType());
				} else {
					return true;
				}
			}
		}

		/**
		 * The combo columns pass an index as newValue; cases 1 and 4 replace it with the item text
		 * before super.modify stores the display value.
		 */
		protected void modify(Object element, int columnIndex, Object newValue) {
			Parameter parameter = (Parameter) element;
			String newText = StringUtil.trimToEmpty(newValue.toString());
			switch (columnIndex) {
			case 0:
				parameter.setName(newValue.toString());
				break;
			case 1:
				TableComboBoxCellEditorExt cellEditor = (TableComboBoxCellEditorExt) getCellEditor(1);
				try {
					// An index of -1, a value that will not parse or an index outside the item
					// list all fall back to the first built-in type. For example, "3" selects
					// items[3], and "-1" selects DM_DB_TYPES_FOR_PROC[0].
					if (StringUtil.equals(newValue.toString(), "-1")) {
						newText = SQLUtil.DM_DB_TYPES_FOR_PROC[0];
					} else {
						newText = cellEditor.getItems()[Integer.parseInt(newText.toString())];
					}
				} catch (Exception ex) {
					newText = SQLUtil.DM_DB_TYPES_FOR_PROC[0];
				}
				newValue = newText;
				parameter.setDataType(newText.toString());
				// A new type resets precision and scale, and the two super.modify calls push the
				// new values into columns 2 and 3 so the row shows them.
				resetParameterInfo(parameter);// 重置Precision和Scale
				super.modify(element, 2, parameter.getPrecision());
				super.modify(element, 3, parameter.getScale());
				break;
			case 2:
				// Empty input leaves the stored precision as it is; non-numeric or negative input
				// shows an error and returns before super.modify.
				if (StringUtil.isNotEmpty(newValue.toString())) {
					try {
						parameter.setPrecision(Integer.parseInt(newValue.toString()));
						if (parameter.getPrecision() < 0) {
							throw new NumberFormatException();
						}
					} catch (NumberFormatException ex) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.dialog.procedure_dialog.error_value_invalid"));
						return;
					}
				}
				break;
			case 3:
				if (StringUtil.isNotEmpty(newValue.toString())) {
					try {
						parameter.setScale(Integer.parseInt(newValue.toString()));
						if (parameter.getScale() < 0) {
							throw new NumberFormatException();
						}
					} catch (NumberFormatException ex) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.dialog.procedure_dialog.error_value_invalid"));
						return;
					}
				}
				break;
			case 4:
				TableComboBoxCellEditor comboBoxCellEditor = (TableComboBoxCellEditor) getCellEditor(4);
				// Index 0, 1 or 2 becomes the parameter type, and the cell shows the matching item
				// text.
				parameter.setType(Integer.parseInt(newValue.toString()));
				newValue = comboBoxCellEditor.getItems()[Integer.parseInt(newValue.toString())];
				break;
			case 5:
				parameter.setDefaultValue(newValue.toString());
				break;
			}
			super.modify(element, columnIndex, newValue);
		}

		protected Object getColumnText(Object element, int columnIndex) {
			Parameter parameter = (Parameter) element;
			switch (columnIndex) {
			case 0:
				// The return row shows a localized label in place of a name and blanks in the mode
				// and default columns.
				return parameter.getType() == Parameter.TYPE_RETURN ? Messages
						.getMessage("manager.dialog.procedure_dialog.paratype_retrun") : parameter.getName();
			case 1:
				return parameter.getDataType();
			case 2:
				return parameter.getPrecision();
			case 3:
				return parameter.getScale();
				// 函数返回的参数不能指定参数类型和默认值
			case 4:
				return parameter.getType() == Parameter.TYPE_RETURN ? "" : parameter.getTypeText();
			case 5:
				return parameter.getType() == Parameter.TYPE_RETURN ? "" : StringUtil.isNotEmpty(parameter
						.getDefaultValue()) ? parameter.getDefaultValue() : "";
			}
			return "";
		}

		protected int getColumnStyle(int columnIndex) {
			// Text columns are left-aligned, numbers right-aligned and the mode column centered.
			if (columnIndex == 0 || columnIndex == 1 || columnIndex == 5) {
				return SWT.LEFT;
			} else if (columnIndex == 2 || columnIndex == 3) {
				return SWT.RIGHT;
			} else {
				return SWT.CENTER;
			}
		}

		protected int getColumnWidth(int columnIndex) {
			// Widths are 120 for name and type, 65 for precision, scale and mode, and 105 for
			// default.
			if (columnIndex == 5) {
				return 105;
			} else if (columnIndex == 2 || columnIndex == 3 || columnIndex == 4) {
				return 65;
			} else {
				return 120;
			}
		}

		/**
		 * Picks the smallest PARAM_i whose name no row already has, compared case-insensitively:
		 * with PARAM_1 and param_2 present it creates PARAM_3. The new row is VARCHAR(50), mode
		 * IN, and becomes selected.
		 */
		public void add() {
			Parameter newParameter = new Parameter();
			String newParamName = "PARAM_1";
			Object[] objs = getElements();
			if (objs != null && objs.length != 0) {
				for (int i = 1;; i++) {
					newParamName = "PARAM_" + i;
					int j = 0;
					for (; j < objs.length; j++) {
						if (StringUtil.equalsIgnoreCase(newParamName, ((Parameter) objs[j]).getName())) {
							break;
						}
					}
					if (j == objs.length) {
						break;
					}
				}
			}
			newParameter.setName(newParamName);
			newParameter.setDataType("VARCHAR");
			newParameter.setPrecision(50);
			newParameter.setScale(0);
			newParameter.setType(Parameter.TYPE_IN);
			super.add(newParameter);
			super.selectElements(new Object[] { newParameter });
		}

		/**
		 * Chooses the row to select after deletion: the one after the last selected element, or
		 * else the one before the first. With rows 0 to 4 and rows 1 and 2 selected, the element
		 * at old index 3 is selected afterwards.
		 */
		public void delete() {
			Object[] elements = super.getSelectionElements();
			if (elements.length == 0) {
				return;
			}
			Object element = null;
			int firstIndex = super.indexOf(elements[0]);
			int lastIndex = super.indexOf(elements[elements.length - 1]);
			if (lastIndex < getElementCount() - 1) {
				element = getElement(lastIndex + 1);
			} else if (firstIndex > 0) {
				element = getElement(firstIndex - 1);
			}
			super.remove(elements);
			super.refresh();
			if (element != null) {
				super.selectElements(new Object[] { element });
			}
		}

		/**
		 * Swaps the single selected row with its predecessor directly in the inherited elements
		 * array, then refreshes and reselects it; index 0 is a no-op. The return-row rules live
		 * only in the button states, not here.
		 */
		public void up() {
			Object[] elements = super.getSelectionElements();
			if (elements.length != 1) {
				return;
			}
			int index = super.indexOf(elements[0]);
			if (index == 0) {
				return;
			}

			Object temp = super.elements[index - 1];
			super.elements[index - 1] = elements[0];
			super.elements[index] = temp;

			super.refresh();
			super.selectElements(elements);
		}

		/**
		 * Mirror of up: swaps with the next row and does nothing on the last row.
		 */
		public void down() {
			Object[] elements = super.getSelectionElements();
			if (elements.length != 1) {
				return;
			}
			int index = super.indexOf(elements[0]);
			if (index == getElementCount() - 1) {
				return;
			}
			Object temp = super.elements[index + 1];
			super.elements[index + 1] = elements[0];
			super.elements[index] = temp;

			super.refresh();
			super.selectElements(elements);
		}

		/**
		 * 重新设置参数信息
		 * 
		 * @param param
		 */
		private void resetParameterInfo(Parameter param) {
			// An alias whose full name equals the data type supplies its own size and scale;
			// otherwise SQLUtil returns the defaults as a two-element array of size then scale.
			for (Alias alias : aliasList) {
				if (StringUtil.equals(alias.getFullName(), param.getDataType())) {
					param.setPrecision(Integer.valueOf(alias.getSize()));
					param.setScale(Integer.valueOf(alias.getScale()));
					return;
				}
			}
			int[] sizeScale = SQLUtil.getDefaultSizeAndScale(param.getDataType());
			param.setPrecision(sizeScale[0]);
			param.setScale(sizeScale[1]);
		}
	}
}
