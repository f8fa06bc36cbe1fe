/*
 * Opens an existing package, or a class when the node is a ClassNode, for editing. With the
 * program editor enabled, the object's stored DDL is fetched through the program DAO and passed
 * with a fresh session to the editor in mode 2. Otherwise a modal dialog edits the object in place
 * and the node is refreshed on OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dao.IProgramDao;
import com.norrolix.manager.dialog.ClassDialog;
import com.norrolix.manager.dialog.PackageDialog;
import com.norrolix.manager.editor.database_object.clazz.ClassEditorInput;
import com.norrolix.manager.editor.database_object.pkg.PackageEditorInput;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditorInput;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.view.navigator.tree.node.ClassNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;

public class PackageModifyAction extends TreeNodeAction implements DiagramIncompatibleAction {
    /**
     * The DAO is fetched once per action instance, when the field is initialised, and is used only
     * to read DDL.
     */
    protected IProgramDao   programDao   = DaoFactory.getDao(IProgramDao.class);
    public PackageModifyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.package_modify_action.modify"), treeNode);
    }

    @Override
    protected void doRun() {
        // Classes are handled through this same variable. The class branches below cast it to
        // Class, which works only if the ClassNode's object is a Class.
        com.norrolix.manager.model.Package pkg = (com.norrolix.manager.model.Package)treeNode.getNodeObject();

        //1、程序编辑器（模式2：修改）
        if(Globals.ENABLE_PROGRAM_EDITOR) {
            NavigatorTreeNode nTreeNode = (NavigatorTreeNode)treeNode;
            List<Pair<Integer,String>> proDDLList = null;
            Session newSession = null;
            try {
                // The DDL is fetched before the session is created. If the fetch throws,
                // newSession is still null when the catch block runs.
                proDDLList = ProcedureEditorInput.getDBObjectDDL(programDao, pkg.getId(), true);
                newSession = Session.getNewSession(nTreeNode.getSession(),IsqlPreference.isMultiSession());
                IEditorInput input = null;
                if(treeNode instanceof ClassNode) {
                    input = new ClassEditorInput(nTreeNode,newSession,(com.norrolix.manager.model.Class)pkg,proDDLList,2);
                    WorkbenchManager.openEditor(input,"com.norrolix.manager.editor.database_object.clazz.ClassEditor",true);
                }else {
                    input = new PackageEditorInput(nTreeNode,newSession,pkg,proDDLList,2);
                    WorkbenchManager.openEditor(input,"com.norrolix.manager.editor.database_object.pkg.PackageEditor",true);
                }
            }catch(Throwable e) {
                // As in PackageCreateAction, the session is closed only in multi-session mode.
                if(IsqlPreference.isMultiSession()) MiscUtil.close(newSession);
                if(treeNode instanceof ClassNode)ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.view.navigator.tree.action.package_modify_action.modify_class.failed_to_open_editor"), e);
                else ExceptionDialog.showException(this.getShell(), Messages.getMessage("manager.view.navigator.tree.action.package_modify_action.modify_pkg.failed_to_open_editor"), e);
            }
        //2、传统对话框
        }else {
            if(treeNode instanceof ClassNode) {
                ClassDialog dialog = new ClassDialog((com.norrolix.manager.model.Class)pkg,2);
                // In dialog mode the object is edited in place and only refreshed on OK. No DDL is
                // fetched and no session is created.
                if (dialog.open() == Window.OK) {
                    ((ClassNode) treeNode).refresh();
                }
            }else {
                PackageDialog dialog = new PackageDialog(pkg,2);
                if (dialog.open() == Window.OK) {
                    ((PackageNode) treeNode).refresh();
                }
            }
        }
    }
}
