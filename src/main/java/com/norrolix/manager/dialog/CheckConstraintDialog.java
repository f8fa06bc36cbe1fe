/*
 * Dialog for creating (action type 1) or modifying (action type 2) a check constraint, in one of
 * two modes. In standalone mode it shows a DDL page, runs the create or modify statement through
 * the table DAO and reports any failure. In internal mode it only edits the constraint taken from
 * a ConstraintModel and flags whether a modify changed anything. The caller then reads
 * getTempCheck and isNoChange. Edits always go into tempCheck first: checkField copies the trimmed
 * field values into it before buildDDL or okPressed use it. For a modify, resetCheckConstraint
 * copies the result back onto check only after a successful standalone run.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.table.ConstraintModel;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.CheckConstraint;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CheckConstraintDialog extends DialogEditorAdapter
{
    private Label schNameLabel;

    private Text schNameText;

    private Label tableNameLabel;

    private Text tableNameText;

    private Label consNameLabel;

    private CaseTextViewer colsNameCaseText;

    private Text consNameText;

    private Label expLabel;

    private SqlTextViewer expTextViewer;

    /**
     * The constraint passed in or taken from the model; for create it is the very object being
     * edited, for modify it keeps its old values until a successful standalone OK.
     */
    private CheckConstraint check;

    /**
     * Receives the edited values; in modify mode a separate object carrying only check's table,
     * name and id, passed together with check to the modify DDL and modify calls.
     */
    private CheckConstraint tempCheck;

    private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

    /**
     * 原约束的创建SQL。required : false default : “” 是否可缺省：是 缺省值 : ""
     * 意义：在此对话框关闭时，检查用户是否作了修改。
     */
    private String createSQL = "";

    /**
     * Set only in internal modify mode when the regenerated DDL equals createSQL; stays false for
     * create and for standalone use.
     */
    private boolean noChange = false;

    /**
     * 约束所属的表名
     */
    private String tableName;

    /**
     * 约束信息封装类。 required : true default : 无 是否可缺省：否 缺省值 : 无 意义 :
     * 存放约束的信息，配置约束时，是修改这个对象的值。
     */
    private ConstraintModel consModel;

    public CheckConstraintDialog(CheckConstraint check, int actionType)
    {
        this.check = check;
        this.actionType = actionType;

        // Type 1 is create: tempCheck aliases check, so every edit writes straight into the
        // caller's object.
        if (actionType == 1)
        {
            tempCheck = check;
        }
        else
        {
            // Only identity is copied; name and expression are filled from the fields later by
            // checkField.
            tempCheck = new CheckConstraint();
            tempCheck.setTable(check.getTable());
            tempCheck.setName(check.getName());
            tempCheck.setId(check.getId());
        }
    }

    /**
     * 在内部模式下配置检查约束的对话框
     */
    public CheckConstraintDialog(ConstraintModel consModel, String tableName,
            int actionType)
    {
        // Internal mode has no DDL page and executes nothing; the outcome stays in the model's
        // check or in tempCheck for the caller.
        super.internal = true;
        this.consModel = consModel;
        this.tableName = tableName;

        this.actionType = actionType;
        // Because check comes from the model, a create in internal mode edits the model's own
        // object.
        this.check = consModel.getCheck();

        if (actionType == 1)
        {
            tempCheck = check;
        }
        else
        {
            // Snapshot of the unedited constraint's DDL, taken before any field change, which
            // okPressed compares against; standalone mode leaves createSQL as the empty string.
            this.createSQL = tabDao.buildCheckConstraintCreateDDL(check);

            tempCheck = new CheckConstraint();
            tempCheck.setTable(check.getTable());
            tempCheck.setName(check.getName());
            tempCheck.setId(check.getId());
        }
    }

    @Override
    public String getTitleText()
    {
        // Internal mode uses its own configure title; otherwise the base class title applies.
        if (super.internal)
        {
            return Messages
                    .getMessage("manager.dialog.check_constraint_dialog.title.configure_check_constraint");
        }
        return super.getTitleText();
    }

    @Override
    protected String getDatabaseObjectTypeName()
    {
        return Messages.getMessage("dbobject.type.check_constraint");
    }

    @Override
    protected String getDatabaseObjectName()
    {
        return check.getFullName();
    }

    @Override
    public Image getTitleImage()
    {
        return ImageFactory.getImage(Images.CHECK_CONSTRAINT);
    }

    @Override
    public String getHelpId()
    {
        return "com.norrolix.manager.CheckConsDialog";
    }

    @Override
    protected void addPages()
    {
        addGeneralPage();
        // The DDL page is added only in standalone mode, since internal mode runs no SQL.
        if (!super.internal)
        {
            addDDLPage();
        }
    }

    private void addGeneralPage()
    {
        Composite rootComposite = newPage(Messages
                .getMessage("manager.dialog.check_constraint_dialog.page.general"));
        GridLayout gl = (GridLayout) rootComposite.getLayout();
        gl.numColumns = 2;
        gl.makeColumnsEqualWidth = false;

        // One GridData, filling and grabbing horizontal space, is applied to all three single-line
        // text fields.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

        schNameLabel = new Label(rootComposite, SWT.NONE);
        schNameLabel
                .setText(Messages
                        .getMessage("manager.dialog.check_constraint_dialog.label.schema"));
        schNameText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        schNameText.setLayoutData(gd);

        tableNameLabel = new Label(rootComposite, SWT.NONE);
        tableNameLabel.setText(Messages
                .getMessage("manager.dialog.check_constraint_dialog.label.table"));
        tableNameText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER);
        tableNameText.setLayoutData(gd);

        consNameLabel = new Label(rootComposite, SWT.NONE);
        consNameLabel.setText(Messages
                .getMessage("manager.dialog.check_constraint_dialog.label.constraint"));
        // The quoting preference selects the mode argument: 0 when the add-double-quotes
        // preference is on, 1 otherwise.
        colsNameCaseText = new CaseTextViewer(rootComposite, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        consNameText = colsNameCaseText.getControl();
        consNameText.setLayoutData(gd);

        expLabel = new Label(rootComposite, SWT.NONE);
        expLabel.setText(Messages
                .getMessage("manager.dialog.check_constraint_dialog.label.express"));
        // Empty placeholder fills the second cell of the expression label's row, so the viewer,
        // spanning both columns, starts on a new row and takes the remaining height.
        new Label(rootComposite, SWT.NONE);
        expTextViewer = new SqlTextViewer(rootComposite);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 2;
        expTextViewer.getTextWidget().setLayoutData(gd);
    }

    @Override
    protected void initDialog()
    {
        super.initDialog();
        initGeneralPage();
    }

    @Override
    protected boolean isUseDialog()
    {
        return true;
    }

    private void initGeneralPage()
    {
        // Both modes show the schema of check's table; internal mode takes the table name from the
        // constructor argument, standalone mode from check's table.
        if (super.internal)
        {
            schNameText.setText(check.getTable().getSchema().getName());
            tableNameText.setText(tableName);

            // Create leaves name and expression empty; in internal modify the name stays editable.
            if (actionType == 2)
            {
                consNameText.setText(check.getName());
                expTextViewer.setText(check.getConstraintExpr());
            }
        }
        else
        {
            schNameText.setText(check.getTable().getSchema().getName());
            tableNameText.setText(check.getTable().getName());

            if (actionType == 2)
            {
                consNameText.setText(check.getName());
                // Standalone modify locks the constraint name.
                consNameText.setEditable(false);
                expTextViewer.setText(check.getConstraintExpr());
            }
        }
    }

    public boolean isNoChange()
    {
        return noChange;
    }

    @Override
    protected void okPressed()
    {
        // checkField also copies the fields into tempCheck, which must happen before any DDL is
        // built from it.
        if (!checkField())
        {
            return;
        }
        // 内部模式：只记录是否有修改，不执行
        if (super.internal)
        {
            // Example: the user opens an internal modify and presses OK without edits; both DDL
            // strings match and noChange becomes true. A create never sets it.
            String newCreateSQL = tabDao
                    .buildCheckConstraintCreateDDL(tempCheck);
            if (actionType == 2
                    && StringUtil.equals(newCreateSQL, createSQL))
            {
                noChange = true;
            }
            super.okPressed();
            return;
        }

        // A non-null Throwable from doService means the operation failed; the dialog stays open
        // and shows it with the create or modify message.
        Throwable t = doService();
        if (t != null)
        {
            if (1 == actionType)
            {
                ExceptionDialog
                        .showException(
                                getShell(),
                                Messages.getMessage("manager.dialog.check_constraint_dialog.error.create_check_constraint_fail"),
                                t);
            }
            else
            {
                ExceptionDialog
                        .showException(
                                getShell(),
                                Messages.getMessage("manager.dialog.check_constraint_dialog.error.modify_check_constraint_fail"),
                                t);
            }
            return;
        }

        // Only after success are the edits copied back for a modify; for a create tempCheck
        // already is check.
        if (actionType == 2)
        {
            resetCheckConstraint();
        }
        super.okPressed();
    }

    @Override
    protected void service()
    {
        // beforeService runs first in both branches.
        beforeService();

        if (actionType == 1)
        {
            // The quoting flag comes from the preference, as in buildDDL, so the previewed DDL
            // matches what is executed.
            tempCheck
                    .setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            tabDao.createCheckConstraint(tempCheck);
        }
        else
        {
            // The edited copy is passed first, the original second.
            tabDao.modifyCheckConstraint(tempCheck, check);
        }
    }

    @Override
    protected String buildDDL()
    {
        // The DDL is rebuilt from the current field values on each call; the result is "" when
        // checkField rejects them.
        if (checkField())
        {
            if (actionType == 1)
            // 新建检查约束
            {
                tempCheck
                        .setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
                return tabDao.buildCheckConstraintCreateDDL(tempCheck);
            }
            else
            // 修改检查约束
            {
                return tabDao.buildCheckConstraintModifyDDL(tempCheck, check);
            }
        }
        else
        {
            return "";
        }
    }

    private boolean checkField()
    {
        // trimToEmpty makes an empty or whitespace-only field an empty string in tempCheck.
        String name = StringUtil.trimToEmpty(consNameText.getText());
        tempCheck.setName(name);

        String exp = StringUtil.trimToEmpty(expTextViewer.getText());
        tempCheck.setConstraintExpr(exp);

        return true;
    }

    private void resetCheckConstraint()
    {
        // Only name and expression are copied; table and id were taken from check in the
        // constructor.
        check.setName(tempCheck.getName());
        check.setConstraintExpr(tempCheck.getConstraintExpr());
    }

    /**
     * Lets internal-mode callers read the edited values; in modify mode this is a different object
     * from check.
     */
    public CheckConstraint getTempCheck()
    {
        return tempCheck;
    }
}
