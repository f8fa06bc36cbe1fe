package com.norrolix.common.gui.navigator;

import org.eclipse.jface.viewers.ITreeContentProvider;

import com.norrolix.common.tree.ITreeNode;

/**
 * The content of the resource navigators: the children of {@link ITreeNode}s, loaded when first
 * asked for. The navigator's input is its root node, whose children are the top rows.
 */
public class ResourceContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The input is the root node, so the top rows are its children.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Anything that is not a node has no children; an empty array is returned, not null.
		return parentElement instanceof ITreeNode ? ((ITreeNode) parentElement).getChildren() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof ITreeNode ? ((ITreeNode) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// The node itself decides, so the tree does not have to fetch its children to draw the
		// expand arrow.
		return element instanceof ITreeNode && ((ITreeNode) element).hasChildren();
	}
}
