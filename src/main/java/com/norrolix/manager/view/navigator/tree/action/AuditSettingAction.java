/*
 * Opens an audit settings dialog for the selected node, using AuditSettingDialogObj for tables,
 * views, procedures, functions, triggers and columns and AuditSettingDialogStmt for the users node
 * and a single user. Each dialog gets the node's object and a number for its type. The dialog
 * result is not checked, and nothing in the tree is refreshed afterwards.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AuditSettingDialogObj;
import com.norrolix.manager.dialog.AuditSettingDialogStmt;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.resource.image.Images;

/**
 * 设置审计动作
 */
public class AuditSettingAction extends TreeNodeAction {

	public AuditSettingAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.audit_setting_action.set_audit"), treeNode);
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.AUDIT));
	}

	@Override
	public void doRun() {
		DatabaseObjectDialog dialog = null;
		// Numbers: table 1, view 2, procedure 3, function 4, trigger 5, column 8, users 6, user 7;
		// AuditBrowseAction uses the same values but has no column case.
		if (treeNode instanceof TableNode)//判断当前节点的类型
			dialog = new AuditSettingDialogObj(treeNode.getNodeObject(), 1);
		else if (treeNode instanceof ViewNode)
			dialog = new AuditSettingDialogObj(treeNode.getNodeObject(), 2);
		else if (treeNode instanceof ProcedureNode)
			dialog = new AuditSettingDialogObj(treeNode.getNodeObject(), 3);
		else if (treeNode instanceof FunctionNode)
			dialog = new AuditSettingDialogObj(treeNode.getNodeObject(), 4);
		else if (treeNode instanceof TriggerNode)
			dialog = new AuditSettingDialogObj(treeNode.getNodeObject(), 5);
		else if (treeNode instanceof ColumnNode)
			dialog = new AuditSettingDialogObj(treeNode.getNodeObject(), 8);
		else if (treeNode instanceof UsersNode) {
			dialog = new AuditSettingDialogStmt(treeNode.getNodeObject(), 6);
		}else if (treeNode instanceof UserNode) {
			dialog = new AuditSettingDialogStmt(treeNode.getNodeObject(), 7);
		}else {
			// Every other node type returns here, so dialog is never null when open is called.
			return;
		}

		// The return value is ignored, so OK and cancel end the same way.
		dialog.open(); //打开面板
	}
}
