/*
 * Supplies the column list under a table or view in the navigator tree, labelled with a fixed
 * localized text. Columns are fetched through DAOs obtained from DaoFactory: view columns when the
 * owning table is a View, otherwise table columns. Each of those requests passes a flag that is
 * true only for user type 0 or 3. The paged path also sends dynamic tables to their own DAO call,
 * and it hands the whole list to a MoreNode instead of adding children itself.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.View;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ColumnsNode extends FilterableTreeNode {

	public ColumnsNode(ITreeNode parent, Columns columns) {
		super(parent, columns);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.columns.column");//$NON-NLS-1$
	}

	protected void doLoadChildren() {
		List<Column> colList = null;
		Columns columns = (Columns)nodeObject;
		Table table = columns.getTable();
		// The View test comes before any table branch, so a view never reaches the table DAO
		// calls.
		if (table instanceof View) {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			colList = viewDao.getViewColumns((View)table, getUserType() == 0 || getUserType() == 3);
		} else {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			colList = tableDao.getColumns(table, getUserType() == 0 || getUserType() == 3);
		}

		// Each fetched column becomes one ColumnNode child, in the order the DAO returned them.
		for (Column column : colList) {
			addChild(new ColumnNode(this, column));
		}
	}

	protected void doLoadChildrenPaged() {
		List<Column> colList = null;
		Columns columns = (Columns)nodeObject;
		Table table = columns.getTable();
		if (table instanceof View) {
			IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
			colList = viewDao.getViewColumns((View) table, getUserType() == 0 || getUserType() == 3);
		} else if (table.isDynamicTable()) {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			colList = tableDao.getDynamicTableColumns(table);
		} else {
			ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
			colList = tableDao.getColumns(table, getUserType() == 0 || getUserType() == 3);
		}
		// The complete list and the child node class go to MoreNode, then property() is called on
		// it; nothing is added to this node here.
		MoreNode moreNode = new MoreNode(this, ColumnNode.class, colList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		return new IAction[]{
				this.getFilterSettingAction(),
				this.getFilterRemoveAction()
				,separatorAction
				,this.refreshAction
		};
	}
}
