/*
 * Leaf node for one AuditRule: it has no children and uses one image for both states. Properties
 * open an AuditRulePropertyDialog on the rule, and the menu offers create, modify, drop, refresh
 * and properties.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AuditRulePropertyDialog;
import com.norrolix.manager.model.AuditRule;
import com.norrolix.manager.view.navigator.tree.action.AuditRuleCreateAction;
import com.norrolix.manager.view.navigator.tree.action.AuditRuleModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 审计规则节点类型
 * 
 * 
 */
public class AuditRuleNode extends NavigatorTreeNode {

    public AuditRuleNode(ITreeNode parent, AuditRule auditRule) {
        super(parent, auditRule);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.AUDIT_RULE;
    }

    @Override
    public String getExpandImage() {
        return getCollapseImage();
    }

    @Override
    public void property() {
        AuditRulePropertyDialog dlg = new AuditRulePropertyDialog((AuditRule) nodeObject);
        // The dialog's outcome is ignored; nothing here refreshes the node afterwards.
        dlg.open();
    }

    @Override
    public IAction[] getSingleActions() {
        // Create and modify are new instances per call, while the separator, drop, refresh and
        // property actions come from the base class.
        return new IAction[] { new AuditRuleCreateAction(this), new AuditRuleModifyAction(this), separatorAction, dropAction, separatorAction, refreshAction, propertyAction};
    }
}
