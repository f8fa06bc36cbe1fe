/*
 * Index folder for a materialized view table. The table DAO supplies the table's indexes, and each
 * is wrapped in an MViewIndexNode, either added directly or handed to a MoreNode for paging. The
 * context menu depends on the user role: only the Dba list, which the Dbo role reuses, has index
 * creation and script export. The Policy and Audit lists carry just the filter and refresh
 * actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.view.navigator.tree.action.IndexCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 表的索引列表文件夹。
 * 
 */
public class MViewIndexsNode extends IndexsNode {

    public MViewIndexsNode(ITreeNode parent, Indexs nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.indexs.index");
    }

    @Override
    protected void doLoadChildren() {
        Indexs indexs = (Indexs) nodeObject;
        ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
        // Each returned index becomes one child, in DAO order. An empty list leaves the folder
        // empty.
        List<Index> idxs = tabDao.getTableIndexes(indexs.getTable());
        for (Index idx : idxs) {
            addChild(new MViewIndexNode(this, idx));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        Indexs indexs = (Indexs) nodeObject;
        ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
        List<Index> idxList = tabDao.getTableIndexes(indexs.getTable());

        MoreNode moreNode = new MoreNode(this, MViewIndexNode.class, idxList);
        moreNode.property();
    }

    @Override
    protected IAction[] getSingleActionsForDba() {
        // Runs before the array is built, since exportScriptMenuAction is one of its entries.
        checkScriptActions();

        return new IAction[] { new IndexCreateAction(this), exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(),
                separatorAction, refreshAction };
    }

    @Override
    protected IAction[] getSingleActionsForPolicy() {
        return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }

    @Override
    protected IAction[] getSingleActionsForAudit() {
        return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }

    @Override
    protected IAction[] getSingleActionsForDbo() {
        return getSingleActionsForDba();
    }
}
