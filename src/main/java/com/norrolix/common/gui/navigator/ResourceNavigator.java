package com.norrolix.common.gui.navigator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

/**
 * A Common Navigator view over a tree of {@link ITreeNode}s: its input is {@link #getRoot()}, whose
 * children are the top rows, shown by a {@link ResourceViewer}. The root knows the viewer as its tree,
 * so nodes can reach it.
 */
public abstract class ResourceNavigator extends CommonNavigator {

	/** the invisible root node of the view */
	protected abstract ITreeNode getRoot();

	@Override
	protected Object getInitialInput() {
		return getRoot();
	}

	@Override
	protected CommonViewer createCommonViewerObject(Composite parent) {
		// The view id is the viewer id, so the viewer picks up the content and actions bound to
		// this view.
		return new ResourceViewer(getViewSite().getId(), parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	@Override
	protected CommonViewer createCommonViewer(Composite parent) {
		CommonViewer viewer = super.createCommonViewer(parent);
		// getRoot() is called here and for the initial input, so it must return the same node both
		// times for the input to know its viewer.
		ITreeNode root = getRoot();
		if (root instanceof AbstractTreeNode) {
			((AbstractTreeNode) root).setTree(viewer);
		}
		return viewer;
	}
}
