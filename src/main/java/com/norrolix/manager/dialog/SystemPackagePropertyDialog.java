/*
 * Shows a system package's properties in a two-row table with no DDL page. The title uses the
 * package's full name, and the rows give its name and whether it is enabled. Nothing in the dialog
 * changes the package.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.SystemPackage;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

/**
 * 系统包属性对话框。
 * <p>
 * <p>
 * 显示系统包的属性，不能进行相关操作。
 * 
 */
public class SystemPackagePropertyDialog extends BasePropertyDialog {

	private SystemPackage sp;

	@Override
	public DatabaseObject getDatabaseObject() {
		return sp;
	}

	/**
	 * 初始化SystemPackagePropertyDialog的实例的构造函数。
	 * <p>
	 * 
	 * @param sp
	 *            数据库系统包。
	 */
	public SystemPackagePropertyDialog(SystemPackage sp) {
		this.sp = sp;
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.system_package_property_dialog.title", new Object[] { sp
				.getFullName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.SYSTEM_PACKAGE);
	}

	/**
	 * Turns off the DDL page for this dialog, which is why no getDDL is defined here.
	 */
	protected boolean showDDLPage() {
		return false;
	}

	protected SQLRow[] getProperty() {
		// Two rows of three cells each: the label, the value and the description.
		SQLRow[] rows = new SQLRow[2];
		rows[0] = new SQLRow(3);
		rows[0].setValue(0, Messages.getMessage("manager.dialog.system_package_property_dialog.property_pkname_name"));
		rows[0].setValue(1, sp.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.system_package_property_dialog.property_pkname_desc"));

		rows[1] = new SQLRow(3);
		rows[1].setValue(0, Messages.getMessage("manager.dialog.system_package_property_dialog.property_isenable_name"));
		// The first strYN entry marks an enabled package and the second a disabled one.
		rows[1].setValue(1, sp.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[1].setValue(2, Messages.getMessage("manager.dialog.system_package_property_dialog.property_isenable_desc"));
		return rows;

	}

}
