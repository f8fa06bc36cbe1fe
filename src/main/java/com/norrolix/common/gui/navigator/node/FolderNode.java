package com.norrolix.common.gui.navigator.node;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import com.norrolix.common.tree.ITreeNode;

/**
 * A folder in a folder tree; its node object is the {@link File} (or its path). Its children are its
 * sub-folders, then its files, each by name.
 */
public class FolderNode extends ResourceNode {

	/** icon path of a folder */
	public static final String FOLDER_IMAGE = "icons/folder.png";

	public FolderNode() {
		super();
	}

	public FolderNode(ITreeNode parent) {
		super(parent);
	}

	public FolderNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/** the folder, or null when the node has none */
	protected File getFolder() {
		if (nodeObject instanceof File) {
			return (File) nodeObject;
		}
		// A path string is wrapped in a new File on each call, so the node object stays the
		// string.
		if (nodeObject instanceof String) {
			return new File((String) nodeObject);
		}
		return null;
	}

	@Override
	public String getText() {
		File folder = getFolder();
		return folder == null ? super.getText() : folder.getName();
	}

	@Override
	public String getCollapseImage() {
		return FOLDER_IMAGE;
	}

	/** the folder's absolute path, or "" when the node has none */
	public String getFullPath() {
		File folder = getFolder();
		return folder == null ? "" : folder.getAbsolutePath();
	}

	/**
	 * The folder's path relative to the folder of the tree's root, with '/' between names; "" for
	 * the root folder itself.
	 */
	public String getRelativePath() {
		ITreeNode root = getRoot();
		File folder = getFolder();
		// Without a folder on this node and on a FolderNode root there is nothing to measure from,
		// so the absolute path is returned.
		if (folder == null || !(root instanceof FolderNode) || ((FolderNode) root).getFolder() == null) {
			return getFullPath();
		}
		java.nio.file.Path rootPath = ((FolderNode) root).getFolder().getAbsoluteFile().toPath();
		java.nio.file.Path path = folder.getAbsoluteFile().toPath();
		// Path.startsWith compares whole names, so root /a does not contain /ab; a folder outside
		// the root would relativize to a path with "..", so the full path is used.
		if (!path.startsWith(rootPath)) {
			return getFullPath();
		}
		// Root /a and folder /a/b/c give "b/c" on every platform; the root itself gives "".
		return rootPath.relativize(path).toString().replace(File.separatorChar, '/');
	}

	@Override
	protected void loadChildren() {
		File folder = getFolder();
		// listFiles gives null when the path is not a readable folder; the node then gets no
		// children.
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		// One sort before both passes keeps folders and files each in name order, ignoring case.
		Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
		for (File file : files) {
			if (file.isDirectory()) {
				addChild(new FolderNode(this, file));
			}
		}
		// Entries that are neither folders nor plain files are left out.
		for (File file : files) {
			if (file.isFile()) {
				addChild(new FileNode(this, file));
			}
		}
	}
}
