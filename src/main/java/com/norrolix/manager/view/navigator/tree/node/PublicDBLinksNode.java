/*
 * Lists public database links as DBLinkNode children, loaded from IDBLinkDao with a fixed argument
 * list, or passes them to a MoreNode when loading is paged. The context menu ignores the user
 * type. Every user gets create, the export menu, filter and refresh.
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

/**
 * 公共数据库链接节点
 */
public class PublicDBLinksNode extends FilterableTreeNode {


    public PublicDBLinksNode(ITreeNode parent, DBLinks dbLinks) {
        super(parent, dbLinks);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.public_dblinks.public_dblinks");
    }

    @Override
    protected void initExportScriptActions() {
        // Only the alter, select, insert, update and delete entries are removed. Unlike
        // PublicSynonymsNode, the separator and call entries are not removed here.
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
    }


    @Override
    protected void doLoadChildren() {
        IDBLinkDao dbLinkDao = DaoFactory.getDao(IDBLinkDao.class);
        // The paged loader passes an identical argument list. Change both together so that the two
        // modes show the same links.
        List<DBLink> dbLinks = dbLinkDao.getDbLinks(null, false, false, null, false, false, 1, 0L, 0L, null);
        for (DBLink dbLink : dbLinks) {
            addChild(new DBLinkNode(this, dbLink));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        IDBLinkDao dbLinkDao = DaoFactory.getDao(IDBLinkDao.class);
        List<DBLink> dbLinks = dbLinkDao.getDbLinks(null, false, false, null, false, false, 1, 0L, 0L, null);
        MoreNode moreNode = new MoreNode(this, DBLinkNode.class, dbLinks);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // Called on every request because the export menu is part of the menu for all users.
        checkScriptActions();

        return new IAction[]{
                new DBLinkCreateAction(this),
                exportScriptMenuAction, separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }
}
