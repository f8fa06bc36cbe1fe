/*
 * Tree node for a file listed by SQLFolderNode or SQLRootNode; it only passes the parent and node
 * object on to FileNode.
 */
package com.norrolix.isql.view.navigator.node;

import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.tree.ITreeNode;

public class SQLFileNode extends FileNode {

    public SQLFileNode() {
    }

    public SQLFileNode(ITreeNode parent) {
        super(parent);
    }

    public SQLFileNode(ITreeNode parent, Object nodeObject) {
        super(parent, nodeObject);
    }

}
