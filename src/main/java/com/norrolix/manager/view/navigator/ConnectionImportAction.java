/*
 * Imports connections and working sets from an XML file the user picks. The chosen file is given
 * to the connection service twice, once for its connections and once for its working sets. Both
 * lists then go to the import/export dialog in import mode. After that dialog's OK handling, the
 * database navigator is redrawn in the layout the show-mode preference selects, so the imported
 * entries appear. Failures while reading or in the dialog are shown in an error dialog.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.manager.dialog.ImpExpConnectionDialog;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.preference.ToolPreference;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

class ConnectionImportAction extends ActionBase {

    public ConnectionImportAction() {
        super(Messages.getMessage("manager.view.navigator.database_navigator_action_provider.import")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.xml") }); //$NON-NLS-1$
        dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
        String fileName = dialog.open();
        if (fileName == null) {
            return;
        }

        try {
            IServerConnectionService serverConnectionService = ServiceLocator
                    .getService(IServerConnectionService.class);
            ImpExpConnectionDialog dlg = new ImpExpConnectionDialog(getShell(), false, fileName, serverConnectionService
                    .getConnections(new File(fileName), null), serverConnectionService
                    .getConnectionWorkingSets(new File(fileName))) {
                // The base OK handling runs first, so the navigator is rebuilt only after it
                // completes.
                protected void afterOkPressed() {
                    super.afterOkPressed();
                    DatabaseNavigator navigator = (DatabaseNavigator) WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
                    // Show type 2 means the working-set layout; any other value falls back to the
                    // per-connection layout.
                    if (ToolPreference.getNavigatorShowType() == 2) {
                        navigator.showInWorkingSet();
                    } else {
                        navigator.showInConnection();
                    }
                }
            };
            dlg.open();
        } catch (Exception e) {
            ExceptionDialog.openError(getShell(), Messages
                    .getMessage("manager.view.navigator.database_navigator_action_provider.import_error"), //$NON-NLS-1$
                    e);
        }
    }
}
