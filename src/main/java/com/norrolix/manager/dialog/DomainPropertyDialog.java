/*
 * Shows a read-only property view of one domain, either looked up by id or passed in directly. The
 * create DDL is built once in the constructor, and getProperty lays out five rows of name, value
 * and description for the base dialog to display.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Domain;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class DomainPropertyDialog extends BasePropertyDialog {
	private Domain domain;
	private String ddl;

	public DatabaseObject getDatabaseObject() {
		return domain;
	}

	private IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);

	public DomainPropertyDialog(String domainId) {
		// Only the id filter is set, and just the first match is used. If nothing matches, domain
		// and ddl stay null.
		List<Domain> domainList = domainDao.getDomains(null, false, false, domainId, false, false, 0L, 0L, null);

		if (domainList != null && domainList.size() > 0) {
			domain = domainList.get(0);
			ddl = domainDao.buildDomainCreateDDL(domain);
		}
	}

	public DomainPropertyDialog(Domain domain) {
		this.domain = domain;
		// The DDL is built once here, so later changes to the domain object are not reflected in
		// getDDL.
		ddl = domainDao.buildDomainCreateDDL(domain);
	}

	protected String getTitle() {
		return Messages.getMessage("manager.dialog.domain_property_dialog.title.domain_property",
				new Object[] { domain.getFullName() });
	}

	protected Image getImage() {
		return ImageFactory.getImage(Images.DOMAIN);
	}

	protected String getDDL() {
		return ddl;
	}

	protected SQLRow[] getProperty() {
		// Each of the five rows is filled below, one per property. Adding a property needs both a
		// larger array and another block.
		SQLRow[] rows = new SQLRow[5];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		// columns: 0 = field name, 1 = value, 2 = description
		int n = 0;
		rows[n].setValue(0, Messages.getMessage("manager.dialog.domain_property_dialog.schema_name"));
		rows[n].setValue(1, domain.getSchema().getName());
		// The post-increment on each row's last setValue moves n to the next row, so n runs from 0
		// to 4.
		rows[n++].setValue(2,
				Messages.getMessage("manager.dialog.domain_property_dialog.the_schema_name"));
		rows[n].setValue(0, Messages.getMessage("manager.dialog.domain_property_dialog.domain_name"));
		rows[n].setValue(1, domain.getName());
		rows[n++].setValue(2,
				Messages.getMessage("manager.dialog.domain_property_dialog.the_domain_name"));
		rows[n].setValue(0, Messages.getMessage("manager.dialog.domain_property_dialog.data_type"));
		// Type, size and scale are combined into one displayed type name rather than shown
		// separately.
		rows[n].setValue(1,
				SQLUtil.getRealTypeName(domain.getDataType(), domain.getSize(), domain.getScale()));
		rows[n++].setValue(2,
				Messages.getMessage("manager.dialog.domain_property_dialog.the_data_type"));
		rows[n].setValue(0, Messages.getMessage("manager.dialog.domain_property_dialog.default_value"));
		rows[n].setValue(1, domain.getDefaultValue());
		rows[n++].setValue(2,
				Messages.getMessage("manager.dialog.domain_property_dialog.the_default_value"));
		rows[n].setValue(0, Messages.getMessage("manager.dialog.domain_property_dialog.constraint"));
		rows[n].setValue(1, domain.getConstraintValue());
		rows[n++].setValue(2,
				Messages.getMessage("manager.dialog.domain_property_dialog.the_constraint"));
		return rows;
	}

}
