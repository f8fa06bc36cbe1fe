/*
 * Asks for the schema to use in the current session and applies it on OK. afterCreate fills an
 * editable combo with the schema names from the schema DAO and preselects the session's current
 * schema. checkField trims the entered text into schemaName, and service writes that name back to
 * the session captured when the dialog was created. checkField must therefore run before service,
 * which okPressed ensures.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 模式选择对话框
 */
public class SchemaChooseDialog extends AbstractDialog {
    /** 模式 */
    private Combo schemaCombo;

    /** 会话 */
    private Session session = SessionContext.currentSession();

    /** 模式名 */
    private String schemaName;

    /**
     * 构造函数
     * 
     * @param parent
     *            上级组件
     */
    public SchemaChooseDialog(Shell parent) {
        super(parent);
        setHelpAvailable(false);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.dialog.schema_choose_dialog.title"));
        newShell.setImage(ImageFactory.getImage(Images.SCHEMA));

        SWTUtility.centerShell(newShell);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);

        rootContainer.setLayout(new GridLayout(2, false));

        Label label = new Label(rootContainer, SWT.NONE);
        label.setText(Messages.getMessage("manager.dialog.schema_choose_dialog.label_schema"));

        // SWT.BORDER without SWT.READ_ONLY leaves the combo editable, so a name not in the list
        // can be typed; at most ten items show in the drop-down.
        schemaCombo = new Combo(rootContainer, SWT.BORDER);
        schemaCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        schemaCombo.setVisibleItemCount(10);
        return rootContainer;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();

        ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
        List<Schema> schemas = schemaDao.getSchemas();
        for (Schema schema : schemas) {
            schemaCombo.add(schema.getName());
        }

        // Runs after the list is filled, so the session's schema appears as the initial text even
        // when it is missing from the list.
        schemaCombo.setText(session.getSchema());
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // A failed check leaves the dialog open after its error message; a service error is
        // reported and also keeps the dialog open, and only success reaches super.okPressed().
        if (checkField()) {
            Throwable t = doService();
            if (t != null) {
                ExceptionDialog.showException(getShell(),
                        Messages.getMessage("manager.dialog.schema_choose_dialog.set_schema_fail"), t);
                return;
            }
            super.okPressed();
        }
    }

    /**
     * 执行服务
     */
    protected void service() {
        // Uses the schemaName stored by the last checkField call.
        session.setSchema(schemaName);
    }

    /**
     * 检测控件
     * 
     * @return 成功与否
     */
    public boolean checkField() {
        // Input made only of whitespace trims to empty and is rejected the same as no input.
        schemaName = StringUtil.trim(schemaCombo.getText());
        if (StringUtil.isEmpty(schemaName)) {
            SimpleMessageDialog.openError(this.getShell(),
                    Messages.getMessage("manager.dialog.schema_choose_dialog.check_schema_empty"));
            return false;
        }
        return true;
    }
}
