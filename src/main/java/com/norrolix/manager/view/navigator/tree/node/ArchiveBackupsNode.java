/*
 * Backups-group node for archive backup sets. It lists sets from the inherited backup2Dao as
 * BackupNode children, directly or paged through a MoreNode, and shows a busy dialog while
 * loading. Its menu's work-directory entries depend on a system property.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.ArchiveBackups;
import com.norrolix.manager.model.Backupset;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 归档备份集类型节点
 * 
 * 
 */
public class ArchiveBackupsNode extends BackupsNode {

    public ArchiveBackupsNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.archive_backups.archive_backup"); //$NON-NLS-1$
    }

    @Override
    protected boolean showBussyDialog() {
        return true;
    }

    @Override
    protected void doLoadChildren() {
        ArchiveBackups archBackups = (ArchiveBackups) getNodeObject();

        // The query takes this node's ArchiveBackups object with the fixed arguments 4, null, 0, 0
        // and null; the paged path uses the identical call.
        List<Backupset> backupList = backup2Dao.getBackups(archBackups, 4, null, 0, 0, null);
        for (Backupset backup : backupList) {
            addChild(new BackupNode(this, backup));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        ArchiveBackups archBackups = (ArchiveBackups) getNodeObject();

        List<Backupset> backupList = backup2Dao.getBackups(archBackups, 4, null, 0, 0, null);
        MoreNode moreNode = new MoreNode(this, BackupNode.class, backupList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // The use_bak2 property is read on every call; unset or any value other than true,
        // ignoring case, counts as false, and only the false branch adds the default work
        // directory action.
        if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
            return new IAction[] { getBackupAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, getSetWorkDirAction(), separatorAction, refreshAction };
        } else {
            return new IAction[] { getBackupAction(this), separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, getSetWorkDirAction(), getDefWorkDirAction(), separatorAction, refreshAction };
        }
    }
}
