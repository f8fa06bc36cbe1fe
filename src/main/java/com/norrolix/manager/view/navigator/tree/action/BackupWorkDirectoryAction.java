/*
 * Restores a Backups node to its default directory, or lets the user pick a new backup directory
 * and parameter directory. Either way it then refreshes the node and reports success. Which path
 * runs is fixed at construction by the def flag, which also selects the action's label and icon.
 * Any exception during the run ends in a generic failure message.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.view.navigator.tree.node.BackupsNode;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.Dialog;

public class BackupWorkDirectoryAction extends TreeNodeAction {

    /**
     * true resets to the default directory without asking; false opens the directory dialog.
     */
    private boolean def = false;

    public BackupWorkDirectoryAction(ITreeNode treeNode, boolean def) {
        super(def ? Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.recover_work_directory") : Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.set_work_directory"), treeNode);
        this.def = def;
        setImageDescriptor(ImageFactory.getImageDescriptor(def ? Images.BACKUP_DEF_WORK_DIRECTORY : Images.BACKUP_SET_WORK_DIRECTORY));
    }

    @Override
    protected void doRun() throws Exception {
        try {
            Backups bakups = (Backups) treeNode.getNodeObject();
            if (def) {
                bakups.reset(bakups.getDefDir());
                ((BackupsNode) treeNode).refresh();
                SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.switch_work_directory_success"));
            } else {
                String orgBakDir = bakups.getBakDir();
                String orgParaDir = bakups.getParaDir();
                BackupWorkDirectoryDialog dialog = new BackupWorkDirectoryDialog(getShell(), bakups);
                int result = dialog.open();
                // Changes are applied only on OK and only when at least one directory differs,
                // ignoring case. Changing /Data/Bak to /data/bak counts as unchanged, so nothing
                // is written and no message appears.
                if ((Dialog.OK == result) && (!StringUtil.equalsIgnoreCase(orgBakDir, dialog.getBakDir()) || !StringUtil.equalsIgnoreCase(orgParaDir, dialog.getParaDir()))) {
                    bakups.setBakDir(dialog.getBakDir());
                    bakups.setParaDir(dialog.getParaDir());
                    ((BackupsNode) treeNode).refresh();
                    SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.switch_work_directory_success"));
                }
            }
        } catch (Exception e) {
            // The exception itself is not shown. If refresh threw, the new directories have
            // already been set on the Backups object.
            ExceptionDialog.openError(getShell(), Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.switch_work_directory_fail"));
        }
    }

}
