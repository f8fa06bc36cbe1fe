/*
 * Shows a read-only view of one agent operator: a title with its name, the operator icon, a DDL
 * text and four labelled rows for name, enabled flag, email and IP address. The DDL is produced
 * once at construction by the DAO's create-DDL builder, so it is the statement that would create
 * this operator, and getDDL returns that cached text.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Operator;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class OperatorPropertyDialog extends BasePropertyDialog {

	private Operator	operator;
	private String		operatorDDL;
    private IAgentDao agentDao;	

	public OperatorPropertyDialog(Operator operator) {
		this.operator = operator;
        agentDao = DaoFactory.getDao(IAgentDao.class);
		// Building the DDL here rather than in getDDL means later edits to the operator object do
		// not change the shown text.
		operatorDDL = agentDao.buildOperatorCreateDDL(operator);
	}

	protected String getTitle() {
		String title = Messages.getMessage("manager.dialog.operator_property_dialog.title.operator_property", //$NON-NLS-1$
			new Object[] { operator.getName() });
		return title;
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.AGENT_OPERATOR);
	}

	public DatabaseObject getDatabaseObject() {
		return operator;
	}

	protected String getDDL() {
		return operatorDDL;
	}

	/**
	 * Each row holds a caption, the value and a description, in the same three-cell layout used by
	 * ObjectPolicyPropertyDialog.
	 */
	protected SQLRow[] getProperty() {

		SQLRow[] rows = new SQLRow[4];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		rows[0].setValue(0, Messages.getMessage("manager.dialog.operator_property_dialog.operator_name")); //$NON-NLS-1$
		rows[0].setValue(1, operator.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.operator_property_dialog.the_operator_name")); //$NON-NLS-1$

		rows[1].setValue(0, Messages.getMessage("manager.dialog.operator_property_dialog.enable")); //$NON-NLS-1$
		// The boolean is shown as the first entry of StringUtil.strYN when enabled and the second
		// entry when disabled.
		rows[1].setValue(1, operator.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[1].setValue(2, Messages.getMessage("manager.dialog.operator_property_dialog.the_enable")); //$NON-NLS-1$

		rows[2].setValue(0, Messages.getMessage("manager.dialog.operator_property_dialog.email_address")); //$NON-NLS-1$
		rows[2].setValue(1, operator.getEmail());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.operator_property_dialog.the_email_address")); //$NON-NLS-1$

		rows[3].setValue(0, Messages.getMessage("manager.dialog.operator_property_dialog.ip_address")); //$NON-NLS-1$
		rows[3].setValue(1, operator.getIpAddr());
		rows[3].setValue(2, Messages.getMessage("manager.dialog.operator_property_dialog.the_ip_address")); //$NON-NLS-1$

		return rows;
	}
}
