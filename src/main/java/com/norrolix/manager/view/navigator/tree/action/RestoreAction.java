/*
 * Restores from a backup using one of two dialogs, chosen by the use_bak2 system property, which
 * defaults to false.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.Restore2Dialog;
import com.norrolix.manager.dialog.RestoreDialog;
import com.norrolix.manager.model.Backup;
import com.norrolix.manager.model.Backupset;

public class RestoreAction extends TreeNodeAction {

	public RestoreAction(ITreeNode treeNode) {
		// The property is read here for the label and again in doRun for the dialog. When true the
		// node object must be a Backupset, otherwise a Backup.
		super(Boolean.valueOf(System.getProperty("use_bak2", "false"))?Messages.getMessage("manager.view.navigator.tree.action.restore_action.backup_restore2"):Messages.getMessage("manager.view.navigator.tree.action.restore_action.backup_restore"), treeNode); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void doRun() {
		if(Boolean.valueOf(System.getProperty("use_bak2", "false"))){
			Restore2Dialog dialog = new Restore2Dialog((Backupset)treeNode.getNodeObject());
			dialog.open();
		}else{
			RestoreDialog dialog = new RestoreDialog((Backup)treeNode.getNodeObject());
			dialog.open();
		}
		
	}

}
