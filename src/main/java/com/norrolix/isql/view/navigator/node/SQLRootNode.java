/*
 * Root of the SQL navigator. It first reads the imported groups recorded in import_groups.xml
 * inside the root directory and adds each existing group as an ext folder, removing the entry of
 * any group whose path no longer exists. It then adds the root's own subfolders, and after them
 * the SQL and program files that loadFile accepts.
 */
package com.norrolix.isql.view.navigator.node;

import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.model.ExtGroup;
import com.norrolix.isql.service.IExtGroupsService;

import java.io.File;
import java.util.List;

public class SQLRootNode extends SQLFolderNode {

    public SQLRootNode(ITreeNode parent) {
        super(parent);
    }

    public SQLRootNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject, false);
    }

    protected void loadChildren() {
        // The node object must be a File for this cast and for the listing below.
        File root = (File) getNodeObject();
        String rootDir = root.getAbsolutePath();
        String extGroupFilePath = null;
        // Avoids a doubled separator, e.g. "/data/sql" gives "/data/sql/import_groups.xml" and
        // "C:\" gives "C:\import_groups.xml".
        if (rootDir.endsWith(File.separator)) {
            extGroupFilePath = rootDir + "import_groups.xml";
        } else {
            extGroupFilePath = rootDir + File.separator + "import_groups.xml";
        }
        IExtGroupsService groupService = ServiceLocator.getService(IExtGroupsService.class);
        // initEnv points the service at this root's group file and must come before getExtGroups.
        groupService.initEnv(extGroupFilePath);
        List<ExtGroup> groupList = groupService.getExtGroups();
        for (ExtGroup group : groupList) {
            // Groups whose directory has disappeared are dropped from the service instead of being
            // shown.
            if (new File(group.getPath()).exists()) {
                addChild(new SQLFolderNode(this, new File(group.getPath()), true));
            } else {
                groupService.deleteExtGroup(group.getName(), group.getPath());
            }
        }
        // Same as in SQLFolderNode: a null result from listFiles loads no folders or files.
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        // directories
        for (File file : files) {
            if (file.isDirectory()) {
                // Local subfolders get ext false, so they keep the plain icon and cannot be
                // unimported.
                addChild(new SQLFolderNode(this, file, false));
            }
        }
        for (File file : files) {
            if (file.isFile() && (loadFile(file))) {
                addChild(new SQLFileNode(this, file));
            }
        }
    }
}
