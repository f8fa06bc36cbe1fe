/*
 * Group node that lists the directory paths of one table space, read through the table space DAO
 * from the holder's table space, which the holder exposes via getTs. The full load adds one
 * TableSpacePathNode per path. The paged load passes the whole list and that leaf class to a
 * MoreNode and calls its property method. Filter and refresh actions make up its menu.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.TableSpacePath;
import com.norrolix.manager.model.TableSpacePaths;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpacePathsNode extends FilterableTreeNode{

	public TableSpacePathsNode(ITreeNode parent, TableSpacePaths nodeObject){
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.table_space_paths.path");
	}

	@Override
	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// The constructor accepts only a TableSpacePaths, which is what this cast relies on.
		List<TableSpacePath> pathList = tsDao.getTableSpacePathList(((TableSpacePaths)nodeObject).getTs());
		for (TableSpacePath path : pathList) {
			addChild(new TableSpacePathNode(this, path));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<TableSpacePath> pathList = tsDao.getTableSpacePathList(((TableSpacePaths)nodeObject).getTs());
		MoreNode moreNode = new MoreNode(this, TableSpacePathNode.class, pathList);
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
