/*
 * Shows the properties of one DWInstance through the base property dialog as a nine-row table plus
 * its create DDL. The DDL is fetched from the DAO once in the constructor, and the rows are read
 * from the instance's getters on each getProperty call.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class DWInstancePropertyDialog extends BasePropertyDialog {
	private DWInstance instance;
	private String ddl = "";
	/**
	 * The field initializer runs before the constructor body, so the DAO exists when the
	 * constructor builds the DDL.
	 */
	private IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
	
	@Override
	public DatabaseObject getDatabaseObject() {
		return instance;
	}

	public DWInstancePropertyDialog(DWInstance instance) {
		this.instance = instance;
		// The DDL is computed once here, so later changes to the instance do not show up in
		// getDDL.
		ddl = dwDao.buildInstanceCreateDDL(instance);
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.d_w_instance_property_dialog.title.instance_property", instance.getFullName());
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.DATA_WATCH_INSTANCE);
	}

	@Override
	protected String getDDL() {
		return ddl;
	}

	@Override
	protected SQLRow[] getProperty() {
		// The nine rows have three cells each: caption, value and description. The array size must
		// match the rows filled below.
		SQLRow[] rows = new SQLRow[9];
		for(int i = 0 ; i < rows.length ; i ++) {
			rows[i] = new SQLRow(3);
		}
		//观察组名称
		rows[0].setValue(0, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.observer_group_name"));
		rows[0].setValue(1, instance.getGroupName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_observer_group_name"));
		//观察组中的实例名称
		rows[1].setValue(0, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.instance_name"));
		rows[1].setValue(1, instance.getName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_instance_name"));
		//系统模式
		rows[2].setValue(0, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.system_mode"));
		rows[2].setValue(1, instance.getSysMode());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_system_mode"));
		//日志同步模式
		rows[3].setValue(0, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.archive_type"));
		rows[3].setValue(1, instance.getArchType());
		rows[3].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_archive_type"));
		//定时器名称
		rows[4].setValue(0, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.timer_name"));
		rows[4].setValue(1, instance.getArchTimer());
		rows[4].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_archive_type"));
		//状态
		rows[5].setValue(0, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.status"));
		// The status value is shown as the instance returns it, with no mapping to localized start
		// or stop text.
		rows[5].setValue(1, instance.getStatus());
		rows[5].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_status"));
		//FLSN
		rows[6].setValue(0, "FLSN");
		rows[6].setValue(1, instance.getFlsn());
		rows[6].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_flsn"));
		//CLSN
		rows[7].setValue(0, "CLSN");
		rows[7].setValue(1, instance.getClsn());
		rows[7].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_clsn"));
		//SLSN
		rows[8].setValue(0, "SLSN");
		rows[8].setValue(1, instance.getSlsn());
		rows[8].setValue(2, Messages.getMessage("manager.dialog.d_w_instance_property_dialog.the_slsn"));
		
		return rows;
	}
}
