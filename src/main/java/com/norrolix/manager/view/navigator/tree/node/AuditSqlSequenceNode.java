/*
 * Leaf node for one AuditSqlSequence: it has no children and uses one image for both states.
 * Properties open a dialog on the sequence, and the menu offers creation, drop, refresh and
 * properties.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AuditSqlSequencePropertyDialog;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.view.navigator.tree.action.AuditSqlSequenceCreateAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 审计语句序列节点类型
 * 
 */
public class AuditSqlSequenceNode extends NavigatorTreeNode {

    public AuditSqlSequenceNode(ITreeNode parent, AuditSqlSequence auditSqlSequence) {
        super(parent, auditSqlSequence);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.AUDIT_SQL_SEQ;
    }

    @Override
    public String getExpandImage() {
        return getCollapseImage();
    }

    @Override
    public void property() {
        AuditSqlSequencePropertyDialog dlg = new AuditSqlSequencePropertyDialog((AuditSqlSequence) nodeObject);
        // The dialog's result is not checked, so the node is not refreshed when it closes.
        dlg.open();
    }

    @Override
    public IAction[] getSingleActions() {
        // Unlike the audit rule node, no modify entry is offered; the create action is a new
        // instance on every call.
        return new IAction[] { new AuditSqlSequenceCreateAction(this), separatorAction, dropAction, separatorAction, refreshAction, propertyAction};
    }
}
