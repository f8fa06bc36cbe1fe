/*
 * Supplies the object for a tree-node drop. The dragged template is handed back unchanged only
 * when it is a list whose elements are all diagram nodes; otherwise null is returned.
 */
package com.norrolix.manager.erd.dnd;

import com.norrolix.manager.view.navigator.tree.node.IDiagramNode;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.requests.CreationFactory;

public class TreeNodeFactory implements CreationFactory {
    private final Object treeNodeList;

    public TreeNodeFactory(Object template) {
        treeNodeList = template;
    }

    @Override
    public Object getNewObject() {
        // A template that is not a list, including null, yields null.
        if (!(treeNodeList instanceof List<?>)) {
            return null;
        }
        List<?> nodeList = (List<?>)treeNodeList;
        // Only accept the drop when every dragged node is a diagram node
        for (Iterator<?> iterator = nodeList.iterator(); iterator.hasNext(); ) {
            Object nodeObject = iterator.next();
            if (!(nodeObject instanceof IDiagramNode)) {
                return null;
            }
        }
        // An empty list passes the loop and is returned as it is.
        return treeNodeList;
    }

    @Override
    public Object getObjectType() {
        return IDiagramNode.class;
    }
}
