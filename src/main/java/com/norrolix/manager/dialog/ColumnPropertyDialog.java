/*
 * Supplies the rows of a read-only property page for one table column, built from the Column and
 * its SQLColumn for the BasePropertyDialog base class. Each row has three cells: a label, the
 * value, and a description. Flags appear as one of the two strYN entries. The index-support rows
 * are forced to the second entry when the owning table's db type is 13. The encryption row is
 * assembled from the encryption type, the cipher names and the hash type. The title carries the
 * column's full name, and the DDL page is turned off.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class ColumnPropertyDialog extends BasePropertyDialog {

	private Column column;
	
	@Override
	public DatabaseObject getDatabaseObject() {
		return column;
	}

	public ColumnPropertyDialog(Column column) {
		this.column = column;
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.column_property_dialog.title.column_property", new Object[]{column.getFullName()});
	}
	
	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.COLUMN);
	}
	
	@Override
	protected SQLRow[] getProperty() {
		SQLColumn sqlColumn = column.getSqlColumn();
		// The array size must match the row indexes 0 to 12; adding a row means raising this
		// count.
		SQLRow[] sqlRows = new SQLRow[13];
		sqlRows[0] = new SQLRow(3);
		sqlRows[0].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.column_name"));
		sqlRows[0].setValue(1, column.getName());
		sqlRows[0].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_column_name"));

		sqlRows[1] = new SQLRow(3);
		sqlRows[1].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.data_type"));
		sqlRows[1].setValue(1, sqlColumn.getTypeName());
		sqlRows[1].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_data_type"));

		sqlRows[2] = new SQLRow(3);
		sqlRows[2].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.size"));
		sqlRows[2].setValue(1, sqlColumn.getSize());
		sqlRows[2].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_size"));

		sqlRows[3] = new SQLRow(3);
		sqlRows[3].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.scale"));
		sqlRows[3].setValue(1, sqlColumn.getScale());
		sqlRows[3].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_scale"));

		sqlRows[4] = new SQLRow(3);
		sqlRows[4].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.increase_column"));
		// Boolean flags map to strYN[0] when true and strYN[1] when false; rows 7, 9 and 10 follow
		// the same rule.
		sqlRows[4].setValue(1, sqlColumn.isIdentity() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		sqlRows[4].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_increase_column"));

		sqlRows[5] = new SQLRow(3);
		sqlRows[5].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.seed"));
		sqlRows[5].setValue(1, sqlColumn.getI_seed());
		sqlRows[5].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_seed"));

		sqlRows[6] = new SQLRow(3);
		sqlRows[6].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.increase"));
		sqlRows[6].setValue(1, sqlColumn.getI_increment());
		sqlRows[6].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_increase"));

		sqlRows[7] = new SQLRow(3);
		sqlRows[7].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.vir_col"));
		sqlRows[7].setValue(1, sqlColumn.isVisualColumn() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		sqlRows[7].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_vir_col"));
		
		sqlRows[8] = new SQLRow(3);
		// For a visual column this row is labelled as its expression, otherwise as the default
		// value; in both cases the value comes from getDefaultValue.
		sqlRows[8].setValue(0, sqlColumn.isVisualColumn() ? Messages.getMessage("manager.dialog.column_property_dialog.vir_col_exp") : Messages.getMessage("manager.dialog.column_property_dialog.default_val"));
		sqlRows[8].setValue(1, sqlColumn.getDefaultValue());
		sqlRows[8].setValue(2, sqlColumn.isVisualColumn() ? Messages.getMessage("manager.dialog.column_property_dialog.the_val_col_exp") : Messages.getMessage("manager.dialog.column_property_dialog.the_default_val"));
		
		sqlRows[9] = new SQLRow(3);
		sqlRows[9].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.can_create_context_index"));
		// A db type of 13 skips the SQLUtil check and always shows strYN[1]; the same rule applies
		// to row 10.
		if(column.getTable().getDbType() != 13)
		{
			sqlRows[9].setValue(1, SQLUtil.canCreateContextIndex(sqlColumn.getTypeName()) ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		}
		else
		{
			sqlRows[9].setValue(1, StringUtil.strYN[1]);
		}
		sqlRows[9].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_can_create_context_index"));
		
		sqlRows[10] = new SQLRow(3);
		sqlRows[10].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.can_create_common_index"));
		if(column.getTable().getDbType() != 13)
		{
			sqlRows[10].setValue(1, SQLUtil.canCreateCommonIndex(sqlColumn.getTypeName()) ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		}
		else
		{
			sqlRows[10].setValue(1, StringUtil.strYN[1]);
		}
		sqlRows[10].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_can_create_common_index"));
		
		int encType = column.getSqlColumn().getEnc_type();
		StringBuilder info = new StringBuilder(64);
		// Type 0 gives the no-encryption text and types 1 and 2 give the auto or manual text. Any
		// other value leaves the row value empty.
		switch(encType)
		{
			case 0:
			{
				info.append(Messages.getMessage("manager.dialog.column_property_dialog.no_encrypt"));
				break;
			}
			case 1:
			case 2:
			{
				info.append(encType == 1 ? Messages.getMessage("manager.dialog.column_property_dialog.auto_encrypt") : Messages.getMessage("manager.dialog.column_property_dialog.manual_encrypt"));
				info.append("(");
				info.append(column.getSqlColumn().getEnc_cipher_name());
				// The hash part is added only when a hash cipher name is present. For example,
				// type 2 with a hash cipher and hash type 0 yields the manual text followed by
				// "(enc,hash,SALT)".
				if(StringUtil.isNotEmpty(column.getSqlColumn().getHash_cipher_name()))
				{
					info.append(",");
					info.append(column.getSqlColumn().getHash_cipher_name());
					info.append(",");
					// A hash type of 0 shows SALT; any other value shows NO SALT.
					info.append(column.getSqlColumn().getHash_type() == 0 ? "SALT" : "NO SALT");
				}
				info.append(")");
				break;
			}
				
		}
		
		sqlRows[11] = new SQLRow(3);
		sqlRows[11].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.encrypt_mode"));
		sqlRows[11].setValue(1, info.toString());
		sqlRows[11].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_encrypt_mode"));
		
		sqlRows[12] = new SQLRow(3);
		sqlRows[12].setValue(0, Messages.getMessage("manager.dialog.column_property_dialog.comment"));
		sqlRows[12].setValue(1, column.getSqlColumn().getComment());
		sqlRows[12].setValue(2, Messages.getMessage("manager.dialog.column_property_dialog.the_comment"));
		return sqlRows;
	}

	@Override
	protected boolean showDDLPage() {
		return false;
	}
	
}
