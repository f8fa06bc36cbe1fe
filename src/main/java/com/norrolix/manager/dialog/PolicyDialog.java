/*
 * Dialog that creates a policy, with a general page holding a name field and a DDL page. The name
 * is trimmed and copied into the Policy object by checkField, which okPressed calls in strict mode
 * and buildDDL calls in lenient mode. On OK a blank name shows an error and keeps the dialog open.
 * Otherwise doService runs, and a returned Throwable is shown in an exception dialog without
 * closing. service creates the policy through the DAO after beforeService, and buildDDL asks the
 * same DAO for the create statement.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Policy;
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

public class PolicyDialog extends DialogEditorAdapter {

    private Label policyNameLabel;

    private CaseTextViewer policyNameTv;

    private Text policyNameText;

    private Policy policy;

    /**
     * Obtained once per dialog and shared by service and buildDDL.
     */
    private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
    
    public PolicyDialog(Policy policy){
        // session is inherited from the base class and bound to the current session at
        // construction.
        this.session = SessionContext.currentSession();
        this.policy = policy;
    }

    @Override
    protected String getDatabaseObjectName() {
        return policy.getFullName();
    }
    
    @Override
    protected String getDatabaseObjectTypeName(){
        return Messages.getMessage("dbobject.type.policy");
    }
    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.POLICY);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.PolicyDialog";
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    private void addGeneralPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.policy_dialog.page.general"));

        // The cast assumes newPage returns a composite that already uses a GridLayout.
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.verticalSpacing = 20;
        gl.numColumns = 2;
        gl.makeColumnsEqualWidth = false;

        policyNameLabel = new Label(comp, SWT.NONE);
        policyNameLabel.setText(Messages.getMessage("manager.dialog.policy_dialog.label.policy_name"));

        // The third argument is 0 when the preference to add double quotes to object names is on,
        // and 1 otherwise.
        policyNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        policyNameText = policyNameTv.getControl();
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        policyNameText.setLayoutData(gd);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
    }

    @Override
    protected void okPressed() {
        // Strict check: a blank name opens an error message and returns before any service call.
        if (!this.checkField(true)) {
            return;
        }
        // Failures come back as a returned Throwable rather than a thrown exception; null means
        // the service succeeded.
        Throwable t = this.doService();
        if (t!= null) {
            ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.dialog.policy_dialog.error.policy_create_fail"), t);
            return;
        }
        super.okPressed();
    }

    @Override
    protected void service() {
        // beforeService runs first, then the DAO is handed the policy whose name checkField has
        // already set.
        beforeService();
        policyDao.createPolicy(policy);
    }
    
    @Override
    protected String buildDDL(){
        // Lenient mode never fails, so the preview is built even with an empty name, for example
        // "" when the field is blank.
        this.checkField(false);
        String sql = policyDao.buildPolicyCreateDDL(policy);
        return sql.toString();
    }

    private boolean checkField(boolean check) {
        // Trimming means "  p1 " becomes "p1", and input of spaces only becomes empty and is
        // rejected in strict mode.
        String name = StringUtil.trimToEmpty(policyNameText.getText());
        if ((check) && StringUtil.isEmpty(name)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.policy_dialog.error.policy_name_can_not_be_null"));
            return false;
        }
        policy.setName(name);
        return true;
    }
}
