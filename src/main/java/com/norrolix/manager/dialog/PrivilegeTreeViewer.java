/*
 * Tree viewer without a popup menu that keeps a flat list of nodes in display order, updated as
 * branches open and close. When a loaded node that is already in the list expands, its children
 * are inserted right after it; when a loaded node collapses, each direct child is removed.
 * getNodes returns the live list, so entries appear only once a caller puts root nodes into it.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

class PrivilegeTreeViewer extends CommonTreeViewer {
	
	private List<ITreeNode> nodes = new ArrayList<ITreeNode>();
	
	public PrivilegeTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected boolean showPopupMenu() {
		return false;
	}
	
	protected void treeExpandedOrCollapsed(Item item, boolean expand) {
		super.treeExpandedOrCollapsed(item, expand);
		AbstractTreeNode node = (AbstractTreeNode)item.getData();

		if(expand && node.isLoaded() && node.hasChildren()){
			int idx = nodes.indexOf(node);

			if(idx!=-1){
				for(ITreeNode child : node.getChildren()){
					// Children go in after idx, so they follow the parent
					// in order. A parent not already in nodes adds nothing.
					nodes.add(++idx, child);
				}
			}
		}
		else if(!expand && node.isLoaded()){
			for(ITreeNode child : node.getChildren()){
				nodes.remove(child);
			}
		}
	}

	public List<ITreeNode> getNodes() {
		return nodes;
	}
}
