/*
 * Opens the monitor setting dialog on the selected node's session and shows a success message once
 * the user confirms the dialog.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.DWMonitorSettingDialog;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.jface.dialogs.Dialog;

public class DWMonitorSettingAction extends TreeNodeAction
{
    public DWMonitorSettingAction(ITreeNode treeNode)
    {
        super(Messages.getMessage("manager.view.navigator.tree.action.d_w_monitor_setting_action.configure_monitor_group_id"), treeNode);
    }
    
    @Override
    protected void doRun() throws Exception
    {
        // The node must be a navigator node, because the dialog is built on its session.
        DWMonitorSettingDialog dialog = new DWMonitorSettingDialog(getShell(), ((NavigatorTreeNode)treeNode).getSession());
        // Cancelling ends the action with no message; only OK leads to the information dialog.
        if (dialog.open() == Dialog.OK)
        {
            SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_monitor_setting_action.configure_monitor_group_id_success"));
        }
    }
}
