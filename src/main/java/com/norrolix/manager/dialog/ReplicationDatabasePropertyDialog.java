/*
 * Shows a ReplicationDatabase in the shared property dialog, with its full name in the title and
 * the replication-database icon. The DDL is built once in the constructor by the
 * replication-database DAO. The property tab lists three rows: the replication group name, the
 * replication name and the read-only flag rendered as a yes/no string.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationDatabaseDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ReplicationDatabase;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class ReplicationDatabasePropertyDialog extends BasePropertyDialog {

    @Override
    public DatabaseObject getDatabaseObject() {
        // Returns the field declared just below; Java field order does not affect this.
        return databaseMap;
    }

    private ReplicationDatabase databaseMap;

    private String databaseMapDDL;

    public ReplicationDatabasePropertyDialog(ReplicationDatabase databaseMap) {
        this.databaseMap = databaseMap;

        IReplicationDatabaseDao databaseMapDao = DaoFactory.getDao(IReplicationDatabaseDao.class);
        // Built once here, so getDDL returns the same text even if the object changes later.
        databaseMapDDL = databaseMapDao.buildDDL(databaseMap);
    }

    @Override
    protected String getTitle() {
        return Messages.getMessage("manager.dialog.replication_database_property_dialog.title",
                new Object[] { databaseMap.getFullName() });
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.REPLICATION_DATABASE);
    }

    @Override
    protected SQLRow[] getProperty() {
        SQLRow[] sqlRow = new SQLRow[3];
        sqlRow[0] = new SQLRow(3);
        sqlRow[0].setValue(0, Messages.getMessage("manager.dialog.replication_database_property_dialog.property_repgroup_name"));
        // Needs both getRep and its getGroup to be non-null, or building the rows fails.
        sqlRow[0].setValue(1, databaseMap.getRep().getGroup().getName());
        sqlRow[0].setValue(2, Messages.getMessage("manager.dialog.replication_database_property_dialog.property_repgroup_desc"));

        sqlRow[1] = new SQLRow(3);
        sqlRow[1].setValue(0, Messages.getMessage("manager.dialog.replication_database_property_dialog.property_rep_name"));
        sqlRow[1].setValue(1, databaseMap.getRep().getName());
        sqlRow[1].setValue(2, Messages.getMessage("manager.dialog.replication_database_property_dialog.property_rep_desc"));

        sqlRow[2] = new SQLRow(3);
        sqlRow[2].setValue(0, Messages.getMessage("manager.dialog.replication_database_property_dialog.property_readonly_name"));
        // True maps to strYN[0] and false to strYN[1], the same indexes the creation dialog's
        // combo uses.
        sqlRow[2].setValue(1, databaseMap.isReadonly() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
        sqlRow[2].setValue(2, Messages.getMessage("manager.dialog.replication_database_property_dialog.property_readonly_desc"));

        return sqlRow;
    }

    @Override
    protected String getDDL() {
        return databaseMapDDL;
    }

}
