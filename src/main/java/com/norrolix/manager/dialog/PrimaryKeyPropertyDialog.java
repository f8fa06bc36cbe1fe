/*
 * A read-only property view of an existing primary key. The constructor queries the key's columns
 * through ITableDao and builds the create DDL once, so getDDL and getProperty reuse those results
 * instead of querying again. getProperty turns the key into five rows, each holding a label, a
 * value and a description.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class PrimaryKeyPropertyDialog extends BasePropertyDialog {	
	private PrimaryKey primaryKey;
	private String primaryKeyDDL; 
	private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
	/**
	 * Key column names returned by the DAO, shared by the DDL and the column row.
	 */
	private List<String> columnList;
	
	@Override	
	public DatabaseObject getDatabaseObject() {
		
		return primaryKey;
	}

	public PrimaryKeyPropertyDialog(PrimaryKey primaryKey) {
		super();
		this.primaryKey = primaryKey;
		
		columnList = tabDao.getPrimaryKeyColumns(primaryKey.getTable(), false);
		primaryKeyDDL = tabDao.buildPrimaryKeyCreateDDL(primaryKey, columnList.toArray(new String[0]));
	}

	
	protected String getTitle() {
		
		return Messages.getMessage("manager.dialog.primary_key_property_dialog.title", new Object[] {primaryKey.getName() });
	}

	
	protected Image getImage() {
		
		return ImageFactory.getImage(Images.PRIMARY_KEY);
	}

	
	protected String getDDL() {
		
		return primaryKeyDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Each row has three cells: localized label, value, localized description.
		SQLRow[] rows = new SQLRow[5];
		for(int i = 0 ; i < rows.length ; i++) {
			rows[i] = new SQLRow(3);
		}
		
		rows[0].setValue(0,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_table_name"));
		rows[0].setValue(1,primaryKey.getTable().getName());
		rows[0].setValue(2,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_table_desc"));
		
		rows[1].setValue(0,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_pk_name"));
		rows[1].setValue(1,primaryKey.getName());
		rows[1].setValue(2,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_pk_desc"));
		
		// Joins the column names inside parentheses. The trailing comma is removed only when a
		// name was added, so {ID, CODE} gives (ID,CODE) and an empty list gives ().
		StringBuilder buf = new StringBuilder();
		buf.append("(");
		for(String col : columnList) {
			buf.append(col + ",");
		}
		if(columnList.size() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		buf.append(")");
		rows[2].setValue(0,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_pkcol_name"));
		rows[2].setValue(1,buf.toString());
		rows[2].setValue(2, Messages.getMessage("manager.dialog.primary_key_property_dialog.property_pkcol_desc"));
			
		rows[3].setValue(0,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_isvalid_name"));
		// The enabled and clustered flags show strYN[0] for true and strYN[1] for false.
		rows[3].setValue(1,primaryKey.isEnable() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[3].setValue(2,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_isvalid_desc"));
		rows[4].setValue(0,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_iscluster_name"));
		rows[4].setValue(1,primaryKey.isClusterIndex() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[4].setValue(2,Messages.getMessage("manager.dialog.primary_key_property_dialog.property_iscluster_desc"));
		return rows;
	}


}
