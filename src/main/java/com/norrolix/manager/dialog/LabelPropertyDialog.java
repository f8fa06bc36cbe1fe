/*
 * Shows a label read-only: the title uses the label's full name, the DDL tab shows the create
 * statement the policy DAO builds for this label, and a three-row table lists its policy, value
 * and tag.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Label;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class LabelPropertyDialog extends BasePropertyDialog {
	private Label label;
	private String labelDDL;

	public DatabaseObject getDatabaseObject() {
		return label;
	}

	public LabelPropertyDialog(Label label) {
		this.label = label;
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.label_property_dialog.title.label_property", new Object[] { label.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.POLICY);
	}

	@Override
	protected String getDDL() {
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		// The DDL is the create statement even though the label already exists. The result is also
		// kept in labelDDL.
		labelDDL = policyDao.buildLabelCreateDDL(label);
		return labelDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Each row has three cells: caption, value and description. Row 1 shows label_tag and row
		// 2 shows label_value.
		SQLRow[] rows = new SQLRow[3];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		// 策略
		rows[0].setValue(0, Messages.getMessage("manager.dialog.label_property_dialog.policy"));
		rows[0].setValue(1, label.getPolicy().getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.label_property_dialog.the_policy"));

		// 标签值
		rows[1].setValue(0, Messages.getMessage("manager.dialog.label_property_dialog.label_value"));
		rows[1].setValue(1, label.getLabel_tag());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.label_property_dialog.the_label_value"));

		// 标签名
		rows[2].setValue(0, Messages.getMessage("manager.dialog.label_property_dialog.label_tag"));
		rows[2].setValue(1, label.getLabel_value());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.label_property_dialog.the_label_tag"));
		return rows;
	}
}
