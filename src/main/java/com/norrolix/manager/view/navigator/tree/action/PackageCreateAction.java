/*
 * Starts creation of a new package, or a new class when launched from a classes folder.
 * Globals.ENABLE_PROGRAM_EDITOR chooses between two flows. One opens a full editor on a fresh
 * session with the new object in mode 1. The other fills the object through a modal dialog and, on
 * OK, adds a node to the tree. In both flows the new object's schema comes from the Packages model
 * behind the folder node.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dialog.ClassDialog;
import com.norrolix.manager.dialog.PackageDialog;
import com.norrolix.manager.editor.database_object.clazz.ClassEditorInput;
import com.norrolix.manager.editor.database_object.pkg.PackageEditorInput;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Packages;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.ClassesNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.manager.view.navigator.tree.node.PackagesNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;

public class PackageCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {
    public PackageCreateAction(ITreeNode treeNode) {
        // The label is fixed at construction from the node passed in. A ClassesNode gets the "new
        // class" text and every other node gets "new package".
        super(treeNode instanceof ClassesNode ? Messages.getMessage("manager.view.navigator.tree.action.package_create_action.new_class") : Messages.getMessage("manager.view.navigator.tree.action.package_create_action.new_package"), treeNode);  
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    protected void doRun() {
        // treeNode is replaced by the nearest PackagesNode ancestor, or kept if it already is one.
        // All later ClassesNode checks therefore test that ancestor, not the node that was
        // clicked.
        while (!(treeNode instanceof PackagesNode)) {
            treeNode = treeNode.getParent();
        }

        //1、程序编辑器（模式1：新建）
        if(Globals.ENABLE_PROGRAM_EDITOR) {
            NavigatorTreeNode navigatorTreeNode = (NavigatorTreeNode)treeNode;
            // A separate session is derived from the node's session according to the multi-session
            // preference, so the editor does not share it directly.
            Session newSession = Session.getNewSession(navigatorTreeNode.getSession(),IsqlPreference.isMultiSession());
            IEditorInput input = null;
            try {
                if(treeNode instanceof ClassesNode) {
                    com.norrolix.manager.model.Class clazz = new com.norrolix.manager.model.Class();
                    clazz.setSchema(((Packages)treeNode.getNodeObject()).getSchema());
                    // The DDL list is null because nothing exists in the database yet. Mode 1 is
                    // passed, unlike the fetched DDL and mode 2 used by PackageModifyAction.
                    input = new ClassEditorInput(navigatorTreeNode,newSession,clazz,null,1);
                    WorkbenchManager.openEditor(input,"com.norrolix.manager.editor.database_object.clazz.ClassEditor",true);
                }else {
                    com.norrolix.manager.model.Package pkg = new com.norrolix.manager.model.Package();
                    pkg.setSchema(((Packages)treeNode.getNodeObject()).getSchema());
                    input = new PackageEditorInput(navigatorTreeNode,newSession,pkg,null,1);
                    WorkbenchManager.openEditor(input,"com.norrolix.manager.editor.database_object.pkg.PackageEditor",true);
                }
            }catch(PartInitException e) {
                // The new session is closed on failure only when multi-session is on; otherwise it
                // is left as is. Only PartInitException is caught here, so other failures
                // propagate out of doRun.
                if(IsqlPreference.isMultiSession())MiscUtil.close(newSession);
                if(treeNode instanceof ClassesNode)ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.view.navigator.tree.action.package_create_action.new_class.failed_to_open_editor"), e);
                else ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.view.navigator.tree.action.package_create_action.new_pkg.failed_to_open_editor"), e);
            }
        //2、传统对话框
        }else {
            if(treeNode instanceof ClassesNode) {
                com.norrolix.manager.model.Class clazz = new com.norrolix.manager.model.Class();
                clazz.setSchema(((Packages)treeNode.getNodeObject()).getSchema());
                ClassDialog dialog = new ClassDialog(clazz,1);
                // In dialog mode the node is created only on OK, with the same Class object the
                // dialog edited, and is added under the classes folder.
                if (dialog.open() == Window.OK) {
                    ClassNode node = new ClassNode(treeNode, clazz);
                    ((ClassesNode) treeNode).getOwnerTreeViewer().addNode(node);
                }
            }else {
                com.norrolix.manager.model.Package pkg = new com.norrolix.manager.model.Package();
                pkg.setSchema(((Packages)treeNode.getNodeObject()).getSchema());
                PackageDialog dialog = new PackageDialog(pkg,1);
                // Same pattern for packages. Nothing is added to the tree if the dialog is
                // cancelled.
                if (dialog.open() == Window.OK) {
                    PackageNode node = new PackageNode(treeNode, pkg);
                    ((PackagesNode) treeNode).getOwnerTreeViewer().addNode(node);
                }
            }
        }
    }
}
