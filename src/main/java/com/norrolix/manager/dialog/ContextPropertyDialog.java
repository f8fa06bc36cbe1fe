/*
 * Shows a context object's properties and DDL in a read-only dialog. The constructor builds the
 * DDL through the context DAO and caches it, and getProperty lists the name, the object schema
 * name and the object name.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IContextDao;
import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class ContextPropertyDialog extends BasePropertyDialog {
	private Context context;

	private String ddl;

	@Override
	public DatabaseObject getDatabaseObject() {
		return this.context;
	}

	public ContextPropertyDialog(Context dir) {
		this.context = dir;
		IContextDao contextDao = DaoFactory.getDao(IContextDao.class);
		// Built once here, so getDDL returns the same text for the whole life of the dialog.
		this.ddl = contextDao.buildContextDDL(dir,false);
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("com.norrolix.manager.dialog.context_property_dialog.title",new Object[]{this.context.getFullName()});
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.CONTEXT);
	}

	@Override
	protected SQLRow[] getProperty() {
		// Three rows in fixed order, each with three cells. The values come straight from the
		// Context model with no formatting.
		SQLRow sqlRow[] = new SQLRow[3];
		sqlRow[0] = new SQLRow(3);
		sqlRow[0].setValue(0, Messages.getMessage("com.norrolix.manager.dialog.context_property_dialog.name"));//属性
		sqlRow[0].setValue(1, context.getName());//值
		sqlRow[0].setValue(2, Messages.getMessage("com.norrolix.manager.dialog.context_property_dialog.name_desc"));//描述
		sqlRow[1] = new SQLRow(3);
		sqlRow[1].setValue(0, Messages.getMessage("com.norrolix.manager.dialog.context_property_dialog.obj_schema_name"));//属性
		sqlRow[1].setValue(1, context.getObjSchemaName());//值
		sqlRow[1].setValue(2, Messages.getMessage("com.norrolix.manager.dialog.context_property_dialog.obj_schema_name_desc"));//描述
		sqlRow[2] = new SQLRow(3);
		sqlRow[2].setValue(0, Messages.getMessage("com.norrolix.manager.dialog.context_property_dialog.obj_name"));//属性
		sqlRow[2].setValue(1, context.getObjName());//值
		sqlRow[2].setValue(2, Messages.getMessage("com.norrolix.manager.dialog.context_property_dialog.obj_name_desc"));//描述
		return sqlRow;
	}

	@Override
	protected String getDDL() {
		return this.ddl;
	}

}
