/*
 * Folder under an external table that loads that table's columns through ITableDao and shows them
 * as ExternalTableColumnNode leaves. The leaves are added directly, or through a MoreNode when
 * paged.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.Table;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class ExternalTableColumnsNode extends ColumnsNode {

	public ExternalTableColumnsNode(ITreeNode parent, Columns nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.columns.column");
	}

	protected void doLoadChildren() {
		Columns columns = ((Columns) nodeObject);
		Table table = columns.getTable();
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		// The boolean flag is true only for user types 0 and 3; for example, type 2 passes false.
		List<Column> colList = tableDao.getColumns(table, (getUserType() == 0 || getUserType() == 3));
		for (Column col : colList) {
			addChild(new ExternalTableColumnNode(this, col));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		Columns columns = ((Columns) nodeObject);
		Table table = columns.getTable();
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		List<Column> colList = tableDao.getColumns(table, (getUserType() == 0 || getUserType() == 3));
		// The paged path passes the same list to a MoreNode instead of adding children.
		MoreNode moreNode = new MoreNode(this, ExternalTableColumnNode.class,
				colList);
		moreNode.property();

	}

	public IAction[] getSingleActions() {
		// Offers only filter and refresh entries, with no create or export actions for this
		// folder.
		return new IAction[] { getFilterSettingAction(),
				getFilterRemoveAction(), separatorAction, refreshAction };
	}

}
