/*
 * Reloads the nodes selected in a resource navigator, or the whole tree when nothing is selected.
 * A ResourceNode refreshes itself, while any other ITreeNode reloads its children before the
 * viewer redraws it. The action stays enabled whatever the selection.
 */
package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.tree.ITreeNode;

/**
 * Loads the selected nodes' children again (the whole tree when nothing is selected).
 */
public class RefreshAction extends ResourceAction {

	public RefreshAction() {
		super("Refresh");
		setActionDefinitionId("org.eclipse.ui.file.refresh");
	}

	@Override
	public void run() {
		Object[] elements = getSelectionElements();
		ResourceViewer viewer = actionProvider.getResourceViewer();
		if (elements.length == 0) {
			// The viewer is null when the provider has no action site, and then there is nothing
			// to refresh.
			if (viewer == null) {
				return;
			}
			ITreeNode root = viewer.getRoot();
			if (root instanceof ResourceNode) {
				((ResourceNode) root).refresh();
			} else {
				viewer.refresh();
			}
			return;
		}
		for (Object element : elements) {
			if (element instanceof ResourceNode) {
				((ResourceNode) element).refresh();
			} else if (element instanceof ITreeNode) {
				((ITreeNode) element).reload();
				// reload() changes only the node's data, so the viewer must then be refreshed from
				// that element to show the new children.
				viewer.refresh(element);
			}
		}
	}

	@Override
	public void selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent event) {
		// Overrides the base rule of enabling only on a non-empty selection, because an empty
		// selection refreshes the whole tree.
		setEnabled(true);
	}
}
