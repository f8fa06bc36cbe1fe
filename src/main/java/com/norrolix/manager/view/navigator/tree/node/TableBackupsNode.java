/*
 * Tree folder node that lists one table's backups as BackupNode children and supplies the folder's
 * backup menu. On every load and every menu build it reads the use_bak2 system property to choose
 * between backupDao and backup2Dao. backupDao returns Backup records and backup2Dao returns
 * Backupset records, but both are wrapped in BackupNode. The paged path passes the list to a
 * MoreNode instead of adding children. backupDao, backup2Dao and the backup and work-directory
 * actions come from BackupsNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.TableBackups;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableBackupsNode extends BackupsNode {

    public TableBackupsNode(ITreeNode parent, TableBackups nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.table_backups.table_backup");
    }

    @Override
    protected boolean showBussyDialog() {
        // Returning a constant true makes the BackupsNode busy-dialog check always succeed for
        // this node.
        return true;
    }

    @Override
    protected void doLoadChildren() {
        TableBackups tabBakups = (TableBackups) getNodeObject();
        // Boolean.valueOf is true only for "true" in any letter case. The property defaults to
        // "false", so backupDao is used unless use_bak2 is set to true.
        if (!Boolean.valueOf(System.getProperty("use_bak2", "false"))) { //$NON-NLS-1$
            List<Backup> backupList = backupDao.getBackups(tabBakups, 3,
                    null, null, 0, 0, null);
            for (Backup backup : backupList) {
                addChild(new BackupNode(this, backup));
            }
        } else {
            // backup2Dao.getBackups takes one argument fewer than backupDao.getBackups and returns
            // Backupset objects. BackupNode has a constructor for each type.
            List<Backupset> backupList = backup2Dao.getBackups(tabBakups, 3,
                    null, 0, 0, null);
            for (Backupset backup : backupList) {
                addChild(new BackupNode(this, backup));
            }
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        TableBackups tabBakups = (TableBackups) getNodeObject();
        // This repeats the same property test as doLoadChildren, so both load paths always query
        // the same DAO.
        if (!Boolean.valueOf(System.getProperty("use_bak2", "false"))) { //$NON-NLS-1$
            List<Backup> backupList = backupDao.getBackups(tabBakups, 3,
                    null, null, 0, 0, null);
            // The list and the BackupNode class go to a MoreNode, and property() is called on it.
            // Nothing is added with addChild.
            MoreNode moreNode = new MoreNode(this, BackupNode.class, backupList);
            moreNode.property();
        } else {
            List<Backupset> backupList = backup2Dao.getBackups(tabBakups, 3,
                    null, 0, 0, null);
            MoreNode moreNode = new MoreNode(this, BackupNode.class, backupList);
            moreNode.property();
        }
    }

    @Override
    public IAction[] getSingleActions() {
        // This test is the reverse of the load methods' test. When use_bak2 is true, the menu
        // leaves out getDefWorkDirAction and keeps only the set-work-dir entry.
        if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) { //$NON-NLS-1$
            return new IAction[] {
                    getBackupAction(this),
                    separatorAction,
                    getFilterSettingAction(),
                    getFilterRemoveAction(),
                    separatorAction,
                    getSetWorkDirAction(),
                    separatorAction,
                    refreshAction
            };
        } else {
            return new IAction[] {
                    getBackupAction(this),
                    separatorAction,
                    getFilterSettingAction(),
                    getFilterRemoveAction(),
                    separatorAction,
                    getSetWorkDirAction(),
                    getDefWorkDirAction(),
                    separatorAction,
                    refreshAction
            };
        }
    }

}
