/*
 * Shows the properties of one DWGroup through the base property dialog, which receives a title, an
 * icon, a DDL text and a six-row table from the overrides here. The DDL is built once in the
 * constructor from the DAO's list of create statements and then cached in ddl. getProperty
 * rebuilds the table on each call from the group's current getters.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class DWGroupPropertyDialog extends BasePropertyDialog {
	private DWGroup group;
	private String ddl = "";
	/**
	 * Field initializers run before the constructor body, so dwDao is already set when the
	 * constructor asks it for the DDL.
	 */
	private IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
	
	@Override
	public DatabaseObject getDatabaseObject() {
		return group;
	}

	public DWGroupPropertyDialog(DWGroup group) {
		this.group = group;
		
		StringBuilder sql = new StringBuilder();
		// Each statement is followed by two line separators, so one blank line sits between
		// statements; for example ["A", "B"] gives "A", separator, separator, "B", separator,
		// separator. An empty list leaves ddl as "".
		List<String> sqlList = dwDao.buildGroupCreateDDL(group);
		for(String tsql : sqlList) {
			sql.append(tsql);
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(StringUtil.LINE_SEPARATOR);
		}
		ddl = sql.toString();
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.d_w_group_property_dialog.title.observer_group_property", group.getFullName());
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.DATA_WATCH_GROUP);
	}

	@Override
	protected String getDDL() {
		return ddl;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Each SQLRow holds three cells: column 0 is the caption, column 1 the value and column 2
		// the description. The array length must match the number of rows filled below, so adding
		// a property means growing it.
		SQLRow[] rows = new SQLRow[6];
		for(int i = 0 ; i < rows.length ; i ++) {
			rows[i] = new SQLRow(3);
		}
		
		//组名称
		rows[0].setValue(0, Messages.getMessage("manager.dialog.d_w_group_property_dialog.group_name"));
		rows[0].setValue(1, group.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.d_w_group_property_dialog.the_group_name"));
		//nasfo_interval
		rows[1].setValue(0, Messages.getMessage("manager.dialog.d_w_group_property_dialog.nasfo_interval"));
		rows[1].setValue(1, group.getNasfoInterval());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.d_w_group_property_dialog.the_nasfo_interval"));
		//asfo_interval
		rows[2].setValue(0, Messages.getMessage("manager.dialog.d_w_group_property_dialog.asfo_interval"));
		rows[2].setValue(1, group.getAsfoInterval());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.d_w_group_property_dialog.the_asfo_interval"));
		//是否应用
		rows[3].setValue(0, Messages.getMessage("manager.dialog.d_w_group_property_dialog.apply_configure"));
		// Index 0 of StringUtil.strYN is shown when the configuration is applied and index 1
		// otherwise.
		rows[3].setValue(1, StringUtil.strYN[group.isCfgApplied() ? 0 : 1]);
		rows[3].setValue(2, Messages.getMessage("manager.dialog.d_w_group_property_dialog.the_apply_configure"));
		//状态
		rows[4].setValue(0, Messages.getMessage("manager.dialog.d_w_group_property_dialog.status"));
		// Only STATUS_START shows as started; any other status value shows as stopped.
		rows[4].setValue(1, group.getStatus() == DWGroup.STATUS_START ? Messages.getMessage("manager.dialog.d_w_group_property_dialog.start") : Messages.getMessage("manager.dialog.d_w_group_property_dialog.stop"));
		rows[4].setValue(2, Messages.getMessage("manager.dialog.d_w_group_property_dialog.the_status"));
		//说明
		rows[5].setValue(0, Messages.getMessage("manager.dialog.d_w_group_property_dialog.desc"));
		rows[5].setValue(1, StringUtil.trimToEmpty(group.getDesc()));
		rows[5].setValue(2, Messages.getMessage("manager.dialog.d_w_group_property_dialog.the_desc"));
		
		return rows;
	}

}
