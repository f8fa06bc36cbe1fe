/*
 * Tree node for the tables stored in one table space, taken from the TableSpaceTables object it
 * wraps. Both load paths ask the table space DAO for the same list. doLoadChildren adds one
 * TableSpaceTableNode per entry, while doLoadChildrenPaged hands the whole list to a MoreNode
 * instead. The menu offers filter and refresh actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.TableSpaceTable;
import com.norrolix.manager.model.TableSpaceTables;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpaceTablesNode extends FilterableTreeNode {
	public TableSpaceTablesNode(ITreeNode parent, TableSpaceTables nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.table_space_tables.table");
	}

	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// The cast assumes the node object is a TableSpaceTables, as the constructor requires; an
		// empty list adds no children.
		List<TableSpaceTable> tsTableList = tsDao.getTableSpaceTables((((TableSpaceTables) this.nodeObject).getTableSpace()));
		for (TableSpaceTable tsTable : tsTableList) {
			addChild(new TableSpaceTableNode(this, tsTable));
		}
	}

	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<TableSpaceTable> tsTableList = tsDao.getTableSpaceTables((((TableSpaceTables) this.nodeObject).getTableSpace()));
		// No children are added here directly; the list and the child node class go to the
		// MoreNode, and its property() is called with them.
		MoreNode moreNode = new MoreNode(this, TableSpaceTableNode.class, tsTableList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), this.separatorAction, this.refreshAction };
	}
}
