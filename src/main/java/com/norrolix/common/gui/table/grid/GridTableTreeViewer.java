package com.norrolix.common.gui.table.grid;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.tree.ITreeNode;

/**
 * Shows a {@link CommonTableViewer}'s tree of {@link ITreeNode}s in a Grid.
 */
public class GridTableTreeViewer extends GridTableViewer {

	public GridTableTreeViewer(CommonTableViewer commonTableViewer, Composite parent, int style) {
		super(commonTableViewer, parent, style);
	}

	/** the grid item showing the node, or null when it is not shown */
	public GridItem getItem(ITreeNode node) {
		// The viewer's tree item for the node leads to its grid item. The result is null when the
		// node has no item yet, for example under a collapsed parent.
		Widget item = testFindItem(node);
		return item instanceof TreeItem ? toGridItem((TreeItem) item) : null;
	}

	/** expands the selected node when collapsed, collapses it when expanded */
	public void expandOrCollapseTreeNode() {
		// Only the first selected element is toggled. An empty selection does nothing.
		Object selected = ((IStructuredSelection) getSelection()).getFirstElement();
		if (selected != null) {
			setExpandedState(selected, !getExpandedState(selected));
		}
	}
}
