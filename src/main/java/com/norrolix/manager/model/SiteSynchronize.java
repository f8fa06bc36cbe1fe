/*
 * Model object whose name is filled in at construction from a localized message lookup.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

public class SiteSynchronize extends DatabaseObject {

    public SiteSynchronize() {
        super();
        this.setName(Messages.getMessage("manager.model.site_synchronize.primary_standby_synchronize"));
    }
}
