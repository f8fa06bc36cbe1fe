/*
 * Shows a read-only property view of one type: its DDL text and a table of six property rows. The
 * type comes either from a lookup by id or straight from the caller, and in both cases the DAO
 * supplies the source text when the dialog is built. getDDL joins the two text parts with a blank
 * line, and getProperty builds label, value and description rows from the type's fields.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Type;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class TypePropertyDialog extends BasePropertyDialog {

	private Type type;

	/**
	 * Two parts returned by getTypeText, read as index 0 and index 1 in getDDL.
	 */
	private String[] ddl = null;

	private String typeName = null;

	private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);

	@Override
	public DatabaseObject getDatabaseObject() {
		return this.type;
	}

	public TypePropertyDialog(String typeId) {
		// Filters only by the given id and uses the first match; when nothing matches, type and
		// ddl stay null.
		List<Type> typeList = typeDao.getTypes(null, false, false, typeId, false, false, 0L, 0L, null);
		if (typeList != null && typeList.size() > 0) {
			this.type = typeList.get(0);

			this.ddl = typeDao.getTypeText(type);
		}
		this.typeName = Messages.getMessage("manager.dialog.type_property_dialog.type");
	}

	public TypePropertyDialog(Type type) {
		this.type = type;
		// Loads the text when the dialog is built, so getDDL only formats what is already stored
		// here.
		this.ddl = typeDao.getTypeText(type);
		this.typeName = Messages.getMessage("manager.dialog.type_property_dialog.type");

	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.type_property_dialog.property", new Object[] { this.type.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.TYPE);
	}

	@Override
	protected String getDDL() {
		StringBuffer sb = new StringBuffer();
		// The second part follows after two line separators, leaving one blank line between the
		// two parts.
		sb.append(this.ddl[0]);
		sb.append(StringUtil.LINE_SEPARATOR);
		sb.append(StringUtil.LINE_SEPARATOR);
		sb.append(this.ddl[1]);

		return sb.toString();
	}

	@Override
	protected SQLRow[] getProperty() {

		// Six rows of three columns each, holding the label, the value and the description; the
		// loop creates every row before any value is set.
		SQLRow[] rows = new SQLRow[6];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		rows[0].setValue(0, Messages.getMessage("manager.dialog.type_property_dialog.schema"));
		rows[0].setValue(1, this.type.getSchema().getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.type_property_dialog.the_schema", new Object[] { this.typeName }));

		rows[1].setValue(0, Messages.getMessage("manager.dialog.type_property_dialog.name", new Object[] { this.typeName }));
		rows[1].setValue(1, this.type.getName());
		rows[1].setValue(2, Messages.getMessage("manager.dialog.type_property_dialog.the_name", new Object[] { this.typeName }));

		rows[2].setValue(0, Messages.getMessage("manager.dialog.type_property_dialog.head_encrypt", new Object[] { this.typeName }));
		// strYN[0] is shown when the flag is true and strYN[1] when it is false; the same pattern
		// is used for the body flag and for validity.
		rows[2].setValue(1, this.type.isHeadEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[2].setValue(2, Messages.getMessage("manager.dialog.type_property_dialog.the_head_encrypt", new Object[] { this.typeName }));

		rows[3].setValue(0, Messages.getMessage("manager.dialog.type_property_dialog.body_encrypt", new Object[] { this.typeName }));
		rows[3].setValue(1, this.type.isBodyEncrypted() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[3].setValue(2, Messages.getMessage("manager.dialog.type_property_dialog.the_body_encrypt", new Object[] { this.typeName }));

		rows[4].setValue(0, Messages.getMessage("manager.dialog.type_property_dialog.combo_authid", new Object[] { this.typeName }));
		// Only CURRENT_USER shows the current-user label; every other option, DEFAULT included,
		// shows the definer label.
		rows[4].setValue(1, this.type.getAuthIDOption()==Type.AUTHID_OPTION_CURRENT_USER ? Messages.getMessage("manager.dialog.type_dialog.combo_authid_current_user"):Messages.getMessage("manager.dialog.type_dialog.combo_authid_definer"));
		rows[4].setValue(2, Messages.getMessage("manager.dialog.type_property_dialog.the_combo_authid", new Object[] { this.typeName }));
		
		rows[5].setValue(0, Messages.getMessage("manager.dialog.package_property_dialog.property_cancompile_name"));
		// Reports whether the type is valid, using the same yes/no strings as the encryption rows.
		rows[5].setValue(1, this.type.isValid() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
		rows[5].setValue(2, Messages.getMessage("manager.dialog.package_property_dialog.property_cancompile_desc"));
		
		return rows;
	}
}
