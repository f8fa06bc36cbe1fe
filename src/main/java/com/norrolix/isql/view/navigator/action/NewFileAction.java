/*
 * Creates an empty .sql script in the selected folder, or in the selected file's folder, or under
 * the root when nothing is selected. It then adds the file to the tree, selects it and opens it in
 * an editor. A numbered default name is proposed, and the user may edit it in IdentifyDialog.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.isql.view.navigator.node.SQLFileNode;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;

public class NewFileAction extends ResourceAction {
	public NewFileAction() {
		super(Messages.getMessage("isql.view.navigator.action.new_file_action.new_query"));
	}

	@Override
	public void run() {
		SQLFolderNode folderNode = null;
		Object element = getSelectionElement();
		if (element instanceof SQLFileNode) {
			folderNode = (SQLFolderNode)((SQLFileNode)element).getParent();
		} else {
			folderNode =(SQLFolderNode)element;
		}
		// Reached when nothing is selected, because casting null leaves folderNode null.
		if ( folderNode == null) {
			folderNode = (SQLFolderNode)actionProvider.getResourceViewer().getRoot();
		}
		File folder = (File)folderNode.getNodeObject();
		// Creating a missing folder first keeps folder.list() from returning null.
		if(!folder.exists()){
			folder.mkdirs();
		}
		List<String> fileNames = Arrays.asList(folder.list());
		int i = 1;
		// The full name with extension is tested against the folder's entries, while the dialog
		// offers the bare name. For example, if names for 1 and 2 exist, i stops at 3.
		while (fileNames.contains(Messages.getMessage("isql.view.navigator.action.new_file_action.query_script_full_name", new Object[]{Integer.valueOf(i)}))) {
			i++;
		}
		IdentifyDialog dialog = new IdentifyDialog(
						WorkbenchManager.getActiveShell(), Messages.getMessage("isql.view.navigator.action.new_file_action.query_script_name", new Object[]{Integer.valueOf(i)}) ,Messages.getMessage("isql.view.navigator.action.new_file_action.script"));
		if(dialog.open() == Dialog.OK){
			if(!folderNode.getOwnerTreeViewer().isExpanded(folderNode)){
				folderNode.getOwnerTreeViewer().expand(folderNode);
			}
			// .sql is always appended, so typing q.sql gives q.sql.sql.
			File newFile = new File(folder,dialog.getIdentifyContent()+".sql");
			try {
				newFile.createNewFile();
			} catch (IOException exception) {
				ExceptionDialog.showException(getShell(),  Messages.getMessage("isql.view.navigator.action.new_file_action.file_create_file"), exception);
				return;
			}
			SQLFileNode fileNode = new SQLFileNode(folderNode, newFile);
			actionProvider.getResourceViewer().addNode(fileNode);
			actionProvider.getResourceViewer().setSelectionNode(fileNode);
			OpenFileHandler.openEditor(newFile);
		}
	}

}
