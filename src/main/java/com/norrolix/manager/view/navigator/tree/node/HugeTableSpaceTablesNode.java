/*
 * Lists the tables of the huge tablespace held by its HugeTableSpaceTables model, which
 * HugeTableSpaceNode sets. The full load adds a HugeTableSpaceTableNode for each table, and the
 * paged load passes the list to a MoreNode. The menu offers only filtering and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.HugeTableSpaceTable;
import com.norrolix.manager.model.HugeTableSpaceTables;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class HugeTableSpaceTablesNode extends FilterableTreeNode {

	public HugeTableSpaceTablesNode(ITreeNode parent, HugeTableSpaceTables nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.huge_table_space_tables.table");
	}

	@Override
	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// Queried on each load with the tablespace from the model; an empty result leaves no
		// children.
		List<HugeTableSpaceTable> tsTableList = tsDao.getHugeTableSpaceTables(((HugeTableSpaceTables) nodeObject).getHugeTs());
		for (HugeTableSpaceTable tsTable : tsTableList) {
			addChild(new HugeTableSpaceTableNode(this, tsTable));
		}
	}
	
	@Override
	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<HugeTableSpaceTable> tsTableList = tsDao.getHugeTableSpaceTables(((HugeTableSpaceTables) nodeObject).getHugeTs());
		// Paged mode builds no table node here. The list and HugeTableSpaceTableNode.class go to a
		// MoreNode, and its property() is called at once.
		MoreNode moreNode = new MoreNode(this, HugeTableSpaceTableNode.class, tsTableList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// Read-only listing: tables cannot be created or dropped from this container's menu.
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

}
