/*
 * Clears the backup configuration through IBackup2Dao after the user confirms; declining does
 * nothing.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IBackup2Dao;

public class BackupConfigClearAction extends TreeNodeAction {

    /**
     * Obtained once, when the action is constructed, and reused on every run.
     */
    private IBackup2Dao backup2Dao = DaoFactory.getDao(IBackup2Dao.class);

    public BackupConfigClearAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.backup_config_clear_action.name"), treeNode);
    }

    @Override
    protected void doRun() throws Exception {
        if (SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_config_clear_action.confirm"))){
            backup2Dao.clearBackupConfig();
        }
    }
}
