/*
 * Edits the AuditRule of the selected node in AuditRuleDialog's edit mode and refreshes that node
 * only when the dialog ends with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AuditRuleDialog;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.view.navigator.tree.node.AuditRuleNode;

import org.eclipse.jface.window.Window;

/**
 * 修改审计规则动作
 */
public class AuditRuleModifyAction extends TreeNodeAction {

    public AuditRuleModifyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.audit_rule_modify_action.modify_audit_rule"), treeNode);
    }

    @Override
    protected void doRun() {
        // The node must hold an AuditRule and be an AuditRuleNode for the refresh cast.
        AuditRule rule = (AuditRule) treeNode.getNodeObject();
        // 2: 编辑模式
        AuditRuleDialog dialog = new AuditRuleDialog(rule, 2);
        int ret = dialog.open();
        if (ret == Window.OK) {
            ((AuditRuleNode) treeNode).refresh();
        }
    }

}
