/*
 * Deletes the selected scripts and folders after one confirmation, with an extra warning when any
 * of them sits in an external folder. Each item that still exists is deleted on disk and removed
 * from the viewer. Any SQL editor open on it, or on a file beneath it, is then closed without
 * saving.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.isql.view.navigator.node.SQLFileNode;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.io.File;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class DeleteAction extends ResourceAction {
	public DeleteAction() {
		super(Messages.getMessage("isql.view.navigator.action.delete_action.delete"));
		// The standard workbench delete id binds this action to the global delete command.
		setId("org.eclipse.ui.edit.delete");
		setActionDefinitionId("org.eclipse.ui.edit.delete");
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));
	}
	
	@Override
	public void run() {
		Object[] elements = getSelectionElements();
		if (elements == null || elements.length == 0) return;
		boolean ext = false;
		SQLFolderNode folderNode = null;
		// A folder is checked directly and a file through its parent folder. The loop stops at the
		// first external one, so ext ends true if any item is external.
		for (Object element : elements) {
			if (element instanceof SQLFolderNode) {
				folderNode = ((SQLFolderNode)element);
			} else if (element instanceof SQLFileNode) {
				folderNode = ((SQLFolderNode)((ITreeNode)element).getParent());
			}
			if (folderNode != null && (ext = folderNode.isExt())) break;
		}
		String prefix = ext ? Messages.getMessage("isql.view.navigator.action.delete_action.delete_external_file_not_suggest") : "";
		if (!SimpleMessageDialog.openConfirm(getShell(),  prefix+ Messages.getMessage("isql.view.navigator.action.delete_action.make_sure_to_delete"))) {
			return;
		}
		File file = null;
		for (Object element : elements) {
			file = (File)((ITreeNode)element).getNodeObject();
			// Items already missing from disk are skipped, and their nodes stay in the tree.
			if(file.exists()){
				FileUtil.delete(file);
				actionProvider.getResourceViewer().removeNode((ITreeNode)element);
				closeEditor(file);
			}
		}
	}

	protected void closeEditor(File file){
		// getEditor(false) gives null for editors not yet restored, so instanceof skips them.
		IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
		for(IEditorReference ref : refs){
			IEditorPart teditor = ref.getEditor(false);
			if(teditor instanceof SqlEditor){
				IEditorInput input = teditor.getEditorInput();
				File tfile = ((SqlEditorInput)input).getFile();
				// close the editor if its file is the deleted file or lies inside it
				while(tfile != null && !StringUtil.equalsIgnoreCase(tfile.getAbsolutePath(), file.getAbsolutePath())){
					tfile = tfile.getParentFile();
				}
				// tfile stays non-null only when an ancestor matched, ignoring case. For example,
				// deleting /s/a matches an editor on /s/a/b/q.sql after two parent steps, and
				// false closes it without a save prompt.
				if(tfile != null){
					teditor.getSite().getPage().closeEditor(teditor, false);
				}
			}
		}
	}
	
}
