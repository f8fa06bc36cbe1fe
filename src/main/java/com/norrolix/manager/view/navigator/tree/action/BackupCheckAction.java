/*
 * Checks the backup behind the selected tree node through a DAO and reports the outcome in an
 * information dialog, whether the check succeeds or fails.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IBackup2Dao;
import com.norrolix.manager.dao.IBackupDao;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backupset;

public class BackupCheckAction extends TreeNodeAction {

    public BackupCheckAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.backup_check_action.backup_check"), treeNode);
    }

    @Override
    protected void doRun() throws Exception {
        // The use_bak2 system property decides both the node object type and the DAO. "true"
        // expects a Backupset and uses IBackup2Dao; any other value expects a Backup and uses
        // IBackupDao. A node that holds the other type fails the cast, and exceptions from the DAO
        // propagate out of doRun.
        if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
            Backupset backup = (Backupset) treeNode.getNodeObject();
            IBackup2Dao bakupDao = DaoFactory.getDao(IBackup2Dao.class);
            if (bakupDao.checkBackup(backup)) {
                SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_check_action.backup_check_success"));
            } else {
                SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_check_action.backup_check_fail"));
            }
        } else {
            Backup backup = (Backup) treeNode.getNodeObject();
            IBackupDao bakupDao = DaoFactory.getDao(IBackupDao.class);
            if (bakupDao.checkBackup(backup)) {
                SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_check_action.backup_check_success"));
            } else {
                SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_check_action.backup_check_fail"));
            }
        }
    }

}
