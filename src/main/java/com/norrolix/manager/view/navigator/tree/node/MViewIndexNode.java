/*
 * Index node for a materialized view that differs from IndexNode only in reporting MVIEW_INDEX as
 * its diagram node type.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.erd.DiagramNodeType;

/**
 * 物化视图的索引节点。
 */
public class MViewIndexNode extends IndexNode {

    public MViewIndexNode(ITreeNode parent, Index nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public DiagramNodeType getType() {
        return DiagramNodeType.MVIEW_INDEX;
    }
}
