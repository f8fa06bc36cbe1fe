/*
 * Read-only properties view for an existing Policy, filling BasePropertyDialog's hooks with a
 * title, an image, the DDL text and a property table. The create DDL is built once in the
 * constructor through the policy DAO and then returned as stored, so it reflects the policy as it
 * was when the dialog was made. getProperty returns a single row of three cells: a caption, the
 * policy name and a description.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Policy;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class PolicyPropertyDialog extends BasePropertyDialog {
    private Policy policy;
    private String policyDDL;

    /**
     * Field initializers run before the constructor body, so the DAO is ready when the constructor
     * builds the DDL.
     */
    private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);

    @Override
    public DatabaseObject getDatabaseObject() {
        return policy;
    }

    public PolicyPropertyDialog(Policy policy) {
        this.policy = policy;
        policyDDL = policyDao.buildPolicyCreateDDL(policy);
    }

    @Override
    protected String getTitle() {
        // The policy name is passed as the single argument of the localized title message.
        return Messages.getMessage("manager.dialog.policy_property_dialog.policy_property",
                new Object[]{policy.getName()});
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.POLICY);
    }

    @Override
    protected String getDDL() {
        return policyDDL;
    }

    @Override
    protected SQLRow[] getProperty() {
        // The loop fills each slot with a three-cell row; with one slot, only index 0 is then
        // filled with caption, value and description.
        SQLRow[] rows = new SQLRow[1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SQLRow(3);
        }
        rows[0].setValue(0, Messages.getMessage("manager.dialog.policy_property_dialog.policy_name"));
        rows[0].setValue(1, policy.getName());
        rows[0].setValue(2, Messages.getMessage("manager.dialog.policy_property_dialog.the_policy_name"));
        return rows;
    }

}
