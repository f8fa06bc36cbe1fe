/*
 * Creates a new schema or edits an existing one, chosen by actionType: 1 creates and any other
 * value modifies, as service and the error messages show. checkFields copies the input fields into
 * tempSchema. In create mode tempSchema is the given schema itself; otherwise it is a separate
 * object that is reset into schema only after a successful modify. The DDL page and the OK button
 * both go through checkFields, the first without validation, after which the schema DAO builds the
 * DDL or creates or modifies the schema.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.User;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 模式对话框
 */
public class SchemaDialog extends DialogEditorAdapter {
    /** 模式名 */
    private CaseTextViewer schemaTextTv;
    /**
     * Control of schemaTextTv, taken in addGeneralPage and used for reading and layout.
     */
    private Text schemaNameText;

    /** 所有者 */
    private CaseTextViewer ownerNameTv;
    private Text ownerNameText;

    /** 创建时间 */
    private Text createDateText;

    /** 说明 */
    private Text descText;

    /** 模式 */
    private Schema schema;
    /**
     * The object that edits are written to; the constructor decides whether it is schema itself.
     */
    private Schema tempSchema;

    /**
     * 该模式是否与已创建模式同名
     */
    public boolean hasSameScheam = false;

    /** 模式Dao接口 */
    private ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);

    /**
     * 构造函数
     * 
     * @param schema
     *            模式
     * @param actionType
     *            操作类型
     */
    public SchemaDialog(Schema schema, int actionType) {
        this.session = SessionContext.currentSession();
        this.actionType = actionType;
        this.schema = schema;

        // In create mode, edits go straight into the caller's schema; any other mode works on a
        // separate Schema filled by reset(schema), and schema is reset from it only in okPressed
        // after a successful modify.
        if (actionType == 1) {
            tempSchema = schema;
        } else {
            tempSchema = new Schema();
            tempSchema.reset(schema);
        }
    }

    @Override
    protected String getDatabaseObjectName() {
        return schema.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.schema");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.SCHEMA);
    }

    /**
     * 获取帮助ID
     * 
     * @return 帮助ID
     */
    @Override
    public String getHelpId() {
        return "com.norrolix.manager.SchemaDialog";
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    /**
     * 显示主页
     */
    private void addGeneralPage() {
        Composite rootComposite = newPage(Messages.getMessage("manager.dialog.schema_dialog.page_general"));
        GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
        gridLayout.numColumns = 3;

        Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.schema_dialog.label_schname"));

        // The viewer's third argument is chosen from the add-double-quote preference; the owner
        // field below uses the same rule.
        schemaTextTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        schemaNameText = schemaTextTv.getControl();
        GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        // The name field spans the two remaining columns of the three-column grid.
        gridData.horizontalSpan = 2;
        schemaNameText.setLayoutData(gridData);

        Label ownerNameLabel = new Label(rootComposite, SWT.NONE);
        ownerNameLabel.setText(Messages.getMessage("manager.dialog.schema_dialog.label_owner"));

        ownerNameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        ownerNameText = ownerNameTv.getControl();
        ownerNameText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

        // Create mode puts a chooser button in the third column of the owner row; other modes
        // instead stretch the owner field over two columns and add a read-only creation-date row,
        // left empty when the schema has no date.
        if (actionType == 1) {
            Button selectOwnerButton = new Button(rootComposite, SWT.PUSH);
            GridData gridData2 = new GridData(SWT.END, SWT.CENTER, false, false);
            gridData2.minimumWidth = GUIConstant.BUTTON_MIN_WIDTH;
            selectOwnerButton.setLayoutData(gridData2);
            selectOwnerButton.setText(Messages.getMessage("manager.dialog.schema_dialog.btn_selectowner"));

            selectOwnerButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Restores this dialog's session as current before the chooser opens; only the
                    // first selected user's name is copied into the owner field, and a cancel or
                    // an empty selection changes nothing.
                    SessionContext.setCurrentSession(session);

                    ChooseUserRoleDialog dlg = new ChooseUserRoleDialog(getShell(), ChooseUserRoleDialog.TYPE_USER, true, true, true);
                    if (dlg.open() == Window.OK) {
                        Object[] users = dlg.getSelected();
                        if (users != null && users.length > 0) {
                            ownerNameText.setText(((User) users[0]).getName());
                        }
                    }
                }
            });
        } else {
            ownerNameText.setLayoutData(gridData);

            Label createDateLabel = new Label(rootComposite, SWT.NONE);
            createDateLabel.setText(Messages.getMessage("manager.dialog.schema_dialog.label_createdate"));
            createDateText = new Text(rootComposite, SWT.BORDER);
            createDateText.setLayoutData(gridData);
            if (schema.getCreateDate() != null) {
                createDateText.setText(schema.getCreateDate());
            }
            createDateText.setEditable(false);
        }

        Label descLabel = new Label(rootComposite, SWT.NONE);
        descLabel.setText(Messages.getMessage("manager.dialog.schema_dialog.label_desc"));

        descText = new Text(rootComposite, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.BORDER);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        gridData.horizontalSpan = 2;
        gridData.heightHint = 60;
        descText.setLayoutData(gridData);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // Only edit mode fills the fields from schema, shows null values as empty text and locks
        // name and owner; the description stays editable.
        if (actionType == 2) {
            schemaNameText.setEditable(false);
            ownerNameText.setEditable(false);
            schemaNameText.setText((schema.getName() != null ? schema.getName() : ""));
            ownerNameText.setText((schema.getOwner() != null ? schema.getOwner() : ""));
            descText.setText((schema.getDesc() != null ? schema.getDesc() : ""));
        }
    }

    /**
     * 创建模式DDL
     * 
     * @return 模式DDL
     */
    @Override
    protected String buildDDL() {
        // Validation is skipped, so the DDL page reflects whatever is typed, even an empty name;
        // the quote preference is applied here only for create, and the boolean tells the DAO
        // whether the DDL is for an edit.
        checkFields(false);
        if (actionType == 1) {
            tempSchema.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
        }
        return schemaDao.buildDDL(tempSchema, actionType == 2);
    }

    /**
     * 获取当前的模式对象
     * 
     * @return 模式对象
     */
    public Schema getSchema() {
        return schema;
    }

    /**
     * 检测控件
     * 
     * @return 控件是否正确
     */
    private boolean checkFields(boolean validate) {
        // Only the name is trimmed; owner and description are copied as typed.
        String schemaName = StringUtil.trimToEmpty(schemaNameText.getText());

        if (validate) {
            // Validation makes the dialog's session current; an empty name shows an error, moves
            // focus to the name field and returns false before anything is copied.
            SessionContext.setCurrentSession(session);

            if (StringUtil.isEmpty(schemaName)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.schema_dialog.check_schname_empty"));
                schemaNameText.setFocus();
                return false;
            }
        }

        tempSchema.setName(schemaName);
        tempSchema.setOwner(ownerNameText.getText());
        tempSchema.setDesc(descText.getText());
        return true;
    }

    @Override
    protected void service() {
        beforeService();
        if (1 == actionType) {
            // hasSameScheam records whether a schema with this name was already listed before the
            // create call, and the quote preference is applied again so that the create uses the
            // current setting.
            List<Schema> schemaList = schemaDao.getSchemas(tempSchema.getName(), true, false, 0, 0, null);
            hasSameScheam = (schemaList != null && schemaList.size() > 0);
            tempSchema.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            schemaDao.createSchema(tempSchema);
        } else {
            schemaDao.modifySchema(tempSchema);
        }
    }

    /**
     * <code>OK</code>按钮响应事件
     */
    @Override
    protected void okPressed() {
        // A failed check shows its own message and leaves the dialog open; a service error picks
        // the create or the modify message by mode and also keeps the dialog open.
        if (checkFields(true)) {
            Throwable t = doService();
            if (t != null) {
                if (1 == actionType) {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.schema_dialog.error_create_fail"), t);
                } else {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.schema_dialog.error_modify_fail"), t);
                }
                return;
            }

            // Only edit mode copies tempSchema back into schema; in create mode they are the same
            // object.
            if (actionType == 2) {
                schema.reset(tempSchema);
            }
            super.okPressed();
        }
    }
}
