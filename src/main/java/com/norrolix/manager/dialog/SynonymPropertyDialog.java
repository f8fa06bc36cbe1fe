/*
 * Shows a read-only view of one synonym as a property table and as DDL text. One constructor looks
 * the synonym up by id through the synonym DAO and the other takes it directly. Both fetch the DDL
 * once, and getDDL returns that cached text. getProperty builds rows of label, value and
 * description, with an extra leading schema row when the synonym is not public.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Synonym;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * 同义词属性查看对话框。
 * <p>
 * <p>
 * 显示同义词属性的对话框，可以在一个页面显示同义词的属性信息，也可以在另一个页面用SQL的方式显示该同义词。
 * 
 */
public class SynonymPropertyDialog extends BasePropertyDialog {

	/**
	 * 指定同义词。
	 */
	private Synonym synonym;

	/**
	 * Fetched once in the constructor, so later changes to the synonym object do not show here.
	 */
	private String synonymDDL;

	private ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);

	@Override
	public DatabaseObject getDatabaseObject() {
		return synonym;
	}

	/**
	 * 初始化SynonymPropertyDialog的实例的构造函数。
	 */
	public SynonymPropertyDialog(String synId) {
		// Only the id filter is set; the other arguments are nulls, false flags and zeros. The
		// first synonym returned is used. When the list is null or empty, both synonym and
		// synonymDDL stay null.
		List<Synonym> synList = synonymDao.getSynonyms(null, false, false, synId, false, false, 0L, 0L, 0, 0, null);
		if (synList != null && synList.size() > 0) {
			this.synonym = synList.get(0);
			synonymDDL = synonymDao.getDDL(synonym);
		}
	}

	/**
	 * 初始化SynonymPropertyDialog的实例的构造函数。
	 * <p>
	 * 
	 * @param synonym
	 *            数据库同义词。
	 */
	public SynonymPropertyDialog(Synonym synonym) {
		this.synonym = synonym;
		synonymDDL = synonymDao.getDDL(this.synonym);
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.synonym_property_dialog.title", new Object[] { synonym.getName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.SYNONYM);
	}

	@Override
	protected String getDDL() {
		return synonymDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// A non-public synonym gets six rows, starting with its owning schema. A public one gets
		// five, so each later row moves up one index.
		if (!synonym.isPublic()) {
			// Each row has three cells: the property label, the value and the description text.
			SQLRow[] rows = new SQLRow[6];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new SQLRow(3);
			}
			rows[0].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_schemaname_name"));
			rows[0].setValue(1, synonym.getSchema().getName());
			rows[0].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_schemaname_desc"));

			rows[1].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_synonymname_name"));
			rows[1].setValue(1, synonym.getName());
			rows[1].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_synonymname_desc"));

			// 类型 1 为系统同义词
			rows[2].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_issystem_name"));
			// The first strYN entry is shown when the type equals SYNONYM_TYPE_PUB, and the second
			// entry otherwise.
			rows[2].setValue(1, synonym.getType() == Synonym.SYNONYM_TYPE_PUB ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			rows[2].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_issystem_desc"));

			rows[3].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_objschemaname_name"));
			rows[3].setValue(1, synonym.getObjectSchemaName());
			rows[3].setValue(2, Messages
					.getMessage("manager.dialog.synonym_property_dialog.property_objschemaname_desc"));

			rows[4].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_objname_name"));
			rows[4].setValue(1, synonym.getObjectName());
			rows[4].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_objname_desc"));

			rows[5].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_linkname_name"));
			rows[5].setValue(1, synonym.getDbLink());
			rows[5].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_linkname_desc"));
			return rows;
		} else {
			// These are the same rows as above without the schema row, so the owning schema is
			// never read for a public synonym.
			SQLRow[] rows = new SQLRow[5];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = new SQLRow(3);
			}

			rows[0].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_synonymname_name"));
			rows[0].setValue(1, synonym.getName());
			rows[0].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_synonymname_desc"));

			rows[1].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_issystem_name"));
			rows[1].setValue(1, synonym.getType() == Synonym.SYNONYM_TYPE_PUB ? StringUtil.strYN[0] : StringUtil.strYN[1]);
			rows[1].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_issystem_desc"));

			rows[2].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_objschemaname_name"));
			rows[2].setValue(1, synonym.getObjectSchemaName());
			rows[2].setValue(2, Messages
					.getMessage("manager.dialog.synonym_property_dialog.property_objschemaname_desc"));

			rows[3].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_objname_name"));
			rows[3].setValue(1, synonym.getObjectName());
			rows[3].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_objname_desc"));

			rows[4].setValue(0, Messages.getMessage("manager.dialog.synonym_property_dialog.property_linkname_name"));
			rows[4].setValue(1, synonym.getDbLink());
			rows[4].setValue(2, Messages.getMessage("manager.dialog.synonym_property_dialog.property_linkname_desc"));
			return rows;
		}
	}
}
