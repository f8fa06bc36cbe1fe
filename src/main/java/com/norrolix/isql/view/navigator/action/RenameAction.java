/*
 * Renames the selected script or folder on disk and keeps open SQL editors pointing at the moved
 * files. Before renaming, it maps each old absolute path in the subtree to its new File. After a
 * successful rename the node is updated, reloaded and reselected, and each open SqlEditor whose
 * file is in the map is reset to the new path.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.RenameDialog;

import java.io.File;
import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class RenameAction extends ResourceAction {
	public RenameAction() {
		super(Messages.getMessage("isql.view.navigator.action.rename_action.rename"));
		// The standard rename id ties this action to the workbench rename command.
		setId("org.eclipse.ui.edit.rename");
		setActionDefinitionId("org.eclipse.ui.edit.rename");
	}

	@Override
	public void run() {
		ITreeNode selNode = (ITreeNode) getSelectionElement();
		if (selNode != null) {
			File oldFile = (File) selNode.getNodeObject();
			RenameDialog renameDialog = new RenameDialog(getShell(), oldFile.getName());
			if (renameDialog.open() == Dialog.OK) {
				String newName = StringUtil.trimToEmpty(renameDialog.getNewName());
				// A blank name or the unchanged name ends the action without an error.
				if (StringUtil.isNotEmpty(newName) &&  !StringUtil.equals(newName, oldFile.getName())) {
					HashMap<String, File> fileMap = new HashMap<String, File>();
					// The map must be built before renameTo, because afterwards listing the old
					// folder would find nothing.
					setFileMap(oldFile, newName, fileMap);
					File parent = oldFile.getParentFile();
					File newFile = new File(parent, newName);
					// renameTo reports failure by returning false rather than throwing, which
					// leads to the error dialog below.
					boolean success = oldFile.renameTo(newFile);
					if (success) {
						selNode.setNodeObject(newFile);
						selNode.reload();
						actionProvider.getResourceViewer().refresh(selNode);
						actionProvider.getResourceViewer().setSelectionNode(selNode);
						File curFile = null;
						IEditorInput input = null;
						IWorkbenchPage activePage = WorkbenchManager.getActivePage();
						IEditorReference[] refs = activePage.getEditorReferences();
						try {
							for(IEditorReference ref:refs){
								 input = ref.getEditorInput();
								 if (input instanceof SqlEditorInput) {
									 // The lookup uses the exact old path. For example, renaming
									 // /s/a to b maps /s/a/q.sql to /s/b/q.sql, so an editor on
									 // that file is reset to the new path.
									 curFile = fileMap.get(((SqlEditorInput)input).getFile().getAbsolutePath());
									 if(curFile != null){
										 // getEditor(false) gives null for editors not yet
										 // restored, and those are skipped.
										 SqlEditor editor = (SqlEditor)ref.getEditor(false);
										 if (editor != null) {
											 editor.resetFile(curFile.getAbsolutePath());
										 }
									 }
								 }
							}
						} catch (PartInitException e) {
							e.printStackTrace();
						}
					} else {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.view.navigator.action.rename_action.rename_fail"));
					}
				}
			}
		}
	}
	
	/**
	 * Handles the renamed item itself by replacing only its last name segment, then hands its
	 * children to the overload.
	 */
	private void setFileMap(File oldFile, String newName, HashMap<String, File> fileMap) {
		if (oldFile != null) {
			File newFile = new File(oldFile.getParent(), newName); 
			fileMap.put(oldFile.getAbsolutePath(), newFile);
			if (oldFile.isDirectory()) {
				File[] fileList = oldFile.listFiles();
				for (File tfile : fileList != null ? fileList : new File[0]) {
					setFileMap(tfile, newFile, fileMap);
				}
			}
		} 
	}
	
	/**
	 * Puts each child under the new parent with its own name and recurses, so the map covers the
	 * whole subtree. A null from listFiles counts as no children.
	 */
	private void setFileMap(File oldFile, File newParentFile, HashMap<String, File> fileMap) {
		if (oldFile != null) {
			File newFile = new File(newParentFile, oldFile.getName()); 
			fileMap.put(oldFile.getAbsolutePath(), newFile);
			if (oldFile.isDirectory()) {
				File[] fileList = oldFile.listFiles();
				for (File tfile : fileList != null ? fileList : new File[0]) {
					setFileMap(tfile, newFile, fileMap);
				}
			}
		} 
	}
	
}
