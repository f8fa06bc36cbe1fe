/*
 * Group node that lists the context indexes stored in one table space. Both loaders ask the
 * context index DAO for indexes filtered by the id of the holder's table space. The full load adds
 * one leaf node per index, while the paged load passes the list and the leaf class to a MoreNode.
 * Its menu holds filter and refresh actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.TableSpaceContextIndexs;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpaceContextIndexsNode extends FilterableTreeNode {

	/**
	 * The parameter is typed Object, but both loaders cast nodeObject to TableSpaceContextIndexs,
	 * so any other type fails with a ClassCastException when children load.
	 */
	public TableSpaceContextIndexsNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.table_space_context_indexs.context_index");
	}

	@Override
	protected void doLoadChildren() {
		IContextIndexDao ctxIndexDao = DaoFactory.getDao(IContextIndexDao.class);
		List<ContextIndex> ctsIndexList = ctxIndexDao.getContextIndexes(null, false, false, ((TableSpaceContextIndexs)nodeObject).getTableSpace().getId(), 0, 0, null);
		for (ContextIndex ctsIndex : ctsIndexList) {
			addChild(new TableSpaceContextIndexNode(this, ctsIndex));
		}
	}
	@Override
	protected void doLoadChildrenPaged() {
		IContextIndexDao ctxIndexDao = DaoFactory.getDao(IContextIndexDao.class);
		List<ContextIndex> ctsIndexList = ctxIndexDao.getContextIndexes(null, false, false,  ((TableSpaceContextIndexs)nodeObject).getTableSpace().getId(), 0, 0, null);
		MoreNode moreNode = new MoreNode(this, TableSpaceContextIndexNode.class, ctsIndexList);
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
