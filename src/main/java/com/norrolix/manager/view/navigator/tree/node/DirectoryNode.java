/*
 * Leaf tree node for one directory object: it opens a property dialog for the directory and builds
 * its menus. The inherited export menu loses its alter, select, insert, update and delete entries.
 * The single-selection menu offers create, modify, export, privileges, drop, refresh and
 * properties. A multiple selection gets export and drop only for user types 0 and 3.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DirectoryPropertyDialog;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.view.navigator.tree.action.DirectoryCreateAction;
import com.norrolix.manager.view.navigator.tree.action.DirectoryModifyAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class DirectoryNode extends ScriptableNode {
	public DirectoryNode(final ITreeNode parent, final Directory directory) {
		super(parent, directory);
	}

	@Override
	public String getCollapseImage() {
		return Images.DIRECTORY;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// These removals must come after the super call, which fills the menu they are taken from.
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	@Override
	public void property() {
		new DirectoryPropertyDialog((Directory) getNodeObject()).open();
	}

	@Override
	public IAction[] getSingleActions() {
		checkScriptActions();
		// DirectoryCreateAction is given parent rather than this node, matching how DirectorysNode
		// passes itself to the same action.
		return new IAction[] { new DirectoryCreateAction(parent), new DirectoryModifyAction(this), exportScriptMenuAction,
				separatorAction, new PrivilegeManagerAction(this), separatorAction, dropAction, separatorAction, refreshAction,
				propertyAction };
	}

	@Override
	public IAction[] getMultiActions() {
		// This runs before the switch, so the script actions are checked even when the user type
		// yields an empty array.
		checkScriptActions();
		// only user types 0 and 3 get actions for a multiple selection
		switch (getUserType()) {
		case 0:
		case 3:
			return new IAction[] { exportScriptMenuAction, separatorAction, dropAction };
		default:
			return new IAction[] {};
		}
	}
}
