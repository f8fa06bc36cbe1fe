/*
 * Lists the sub-tables of one table under a filterable parent node and offers actions chosen by
 * the user type. Both load paths fetch the same list from the table DAO, sorted ascending on
 * column index 6. The direct path adds a SubTableNode per entry, and the paged path gives the list
 * to a MoreNode. For user types 0 and 3 the sub-table manager action is always listed, but it is
 * enabled only for certain dbType values.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SubTables;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.action.SubTableManagerAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 
 * 包树下的子表父节点
 * 
 */
public class SubTablesNode extends FilterableTreeNode {

	public SubTablesNode(ITreeNode parent, SubTables nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.sub_tables.sub_table");
	}

	@Override
	protected void doLoadChildren() {
		SubTables subTables = (SubTables) nodeObject;
		Table table = subTables.getTable();
		Schema schema = table.getSchema();

		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		OrderByObject obj = new OrderByObject();
		obj.setColIndex(6);
		obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
		// The fourth argument is true only for user types 0 and 3, the same types that get the DBA
		// action set below. The third argument is 2 in both load paths.
		List<Table> subTabList = tableDao.getTables(schema, table, 2, getUserType() == 0 || getUserType() == 3, obj);
		for (Table t : subTabList) {
			addChild(new SubTableNode(this, t));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		SubTables subTables = (SubTables) nodeObject;
		Table table = subTables.getTable();
		Schema schema = table.getSchema();
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		OrderByObject obj = new OrderByObject();
		obj.setColIndex(6);
		obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
		List<Table> subTabList = tableDao.getTables(schema, table, 2, getUserType() == 0 || getUserType() == 3, obj);
		MoreNode more = new MoreNode(this, SubTableNode.class, subTabList);
		more.property();
	}

	@Override
	public IAction[] getSingleActions() {
		IAction[] actions = null;
		// Types 0 to 3 each map to one action builder. Any other value leaves actions null, and
		// null is returned.
		switch (getUserType()) {
		case 0:
			actions = getSingleActionsForDba();
			break;
		case 1:
			actions = getSingleActionsForAudit();
			break;
		case 2:
			actions = getSingleActionsForPolicy();
			break;
		case 3:
			actions = getSingleActionsForDbo();
			break;

		default:
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		SubTables subTables = (SubTables) nodeObject;
		int tableDbType = subTables.getTable().getDbType();
		// 仅特定类型的表允许进入子表管理
		boolean enableSubTableManagerAction = tableDbType == 11 || tableDbType == 6 || tableDbType == 8
				|| tableDbType == 28 || tableDbType == 24;
		final SubTableManagerAction subTableManagerAction = new SubTableManagerAction(this);
		subTableManagerAction.setEnabled(enableSubTableManagerAction);
		return new IAction[] {
				subTableManagerAction, 
				separatorAction, 
				getFilterSettingAction(), 
				getFilterRemoveAction(), 
				separatorAction, 
				refreshAction
				};
	}

	private IAction[] getSingleActionsForAudit() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForPolicy() {
		return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

	/**
	 * Type 3 shares the type 0 actions, sub-table manager included.
	 */
	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}
}
