package com.norrolix.common.gui.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonViewer;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

/**
 * The tree of a {@link ResourceNavigator}: {@link ITreeNode}s under the navigator's root. A node is
 * expanded (by the user or by a double click) only when {@link #canExpand(Object, boolean)} allows
 * it, e.g. after a connection has been opened.
 */
public class ResourceViewer extends CommonViewer {

	public ResourceViewer(String viewerId, Composite parent, int style) {
		super(viewerId, parent, style);
		// A double click collapses an expanded node at once, but expands a collapsed one only if
		// canExpand allows it.
		addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element != null && isExpandable(element)) {
				if (getExpandedState(element)) {
					setExpandedState(element, false);
				} else if (canExpand(element, true)) {
					setExpandedState(element, true);
				}
			} else if (element != null) {
				// On a node that cannot expand, canExpand is still called so subclasses see the
				// double click; its answer is not used.
				canExpand(element, true);
			}
		});
	}

	/**
	 * Whether the element may be expanded now.
	 * @param isDoubleClick true when asked for a double click, false for the expand button
	 */
	protected boolean canExpand(Object element, boolean isDoubleClick) {
		// By default every node may expand.
		return true;
	}

	@Override
	protected void handleTreeExpand(TreeEvent event) {
		Object element = event.item.getData();
		if (element != null && !canExpand(element, false)) {
			// doit = false vetoes the expansion. The collapse is posted to run after the event has
			// been handled, and is skipped if the tree is gone by then.
			event.doit = false;
			getControl().getDisplay().asyncExec(() -> {
				if (!getControl().isDisposed()) {
					setExpandedState(element, false);
				}
			});
			return;
		}
		super.handleTreeExpand(event);
	}

	/** the navigator's root node (the viewer's input) */
	public ITreeNode getRoot() {
		return (ITreeNode) getInput();
	}

	/** adds the node under its parent (the root when it has none) and shows it */
	public void addNode(ITreeNode node) {
		// A node without a parent goes under the root. The model is changed first, then the tree
		// is told.
		ITreeNode parent = node.getParent() == null ? getRoot() : node.getParent();
		parent.addChild(node);
		add(parent == getRoot() ? getInput() : parent, node);
	}

	/** removes the node from its parent and from the tree */
	public void removeNode(ITreeNode node) {
		ITreeNode parent = node.getParent() == null ? getRoot() : node.getParent();
		parent.removeChild(node);
		remove(node);
	}

	public void expand(ITreeNode node) {
		expandToLevel(node, 1);
	}

	public void collapse(ITreeNode node) {
		// Collapses every level below the node, while expand opens only one level.
		collapseToLevel(node, AbstractTreeViewer.ALL_LEVELS);
	}

	public boolean isExpanded(ITreeNode node) {
		return getExpandedState(node);
	}

	/** expands the selected node when collapsed (and allowed), collapses it when expanded */
	public void expandOrCollapseTreeNode() {
		ITreeNode node = getSelectionNode();
		if (node == null) {
			return;
		}
		// Collapsing is always allowed; expanding asks canExpand.
		if (getExpandedState(node)) {
			collapse(node);
		} else if (canExpand(node, false)) {
			expand(node);
		}
	}

	public ITreeNode getSelectionNode() {
		Object first = getStructuredSelection().getFirstElement();
		return first instanceof ITreeNode ? (ITreeNode) first : null;
	}

	public ITreeNode[] getSelectionNodes() {
		List<ITreeNode> nodes = new ArrayList<ITreeNode>();
		for (Object element : getStructuredSelection().toArray()) {
			if (element instanceof ITreeNode) {
				nodes.add((ITreeNode) element);
			}
		}
		return nodes.toArray(new ITreeNode[0]);
	}

	public void setSelectionNode(ITreeNode node) {
		setSelection(node == null ? StructuredSelection.EMPTY : new StructuredSelection(node), true);
	}

	/** the node's image: its expand image when expanded, otherwise its collapse image */
	public Image getNodeImage(ITreeNode node, boolean expanded) {
		// With no expand image an expanded node keeps its collapse image.
		String path = expanded && node.getExpandImage() != null ? node.getExpandImage() : node.getCollapseImage();
		return path == null ? null : ImageFactory.getImage(path);
	}

	/** the actions for several selected nodes: those the first node offers for a multiple selection */
	public IAction[] getMultiSelectionActions(ITreeNode[] nodes) {
		// Only the first node decides, and only if it is an IActionFactory; otherwise there are no
		// actions.
		if (nodes.length > 0 && nodes[0] instanceof IActionFactory) {
			return ((IActionFactory) nodes[0]).getMultiActions();
		}
		return new IAction[0];
	}

	/** adds actions to a menu: separators for {@link SeparatorAction}s, sub-menus for {@link MenuAction}s */
	public void addActions(IMenuManager menu, IAction[] actions) {
		if (actions == null) {
			return;
		}
		// Null entries are skipped. Sub-menus recurse, so menus can nest to any depth.
		for (IAction action : actions) {
			if (action == null) {
				continue;
			}
			if (action instanceof SeparatorAction) {
				menu.add(((SeparatorAction) action).getSeparator());
			} else if (action instanceof MenuAction) {
				MenuManager subMenu = new MenuManager(action.getText(), action.getImageDescriptor(), action.getId());
				addActions(subMenu, ((MenuAction) action).getActions());
				menu.add(subMenu);
			} else {
				menu.add(action);
			}
		}
	}
}
