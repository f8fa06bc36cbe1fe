/*
 * Builds the folder that groups a table's primary key and foreign keys. The keys come from the
 * table DAO and appear as KeyNode children, either added directly or handed as one list to a
 * MoreNode for paging. The export-script menu is cut down to its remaining base entries. The
 * context menu offers key creation, export, filter and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.Keys;
import com.norrolix.manager.model.PrimaryKey;
import com.norrolix.manager.view.navigator.tree.action.KeyCreateAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 主键,外键夹。
 * 
 */
public class KeysNode extends FilterableTreeNode {

	public KeysNode(ITreeNode parent, Keys nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.keys.key");
	}

	/**
	 * The base menu is built first so the entries below exist to be removed. The drop-script entry
	 * stays only when the owning table's type equals 2. Alter, select, insert, update, delete,
	 * call and the separator are removed for every table.
	 */
	@Override
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		if (((Keys) nodeObject).getTable().getType() != 2) {
			exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
		}
        exportScriptMenuAction.removeAction(separatorAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}

	@Override
	protected void doLoadChildren() {
		ITableDao dao = DaoFactory.getDao(ITableDao.class);
		Keys keys = (Keys) nodeObject;

		// 添加主键
		PrimaryKey pk = dao.getPrimaryKey(keys.getTable());
		if (pk != null) {
			this.addChild(new KeyNode(this, pk));
		}

		// 添加外键
		List<ForeignKey> fkList = dao.getForeignKey(keys.getTable());
		for (int i = 0; i < fkList.size(); i++) {
			this.addChild(new KeyNode(this, fkList.get(i)));
		}
	}

	protected void doLoadChildrenPaged() {
		// Keeps the same order as doLoadChildren, primary key first and then foreign keys, but
		// gathers them into one list for MoreNode instead of adding children here.
		List<Key> keyList = new ArrayList<Key>();
		ITableDao dao = DaoFactory.getDao(ITableDao.class);
		Keys keys = (Keys) nodeObject;

		// 添加主键
		PrimaryKey pk = dao.getPrimaryKey(keys.getTable());
		if (pk != null) {
			keyList.add(pk);
		}

		// 添加外键
		List<ForeignKey> fkList = dao.getForeignKey(keys.getTable());
		for (ForeignKey fk : fkList) {
			keyList.add(fk);
		}
		
		MoreNode moreNode = new MoreNode(this, KeyNode.class, keyList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		checkScriptActions();
		return new IAction[] { new KeyCreateAction(this),
				exportScriptMenuAction, separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(), 
				separatorAction, refreshAction };
	}
}
