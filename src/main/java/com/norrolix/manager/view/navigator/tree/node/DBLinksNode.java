/*
 * Tree node that groups the database links of one schema: it reads the schema from its DBLinks
 * object, asks the DB link DAO for that schema's links and turns each into a DBLinkNode, either
 * directly or through a MoreNode when loading is paged. It drops the alter, select, insert, update
 * and delete entries from the inherited export script menu. Its context menu offers link creation,
 * export, filter setting and removal, and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.DBLinks;
import com.norrolix.manager.view.navigator.tree.action.DBLinkCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class DBLinksNode extends FilterableTreeNode {
	public DBLinksNode(final ITreeNode parent, final DBLinks dbLinks) {
		super(parent, dbLinks);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.db_links.db_link");
	}

	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		// The removals must follow the super call, because that call builds the menu they are
		// taken from.
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		final DBLinks dbLinks = (DBLinks) nodeObject;
		final IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);
		// The schema id is the only value taken from the node object; every other argument is a
		// fixed constant, so the query is the same for every schema apart from its id.
		final List<DBLink> linkList = linkDao.getDbLinks(dbLinks.getSchema().getId(), false, false, null, false, false, 2, 0L, 0L,
				null);
		for (final DBLink link : linkList)
			addChild(new DBLinkNode(this, link));
	}

	@Override
	protected void doLoadChildrenPaged() {
		final DBLinks dbLinks = (DBLinks) nodeObject;
		final IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);
		final List<DBLink> linkList = linkDao.getDbLinks(dbLinks.getSchema().getId(), false, false, null, false, false, 2, 0L, 0L,
				null);
		// The paged variant adds no children here; it hands the whole fetched list to a MoreNode
		// along with the child class it should build.
		final MoreNode moreNode = new MoreNode(this, DBLinkNode.class, linkList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// Script actions are checked before the shared export menu instance is placed in the
		// returned array.
		checkScriptActions();
		return new IAction[] { new DBLinkCreateAction(this), exportScriptMenuAction, separatorAction, getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}
}
