/*
 * Refreshes the whole tree from its root, first pointing the root at the current script manager
 * path and creating that folder if it is missing.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.preference.IsqlPreference;

import java.io.File;

class RootRefreshAction extends RefreshAction {
	
	@Override
	public void run() {
		Object element = getSelectionElement();
		if (element == null) {
			// With no selection the viewer root stands in, so getRoot still reaches the tree's
			// root.
			element = actionProvider.getResourceViewer().getRoot();
		}
		ITreeNode treeNode = ((ResourceNode)element).getRoot();
		File rootFile = new File(IsqlPreference.getScriptManagerPath());
		if(!rootFile.exists()){
			rootFile.mkdirs();
		}
		treeNode.setNodeObject(rootFile);
		((ResourceNode)treeNode).refresh();
	}
}
