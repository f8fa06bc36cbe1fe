/*
 * Root node for all table spaces. Either load path first adds a HugeTableSpacesNode, so it always
 * sits ahead of the ordinary entries, then fetches the table space list from the DAO.
 * doLoadChildren adds one TableSpaceNode per entry; doLoadChildrenPaged gives the list to a
 * MoreNode. The context menu offers create and reset, plus filter and refresh actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.HugeTableSpaces;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaces;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceResetAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpacesNode extends FilterableTreeNode {
	public TableSpacesNode(ITreeNode parent, TableSpaces nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.table_spaces.table_space");
	}

	protected void doLoadChildren() {
		// Added before the DAO query, so even an empty table space list still leaves one child.
		addChild(new HugeTableSpacesNode(this, new HugeTableSpaces()));
		
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<TableSpace> tsList = tsDao.getTableSpaces(null, false);
		for (TableSpace ts : tsList) {
			addChild(new TableSpaceNode(this, ts));
		}
	}

	protected void doLoadChildrenPaged() {
		addChild(new HugeTableSpacesNode(this, new HugeTableSpaces()));
		
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<TableSpace> tsList = tsDao.getTableSpaces(null, false);
		MoreNode moreNode = new MoreNode(this, TableSpaceNode.class, tsList);
		moreNode.property();
	}
	
	public IAction[] getSingleActions() {
		TableSpaceCreateAction createAction = new TableSpaceCreateAction(this);
		TableSpaceResetAction resetAction = new TableSpaceResetAction(this);
		// On a mounted session both create and reset still appear in the menu but are greyed out;
		// the other actions are unaffected.
		if (getSession().isMount()) {
			createAction.setEnabled(false);
			resetAction.setEnabled(false);
		}

		return new IAction[] { createAction, resetAction, this.separatorAction, getFilterSettingAction(), getFilterRemoveAction(), this.separatorAction,
				this.refreshAction };
	}
}
