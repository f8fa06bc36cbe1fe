/*
 * Starts a new backup from a node inside a backup container. If the finished backup file lies in
 * the container's current backup directory, a node for it is added to the tree. The run climbs
 * from the clicked node to the nearest database, table, tablespace or archive backups node and
 * checks the instance state. It then opens one of two dialogs, chosen by the use_bak2 system
 * property. A disallowed state gets a warning instead.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.Backup2Dialog;
import com.norrolix.manager.dialog.BackupDialog;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.model.Backupset;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.view.navigator.tree.node.ArchiveBackupsNode;
import com.norrolix.manager.view.navigator.tree.node.BackupNode;
import com.norrolix.manager.view.navigator.tree.node.DatabaseBackupsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TableBackupsNode;
import com.norrolix.manager.view.navigator.tree.node.TableSpaceBackupsNode;
import com.norrolix.tool.resource.image.Images;

import java.io.File;

import org.eclipse.jface.window.Window;

public class BackupAction extends TreeNodeAction {

    public BackupAction(ITreeNode node) {
        super(Messages.getMessage("manager.view.navigator.tree.action.backup_action.new_backup"), node);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    public void doRun() {
        // Stops at the node itself or the first ancestor that is one of the four backup container
        // node types; treeNode is reassigned, so the code below works on that container.
        while (!(treeNode instanceof DatabaseBackupsNode) && !(treeNode instanceof TableBackupsNode) && !(treeNode instanceof TableSpaceBackupsNode) && !(treeNode instanceof ArchiveBackupsNode)) {
            treeNode = treeNode.getParent();
        }

        Session session = ((NavigatorTreeNode) treeNode).getSession();
        Database database = (Database) session.get("DATABASE");
        // Allowed when the instance is OPEN and the database is in archive mode, the node holds
        // table backups, or the session is DDFS, and also when the instance is MOUNT and the node
        // holds archive backups. Example: an OPEN database without archive mode, under a database
        // backups node on a non-DDFS session, gets the warning.
        if (("OPEN".equals(database.getInstanceStatus())
                && (database.isArchiveMode() || (treeNode instanceof TableBackupsNode) || session.getSessionMetaData().isDdfs()))
                || (("MOUNT".equals(database.getInstanceStatus())) && (treeNode instanceof ArchiveBackupsNode))) {
            Backups bakups = (Backups) treeNode.getNodeObject();
            // Any value other than "true" (case ignored), including an unset property, picks
            // BackupDialog.
            if (Boolean.valueOf(System.getProperty("use_bak2", "false"))) {
                Backup2Dialog dialog = new Backup2Dialog(bakups);
                if (dialog.open() == Window.OK) {
                    Backupset backup = dialog.getBackup();
                    if (backup == null) {
                        SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_action.backup_not_found"));
                    } else {
                        File bakDirFile = new File(bakups.getBakDir());
                        // A relative backup set path is under the default backup directory, as the server takes it.
                        File bakFile = new File(backup.getPath()).isAbsolute() ? new File(backup.getPath()) : new File(bakups.getDefDir(), backup.getPath());
                        // Only a backup whose parent directory equals the current backup
                        // directory, compared as path strings, gets a node. With backup directory
                        // /data/bak, a set at /data/bak/full1 is added and one at /other/full1 is
                        // not.
                        if (StringUtil.equals(bakDirFile.getPath(), bakFile.getParentFile().getPath())) {
                            BackupNode backupNode = new BackupNode(treeNode, backup);
                            ((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(backupNode);
                        }
                    }
                }
            } else {
                BackupDialog dialog = new BackupDialog(bakups);
                if (dialog.open() == Window.OK) {
                    // 添加备份节点
                    Backup backup = dialog.getBackup();
                    // In this branch a null result is silently ignored, unlike the information
                    // message shown above.
                    if (backup != null) {
                        File bakDirFile = new File(bakups.getBakDir());
                        File bakFile = new File(backup.getPath());
                        if (StringUtil.equals(bakDirFile.getPath(), bakFile.getParentFile().getPath())) {
                            BackupNode backupNode = new BackupNode(treeNode, backup);
                            ((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(backupNode);
                        }
                    }
                }
            }
        } else {
            // The two messages are separated by one blank line.
            String infoStr = Messages.getMessage("manager.view.navigator.tree.action.backup_action.info1") + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR +
                    Messages.getMessage("manager.view.navigator.tree.action.backup_action.info2");
            SimpleMessageDialog.openWarning(null, infoStr);
        }
    }

}
