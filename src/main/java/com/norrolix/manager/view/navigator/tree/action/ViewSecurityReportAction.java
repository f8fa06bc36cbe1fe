/*
 * Action that shows the SecurityReport held by its tree node in a SecurityReportDialog; the node
 * must be a NavigatorTreeNode whose object is a SecurityReport, or the casts in doRun throw.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SecurityReportDialog;
import com.norrolix.manager.model.SecurityReport;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

/**
 * 查看安全报告
 * 
 * 
 */
public class ViewSecurityReportAction extends TreeNodeAction {

    public ViewSecurityReportAction(ITreeNode parentNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.view_security_report_action.view"), parentNode); //$NON-NLS-1$
    }

    @Override
    protected void doRun() throws Exception {
        SecurityReport securityReport = (SecurityReport) ((NavigatorTreeNode) treeNode).getNodeObject();

        SecurityReportDialog dlg = new SecurityReportDialog(securityReport);

        // The dialog's return code is ignored, so closing it changes nothing in the tree.
        dlg.open();
    }
}
