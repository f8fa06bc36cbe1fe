/*
 * Switches the backup work directory of a Backups node, either back to its default directory or to
 * one picked in Backup2WorkDirDialog, as chosen by the def flag. After a switch the BackupsNode is
 * refreshed and a success message is shown. Any exception shows only an error message and skips
 * the refresh.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Backups;
import com.norrolix.manager.view.navigator.tree.node.BackupsNode;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 切换备份工作目录动作 
 */
public class Backup2WorkDirAction extends TreeNodeAction {
	
	/**切换回默认目录*/
	private boolean def = false;

    public Backup2WorkDirAction(ITreeNode treeNode, boolean def) {
        super(def ? Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.recover_work_directory") : 
        	Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.set_work_directory"), treeNode);
        this.def = def;
        this.setImageDescriptor(ImageFactory.getImageDescriptor(def ? Images.BACKUP_DEF_WORK_DIRECTORY : Images.BACKUP_SET_WORK_DIRECTORY));
    }

    @Override
    protected void doRun() throws Exception {
    	try {
    		Backups bakups = (Backups) treeNode.getNodeObject();
    		
        	// The default reset runs at once, with no dialog or confirmation.
        	if (def) {
	    		bakups.reset(bakups.getDefDir());
		    	((BackupsNode) treeNode).refresh();
		    	SimpleMessageDialog.openInformation(getShell(),
		    			Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.switch_work_directory_success"));
	        } else {
	        	Backup2WorkDirDialog dialog = new Backup2WorkDirDialog(getShell(), bakups);
				// Refresh and message need both OK and more than one entry in getBakDirList; OK
				// with a one-entry list, or cancel, ends silently.
				if (dialog.open() == Window.OK && bakups.getBakDirList().size() > 1) {
			    	((BackupsNode) treeNode).refresh();
			    	SimpleMessageDialog.openInformation(getShell(), 
			    			Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.switch_work_directory_success"));
				}
	        }
        } catch (Exception e) {
        	// openError gets only the message text, not the caught exception, so the cause is not
        	// shown.
        	ExceptionDialog.openError(getShell(), 
        			Messages.getMessage("manager.view.navigator.tree.action.backup_work_directory_action.switch_work_directory_fail"));
        }
    }
}
