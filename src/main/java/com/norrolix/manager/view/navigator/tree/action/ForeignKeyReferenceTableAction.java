/*
 * Shows the properties of the table that a foreign key refers to. For a key of the foreign key
 * type, it asks the table DAO for the referenced table and opens a property dialog on it; keys of
 * any other type do nothing.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.TablePropertyDialog;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.Table;

public class ForeignKeyReferenceTableAction extends TreeNodeAction {

	public ForeignKeyReferenceTableAction(ITreeNode treeNode) {
		super(
				Messages.getMessage("manager.view.navigator.tree.action.foreign_key_reference_table_action"),
				treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		Key key = (Key) treeNode.getNodeObject();
		// type 2: foreign key
		if (key.getType() == 2) {
			try {
				ITableDao tabDao = DaoFactory
						.getDao(ITableDao.class);
				Table refTable = tabDao.getForeignKeyRefTable((ForeignKey) key);
				// A null result opens nothing, and any exception from the lookup or the dialog is
				// caught and shown as an error message.
				if (refTable != null) {
					new TablePropertyDialog(refTable).open();
				}
			} catch (Exception e) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.dialog.depend_object_dialog.depend_obj_property_get_fail"));
			}
		}
	}
}
