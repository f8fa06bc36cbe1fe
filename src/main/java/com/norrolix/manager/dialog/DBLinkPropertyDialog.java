/*
 * Shows a read-only property view of an existing database link. It presents a table of the name,
 * user, connection string, public flag, optional owner schema and database type, alongside the
 * link's CREATE DDL. The DDL is built once in the constructor and cached, so later changes to the
 * DBLink never reach getDDL.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class DBLinkPropertyDialog extends BasePropertyDialog {

    private DBLink link;

    private IDBLinkDao linkDao = null;

    private String ddl = "";

    @Override
    public DatabaseObject getDatabaseObject() {
        return link;
    }

    public DBLinkPropertyDialog(DBLink link) {
        this.link = link;
        // The mask is written onto the caller's DBLink object itself, before the DDL is built. The
        // DDL is therefore generated from the mask rather than the stored password, and the passed
        // object keeps the mask afterwards.
        this.link.setPassword("******");
        linkDao = DaoFactory.getDao(IDBLinkDao.class);
        ddl = linkDao.buildDbLinkCreateDDL(link);
    }

    @Override
    protected String getTitle() {
        return Messages.getMessage("manager.dialog.d_b_link_property_dialog.title.db_ling_property",
                new Object[]{link.getName()});
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.DBLINK);
    }

    @Override
    protected String getDDL() {
        return ddl;
    }

    @Override
    protected SQLRow[] getProperty() {
        // Each row has three cells: caption, value and description. The rows come in a fixed
        // order, and the schema row is added only when the link has a schema, so a link without
        // one yields five rows and a link with one yields six.
        SQLRow row = null;
        List<SQLRow> rowList = new ArrayList<SQLRow>();
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.d_b_link_property_dialog.db_link_name"));
        row.setValue(1, link.getName());
        row.setValue(2, Messages.getMessage("manager.dialog.d_b_link_property_dialog.the_db_link_name"));
        rowList.add(row);
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.d_b_link_property_dialog.user_name"));
        row.setValue(1, link.getUserName());
        row.setValue(2, Messages.getMessage("manager.dialog.d_b_link_property_dialog.the_user_name"));
        rowList.add(row);
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.d_b_link_property_dialog.connect_url"));
        row.setValue(1, link.getConnStr());
        row.setValue(2, Messages.getMessage("manager.dialog.d_b_link_property_dialog.the_connect_url"));
        rowList.add(row);
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.d_b_link_property_dialog.public_link"));
        // Index 0 of strYN is shown for a public link and index 1 otherwise.
        row.setValue(1, link.isPub() ? StringUtil.strYN[0] : StringUtil.strYN[1]);
        row.setValue(2, Messages.getMessage("manager.dialog.d_b_link_property_dialog.the_public_link"));
        rowList.add(row);
        if(link.getSchema()!=null){
            row = new SQLRow(3);
            row.setValue(0, Messages.getMessage("manager.dialog.d_b_link_property_dialog.schema_name"));
            row.setValue(1, link.getSchema().getName());
            row.setValue(2, Messages.getMessage("manager.dialog.d_b_link_property_dialog.the_schema_name"));
            rowList.add(row);
        }
        row = new SQLRow(3);
        row.setValue(0, Messages.getMessage("manager.dialog.d_b_link_property_dialog.db_type"));
        // An empty or null type is shown as NORROLIX, matching the create dialog's default
        // selection.
        row.setValue(1, StringUtil.isNotEmpty(link.getDbType()) ? link.getDbType() : "NORROLIX");
        row.setValue(2, Messages.getMessage("manager.dialog.d_b_link_property_dialog.the_db_type"));
        rowList.add(row);
        return rowList.toArray(new SQLRow[0]);
    }


}
