/*
 * Sorts child nodes into nested FolderNode chains from a path array, creating one folder per name
 * at each level and caching it in folderMap. The map is cleared before each reload so that loading
 * rebuilds the folders.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Folder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FolderableNode extends FilterableTreeNode {

	/**
	 * Keyed by folder name at this level only; each FolderNode has its own map for the next level
	 * down.
	 */
	public Map<String, FolderNode> folderMap = new HashMap<String, FolderNode>();

	public FolderableNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public void reload() {
		beforeReload();
		super.reload();
	}

	public void beforeReload() {
		folderMap.clear();
	}

	/**
	 * For example, with folders {"a","b"} and index 0, this finds or creates "a" here. "a" then
	 * finds or creates "b" at index 1, and at index 2 the node attaches to "b". The model for "b"
	 * gets the preceding path {"a"}.
	 */
	public void addChild(ITreeNode node, String[] folders, int folderIndex) {
		// An empty segment partway down stops the descent, so the node attaches to the folder
		// reached so far.
		if (StringUtil.isAllEmpty(folders) || folderIndex >= folders.length || StringUtil.isEmpty(folders[folderIndex])) {
			node.setParent(this);
			addChild(node);
			return;
		}
		String folder = folders[folderIndex];
		FolderNode folderNode = folderMap.get(folder);
		if (folderNode == null) {
			Folder fmodel = new Folder(folder);
			fmodel.setFolders(Arrays.copyOfRange(folders, 0, folderIndex));
			folderNode = new FolderNode(this, fmodel);
			folderMap.put(folder, folderNode);
			addChild(folderNode);
		}
		folderIndex++;
		folderNode.addChild(node, folders, folderIndex);
		// A new folder meets the filter while still empty; once it holds the node it is offered
		// again (past FolderNode's addChild, whose orgChildren already hold it).
		if (!children.contains(folderNode))
			addChild(folderNode, true);
	}

}
