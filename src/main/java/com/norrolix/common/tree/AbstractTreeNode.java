/*
 * Keeps a tree node's parent link, its node object, a key-value map and a child list that is
 * filled lazily. The first getChildren call, including one made through hasChildren, runs the
 * subclass's loadChildren once. reload or getChildren(true) clears the list so that the next call
 * loads it again. A node with no viewer reference of its own takes it from its root.
 */
package com.norrolix.common.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the tree nodes: keeps parent, children and node object; subclasses fill the children
 * in {@link #loadChildren()}, which runs on the first request for them.
 */
public abstract class AbstractTreeNode implements ITreeNode {

	protected ITreeNode parent;
	protected Object nodeObject;
	protected List<ITreeNode> children = new ArrayList<ITreeNode>();
	/**
	 * Set true just before loadChildren runs, so a call back into getChildren from inside
	 * loadChildren returns the partial list instead of loading again.
	 */
	protected boolean loaded = false;
	protected Object tree;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public AbstractTreeNode() {
	}

	public AbstractTreeNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	/** Adds the children of the node with {@link #addChild(ITreeNode)}. */
	protected abstract void loadChildren();

	@Override
	public Object getNodeObject() {
		return nodeObject;
	}

	@Override
	public void setNodeObject(Object nodeObject) {
		this.nodeObject = nodeObject;
	}

	@Override
	public ITreeNode getParent() {
		return parent;
	}

	@Override
	public void setParent(ITreeNode parent) {
		this.parent = parent;
	}

	@Override
	public ITreeNode getRoot() {
		// Climbs parent links until it reaches a node with no parent; a node without a parent is
		// its own root.
		ITreeNode node = this;
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	@Override
	public Object getTree() {
		// A node that has its own tree keeps it; otherwise the root's tree is used, which may be
		// null.
		if (tree == null && parent != null) {
			return getRoot().getTree();
		}
		return tree;
	}

	public void setTree(Object tree) {
		this.tree = tree;
	}

	@Override
	public String getText() {
		return nodeObject == null ? "" : nodeObject.toString();
	}

	/** No icon unless a subclass names one. */
	@Override
	public String getCollapseImage() {
		return null;
	}

	@Override
	public String getExpandImage() {
		// Unless a subclass overrides one of them, the expanded and collapsed icons are the same.
		return getCollapseImage();
	}

	@Override
	public boolean hasChildren() {
		// Triggers loading, unlike getChildCount, which counts only the children loaded so far.
		return getChildren().length > 0;
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public ITreeNode[] getChildren() {
		return getChildren(false);
	}

	@Override
	public ITreeNode[] getChildren(boolean reload) {
		if (reload) {
			removeChildren();
			loaded = false;
		}
		if (!loaded) {
			loaded = true;
			loadChildren();
		}
		// Returns a new array, so changing it leaves the child list untouched.
		return children.toArray(new ITreeNode[children.size()]);
	}

	@Override
	public void addChild(ITreeNode child) {
		children.add(child);
	}

	@Override
	public void removeChild(ITreeNode child) {
		children.remove(child);
	}

	@Override
	public void removeChildren() {
		children.clear();
	}

	@Override
	public void reload() {
		removeChildren();
		loaded = false;
	}

	@Override
	public Object getData(String key) {
		return data.get(key);
	}

	@Override
	public void setData(String key, Object value) {
		data.put(key, value);
	}

	@Override
	public String toString() {
		return getText();
	}
}
