/*
 * Redraws the database navigator tree in its current layout, either working sets or connections,
 * as chosen by the navigator show-type preference.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.preference.ToolPreference;

class ConnectionReloadAction extends ActionBase {

    public ConnectionReloadAction() {
        super(Messages.getMessage("manager.view.navigator.database_navigator_action_provider.refresh")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        DatabaseNavigator view = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
        // 2: navigator shows working sets
        if (ToolPreference.getNavigatorShowType() == 2) {
            view.showInWorkingSet();
        } else {
            // Every show type other than 2 redraws the tree by connection.
            view.showInConnection();
        }
     }
}
