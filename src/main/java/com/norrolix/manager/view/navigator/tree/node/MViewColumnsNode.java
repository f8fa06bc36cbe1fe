/*
 * Column folder for a materialized view table. It loads the table's columns through the table DAO
 * and shows each as an MViewColumnNode rather than a plain column node, either directly or through
 * a paged MoreNode. Its menu holds only the filter and refresh actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.Table;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 表字段列表文件夹。
 * 
 */
public class MViewColumnsNode extends ColumnsNode {

    public MViewColumnsNode(ITreeNode parent, Columns nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.columns.column");
    }

    @Override
    protected void doLoadChildren() {
        Columns columns = (Columns) nodeObject;
        Table table = columns.getTable();

        ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
        // The second argument is true only for user types 0 and 3, the two types that
        // MViewLogsNode routes to the Dba and Dbo action sets. For any other type it is false. The
        // paged path computes it the same way.
        List<Column> colList = tableDao.getColumns(table, (getUserType() == 0) || (getUserType() == 3));
        for (Column column : colList) {
            addChild(new MViewColumnNode(this, column));
        }
    }

    protected void doLoadChildrenPaged() {
        Columns columns = (Columns) nodeObject;
        Table table = columns.getTable();

        ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
        List<Column> colList = tableDao.getColumns(table, (getUserType() == 0) || (getUserType() == 3));

        MoreNode moreNode = new MoreNode(this, MViewColumnNode.class, colList);
        moreNode.property();
    }

    public IAction[] getSingleActions() {
        return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }
}
