package com.norrolix.manager.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Base of the editor inputs opened from a navigator node (or from no node): by default the
 * input is named and pictured like its node. The inputs are not kept across restarts.
 */
public class BaseEditorInput implements IEditorInput {

	/** The node the editor was opened from; null when it was opened otherwise. */
	protected NavigatorTreeNode treeNode;

	public BaseEditorInput(NavigatorTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public NavigatorTreeNode getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(NavigatorTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	/**
	 * False: the input is not listed among the recently opened editors.
	 */
	@Override
	public boolean exists() {
		return false;
	}

	/**
	 * The icon of the node; none without a node.
	 */
	@Override
	public ImageDescriptor getImageDescriptor() {
		// A node without a collapse image gives no icon instead of a descriptor built from null.
		if (treeNode == null || treeNode.getCollapseImage() == null) {
			return null;
		}
		return ImageFactory.getImageDescriptor(treeNode.getCollapseImage());
	}

	/**
	 * The text of the node; "" without a node.
	 */
	@Override
	public String getName() {
		// Null node text also becomes "", so callers never get null for the name.
		if (treeNode == null || treeNode.getText() == null) {
			return "";
		}
		return treeNode.getText();
	}

	/**
	 * Null: the input is not saved with the workbench state.
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		// The tooltip is the name, so it is "" without a node.
		return getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Adapters come only from the platform adapter manager; with none registered for the type
		// the result is null.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
