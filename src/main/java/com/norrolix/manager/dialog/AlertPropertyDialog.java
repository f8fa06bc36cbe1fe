/*
 * Shows a read-only property view of one alert: the DDL text and a seven-row grid of label, value
 * and description. The constructor does all database work up front. It asks the agent DAO for the
 * alert's notify entries and then for the create statements built from the alert and those
 * entries, and joins them into one string. The property getters only read the stored alert and
 * that string.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.model.AlertNotify;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class AlertPropertyDialog extends BasePropertyDialog {
	/**
	 * Starts empty, so an empty statement list leaves the DDL as "".
	 */
	private String alertDDL = "";
	private IAgentDao agentDao;
	private Alert alert;

	public AlertPropertyDialog(Alert alert) {
		this.alert = alert;
		agentDao = DaoFactory.getDao(IAgentDao.class);
		// The notify entries are fetched first because the create DDL is built from both the alert
		// and its notify list.
		List<AlertNotify> notifyList = agentDao.getAlertNotify(alert);
		List<String> createList = agentDao.buildAlertCreateDDL(alert, notifyList);
		// Every statement, including the last, is followed by a newline; two statements "A" and
		// "B" give "A\nB\n".
		for (String ddl : createList) {
			alertDDL += ddl;
			alertDDL += "\n";
		}
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.alert_property_dialog.titl.alert_property", new Object[] { alert.getName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.AGENT_ALERT);
	}

	protected String getDDL() {
		return alertDDL;
	}

	protected SQLRow[] getProperty() {
		// Every row holds three cells: column 0 is the label, column 1 the alert's value and
		// column 2 the description.
		SQLRow[] rows = new SQLRow[7];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}
		rows[0].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.alert_name"));
		rows[0].setValue(1, this.alert.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.the_alert_name"));
		rows[1].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.is_enable"));
		// Shows strYN[0] when the alert is enabled and strYN[1] otherwise.
		rows[1].setValue(1, this.alert.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[1].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.whether_enable_this_alert"));
		rows[2].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.alert_type"));
		// The alert type is used directly as an index, so it must lie within ALERT_TYPES.
		rows[2].setValue(1, Property.ALERT_TYPES[this.alert.getType()]);
		rows[2].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.the_alert_owner_type"));

		// Type 0 uses error wording and ERROR_TYPES_ERROR; every other type uses event wording and
		// ERROR_TYPES_EVENT. errType counts from 1, so an errType of 1 reads index 0.
		if (this.alert.getType() == 0) {
			rows[3].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.error_type"));
			rows[3].setValue(1, Property.ERROR_TYPES_ERROR[(this.alert.getErrType() - 1)]);
			rows[3].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.error_type_of_the_alert"));
		} else {
			rows[3].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.event_type"));
			rows[3].setValue(1, Property.ERROR_TYPES_EVENT[(this.alert.getErrType() - 1)]);
			rows[3].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.event_type_of_the_alert"));
		}

		// Only the label and description depend on the type; the value is getErrCode() in both
		// branches.
		if (this.alert.getType() == 0) {
			rows[4].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.error_code"));
			rows[4].setValue(1, this.alert.getErrCode());
			rows[4].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.error_code_of_the_alert"));
		} else {
			rows[4].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.event_code"));
			rows[4].setValue(1, this.alert.getErrCode());
			rows[4].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.event_code_of_the_alert"));
		}

		rows[5].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.contains_info"));
		rows[5].setValue(1, this.alert.getAddText());
		rows[5].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.the_alert_contains_info"));
		rows[6].setValue(0, Messages.getMessage("manager.dialog.alert_property_dialog.delay_time"));
		rows[6].setValue(1, this.alert.getDelayTime());
		rows[6].setValue(2, Messages.getMessage("manager.dialog.alert_property_dialog.the_alert_delay_time"));

		return rows;
	}

	public DatabaseObject getDatabaseObject() {
		return this.alert;
	}
}
