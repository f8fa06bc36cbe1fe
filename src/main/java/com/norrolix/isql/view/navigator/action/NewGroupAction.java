/*
 * Creates a subfolder (group) in the selected folder, or under the root for any other selection,
 * then adds it to the tree and selects it. The default name counts up from 1 past existing
 * entries. The new node inherits the parent's external flag, except under the root, where it is
 * never external.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;

public class NewGroupAction extends ResourceAction {
	public NewGroupAction() {
		super(Messages.getMessage("isql.view.navigator.action.new_group_action.new_group"));
	}

	@Override
	public void run() {
		SQLFolderNode folderNode = null;
		Object element = getSelectionElement();
		// Unlike NewFileAction, a selected file does not redirect to its parent folder; the root
		// is used instead.
		if (element instanceof SQLFolderNode) {
			folderNode =(SQLFolderNode)element;
		} else {
			folderNode = (SQLFolderNode)actionProvider.getResourceViewer().getRoot();
		}
		File folder = (File)folderNode.getNodeObject();
		if(!folder.exists()){
			folder.mkdirs();
		}
		// list() returns files and folders alike, so either blocks a candidate name. With names
		// for 1 and 3 present, i becomes 2.
		List<String> fileNames = Arrays.asList(folder.list());
		int i = 1;
		while (fileNames.contains(Messages.getMessage("isql.view.navigator.action.new_group_action.group_name", new Object[]{Integer.valueOf(i)}))) {
			i++;
		}
		IdentifyDialog dialog = new IdentifyDialog(WorkbenchManager.getActiveShell(),
						Messages.getMessage("isql.view.navigator.action.new_group_action.group_name", new Object[]{Integer.valueOf(i)}), Messages.getMessage("isql.view.navigator.action.new_group_action.group"));
		if(dialog.open() == Dialog.OK){
			if(!folderNode.getOwnerTreeViewer().isExpanded(folderNode)){
				folderNode.getOwnerTreeViewer().expand(folderNode);
			}
			File newFolder = new File(folder,dialog.getIdentifyContent());
			// mkdir returns false if the name already exists, so a duplicate gets an error and no
			// node.
			boolean success = newFolder.mkdir();
			if(!success){
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.view.navigator.action.new_group_action.group_create_fail"));
				return;
			}
			SQLFolderNode newFolderNode = new SQLFolderNode(folderNode, newFolder);
			// The root's own flag is ignored, so top-level groups are never external.
			if(folderNode instanceof SQLRootNode){
				newFolderNode.setExt(false);
			}else{
				newFolderNode.setExt(folderNode.isExt());
			}
			actionProvider.getResourceViewer().addNode(newFolderNode);
			actionProvider.getResourceViewer().setSelectionNode(newFolderNode);
		}
	}

}
