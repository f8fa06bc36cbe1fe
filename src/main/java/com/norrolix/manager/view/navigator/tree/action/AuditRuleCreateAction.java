/*
 * Creates an AuditRule with AuditRuleDialog in new mode and, on OK, adds an AuditRuleNode under
 * the nearest AuditRulesNode at or above the selected node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AuditRuleDialog;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.view.navigator.tree.node.AuditRuleNode;
import com.norrolix.manager.view.navigator.tree.node.AuditRulesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 创建审计规则动作
 */
public class AuditRuleCreateAction extends TreeNodeAction {

    public AuditRuleCreateAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.audit_rule_create_action.new_audit_rule"), treeNode);
        this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    protected void doRun() {
        // Reassigns the action's treeNode field while climbing; the selected node must be an
        // AuditRulesNode or lie below one.
        while (!(treeNode instanceof AuditRulesNode)) {
            treeNode = treeNode.getParent();
        }
        AuditRule rule = new AuditRule();
        // 1: 新建模式
        AuditRuleDialog dialog = new AuditRuleDialog(rule, 1);
        final int ret = dialog.open();
        // The node wraps the same rule object the dialog filled in; on cancel the tree stays
        // unchanged.
        if (ret == Window.OK) {
            final AuditRuleNode node = new AuditRuleNode(treeNode, rule);
            ((AuditRulesNode) treeNode).getOwnerTreeViewer().addNode(node);
        }
    }

}
