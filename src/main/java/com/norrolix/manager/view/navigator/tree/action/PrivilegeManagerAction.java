package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.PrivilegeManagerDialog;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.DirectoryNode;
import com.norrolix.manager.view.navigator.tree.node.DomainNode;
import com.norrolix.manager.view.navigator.tree.node.ExternalTableNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.MViewLogNode;
import com.norrolix.manager.view.navigator.tree.node.MViewNode;
import com.norrolix.manager.view.navigator.tree.node.MViewTableNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.SequenceNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;

/**
 * 权限管理
 *
 */
public class PrivilegeManagerAction extends TreeNodeAction {
    /**
     * The label comes from the message bundle. The node passed here is the one whose privileges
     * the dialog edits.
     */
    public PrivilegeManagerAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.privilege_manager_action.privilege_manager"), treeNode);
    }

    @Override
    public void doRun() {
        // object type code understood by PrivilegeManagerDialog
        int objType = 1;
        // The order of the instanceof checks matters. The materialized-view and external-table
        // branches come before TableNode, so a node type that also extends TableNode keeps its own
        // code. Moving TableNode up would report such nodes as 1.
        if (treeNode instanceof MViewNode) {
            objType = 7;
        } else if (treeNode instanceof MViewLogNode) {
            objType = 8;
        } else if (treeNode instanceof MViewTableNode) {
            objType = 9;
        } else if (treeNode instanceof ExternalTableNode) {
            objType = 13;
        } else if (treeNode instanceof TableNode) {
            objType = 1;
        } else if (treeNode instanceof ViewNode) {
            objType = 2;
        } else if (treeNode instanceof ColumnNode) {
            objType = 3;
        } else if (treeNode instanceof FunctionNode) {
            objType = 5;
        } else if (treeNode instanceof ProcedureNode) {
            objType = 4;
        } else if (treeNode instanceof SequenceNode) {
            objType = 6;
        } else if (treeNode instanceof TypeNode) {
            objType = 14;
        } else if (treeNode instanceof ClassNode) {
            objType = 11;
        } else if (treeNode instanceof PackageNode) {
            objType = 10;
        } else if (treeNode instanceof DomainNode) {
            objType = 12;
        } else if (treeNode instanceof DirectoryNode){
            objType = 15;
        } else {
            // Node types not listed here get no dialog at all. The action silently does nothing
            // for them.
            return;
        }
        // The session cast assumes every node that reached this point is a NavigatorTreeNode.
        PrivilegeManagerDialog dialog = new PrivilegeManagerDialog(treeNode.getNodeObject(), objType, ((NavigatorTreeNode)treeNode).getSession());
        dialog.open();
    }
}
