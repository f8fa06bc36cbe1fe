/*
 * Links an external directory into the script tree. The chosen folder is added under the root as
 * an external folder node, selected, and recorded through the external-groups service. The group
 * is named after the folder's name, or after its absolute path when that name is empty.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.service.IExtGroupsService;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;

import java.io.File;

import org.eclipse.swt.widgets.DirectoryDialog;

public class ImportAction extends ResourceAction{
	public ImportAction(){
		super(Messages.getMessage("isql.view.navigator.action.import_action.be_related_external_directory"));
	}

	@Override
	public void run() {
		IExtGroupsService groupService = ServiceLocator.getService(IExtGroupsService.class);
		DirectoryDialog dirDialog = new DirectoryDialog(getShell());
		dirDialog.setMessage(Messages.getMessage("isql.view.navigator.action.import_action.choose_external_directory_need_to_be_related"));
		String extDir = dirDialog.open();
		// A cancelled dialog returns null, so nothing is added.
		if(StringUtil.isNotEmpty(extDir) && (new File(extDir)).exists()){
			SQLRootNode rootNode = (SQLRootNode)(actionProvider.getResourceViewer().getRoot());
			// The root is expanded first so the new child is visible when it is selected.
			if(!rootNode.getOwnerTreeViewer().isExpanded(rootNode)){
				rootNode.getOwnerTreeViewer().expand(rootNode);
			}
			// true marks the node external; other actions use that flag for delete warnings and
			// for new subfolders.
			SQLFolderNode newFolderNode = new SQLFolderNode(rootNode,new File(extDir), true);
			actionProvider.getResourceViewer().addNode(newFolderNode);
			actionProvider.getResourceViewer().setSelectionNode(newFolderNode);
			File extFile = new File(extDir);
			String extGroupName = StringUtil.trimToEmpty(extFile.getName());
			String extGroupPath = StringUtil.trimToEmpty(extFile.getAbsolutePath());
			groupService.createExtGroup(StringUtil.isNotEmpty(extGroupName) ? extGroupName : extGroupPath, extGroupPath);
		}
	}

}
