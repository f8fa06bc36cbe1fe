/*
 * Exports the saved connections and connection working sets to an XML file the user picks. A save
 * dialog chooses the path, and an existing file must be confirmed before it is overwritten. The
 * connection service's current connections and working sets are then passed to the import/export
 * dialog in export mode. Any exception while fetching them or running that dialog is shown in an
 * error dialog rather than propagated.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.manager.dialog.ImpExpConnectionDialog;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

class ConnectionExportAction extends ActionBase {

    public ConnectionExportAction() {
        super(Messages.getMessage("manager.view.navigator.database_navigator_action_provider.export")); //$NON-NLS-1$
    }

    @Override
    public void run() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.xml") }); //$NON-NLS-1$
        dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
        // Null means the user cancelled the file dialog, so nothing is written.
        String fileName = dialog.open();
        if (fileName == null) {
            return;
        }

        File file = new File(fileName);
        if (file.exists()) {
            String title = Messages.getMessage("tool.action.table_export_action.saveas"); //$NON-NLS-1$
            String message = Messages.getMessage("tool.action.table_export_action.exist", new Object[] { fileName }); //$NON-NLS-1$
            String[] buttonLabels = new String[] { Messages.getMessage("tool.action.table_export_action.yes"), //$NON-NLS-1$
                    Messages.getMessage("tool.action.table_export_action.no") }; //$NON-NLS-1$
            // The values pair with the button labels: "yes" returns 0 and "no" returns 3.
            int[] buttonValues = new int[] { 0, 3 };
            int ret = SimpleMessageDialog.openCustom(getShell(), SWT.ICON_QUESTION, title, message,
                    buttonLabels, buttonValues, 3);
            // overwrite only when the user confirmed with "yes"
            if (ret != 0) {
                // Any result other than 0, such as 3 from "no", ends the action before the export
                // dialog opens.
                return;
            }
        }

        try {
            IServerConnectionService serverConnectionService = ServiceLocator
                    .getService(IServerConnectionService.class);
            // The true flag selects export mode; the import action passes false to the same dialog
            // class.
            ImpExpConnectionDialog dlg = new ImpExpConnectionDialog(getShell(), true, fileName, serverConnectionService
                    .getConnections(), serverConnectionService.getConnectionWorkingSets());
            dlg.open();
        } catch (Exception e) {
            ExceptionDialog.openError(getShell(), Messages
                    .getMessage("manager.view.navigator.database_navigator_action_provider.export_error"), //$NON-NLS-1$
                    e);
        }
    }
}
