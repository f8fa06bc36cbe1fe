/*
 * Opens the backup configuration dialog on the BackupConfig passed in at construction; doRun does
 * not use the tree node and ignores the dialog's return code.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.backup_config.BackupConfigDialog;
import com.norrolix.manager.model.BackupConfig;

public class BackupConfigAction extends TreeNodeAction {

    private BackupConfig backupConfig;

    public BackupConfigAction(ITreeNode treeNode, BackupConfig backupConfig) {
        super(Messages.getMessage("manager.view.navigator.tree.action.backup_config_action.name"), treeNode);
        this.backupConfig = backupConfig;
    }

    @Override
    protected void doRun() throws Exception {
        new BackupConfigDialog(backupConfig).open();
    }
}
