/*
 * Creates or modifies a stored procedure or function through a tabbed dialog. The constructor
 * picks the kind from the object passed in and, in modify mode (actionType 2), loads its details
 * through the procedure DAO. The general page then shows schema, name, option check boxes, a
 * parameter table, an AUTHID choice and the body. checkFields copies the widgets into
 * newProcedure: buildDDL calls it without validation and okPressed calls it with validation before
 * service. service sends newProcedure to createProcedure or modifyProcedure. The nested
 * ParametersTableViewer edits the parameter rows; for a new function the first row is a
 * return-value row that the buttons never move or delete.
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
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Parameter;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for procedure/function
 *
 */
public class ProcedureDialog extends DialogEditorAdapter {

    /**
     * Placeholder body shown for a new object; checkFields treats a body still equal to this text
     * as no body at all.
     */
    public static String DEFAULT_BODY = Messages.getMessage("manager.dialog.procedure_dialog.default_body");
    private String objectName; // 创建或修改的对象名字PROCEDURE或FUNCTION
    private Text schemaNameText;
    private CaseTextViewer procNameTv;
    private Text procNameText;
    private Button encryptButton;
    private Button calculateButton;
    private Button pipelinedButton;
    private Button deterButton;
    private Label authIDLabel;
    private Combo authIDCombo;
    private ParametersTableViewer parametersTableViewer;
    private SqlTextViewer procedureBodyViewer; // 存储过程或函数体
    /**
     * Object handed to the constructor; it supplies the initial widget values and decides, by
     * being a Function or not, which function-only controls exist.
     */
    private Procedure oldProcedure;
    /**
     * Output object, of the same concrete class as oldProcedure, filled from the widgets by
     * checkFields and handed to the DAO and to getProcedure callers.
     */
    private Procedure newProcedure;
    private IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);

    /**
     * Constructor for ProcedureDialog.
     *
     * @param procedure the procedure or function to create or modify
     * @param actionType 1 to create, 2 to modify
     */
    public ProcedureDialog(Procedure procedure, int actionType) {
        this.actionType = actionType;
        oldProcedure = procedure;
        // Only the kind and the schema are set here; name, flags, body and parameters are written
        // later by checkFields.
        newProcedure = (procedure instanceof Function) ? new Function() : new Procedure();
        newProcedure.setSchema(procedure.getSchema());
        objectName = (procedure instanceof Function) ? Messages
            .getMessage("manager.dialog.procedure_dialog.objname_fun") : Messages
            .getMessage("manager.dialog.procedure_dialog.objname_pro");
        if (2 == actionType) { // 修改，填充procedure的其他值
            try {
                // If filling fails, the error is shown in an exception dialog and construction
                // still goes on, so the pages are initialised from whatever oldProcedure holds at
                // that point.
                procedureDao.fillProcedure(oldProcedure);
            } catch (RuntimeException ex) {
                ExceptionDialog.showException(getShell(),
                    Messages.getMessage("manager.dialog.procedure_dialog.error_fillobj_fail",
                        new Object[]{objectName}), ex);
            }
            // The existing object's id is carried into newProcedure, which is the object
            // modifyProcedure receives.
            newProcedure.setId(oldProcedure.getId());
        }
    }

    @Override
    protected String getDatabaseObjectName() {
        return oldProcedure.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return objectName;
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.PROCEDURE);
    }

    @Override
    public String getHelpId() {
        // newProcedure is a Function exactly when oldProcedure is one, so this picks the function
        // help page for functions.
        if (newProcedure instanceof Function) {
            return "com.norrolix.manager.FunctionDialog";
        }
        return "com.norrolix.manager.ProcedureDialog";
    }

    /**
     * Add pages.
     */
    @Override
    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    /**
     * Add general page.
     */
    private void addGeneralPage() {
        GridData gridData;
        // Add general page
        Composite rootComposite = newPage(Messages.getMessage("manager.dialog.procedure_dialog.page_general"));
        GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
        // Four columns: each label takes one cell and its field spans the other three, the check
        // boxes take one cell each, and the parameter area and body span all four.
        gridLayout.numColumns = 4;
        // Add schema label and text
        Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.procedure_dialog.label_schname"));
        schemaNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        schemaNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1));
        // The schema is fixed to the one of the object being created or modified and is never
        // edited here.
        schemaNameText.setEditable(false);
        // Add procedure name label and text
        Label procNameLabel = new Label(rootComposite, SWT.NONE);
        procNameLabel.setText(Messages.getMessage("manager.dialog.procedure_dialog.label_procname",
            new Object[]{objectName}));
        // 如果不自動添加雙引號，則用戶輸入的名字統一轉為大寫
        procNameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference
            .isAddDoubleQuoteForObjectName() ? 0 : 1);
        procNameText = procNameTv.getControl();
        procNameText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1));
        // Add encrypt check button
        encryptButton = new Button(rootComposite, SWT.CHECK);
        encryptButton.setText(Messages.getMessage("manager.dialog.procedure_dialog.btn_encrypt"));
        gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gridData.horizontalSpan = 1;
        encryptButton.setLayoutData(gridData);
        // Add calculate check button if it's function
        if (oldProcedure instanceof Function) {
            calculateButton = new Button(rootComposite, SWT.CHECK);
            calculateButton.setText(Messages.getMessage("manager.dialog.procedure_dialog.btn_calculate"));
            gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
            gridData.horizontalSpan = 1;
            calculateButton.setLayoutData(gridData);
            // Add pipelined check button
            pipelinedButton = new Button(rootComposite, SWT.CHECK);
            pipelinedButton.setText(Messages.getMessage("manager.dialog.procedure_dialog.btn_pipelined"));
            gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
            gridData.horizontalSpan = 1;
            pipelinedButton.setLayoutData(gridData);
            deterButton = new Button(rootComposite, SWT.CHECK);
            deterButton.setText(Messages.getMessage("manager.dialog.procedure_dialog.btn_deterministic"));
            gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
            gridData.horizontalSpan = 1;
            deterButton.setLayoutData(gridData);
        }
        // 参数表
        Composite parametersComposite = new Composite(rootComposite, SWT.NONE);
        // Two columns inside the parameter area: the table on the left and the column of buttons
        // on the right, with the caption label spanning both.
        gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 5;
        parametersComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The parameter area gets a fixed height hint of 200 pixels and does not grab extra
        // vertical space, leaving spare height to the body viewer.
        gridData.heightHint = 200;
        gridData.horizontalSpan = 4;
        parametersComposite.setLayoutData(gridData);
        Label paraTableLabel = new Label(parametersComposite, SWT.NONE);
        paraTableLabel.setText(Messages.getMessage("manager.dialog.procedure_dialog.label_paratable"));
        gridData = new GridData(GridData.BEGINNING, SWT.CENTER, false, false, 2, 1);
        paraTableLabel.setLayoutData(gridData);
        parametersTableViewer = new ParametersTableViewer(parametersComposite);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        parametersTableViewer.getTable().setLayoutData(gridData);
        // Add buttons
        Composite btnComp = new Composite(parametersComposite, SWT.NONE);
        btnComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
        gridLayout = new GridLayout(1, true);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = GUIConstant.BUTTON_VERTICAL_SPACING;
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        btnComp.setLayout(gridLayout);
        // One GridData instance, with the shared minimum width, is given to all four buttons.
        gridData = new GridData();
        gridData.minimumWidth = GUIConstant.BUTTON_MIN_WIDTH;
        Button addButton = new Button(btnComp, SWT.PUSH);
        addButton.setImage(ImageFactory.getImage(Images.ADD));
        addButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_add"));
        addButton.setLayoutData(gridData);
        Button deleteButton = new Button(btnComp, SWT.PUSH);
        deleteButton.setImage(ImageFactory.getImage(Images.DELETE_ROW));
        deleteButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_del"));
        deleteButton.setLayoutData(gridData);
        Button upButton = new Button(btnComp, SWT.PUSH);
        upButton.setImage(ImageFactory.getImage(Images.UP));
        upButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_up"));
        upButton.setLayoutData(gridData);
        Button downButton = new Button(btnComp, SWT.PUSH);
        downButton.setImage(ImageFactory.getImage(Images.DOWN));
        downButton.setToolTipText(Messages.getMessage("manager.dialog.procedure_dialog.btn_down"));
        downButton.setLayoutData(gridData);
        // 增加監聽器
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                parametersTableViewer.add();
            }
        });
        deleteButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                parametersTableViewer.delete();
            }
        });
        upButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                parametersTableViewer.up();
            }
        });
        downButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                parametersTableViewer.down();
            }
        });
        parametersTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Recomputes delete, up and down enablement on every selection change; add is
                // never touched here.
                Object[] elements = parametersTableViewer.getSelectionElements();
                if (elements.length == 0) {
                    deleteButton.setEnabled(false);
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                    return;
                }
                for (Object element : elements) {
                    Parameter parameter = (Parameter) element;
                    // A selection containing the return-value row disables delete, up and
                    // down, so the return row can never be removed or reordered from these
                    // buttons.
                    if (parameter.getType() == Parameter.TYPE_RETURN) {
                        deleteButton.setEnabled(false);
                        upButton.setEnabled(false);
                        downButton.setEnabled(false);
                        return;
                    }
                }
                // For a function, up needs index > 1 and down needs index > 0, so nothing moves
                // into or out of index 0. Example with rows [RETURN, A, B]: A (index 1) gets up
                // off and down on; B (index 2) gets up on and down off.
                if (elements.length == 1) {
                    int index = parametersTableViewer.indexOf(elements[0]);
                    if (oldProcedure instanceof Function) {
                        upButton.setEnabled(index > 1);
                        downButton.setEnabled(index > 0 && index < parametersTableViewer.getElementCount() - 1);
                    } else {
                        upButton.setEnabled(index > 0);
                        downButton.setEnabled(index < parametersTableViewer.getElementCount() - 1);
                    }
                } else {
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                }
                // Reaching this point means the selection is non-empty and holds no return row.
                deleteButton.setEnabled(elements.length > 0);
            }
        });
        // Until a row is selected, only add is usable.
        addButton.setEnabled(true);
        deleteButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        // 加入authid选项
        authIDLabel = new Label(rootComposite, SWT.NONE);
        authIDLabel.setText(Messages.getMessage("manager.dialog.procedure_dialog.combo_authid"));
        authIDCombo = new Combo(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        gridData.horizontalSpan = 3;
        authIDCombo.setLayoutData(gridData);
        // 初始化
        authIDCombo.setItems(new String[]{
            "<--DEFAULT-->",
            Messages.getMessage("manager.dialog.procedure_dialog.combo_authid_current_user"),
            Messages.getMessage("manager.dialog.procedure_dialog.combo_authid_definer")});
        authIDCombo.select(0);
        // Create procedure body text area
        Label bodyLabel = new Label(rootComposite, SWT.NONE);
        bodyLabel.setText(Messages.getMessage("manager.dialog.procedure_dialog.label_body",
            new Object[]{objectName}));
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridData.horizontalSpan = 4;
        bodyLabel.setLayoutData(gridData);
        procedureBodyViewer = new SqlTextViewer(rootComposite);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        gridData.horizontalSpan = 4;
        procedureBodyViewer.getControl().setLayoutData(gridData);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initGeneralPage();
    }

    /**
     * Init general page.
     */
    private void initGeneralPage() {
        // The schema name is shown in both modes; name, flags and AUTHID are loaded only when
        // modifying.
        schemaNameText.setText(oldProcedure.getSchema().getName());
        if (2 == actionType) {
            procNameText.setText(oldProcedure.getName());
            // 不能修改对象名
            procNameText.setEditable(false);
            encryptButton.setSelection(oldProcedure.isEncrypted());
            if (oldProcedure instanceof Function) {
                calculateButton.setSelection(oldProcedure.isCalculate());
                pipelinedButton.setSelection(oldProcedure.isPipelined());
                deterButton.setSelection(oldProcedure.isDeterministic());
            }
            // An AUTHID value matching none of the cases leaves the combo at index 0, as selected
            // in addGeneralPage.
            switch (oldProcedure.getAuthIDOption()) {
                case Procedure.AUTHID_OPTION_DEFAULT:
                    authIDCombo.select(0);
                    break;
                case Procedure.AUTHID_OPTION_CURRENT_USER:
                    authIDCombo.select(1);
                    break;
                case Procedure.AUTHID_OPTION_DEFINER:
                    authIDCombo.select(2);
                    break;
            }
        }
        initBodyViewer();
        initParameterTableViewer();
    }

    /**
     * 初始化procedureBodyViewer.
     */
    private void initBodyViewer() {
        // A new object starts with DEFAULT_BODY; since checkFields rejects that exact text, the
        // user must change it before OK succeeds.
        if (1 == actionType) {
            procedureBodyViewer.setText(DEFAULT_BODY);
        } else {
            // 如果是加密的，则不显示
            if (!oldProcedure.isEncrypted()) {
                procedureBodyViewer.setText(oldProcedure.getBody());
            } else {
                // An encrypted object's body is replaced by a notice; the first mouse-up in the
                // viewer clears it while the text still equals the notice, and checkFields rejects
                // a body left as the notice.
                procedureBodyViewer.setText(Globals.ENCRYPTED_TEXT);
                procedureBodyViewer.getControl().addListener(SWT.MouseUp, new Listener() {

                    @Override
                    public void handleEvent(Event event) {
                        // 点击加密提示信息后，自动清除
                        if (actionType == 2
                            && Globals.ENCRYPTED_TEXT.equals(procedureBodyViewer.getText())) {
                            procedureBodyViewer.setText("");
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化parametersTableViewer.
     */
    private void initParameterTableViewer() {
        // The table is emptied before filling, so the modify path shows exactly the loaded
        // parameters and the create path starts empty or with the return row alone.
        parametersTableViewer.setElements(new Object[0]);
        if (2 == actionType) {
            List<Parameter> parameterList = oldProcedure.getParameters();
            // Rows are shown in the order the loaded parameter list gives them.
            Parameter[] parameters = parameterList.toArray(new Parameter[parameterList.size()]);
            parametersTableViewer.setElements(parameters);
        } else {
            if (oldProcedure instanceof Function) {
                Parameter newParameter = new Parameter();
                newParameter.setDataType("INT");
                newParameter.setPrecision(10);
                newParameter.setScale(0);
                // A new function starts with one return-value row (INT, precision 10,
                // scale 0); the move and delete rules elsewhere assume this row sits at index 0.
                newParameter.setType(Parameter.TYPE_RETURN);
                parametersTableViewer.add(newParameter);
            }
        }
    }

    /**
     * Build sql to create procedure or function.
     */
    @Override
    protected String buildDDL() {
        // Copies the widgets into newProcedure without validation or error dialogs; an empty,
        // default or encrypted-notice body becomes "" in the DDL.
        checkFields(false);
        // 根据偏好设置，决定建存储过程、函数的语句是否加双引号
        if (1 == actionType) {
            // The quoting preference is applied only for a new object; in modify mode it is not
            // set here.
            newProcedure.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
        }
        return procedureDao.buildDDL(newProcedure, actionType);
    }

    /**
     * Get procedure with parameters.
     *
     * @return Procedure
     */
    public Procedure getProcedure() {
        return newProcedure;
    }

    /**
     * 校验域界面内容
     *
     * @param check 是否需要对所有的内容进行检查
     * @return 校验是否通过
     */
    private boolean checkFields(boolean check) {
        // The name is trimmed first, so a name of only blanks counts as empty.
        String procedureName = StringUtil.trimToEmpty(procNameText.getText());
        if (check) {
            if (StringUtil.isEmpty(procedureName)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                    "manager.dialog.procedure_dialog.check_name_empty", new Object[]{objectName}));
                procNameText.setFocus();
                return false;
            } else if (procedureName.getBytes().length > 128) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                    "manager.dialog.procedure_dialog.check_name_toolong", new Object[]{objectName}));
                procNameText.setFocus();
                return false;
            }
        }
        // In the unchecked path the name is copied even when empty, so a DDL preview can show a
        // nameless statement.
        newProcedure.setName(procedureName);
        newProcedure.setEncrypted(encryptButton.getSelection());
        if (oldProcedure instanceof Function) {
            newProcedure.setCalculate(calculateButton.getSelection());
            newProcedure.setPipelined(pipelinedButton.getSelection());
            newProcedure.setDeterministic(deterButton.getSelection());
        }
        // The combo index maps back to the AUTHID constants in the item order set in
        // addGeneralPage; an index of -1 matches no case and leaves the option unchanged.
        switch (authIDCombo.getSelectionIndex()) {
            case 0:
                newProcedure.setAuthIDOption(Procedure.AUTHID_OPTION_DEFAULT);
                break;
            case 1:
                newProcedure.setAuthIDOption(Procedure.AUTHID_OPTION_CURRENT_USER);
                break;
            case 2:
                newProcedure.setAuthIDOption(Procedure.AUTHID_OPTION_DEFINER);
                break;
        }
        String body = procedureBodyViewer.getText();
        // Empty text, the encrypted notice and the untouched default body all count as no body;
        // with check the dialog reports it and returns false, otherwise the body is stored as "".
        if (StringUtil.isEmpty(body) || Globals.ENCRYPTED_TEXT.equals(body) || DEFAULT_BODY.equals(body)) {
            if (check) {
                SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.procedure_dialog.check_body_empty",
                        new Object[]{objectName}));
                try {
                    procedureBodyViewer.getTextWidget().setFocus();
                } catch (Throwable e) {
                }
                return false;
            }
            body = "";
        }
        newProcedure.setBody(body);
        // A fresh list is built in the table's row order, so moving rows with up and down changes
        // the order of newProcedure's parameters.
        Object[] elements = parametersTableViewer.getElements();
        List<Parameter> parameters = new ArrayList<>(elements.length);
        for (Object element : elements) {
            parameters.add((Parameter) element);
        }
        newProcedure.setParameters(parameters);
        return true;
    }

    /**
     * 执行创建或修改存储过程或者函数
     */
    @Override
    protected void service() {
        // beforeService runs first, then the action type decides between create and modify; the
        // quoting preference is set again here for a new object.
        beforeService();
        if (1 == actionType) {
            // 根据偏好设置，决定建存储过程、函数的语句是否加双引号
            newProcedure.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            procedureDao.createProcedure(newProcedure);
        } else {
            procedureDao.modifyProcedure(newProcedure);
        }
    }

    @Override
    protected void okPressed() {
        // Nothing is sent to the database unless full validation passes; a failed check leaves the
        // dialog open with focus on the bad field.
        if (checkFields(true)) {
            // A non-null Throwable from doService is reported with a create or modify message by
            // action type, and the early return keeps the dialog open; only success reaches
            // super.okPressed.
            Throwable t = doService();
            if (t != null) {
                if (1 == actionType) {
                    ExceptionDialog.showException(getShell(),
                        Messages.getMessage("manager.dialog.procedure_dialog.error_create_fail",
                            new Object[]{objectName}), t);
                } else {
                    ExceptionDialog.showException(getShell(),
                        Messages.getMessage("manager.dialog.procedure_dialog.error_modiy_fail",
                            new Object[]{objectName}), t);
                }
                return;
            }
            super.okPressed();
        }
    }

    protected class ParametersTableViewer extends CommonTableViewer {

        /**
         * Column order defines the indexes used below: 0 name, 1 data type, 2 precision, 3 scale,
         * 4 parameter direction, 5 default value; canModify, modify, getColumnText, getColumnStyle
         * and getColumnWidth all depend on it.
         */
        private String[] columnNames = {
            Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_name"),
            Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_datatype"),
            Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_precision"),
            Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_scale"),
            Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_paratype"),
            Messages.getMessage("manager.dialog.procedure_dialog.tv_parameters_col_default")};
        private TableComboBoxCellEditorExt dbTypeCellEditor = null;
        private TableComboBoxCellEditor paraTypeCellEditor = null;
        private IPackageDao pkgDao;
        private IAliasDao aliasDao;
        private List<Alias> aliasList;
        private ITypeDao typeDao;

        public ParametersTableViewer(Composite parent) {
            super(parent,
                SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            pkgDao = DaoFactory.getDao(IPackageDao.class);
            aliasDao = DaoFactory.getDao(IAliasDao.class);
            // Aliases are read only when aliases are enabled; otherwise the list is empty, so no
            // alias types are offered and resetParameterInfo never matches one.
            aliasList = aliasDao.isAliasEnable() ? aliasDao.getAlias() : new ArrayList<Alias>(1);
            typeDao = DaoFactory.getDao(ITypeDao.class);
            initTableViwer();
        }

        /**
         * init table view.
         */
        private void initTableViwer() {
            setElements(columnNames, null);

            // Type list order is built-in procedure types, then alias full names, then package
            // names, then user-defined type names; modify turns the combo's index back into a name
            // through this same array.
            List<String> dbTypeList = new ArrayList<>();
            for (String dbType : SQLUtil.DM_DB_TYPES_FOR_PROC) {
                dbTypeList.add(dbType);
            }
            // add alias type
            for (Alias alias : aliasList) {
                dbTypeList.add(alias.getFullName());
            }
            // add package type
            for (String className : pkgDao.getAllPackageNames(true)) {
                dbTypeList.add(className);
            }
            // add user-define type
            for (String typeName : typeDao.getTypeNames(null, true)) {
                dbTypeList.add(typeName);
            }
            // set up database cell editor
            dbTypeCellEditor = new TableComboBoxCellEditorExt(this, dbTypeList.toArray(new String[0]), SWT.BORDER);
            dbTypeCellEditor.setVisibleItemCount(10);
            setCellEditor(1, dbTypeCellEditor);
            // Column 4 offers the three directions; modify stores the chosen index itself as the
            // parameter type, so this item order is tied to the numeric type codes Parameter uses.
            paraTypeCellEditor = new TableComboBoxCellEditor(getTable(), new String[]{
                "IN", "OUT", "IN OUT"}, SWT.READ_ONLY);
            setCellEditor(4, paraTypeCellEditor);
            // 如果不自動添加雙引號，則用戶輸入的名字統一轉為大寫
            if (!ManagerPreference.isAddDoubleQuoteForObjectName()) {
                // Relies on the name column's editor being a Text control; the verify listener
                // upper-cases every typed or pasted chunk before it is inserted.
                Text text = (Text) getCellEditor(0).getControl();
                text.addListener(SWT.Verify, new Listener() {

                    @Override
                    public void handleEvent(Event e) {
                        e.text = e.text.toUpperCase();
                        e.doit = true;
                    }
                });
            }
        }

        /**
         * Hides the row header.
         */
        public boolean isRowHeaderVisible() {
            return false;
        }

        protected boolean canModify(Object element, int columnIndex) {
            Parameter parameter = (Parameter) element;
            // The return-value row has no name, direction or default value to edit; only
            // its data type, precision and scale can change.
            if (parameter.getType() == Parameter.TYPE_RETURN
                && (columnIndex == 0 || columnIndex == 4 || columnIndex == 5)) {
                return false;
            } else if (columnIndex == 2) {
                return SQLUtil.canModifyPrecision(parameter.getDataType());
            } else if (columnIndex == 3) {
                return SQLUtil.canModifyScale(parameter.getDataType());
            }
            return true;
        }

        @Override
        protected void modify(Object element, int columnIndex, Object newValue) {
            Parameter parameter = (Parameter) element;
            // newText is a trimmed copy, while name and default value are stored exactly as
            // entered.
            String newText = StringUtil.trimToEmpty(newValue.toString());
            switch (columnIndex) {
                case 0:
                    parameter.setName(newValue.toString());
                    break;
                case 1:
                    TableComboBoxCellEditorExt cellEditor = (TableComboBoxCellEditorExt) getCellEditor(1);
                    try {
                        // The combo reports its selection as an index string; "-1" (nothing
                        // chosen) and any index that cannot be parsed or is out of range fall back
                        // to the first built-in type. Example: "3" becomes item 3 of the list
                        // built in initTableViwer.
                        if (StringUtil.equals(newValue.toString(), "-1")) {
                            newText = SQLUtil.DM_DB_TYPES_FOR_PROC[0];
                        } else {
                            newText = ((TableComboBoxCellEditor) cellEditor).getItems()[Integer
                                .parseInt(newText.toString())];
                        }
                    } catch (Exception e) {
                        newText = SQLUtil.DM_DB_TYPES_FOR_PROC[0];
                    }
                    newValue = newText;
                    parameter.setDataType(newText.toString());
                    // Choosing a type resets precision and scale to that type's defaults and
                    // pushes both into columns 2 and 3 before the type name itself is committed.
                    resetParameterInfo(parameter);
                    super.modify(element, 2, parameter.getPrecision());
                    super.modify(element, 3, parameter.getScale());
                    break;
                case 2:
                    // An empty entry leaves the stored value unchanged; a non-numeric or negative
                    // entry shows an error and returns before super.modify, so the cell keeps its
                    // old text.
                    if (StringUtil.isNotEmpty(newValue.toString())) {
                        try {
                            parameter.setPrecision(Integer.parseInt(newValue.toString()));
                            if (parameter.getPrecision() < 0) {
                                throw new NumberFormatException();
                            }
                        } catch (NumberFormatException e) {
                            SimpleMessageDialog.openError(ProcedureDialog.this.getShell(),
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
                        } catch (NumberFormatException e) {
                            SimpleMessageDialog.openError(ProcedureDialog.this.getShell(),
                                Messages.getMessage("manager.dialog.procedure_dialog.error_value_invalid"));
                            return;
                        }
                    }
                    break;
                case 4:
                    TableComboBoxCellEditor comboBoxCellEditor = (TableComboBoxCellEditor) getCellEditor(4);
                    // The selected combo index becomes the parameter type, and the displayed value
                    // is switched from the index to its item text.
                    parameter.setType(Integer.parseInt(newValue.toString()));
                    newValue = comboBoxCellEditor.getItems()[Integer.parseInt(newValue.toString())];
                    break;
                case 5:
                    parameter.setDefaultValue(newValue.toString());
                    break;
            }
            super.modify(element, columnIndex, newValue);
        }

        @Override
        protected Object getColumnText(Object element, int columnIndex) {
            Parameter parameter = (Parameter) element;
            switch (columnIndex) {
                case 0:
                    // The return-value row shows a fixed label instead of a name and blanks in the
                    // direction and default columns.
                    return parameter.getType() == Parameter.TYPE_RETURN ? Messages
                        .getMessage("manager.dialog.procedure_dialog.paratype_retrun") : parameter.getName();
                case 1:
                    return parameter.getDataType();
                case 2:
                    return parameter.getPrecision();
                case 3:
                    return parameter.getScale();
                case 4:
                    return parameter.getType() == Parameter.TYPE_RETURN ? "" : parameter.getTypeText();
                case 5:
                    return parameter.getType() == Parameter.TYPE_RETURN ? "" : StringUtil
                        .isNotEmpty(parameter.getDefaultValue()) ? parameter.getDefaultValue() : "";
            }
            return "";
        }

        @Override
        protected int getColumnStyle(int columnIndex) {
            // Name, type and default are left-aligned, precision and scale right-aligned, and the
            // direction column centred.
            if (columnIndex == 0 || columnIndex == 1 || columnIndex == 5) {
                return SWT.LEFT;
            } else if (columnIndex == 2 || columnIndex == 3) {
                return SWT.RIGHT;
            }
            return SWT.CENTER;
        }

        @Override
        protected int getColumnWidth(int columnIndex) {
            // Default value is 105 pixels wide, the three numeric and direction columns 65, and
            // name and data type 120.
            if (columnIndex == 5) {
                return 105;
            } else if (columnIndex == 2 || columnIndex == 3 || columnIndex == 4) {
                return 65;
            }
            return 120;
        }

        /**
         * add an item
         */
        public void add() {
            Parameter newParameter = new Parameter();
            String newParamName = "PARAM_1";
            Object[] objs = getElements();
            // Picks the smallest i whose name PARAM_i is not already used, ignoring case. Example:
            // rows named PARAM_1 and param_2 give PARAM_3; an empty table gives PARAM_1. The loop
            // ends because the row count is finite.
            if (objs != null && objs.length != 0) {
                for (int i = 1;; i++) {
                    newParamName = new StringBuilder("PARAM_").append(i).toString();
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
            // New rows default to an IN parameter of VARCHAR with precision 50 and scale 0,
            // appended at the end and then selected.
            newParameter.setName(newParamName);
            newParameter.setDataType("VARCHAR");
            newParameter.setPrecision(50);
            newParameter.setScale(0);
            newParameter.setType(Parameter.TYPE_IN);
            add(newParameter);
            selectElements(new Object[]{newParameter});
        }

        /**
         * delete selected items.
         */
        public void delete() {
            Object[] elements = getSelectionElements();
            if (elements.length == 0) {
                return;
            }
            // Chooses which row to select after removal: the row after the last selected one, else
            // the row before the first. For a selection in table order over [A, B, C, D], removing
            // B and C selects D, and removing C and D selects B.
            Object element = null;
            int firstIndex = indexOf(elements[0]);
            int lastIndex = indexOf(elements[elements.length - 1]);
            if (lastIndex < getElementCount() - 1) {
                element = getElement(lastIndex + 1);
            } else if (firstIndex > 0) {
                element = getElement(firstIndex - 1);
            }
            remove(elements);
            refresh();
            if (element != null) {
                selectElements(new Object[]{element});
            }
        }

        /**
         * move up selected items.
         */
        public void up() {
            Object[] elements = getSelectionElements();
            // Only a single selected row moves, and the top row stays put; this method does not
            // check for the return row, which relies on the button enablement rules.
            if (elements.length != 1) {
                return;
            }
            int index = indexOf(elements[0]);
            if (index == 0) {
                return;
            }
            // Swaps the row with its upper neighbour directly in the backing array, then refreshes
            // the table and restores the selection on the moved row.
            Object temp = super.elements[index - 1];
            super.elements[index - 1] = elements[0];
            super.elements[index] = temp;
            refresh();
            selectElements(elements);
        }

        /**
         * move down selected items.
         */
        public void down() {
            Object[] elements = getSelectionElements();
            // Mirror of up(): a single row not already last swaps with the row below it.
            if (elements.length != 1) {
                return;
            }
            int index = indexOf(elements[0]);
            if (index == getElementCount() - 1) {
                return;
            }
            Object temp = super.elements[index + 1];
            super.elements[index + 1] = elements[0];
            super.elements[index] = temp;
            refresh();
            selectElements(elements);
        }

        /**
         * init Parameter's size and scale
         *
         * @param param Parameter
         */
        private void resetParameterInfo(Parameter param) {
            // A type matching an alias's full name takes that alias's size and scale; any other
            // type takes SQLUtil's defaults, where element 0 is the precision and element 1 the
            // scale.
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
