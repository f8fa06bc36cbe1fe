/*
 * Group node that lists the data files of one table space, read through the table space DAO from
 * the holder object's table space. The full load wraps each file in a leaf node. The paged load
 * passes the fetched list and the leaf class to a MoreNode and calls its property method. Its menu
 * holds filter and refresh actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.manager.model.TableSpaceFiles;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableSpaceFilesNode extends FilterableTreeNode{

	public TableSpaceFilesNode(ITreeNode parent, TableSpaceFiles nodeObject){
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.table_space_files.file");
	}

	@Override
	protected void doLoadChildren() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		// An empty list from the DAO adds no children here.
		List<TableSpaceFile> tsFileList = tsDao.getTableSpaceFiles(((TableSpaceFiles)nodeObject).getTableSpace());
		for (TableSpaceFile tsFile : tsFileList) {
			addChild(new TableSpaceFileNode(this, tsFile));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		List<TableSpaceFile> tsFileList = tsDao.getTableSpaceFiles(((TableSpaceFiles)nodeObject).getTableSpace());
		MoreNode moreNode = new MoreNode(this, TableSpaceFileNode.class, tsFileList);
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
