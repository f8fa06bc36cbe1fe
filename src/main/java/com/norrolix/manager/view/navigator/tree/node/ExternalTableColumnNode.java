/*
 * Leaf node for a column of an external table: hasChildren is always false, and its menu offers
 * only comment, refresh and properties.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;

import org.eclipse.jface.action.IAction;

public class ExternalTableColumnNode extends ColumnNode {

	public ExternalTableColumnNode(ITreeNode parent, Column nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	public IAction[] getSingleActions() {
		return new IAction[] { new CommentAction(this), separatorAction,
				refreshAction, propertyAction };
	}

}
