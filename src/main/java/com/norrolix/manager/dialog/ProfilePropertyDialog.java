/*
 * Shows the properties of one database profile in a tabbed property dialog. The constructor asks
 * the profile DAO for the profile's DDL once and keeps it, so getDDL returns the cached text and
 * the query runs even when no DDL page is shown. addPages builds the general page, then a
 * resource-limit page whose rows come from a second DAO query made while the page is built, then
 * the DDL page only when showDDLPage allows it. getProperty supplies the one row of the general
 * page.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Profile;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ProfilePropertyDialog extends BasePropertyDialog {
    private Profile profile;
    private String profileDDL;
    /**
     * Field initializers run before the constructor body, so the DAO is already set when the
     * constructor asks it for the DDL.
     */
    private IProfileDao profileDao = DaoFactory
            .getDao(IProfileDao.class);

    public DatabaseObject getDatabaseObject() {
        return profile;
    }

    public ProfilePropertyDialog(Profile profile) {
        this.profile = profile;
        // Fetched here and never refreshed, so the dialog shows the DDL as it was when the dialog
        // was created.
        this.profileDDL = profileDao.getProfileDDL(profile);
    }

    protected String getTitle() {
        return Messages.getMessage(
                "manager.dialog.profile_property_dialog.title", new Object[] {
                    profile.getFullName()
                });
    }

    protected Image getImage() {
        return ImageFactory.getImage(Images.PROFILE);
    }

    protected void addPages() {
        addGeneralPage();
        addLimitPage();
        if (showDDLPage()) {
            addDDLPage();
        }
    }

    private void addLimitPage() {
        Composite comp = newPage(Messages
                .getMessage("manager.dialog.profile_property_dialog.page_resourcelimit"));
        // The cast expects newPage to return a composite with a GridLayout; one column lets the
        // table take the full page width.
        GridLayout gl = (GridLayout)comp.getLayout();
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;

        ProfileResourceLimitTableViewer profileResoureLimitTv = new ProfileResourceLimitTableViewer(comp);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        profileResoureLimitTv.getTable().setLayoutData(gd);
        
        // Each array is one limit; the viewer reads entry 0 as the key and entry 1 as the value.
        List<String[]> profileResourceLimitList = profileDao.getProfileResourceLimit(profile);
        profileResoureLimitTv.setElements(profileResourceLimitList.toArray(new String[0][]));
    }

    protected String getDDL() {
        return profileDDL;
    }

    protected SQLRow[] getProperty() {
        // One row of three cells: the name label, the profile's name, and a description label from
        // the message bundle.
        SQLRow[] rows = new SQLRow[1];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new SQLRow(3);
        }

        // 对象名
        rows[0].setValue(0,  Messages
            .getMessage("manager.dialog.partition_group_property_dialog.property_profile_name"));
        rows[0].setValue(1, profile.getName());
        rows[0].setValue(2, Messages
            .getMessage("manager.dialog.partition_group_property_dialog.property_profile_desc"));
        
        return rows;
    }
}
