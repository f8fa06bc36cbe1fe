/*
 * Resets the temporary tablespace through the tablespace DAO and reports the result. The DAO call
 * takes no argument, so the node's own object is not used; the node only provides the shell
 * context and is refreshed at the end. A DataAccessException shows an error dialog and returns,
 * skipping both the success message and the refresh.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

public class TableSpaceResetAction extends TreeNodeAction {
	public TableSpaceResetAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.table_space_reset_action.revoke_temp_table_space"), treeNode);
		setImageDescriptor(ImageFactory
				.getImageDescriptor(Images.RETRIEVE));
	}

	@Override
	protected void doRun() throws Exception {
		ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
		try {
			// Only DataAccessException is handled here; other exceptions leave doRun.
			tsDao.resetTempTableSpace();
		} catch (DataAccessException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_space_reset_action.revoke_temp_table_space_fail"), e);
			return;
		}
		// The success dialog is shown before the refresh, so the tree updates only after the user
		// closes it.
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.table_space_reset_action.revoke_temp_table_space_success"));
		((NavigatorTreeNode) treeNode).refresh();
	}
}
