/*
 * Keeps a folder's children in a private list so that reloading re-adds them from that list
 * instead of querying anything. Children added or removed through the public methods update both
 * the tree and orgChildren. The load methods then re-add every retained child through the
 * superclass. The export-script menu copies the actions of the nearest ancestor that is not a
 * folder.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Folder;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class FolderNode extends FolderableNode {

	/**
	 * Holds every child added through this class's addChild, including nested FolderNodes. Both
	 * load methods rebuild the visible children from this list.
	 */
	protected List<ITreeNode> orgChildren = new ArrayList<ITreeNode>();

	public FolderNode(ITreeNode parent, Folder nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public void removeChild(ITreeNode child) {
		super.removeChild(child);
		orgChildren.remove(child);
	}

	public void addChild(ITreeNode child) {
		super.addChild(child);
		orgChildren.add(child);
	}

	/**
	 * Left empty so the folderMap inherited from FolderableNode survives a reload, and the
	 * subfolders re-added from orgChildren stay registered under their names.
	 */
	@Override
	public void beforeReload() {

	}

	@Override
	protected void doLoadChildren() {
		NavigatorTreeViewer treeViewer = (NavigatorTreeViewer) getOwnerTreeViewer();
		for (ITreeNode node : orgChildren) {
			if (node instanceof FolderNode) {
				treeViewer.collapse(node);
			}
			// Calling super.addChild skips this class's override, which would append to
			// orgChildren while the loop is iterating it and throw
			// ConcurrentModificationException.
			super.addChild(node);
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		for (ITreeNode node : orgChildren) {
			super.addChild(node);
		}
	}

	@Override
	public String getCollapseImage() {
		return filted ? Images.FOLDER_TRANSPARENT_FILTER_CLOSE : Images.FOLDER_TRANSPARENT_CLOSE;
	}

	@Override
	public String getExpandImage() {
		return filted ? Images.FOLDER_TRANSPARENT_FILTER_OPEN : Images.FOLDER_TRANSPARENT_OPEN;
	}

	@Override
	public IAction[] getSingleActions() {
		checkScriptActions();
		return new IAction[] { exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction,
				refreshAction };
	}

	/**
	 * Climbs past any chain of nested folders to the first non-folder ancestor. If that ancestor
	 * is not a ScriptableNode, the menu stays empty after removeAll.
	 */
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAll();
		ITreeNode realNode = getParent();
		while (realNode instanceof FolderNode) {
			realNode = realNode.getParent();
		}
		if (!(realNode instanceof ScriptableNode)) {
			return;
		}

		IAction[] actions = ((ScriptableNode) realNode).exportScriptMenuAction.getActions();
		for (IAction action : actions) {
			exportScriptMenuAction.addAction(action);
		}
	}

}
