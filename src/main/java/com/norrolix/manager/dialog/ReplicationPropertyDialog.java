/*
 * Shows a read-only property view of one replication. The constructor asks the replication DAO for
 * the creation statements once and caches them joined into one string. getProperty supplies eight
 * rows, each holding a localized label, a value and a localized description. getTitle, getImage
 * and getDDL give the inherited base dialog the rest of what it displays. Because the DDL is built
 * only in the constructor, later changes to the replication object do not show up in getDDL.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Replication;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ReplicationPropertyDialog extends BasePropertyDialog {

	/**
	 * The replication being displayed; getDatabaseObject also returns it as the dialog's database
	 * object.
	 */
	private Replication rep;
	private String repDDL;

	@Override
	public DatabaseObject getDatabaseObject() {
		return rep;
	}

	public ReplicationPropertyDialog(Replication rep) {
		this.rep = rep;

		// The DDL is computed here rather than in getDDL, so the DAO is called once per dialog
		// instance.
		IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);
		List<String> sqlList = repDao.buildRepCreateDDL(rep);
		StringBuilder sql = new StringBuilder();
		for (String statement : sqlList) {
			// Every statement is followed by two line separators, so statements are split by a
			// blank line; for two statements A and B the result is A, separator, separator, B,
			// separator, separator, with a trailing blank line kept.
			sql.append(statement + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		this.repDDL = sql.toString();
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.replication_property_dialog.title", new Object[] { rep.getFullName() });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.REPLICATION);
	}

	@Override
	protected SQLRow[] getProperty() {
		// Eight rows, each with three cells: label at 0, value at 1 and description at 2; the
		// array order is the order the rows appear in.
		SQLRow[] sqlRow = new SQLRow[8];

		sqlRow[0] = new SQLRow(3);
		sqlRow[0].setValue(0, Messages.getMessage("manager.dialog.replication_property_dialog.property_rep_name"));
		sqlRow[0].setValue(1, rep.getName());
		sqlRow[0].setValue(2, Messages.getMessage("manager.dialog.replication_property_dialog.property_rep_desc"));

		sqlRow[1] = new SQLRow(3);
		sqlRow[1].setValue(0, Messages
				.getMessage("manager.dialog.replication_property_dialog.property_repgroup_name"));
		// Reads through the replication's group, so the group must be non-null here.
		sqlRow[1].setValue(1, rep.getGroup().getName());
		sqlRow[1].setValue(2, Messages.getMessage("manager.dialog.replication_property_dialog.property_repgroup_desc"));

		sqlRow[2] = new SQLRow(3);
		sqlRow[2].setValue(0, Messages.getMessage("manager.dialog.replication_property_dialog.property_minstance_name"));
		sqlRow[2].setValue(1, rep.getMInstance());
		sqlRow[2].setValue(2, Messages
				.getMessage("manager.dialog.replication_property_dialog.property_minstance_desc"));

		sqlRow[3] = new SQLRow(3);
		sqlRow[3].setValue(0, Messages.getMessage("manager.dialog.replication_property_dialog.property_sinstance_name"));
		sqlRow[3].setValue(1, rep.getSInstance());
		sqlRow[3].setValue(2, Messages
				.getMessage("manager.dialog.replication_property_dialog.property_sinstance_desc"));

		sqlRow[4] = new SQLRow(3);
		sqlRow[4].setValue(0, Messages.getMessage("manager.dialog.replication_property_dialog.property_issynrep_name"));
		// strYN index 0 when the replication has no timer and 1 when it has one; the timer row
		// below keys off the same null check.
		sqlRow[4].setValue(1, StringUtil.strYN[rep.getTimer() == null ? 0 : 1]);
		sqlRow[4].setValue(2, Messages
				.getMessage("manager.dialog.replication_property_dialog.property_issynrep_desc"));

		sqlRow[5] = new SQLRow(3);
		sqlRow[5].setValue(0, Messages.getMessage("manager.dialog.replication_property_dialog.property_timer_name"));
		if (rep.getTimer() == null) {
			// With no timer the value cell gets an empty string instead of null.
			sqlRow[5].setValue(1, "");
		} else {
			// trimToEmpty strips padding from the timer name and turns a missing name into an
			// empty cell.
			sqlRow[5].setValue(1, StringUtil.trimToEmpty(rep.getTimer().getName()));
		}
		sqlRow[5].setValue(2, Messages.getMessage("manager.dialog.replication_property_dialog.property_timer_desc"));

		sqlRow[6] = new SQLRow(3);
		sqlRow[6].setValue(0, Messages
				.getMessage("manager.dialog.replication_property_dialog.property_archpath_name"));
		sqlRow[6].setValue(1, rep.getArchPath());
		sqlRow[6].setValue(2, Messages
				.getMessage("manager.dialog.replication_property_dialog.property_archpath_desc"));

		sqlRow[7] = new SQLRow(3);
		sqlRow[7].setValue(0, Messages.getMessage("manager.dialog.replication_property_dialog.property_desc_name"));
		sqlRow[7].setValue(1, rep.getRepDesc());
		sqlRow[7].setValue(2, Messages.getMessage("manager.dialog.replication_property_dialog.property_desc_desc"));

		return sqlRow;
	}

	@Override
	protected String getDDL() {
		return repDDL;
	}
}
