/*
 * A folder node for security items. It always lists access history. For DBA users (type 0) it adds
 * inference control, and on a series 5 server it also adds a security report. The user type is
 * read from the session metadata rather than from getUserType.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.tree.IFolderNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISecurityReportDao;
import com.norrolix.manager.model.InferControl;
import com.norrolix.manager.model.Securities;
import com.norrolix.manager.model.SecurityReport;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class SecuritiesNode extends NavigatorTreeNode implements IFolderNode {

	public SecuritiesNode(ITreeNode parent, Securities securities) {
		super(parent, securities);
	}

	@Override
	public String getCollapseImage() {
		return Images.SECURITY;
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.securities.security");
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	protected void doLoadChildren() {
		this.addChild(new AccessHistoryNode(this, Messages.getMessage("manager.view.navigator.tree.node.securities_node.access_history")));

		int userType = getSession().getSessionMetaData().getUserType();

		// add security report node only for a DBA user (type 0) on a
		// server of series 5.
		if (userType == 0
				&& getSession().getServerSeries() == 5) {
			// A ServiceException from the DAO is shown in an error dialog instead of being thrown,
			// and loading continues.
			SecurityReport securityReport = null;
			try {
				ISecurityReportDao securityReportDao = DaoFactory.getDao(ISecurityReportDao.class);
				securityReport = securityReportDao.getSecurityReport();
				// The display name comes from the message bundle and replaces whatever name the
				// DAO set.
				securityReport.setName(Messages.getMessage("manager.view.navigator.tree.node.securities_node.security_report"));
			} catch (ServiceException e) {
				ExceptionDialog.showException(WorkbenchManager.getActiveShell(),
						Messages.getMessage("manager.view.navigator.tree.node.securities_node.get_security_report_fail"), e);
			}
			this.addChild(new SecurityReportNode(this, securityReport));
		}

		// For example, a DBA on a series 4 server gets access history and inference control but no
		// report, while non-DBA users get access history only.
		if (userType == 0) {
			InferControl inferControl = new InferControl();
			inferControl.setName(Messages.getMessage("manager.view.navigator.tree.node.securities_node.infer_control"));
			this.addChild(new InferControlNode(this, inferControl));
		}
	}

	@Override
	public IAction[] getSingleActions() {
		// Refresh is the only action offered on this folder.
		return new IAction[] { this.refreshAction };
	}
}
