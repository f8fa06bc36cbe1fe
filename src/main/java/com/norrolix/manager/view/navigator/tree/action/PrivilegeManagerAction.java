/*
 * Opens the privilege manager dialog for the database object behind a navigator tree node. doRun
 * maps the node's class to one of PrivilegeManagerDialog's object-type codes. It then builds the
 * dialog from the node's object, that code and the node's session, and opens it. Nodes whose class
 * is not in the chain get no dialog.
 */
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
     * The label comes from the message bundle, and the node is kept by TreeNodeAction as treeNode
     * for doRun.
     */
    public PrivilegeManagerAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.privilege_manager_action.privilege_manager"), treeNode);
    }

    /**
     * The type checks run top to bottom and the first match wins. If one listed node class extends
     * another, the subclass has to be tested first, or it gets the parent's code. For example, if
     * ExternalTableNode were a TableNode, moving the TableNode test above it would report an
     * external table as OBJ_TYPE_TABLE.
     */
    @Override
    public void doRun() {
        // object type code understood by PrivilegeManagerDialog
        int objType = PrivilegeManagerDialog.OBJ_TYPE_TABLE;
        if (treeNode instanceof MViewNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_MVIEW;
        } else if (treeNode instanceof MViewLogNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_MVIEW_LOG;
        } else if (treeNode instanceof MViewTableNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_MVIEW_TABLE;
        } else if (treeNode instanceof ExternalTableNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_TABLE_EXTERNAL;
        } else if (treeNode instanceof TableNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_TABLE;
        } else if (treeNode instanceof ViewNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_VIEW;
        } else if (treeNode instanceof ColumnNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_COLUMN;
        } else if (treeNode instanceof FunctionNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_FUN;
        } else if (treeNode instanceof ProcedureNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_PROC;
        } else if (treeNode instanceof SequenceNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_SEQ;
        } else if (treeNode instanceof TypeNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_TYPE;
        } else if (treeNode instanceof ClassNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_CLS;
        } else if (treeNode instanceof PackageNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_PKG;
        } else if (treeNode instanceof DomainNode) {
            objType = PrivilegeManagerDialog.OBJ_TYPE_DOMAIN;
        } else if (treeNode instanceof DirectoryNode){
            objType = PrivilegeManagerDialog.OBJ_TYPE_DIR;
        } else {
            // Any other node kind leaves the method here, so no dialog opens and the cast below is
            // never reached for it.
            return;
        }
        // The cast assumes every matched node class is a NavigatorTreeNode, and the session it
        // carries is the one handed to the dialog.
        PrivilegeManagerDialog dialog = new PrivilegeManagerDialog(treeNode.getNodeObject(), objType, ((NavigatorTreeNode)treeNode).getSession());
        dialog.open();
    }
}
