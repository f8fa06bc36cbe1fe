/*
 * Lists the paths of the huge tablespace held by its HugeTableSpacePaths model, which
 * HugeTableSpaceNode fills in. The full load adds a HugeTableSpacePathNode for each path, and the
 * paged load passes the list to a MoreNode. The menu holds only the filter actions and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.manager.model.HugeTableSpacePaths;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class HugeTableSpacePathsNode extends FilterableTreeNode {

	public HugeTableSpacePathsNode(ITreeNode parent, HugeTableSpacePaths nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.huge_table_space_paths.path");
	}

	@Override
	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// The DAO is queried again on every load. The tablespace comes from the model that the
		// parent node set through setHugeTs.
		List<HugeTableSpacePath> pathList = tsDao.getHugeTableSpacePaths(((HugeTableSpacePaths) nodeObject).getHugeTs());
		for (HugeTableSpacePath path : pathList) {
			addChild(new HugeTableSpacePathNode(this, path));
		}
	}
	
	@Override
	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<HugeTableSpacePath> pathList = tsDao.getHugeTableSpacePaths(((HugeTableSpacePaths) nodeObject).getHugeTs());
		// Paged mode builds no path node here; the MoreNode receives the list and
		// HugeTableSpacePathNode.class, and its property() runs immediately.
		MoreNode moreNode = new MoreNode(this, HugeTableSpacePathNode.class, pathList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// No create, modify or drop entries appear here, unlike on the parent tablespace node.
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

}
