/*
 * Opens the connection working-set dialog. Once the dialog call returns, the database navigator is
 * redrawn in working-set layout, but only if that layout is the current show mode.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.workingset.ConnectionWorkingSetsDialog;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;

class ConfigureWorkingSetAction extends ActionBase {

    public ConfigureWorkingSetAction() {
        super(Messages.getMessage("manager.action.configureWorkingSet_action.title")); //$NON-NLS-1$
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.CONNECTION_WORKINGSET));
        setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CONNECTION_WORKINGSET));
    }

    public void run() {
        ConnectionWorkingSetsDialog dialog = new ConnectionWorkingSetsDialog(WorkbenchManager.getActiveShell());
        // The dialog's return value is ignored, so the steps below run however the dialog was
        // closed.
        dialog.open();
        DatabaseNavigator view = (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
        // The navigator view may not be open, and in that case there is nothing to redraw.
        if (view == null) {
        		return;
        }
        // only refresh when the navigator shows working sets
        if (ToolPreference.getNavigatorShowType() != 2) {
        		return;
        }
        view.showInWorkingSet();
    }
}
