/*
 * Finds the next navigator node whose text contains a search string and selects it, starting just
 * after the current selection, or after the root when nothing is selected, and wrapping around.
 * The walk is depth-first pre-order: next goes to the first child, or else to the next sibling of
 * the node or of its nearest ancestor that has one. After the last descendant it climbs back to
 * the root, which closes the cycle. Case sensitivity and whether children are reloaded during the
 * walk come from manager preferences.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;

import org.eclipse.jface.viewers.StructuredSelection;

class Searcher {

	private String content;
	
	private NavigatorTreeViewer treeViewer;

	public Searcher(NavigatorTreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}
	
	public void search(String content) {
		if (StringUtil.isEmpty(content)) {
			treeViewer.setSelection(StructuredSelection.EMPTY);
			return;
		}
		// The content is lowered here and the node text in match when the search is
		// case-insensitive, so "Emp" matches "EMPLOYEE".
		this.content = ManagerPreference.isNavigatorSearchCaseSensitive() ? content : content.toLowerCase();
		ITreeNode selectNode = treeViewer.getSelectionNode() ;
		if(selectNode == null) {
			selectNode = treeViewer.getRoot();
		}
		ITreeNode searchNode = next(selectNode);
		// The loop stops on coming back to the start node, so each other node is tested once; the
		// start node itself is tested last, after the loop.
		while(searchNode != selectNode) {
			if(match(searchNode)) {
				treeViewer.setSelectionNode(searchNode);
				return;
			}
			searchNode = next(searchNode);
		}
		
		if(match(selectNode)) {
			treeViewer.setSelectionNode(searchNode);
		} else {
			treeViewer.setSelection(StructuredSelection.EMPTY);
		}
	}
	
	private ITreeNode next(ITreeNode node) {
		ITreeNode objNode = nextChild(node);
		if(objNode != null) {
			return objNode;
		}
		return nextBrother(node);
	}
	
	private ITreeNode nextChild(ITreeNode node) {
		ITreeNode[] nodes = children(node);
		return nodes.length > 0 ? nodes[0] : null;
	}
	
	private ITreeNode nextBrother(ITreeNode node) {
		ITreeNode parentNode = node.getParent();
		if(parentNode == null) {
			// Only the root has no parent; returning it here is what makes the walk wrap around.
			return node;
		}
		ITreeNode[] nodes = children(parentNode);
		int index = indexOf(nodes, node);
		
		if(index >= 0 && index < nodes.length -1) {
			return nodes[index + 1];
		}
		return nextBrother(parentNode);
	}
	
	private int indexOf(ITreeNode[] nodes, ITreeNode node) {
		for(int i = 0; i < nodes.length; i++) {
			if(nodes[i] == node) {
				return i;
			}
		}
		return -1;
	}
	
	private boolean match(ITreeNode searchNode) {
		if(searchNode == null) {
			return false;
		}
		String nodeText = searchNode.getText();
		nodeText = ManagerPreference.isNavigatorSearchCaseSensitive() ? nodeText : nodeText.toLowerCase();
		return nodeText.contains(this.content);
	}
	
	private ITreeNode[] children(ITreeNode node) {
		//如果是未连接的服务器、则不加载子节点
		if(node instanceof ServerConnectionNode && ((ServerConnectionNode)node).getSession() == null) {
			return node.getChildren(false);
		}
		return node.getChildren(ManagerPreference.isNavigatorSearchAutoReload());
	}
}
