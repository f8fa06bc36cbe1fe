/*
 * Group node that lists the indexes stored in one table space, read through the table space DAO
 * from the holder's table space. The full load adds a TableSpaceIndexNode per index, while the
 * paged load hands the list and that leaf class to a MoreNode and calls its property method. The
 * menu offers filter setting, filter removal and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.TableSpaceIndex;
import com.norrolix.manager.model.TableSpaceIndexs;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpaceIndexsNode extends FilterableTreeNode {

	public TableSpaceIndexsNode(ITreeNode parent, TableSpaceIndexs nodeObject){
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.table_space_indexs.index");
	}

	@Override
	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// The list is fetched from the DAO anew on every call and is not cached in this class.
		List<TableSpaceIndex> tsIndexList = tsDao.getTableSpaceIndexs(((TableSpaceIndexs)nodeObject).getTableSpace());
		for (TableSpaceIndex tsIndex : tsIndexList) {
			addChild(new TableSpaceIndexNode(this, tsIndex));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<TableSpaceIndex> tsIndexList = tsDao.getTableSpaceIndexs(((TableSpaceIndexs)nodeObject).getTableSpace());
		MoreNode moreNode = new MoreNode(this, TableSpaceIndexNode.class, tsIndexList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[]{
				getFilterSettingAction(),
				getFilterRemoveAction(),
				separatorAction,
				refreshAction
		};
	}
}
