/*
 * Removes imported groups from the navigator. For each selected folder that is an imported group
 * sitting directly under the root node, it deletes the group's entry through IExtGroupsService and
 * then removes the node from the viewer; other selected elements are ignored.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.service.IExtGroupsService;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;

import java.io.File;

public class UnImportAction extends ResourceAction {

    public UnImportAction() {
        super(Messages.getMessage("isql.view.navigator.action.un_import_action.remave_relevance"));
    }

    @Override
    public void run() {
        Object[] elements = getSelectionElements();
        if ((elements == null) || (elements.length == 0)) {
            return;
        }
        // The service is looked up once per run and shared by all selected groups.
        IExtGroupsService groupService = ServiceLocator.getService(IExtGroupsService.class);
        SQLFolderNode folderNode = null;
        File extFile = null;
        String extGroupName = null;
        String extGroupPath = null;
        for (Object element : elements) {
            // Only SQLFolderNode elements are cast; any other selected element leaves folderNode
            // null and is skipped below.
            folderNode = (element instanceof SQLFolderNode) ? (SQLFolderNode) element : null;
            if ((element instanceof SQLFolderNode) && (((SQLFolderNode) element).isExt()) && (((SQLFolderNode) element).getParent() instanceof SQLRootNode)) {
                extFile = (File) folderNode.getNodeObject();
                // The name is passed as the group name unless it is empty, in which case the path
                // is used, e.g. the file "/" has an empty name, so "/" is passed for both.
                extGroupName = StringUtil.trimToEmpty(extFile.getName());
                extGroupPath = StringUtil.trimToEmpty(extFile.getAbsolutePath());
                groupService.deleteExtGroup(StringUtil.isNotEmpty(extGroupName) ? extGroupName : extGroupPath, extGroupPath);
                // The node leaves the viewer only after the service call has returned.
                actionProvider.getResourceViewer().removeNode(((ITreeNode) element));
            }
        }
    }
}
