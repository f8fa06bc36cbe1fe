package com.norrolix.common.gui.tree;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.tree.ITreeNode;

/**
 * A tree of {@link ITreeNode}s under an invisible root. Nodes show their text and their collapse or
 * expand image; the context menu offers the selected node's actions.
 */
public class CommonTreeViewer extends TreeViewer {

	/**
	 * The root is never shown; only its children appear as top-level nodes.
	 */
	private ITreeNode root = new RootNode();

	public CommonTreeViewer(Composite parent, int style) {
		super(parent, style);
		// Every element is cast, so the input and all nodes must be ITreeNodes.
		setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return ((ITreeNode) inputElement).getChildren();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				return ((ITreeNode) parentElement).getChildren();
			}

			@Override
			public Object getParent(Object element) {
				return ((ITreeNode) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				return ((ITreeNode) element).hasChildren();
			}
		});
		setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ITreeNode) element).getText();
			}

			@Override
			public Image getImage(Object element) {
				ITreeNode node = (ITreeNode) element;
				// The image follows the node's current expansion state.
				String image = isExpanded(node) ? node.getExpandImage() : node.getCollapseImage();
				return image == null ? null : ImageFactory.getImage(image);
			}
		});
		// SWT sends Expand and Collapse before the item changes state. update still shows the old
		// image, so updateImage then sets the image for the state the item is about to take.
		getTree().addListener(SWT.Expand, e -> {
			treeExpandedOrCollapsed((Item) e.item, true);
			update(e.item.getData(), null);
			updateImage((Item) e.item, true);
		});
		getTree().addListener(SWT.Collapse, e -> {
			treeExpandedOrCollapsed((Item) e.item, false);
			update(e.item.getData(), null);
			updateImage((Item) e.item, false);
		});
		addSelectionChangedListener(this::selectionChanged);
		if (showPopupMenu()) {
			MenuManager menuManager = new MenuManager();
			// The menu is rebuilt every time it opens, from the selection at that moment.
			menuManager.setRemoveAllWhenShown(true);
			menuManager.addMenuListener(this::fillContextMenu);
			getTree().setMenu(menuManager.createContextMenu(getTree()));
		}
		setInput(root);
	}

	/** whether the tree has a context menu with the selected node's actions */
	protected boolean showPopupMenu() {
		return true;
	}

	private void fillContextMenu(IMenuManager menu) {
		IStructuredSelection selection = getStructuredSelection();
		if (selection.isEmpty()) {
			return;
		}
		Object first = selection.getFirstElement();
		if (!(first instanceof IActionFactory)) {
			return;
		}
		IActionFactory factory = (IActionFactory) first;
		// Only the first selected element supplies actions, also when several are selected.
		addActions(menu, selection.size() == 1 ? factory.getSingleActions() : factory.getMultiActions());
	}

	private static void addActions(IMenuManager menu, IAction[] actions) {
		if (actions == null) {
			return;
		}
		for (IAction action : actions) {
			// Null entries are skipped.
			if (action == null) {
				continue;
			}
			if (action instanceof SeparatorAction) {
				menu.add(((SeparatorAction) action).getSeparator());
			} else if (action instanceof MenuAction) {
				// A MenuAction becomes a submenu filled with its own actions, at any depth.
				MenuManager subMenu = new MenuManager(action.getText(), action.getImageDescriptor(), action.getId());
				addActions(subMenu, ((MenuAction) action).getActions());
				menu.add(subMenu);
			} else {
				menu.add(action);
			}
		}
	}

	/** called when a node is expanded or collapsed by the user */
	protected void treeExpandedOrCollapsed(Item item, boolean expand) {
		if (expand && item instanceof TreeItem && item.getData() instanceof ITreeNode) {
			// the expanded node's children are read now, so they show with their own state
			((ITreeNode) item.getData()).getChildren();
		}
	}

	/** sets the item's image for the state it is about to take */
	private static void updateImage(Item item, boolean expanded) {
		if (item.getData() instanceof ITreeNode) {
			ITreeNode node = (ITreeNode) item.getData();
			String image = expanded ? node.getExpandImage() : node.getCollapseImage();
			item.setImage(image == null ? null : ImageFactory.getImage(image));
		}
	}

	/** called when the selection changes */
	protected void selectionChanged(SelectionChangedEvent event) {
		ITreeNode node = getSelectionNode();
		if (node != null) {
			// Scrolls the newly selected node into view.
			reveal(node);
		}
	}

	/** the invisible root; top-level nodes are its children */
	public ITreeNode getRoot() {
		return root;
	}

	/** shows the children of another root, which is told its tree (its nodes find the viewer through it) */
	public void setRoot(ITreeNode root) {
		this.root = root;
		// Set before the input, so the nodes can reach the viewer when they are loaded.
		if (root instanceof AbstractTreeNode) {
			((AbstractTreeNode) root).setTree(this);
		}
		setInput(root);
	}

	/** adds the node under its parent (the root when it has none) and shows it */
	public void addNode(ITreeNode node) {
		ITreeNode parent = node.getParent() == null ? root : node.getParent();
		parent.addChild(node);
		// The root is the viewer's input, so it is passed as the input element.
		add(parent == root ? getInput() : parent, node);
	}

	/** removes the node from its parent and from the tree */
	public void removeNode(ITreeNode node) {
		ITreeNode parent = node.getParent() == null ? root : node.getParent();
		parent.removeChild(node);
		// The model is changed before the viewer, as in addNode.
		remove(node);
	}

	public ITreeNode getSelectionNode() {
		Object first = getStructuredSelection().getFirstElement();
		return first instanceof ITreeNode ? (ITreeNode) first : null;
	}

	public void setSelectionNode(ITreeNode node) {
		setSelectionNode(node, true);
	}

	/**
	 * @param reveal whether the node is scrolled into view
	 */
	public void setSelectionNode(ITreeNode node, boolean reveal) {
		// Null clears the selection.
		setSelection(node == null ? StructuredSelection.EMPTY : new StructuredSelection(node), reveal);
	}

	public void expand(ITreeNode node) {
		setExpandedState(node, true);
	}

	public boolean isExpanded(ITreeNode node) {
		return getExpandedState(node);
	}

	/** the root of a {@link CommonTreeViewer}: its children are only those added to it */
	private static final class RootNode extends AbstractTreeNode {
		RootNode() {
			super(null, null);
			// Marked loaded, so its children are only those added with addChild.
			this.loaded = true;
		}

		@Override
		protected void loadChildren() {
			this.loaded = true;
		}

		@Override
		public boolean hasChildren() {
			// Reads the children directly, so asking does not start a load.
			return !children.isEmpty();
		}
	}
}
