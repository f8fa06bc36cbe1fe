package com.norrolix.common.gui.navigator.node;

import java.io.File;

import com.norrolix.common.tree.ITreeNode;

/**
 * A file in a folder tree; its node object is the {@link File}. A file has no children.
 */
public class FileNode extends ResourceNode {

	public FileNode() {
		super();
	}

	public FileNode(ITreeNode parent) {
		super(parent);
	}

	public FileNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		// Falls back to the base text when the node object is not a File.
		return nodeObject instanceof File ? ((File) nodeObject).getName() : super.getText();
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	protected void loadChildren() {
		// A file has nothing to list, so loading only sets the flag and the node counts as loaded
		// with no children.
		this.loaded = true;
	}
}
