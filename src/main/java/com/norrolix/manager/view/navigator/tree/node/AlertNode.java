/*
 * Leaf node for one Alert: no children and one image for both states. Properties open a dialog on
 * the node's Alert, and the menu offers create, modify, two history views, drop, refresh and
 * properties.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AlertPropertyDialog;
import com.norrolix.manager.model.Alert;
import com.norrolix.manager.view.navigator.tree.action.AlertCreateAction;
import com.norrolix.manager.view.navigator.tree.action.AlertHistoryAction;
import com.norrolix.manager.view.navigator.tree.action.AlertModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 警报节点
 * 
 * 
 */
public class AlertNode extends NavigatorTreeNode {

    public AlertNode(ITreeNode parent, Alert alert) {
        super(parent, alert);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.AGENT_ALERT;
    }

    @Override
    public String getExpandImage() {
        return getCollapseImage();
    }

    @Override
    public void property() {
        AlertPropertyDialog dlg = new AlertPropertyDialog((Alert) nodeObject);
        // The dialog's result is not checked, so the node is not refreshed after it closes.
        dlg.open();
    }

    @Override
    public IAction[] getSingleActions() {
        // The true and false history actions are two separate instances over this node; the array
        // and these actions are rebuilt on each call.
        return new IAction[] { new AlertCreateAction(this), new AlertModifyAction(this), separatorAction, new AlertHistoryAction(this, true),
                new AlertHistoryAction(this, false), separatorAction, dropAction, separatorAction, refreshAction, propertyAction };
    }
}
