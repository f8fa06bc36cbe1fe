/*
 * Tree node listing the users of one table space, read from the TableSpaceUsers object it wraps.
 * Both load paths fetch the same list from the table space DAO. doLoadChildren turns each entry
 * into a TableSpaceUserNode, while doLoadChildrenPaged passes the list and that node class to a
 * MoreNode and calls its property().
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.TableSpaceUser;
import com.norrolix.manager.model.TableSpaceUsers;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpaceUsersNode extends FilterableTreeNode {
	public TableSpaceUsersNode(ITreeNode parent, TableSpaceUsers nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.table_space_users.user");
	}

	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// Relies on the constructor having been given a TableSpaceUsers; an empty list leaves the
		// node without children.
		List<TableSpaceUser> tsUserList = tsDao.getTableSpaceUsers((((TableSpaceUsers) this.nodeObject).getTableSpace()));
		for (TableSpaceUser tsUser : tsUserList) {
			addChild(new TableSpaceUserNode(this, tsUser));
		}
	}

	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<TableSpaceUser> tsUserList = tsDao.getTableSpaceUsers((((TableSpaceUsers) this.nodeObject).getTableSpace()));
		MoreNode moreNode = new MoreNode(this, TableSpaceUserNode.class, tsUserList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), this.separatorAction, this.refreshAction };
	}
}
