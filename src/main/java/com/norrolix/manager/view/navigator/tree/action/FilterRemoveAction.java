/*
 * Clears the filter conditions of the selected filterable node and refreshes it, with filter-clear
 * icons for the enabled and disabled states.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;
import com.norrolix.tool.resource.image.Images;

public class FilterRemoveAction extends TreeNodeAction {

	public FilterRemoveAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.filter_remove_action.remove_filter"),
				treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER_CLEAR));
		setDisabledImageDescriptor(ImageFactory
				.getImageDescriptor(Images.FILTER_CLEAR_DISABLED));
	}

	@Override
	protected void doRun() {
		FilterableTreeNode fnode = (FilterableTreeNode) treeNode;
		// The condition list is set to null, not to an empty list, and the node must be a
		// FilterableTreeNode or the cast throws.
		fnode.setConsList(null);
		fnode.refresh();
	}
}
