/*
 * Shows the properties and creation DDL of one AuditRule in the BasePropertyDialog frame. The
 * constructor resolves the rule's user, schema, object and column IDs to names through IAuditDao
 * and builds the DDL once; getDDL returns that stored text and getProperty turns the rule into
 * eight label, value and description rows. The user name is kept in a field because getProperty
 * shows it too.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.model.ConnectionLimit;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class AuditRulePropertyDialog extends BasePropertyDialog {

    /**
     * Rule being shown; also returned as the dialog's database object.
     */
    private AuditRule auditRule;
    private String auditRuleDDL;
    private String userName = null;
    private IAuditDao auditDao;

    @Override
    public DatabaseObject getDatabaseObject() {
        return auditRule;
    }

    public AuditRulePropertyDialog(AuditRule auditRule) {
        this.auditRule = auditRule;
        auditDao = DaoFactory.getDao(IAuditDao.class);
        // A null name from this lookup is shown as all users in getProperty.
        userName = auditDao.getNameByID(auditRule.getUserId());//选择的用户名称
        String schemaName = null;
        // Schema and object names are looked up only for non-empty IDs and stay null otherwise.
        if (StringUtil.isNotEmpty(auditRule.getSchemaId())) {
            schemaName = auditDao.getNameByID(auditRule.getSchemaId());//选择的模式名称
        }
        String objName = null;
        if (StringUtil.isNotEmpty(auditRule.getObjId())) {
            objName = auditDao.getNameByID(auditRule.getObjId());//选择的表名称
        }
        String colName = null;
        // The column name needs both IDs, since the two-argument lookup resolves the column within
        // the object.
        if (StringUtil.isNotEmpty(auditRule.getObjId()) && StringUtil.isNotEmpty(auditRule.getColId())) {//都不为空
            colName = auditDao.getNameByID(auditRule.getObjId(), auditRule.getColId());//选择的列名称
        }
        // Built once here; changes made to the rule afterwards do not reach getDDL.
        auditRuleDDL = auditDao.buildAuditRuleCreateDDL(auditRule, userName, schemaName, objName, colName);
    }

    @Override
    protected String getTitle() {
        // Title message formatted with the rule's name.
        return Messages.getMessage("manager.dialog.audit_rule_property_dialog.title.audit_rule_property", new Object[] { auditRule.getName() });//$NON-NLS-1$
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.AUDIT_RULE);
    }

    @Override
    protected String getDDL() {
        return auditRuleDDL;
    }

    @Override
    protected SQLRow[] getProperty() {
        // Eight rows of three cells each: 0 label, 1 value, 2 description; adding a property means
        // enlarging this array.
        SQLRow[] rows = new SQLRow[8];

        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SQLRow(3);
        }

        rows[0].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.rule_name"));//$NON-NLS-1$
        rows[0].setValue(1, auditRule.getName());

        rows[0].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_rule_name"));//$NON-NLS-1$

        rows[1].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.user_name"));//$NON-NLS-1$
        if (userName == null) {
            rows[1].setValue(1, Messages.getMessage("manager.dialog.audit_rule_property_dialog.all_user"));//$NON-NLS-1$
        } else {
            rows[1].setValue(1, userName);
        }
        rows[1].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_user_name"));//$NON-NLS-1$

        rows[2].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.operate_opportunity"));//$NON-NLS-1$
        // ALL and SUCCESSFUL, ignoring case, map to their own texts; anything else, null included,
        // is shown as fail.
        if ("ALL".equalsIgnoreCase(auditRule.getWhenever())) {//$NON-NLS-1$
            rows[2].setValue(1, Messages.getMessage("manager.dialog.audit_rule_property_dialog.all"));//$NON-NLS-1$
        } else if ("SUCCESSFUL".equalsIgnoreCase(auditRule.getWhenever())) {//$NON-NLS-1$
            rows[2].setValue(1, Messages.getMessage("manager.dialog.audit_rule_property_dialog.success"));//$NON-NLS-1$
        } else {
            rows[2].setValue(1, Messages.getMessage("manager.dialog.audit_rule_property_dialog.fail"));//$NON-NLS-1$
        }
        rows[2].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_operate_opportunity"));//$NON-NLS-1$

        rows[3].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.interval"));//$NON-NLS-1$
        rows[3].setValue(1, auditRule.getInterval());
        rows[3].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_interval"));//$NON-NLS-1$

        rows[4].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.count"));//$NON-NLS-1$
        rows[4].setValue(1, auditRule.getTimes());
        rows[4].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_count"));//$NON-NLS-1$

        rows[5].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.allow_ip"));//$NON-NLS-1$
        // Each allowed IP is followed by a semicolon, so two IPs a and b give a;b; and an empty or
        // null list gives an empty cell.
        String ip = ""; //$NON-NLS-1$
        if (auditRule.getAllowIpList() != null) {
            for (ConnectionLimit connectionLimit : auditRule.getAllowIpList()) {
                ip += connectionLimit.getIp();
                ip += ";"; //$NON-NLS-1$
            }
        }
        rows[5].setValue(1, ip);
        rows[5].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_allow_ip"));//$NON-NLS-1$

        rows[6].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.allow_interval"));//$NON-NLS-1$
        // Each allowed period is written as start, the localized to text, end, then a semicolon; a
        // null list leaves the cell empty.
        String dateInterval = ""; //$NON-NLS-1$
        if (auditRule.getAllowDtList() != null) {
            for (ConnectionLimit connectionLimit : auditRule.getAllowDtList()) {
                dateInterval += connectionLimit.getDt_start();
                dateInterval += Messages.getMessage("manager.dialog.audit_rule_property_dialog.to");
                dateInterval += connectionLimit.getDt_end();
                dateInterval += ";";
            }

        }
        rows[6].setValue(1, dateInterval);
        rows[6].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_allow_interval"));//$NON-NLS-1$

        rows[7].setValue(0, Messages.getMessage("manager.dialog.audit_rule_property_dialog.audit_type"));//$NON-NLS-1$
        rows[7].setValue(1, auditRule.getOptType());
        rows[7].setValue(2, Messages.getMessage("manager.dialog.audit_rule_property_dialog.the_audit_type"));//$NON-NLS-1$

        return rows;
    }

}
