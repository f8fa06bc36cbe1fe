/*
 * Collection tree node listing all directories: it reads them from the directory DAO with no
 * arguments and wraps each in a DirectoryNode, directly or through a MoreNode when paged. Like its
 * children, it strips alter, select, insert, update and delete from the export menu. Its menu adds
 * directory creation under this node, filtering and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.model.Directory;
import com.norrolix.manager.view.navigator.tree.action.DirectoryCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class DirectorysNode extends FilterableTreeNode {
	public DirectorysNode(final ITreeNode parent, final Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("com.norrolix.manager.dialog.directorys_node.text");
	}

	@Override
	public boolean hasChildren() {
		// Always true without querying, so the node looks expandable even when the directory list
		// turns out empty.
		return true;
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		final IDirectoryDao dirDao = DaoFactory.getDao(IDirectoryDao.class);
		// Nothing from nodeObject is passed, so every instance of this node runs the same query.
		final List<Directory> dirList = dirDao.getDirectorys();
		for (final Directory dir : dirList)
			addChild(new DirectoryNode(this, dir));
	}

	@Override
	protected void doLoadChildrenPaged() {
		final IDirectoryDao dirDao = DaoFactory.getDao(IDirectoryDao.class);
		final List<Directory> dirList = dirDao.getDirectorys();
		// The whole list is fetched before paging; MoreNode gets the child class to build from it.
		final MoreNode moreNode = new MoreNode(this, DirectoryNode.class, dirList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// Script actions are checked before the shared export menu goes into the returned array.
		checkScriptActions();
		return new IAction[] { new DirectoryCreateAction(this), exportScriptMenuAction, separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}
}
