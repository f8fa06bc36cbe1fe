package com.norrolix.common.tree;

/**
 * A node of a tree shown by a viewer: the object it stands for, its parent and its children
 * (loaded on first use), its text and icon paths, and values kept on it.
 */
public interface ITreeNode {

	Object getNodeObject();

	void setNodeObject(Object nodeObject);

	ITreeNode getParent();

	void setParent(ITreeNode parent);

	/** The topmost node of the tree. */
	ITreeNode getRoot();

	/** The viewer showing the tree, as the root node knows it. */
	Object getTree();

	/**
	 * The text shown for the node.
	 */
	String getText();

	/** Path of the icon shown while the node is collapsed (or is a leaf). */
	String getCollapseImage();

	/** Path of the icon shown while the node is expanded. */
	String getExpandImage();

	boolean hasChildren();

	/** The children, loaded on first call. */
	ITreeNode[] getChildren();

	/** The children, loaded again first when reload is true. */
	ITreeNode[] getChildren(boolean reload);

	/** The number of children loaded so far. */
	int getChildCount();

	/**
	 * Only adds to the children; the child's parent is set separately with setParent.
	 */
	void addChild(ITreeNode child);

	void removeChild(ITreeNode child);

	void removeChildren();

	/** Drops the loaded children so they are loaded again on next use. */
	void reload();

	/**
	 * The value kept on the node under the key.
	 */
	Object getData(String key);

	void setData(String key, Object value);
}
