/*
 * Lets server connections be dragged onto a connection working set in the database navigator and
 * moves them there. validateDrop accepts a drop only when the target is a working set node and
 * every node selected in the navigator viewer is a server connection node. handleDrop then reads
 * the dragged tree selection from the drop event and resolves each dragged node to its enclosing
 * server connection. It asks the connection service to move those connections to the working set's
 * id, and finally updates the viewer so the nodes appear under the working set.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.manager.workingset.ConnectionWorkingSetNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

public class DatabaseNavigatorDropAdapterAssistant extends CommonDropAdapterAssistant {
	
    /**
     * Any other target, an empty selection, or even one non-connection node in the selection
     * cancels the drop. This check reads the navigator view's current selection, not the transfer
     * data that handleDrop later uses.
     */
    public IStatus validateDrop(Object target, int operation, TransferData transferType) {
    	if (!(target instanceof ConnectionWorkingSetNode)) {
    		return Status.CANCEL_STATUS;
    	}
    	DatabaseNavigator databaseNavigator = (DatabaseNavigator)WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
    	NavigatorTreeViewer treeViewer = (NavigatorTreeViewer)databaseNavigator.getCommonViewer();
    	ITreeNode[] selectionNodes = treeViewer.getSelectionNodes();
	    if (selectionNodes == null || selectionNodes.length == 0) {
	    	return Status.CANCEL_STATUS;
	    }
	    for (ITreeNode node : selectionNodes) {
	    	if (!(node instanceof ServerConnectionNode)) {
	    		return Status.CANCEL_STATUS;
	    	}
	    }
    	return Status.OK_STATUS;
    }
    
	public IStatus handleDrop( CommonDropAdapter aDropAdapter, DropTargetEvent aDropTargetEvent, Object aTarget) {
    	// Drops onto anything but a working set are ignored yet still report OK; the same happens
    	// below when no connection qualifies.
    	if(!(aTarget instanceof ConnectionWorkingSetNode)) {
    		return Status.OK_STATUS;
    	}
    	ConnectionWorkingSetNode workingSetNode = (ConnectionWorkingSetNode)aTarget;
    	Set<ServerConnectionNode> connectionNodeSet = getSourceConnectionNodes(aDropTargetEvent, workingSetNode);
    	if(connectionNodeSet.size() == 0) {
    		return Status.OK_STATUS;
    	}
    	move(workingSetNode, connectionNodeSet);
    	return Status.OK_STATUS;
    }
	
	/**
	 * Each dragged ITreeNode is walked up through its parents until a ServerConnectionNode is
	 * found, so a dragged child of a connection stands for that connection, and a node with no
	 * connection ancestor adds nothing. A connection already directly under the target working set
	 * is skipped. The set stores a connection once even when several of its children were dragged.
	 * An empty set comes back when the event data is missing or is not a TreeSelection.
	 */
	private Set<ServerConnectionNode> getSourceConnectionNodes(DropTargetEvent dropTargetEvent, ConnectionWorkingSetNode workingSetNode) {
    	Set<ServerConnectionNode> connectionNodeSet = new HashSet<ServerConnectionNode>();
    	if(dropTargetEvent.data == null || !(dropTargetEvent.data instanceof TreeSelection)) {
    		return connectionNodeSet;
    	}
    	Object[] nodes = ((TreeSelection)dropTargetEvent.data).toArray();
    	if(nodes == null || nodes.length == 0) {
    		return connectionNodeSet;
    	}
    	for(Object node : nodes) {
    		if (!(node instanceof ITreeNode)) {
    			continue;
    		}
    		while (node != null){
	    		if (node instanceof ServerConnectionNode) {
	    			if(((ITreeNode)node).getParent() != workingSetNode) {
    					connectionNodeSet.add((ServerConnectionNode)node);
    				}
	    			break;
    			}
    			node = ((ITreeNode)node).getParent();
        	}
    	}
    	return connectionNodeSet;
	}
	
	private void move(ConnectionWorkingSetNode workingSetNode, Set<ServerConnectionNode> connectionNodeSet) {
		List<ServerConnection> connectionList = new ArrayList<ServerConnection>();
		for(ServerConnectionNode connectionNode : connectionNodeSet) {
			connectionList.add((ServerConnection)connectionNode.getNodeObject());
		}
        IServerConnectionService connectionService = ServiceLocator.getService(IServerConnectionService.class);
        // The backing model is moved first; the viewer updates below only mirror that change.
        connectionService.move(connectionList, ((ConnectionWorkingSet)workingSetNode.getNodeObject()).id);
        NavigatorTreeViewer treeViewer = (NavigatorTreeViewer)workingSetNode.getOwnerTreeViewer();
    	// An unloaded working set is refreshed first. The refresh already loads the moved
    	// connections, so the nodes below are then only removed from their old parents.
    	boolean wasLoaded = workingSetNode.isLoaded();
    	if(!wasLoaded) {
    		workingSetNode.refresh();
    	}
        // Each node is removed while it still has its old parent, re-parented, and then added
        // when the working set was already loaded.
        // Doing these in a different order would leave it under the wrong parent in the viewer.
        for(ServerConnectionNode connectionNode : connectionNodeSet) {
        	treeViewer.removeNode(connectionNode);
        	if(wasLoaded) {
        		connectionNode.setParent(workingSetNode);
        		treeViewer.addNode(connectionNode);
        	}
        }
	}
}
