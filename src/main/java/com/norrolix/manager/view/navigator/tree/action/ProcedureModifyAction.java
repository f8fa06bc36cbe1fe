/*
 * Opens an existing stored function or procedure for modification. With
 * Globals.ENABLE_PROGRAM_EDITOR set, doRun loads the object's DDL through programDao, derives a
 * session from the node's session, and opens the function or procedure editor in mode 2 with that
 * DDL. Otherwise ProcedureDialog edits the object, and the node takes the dialog's result.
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
import com.norrolix.manager.dialog.ProcedureDialog;
import com.norrolix.manager.editor.database_object.function.FunctionEditorInput;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditorInput;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.dialogs.IDialogConstants;

import java.util.List;

public class ProcedureModifyAction extends TreeNodeAction implements DiagramIncompatibleAction {

    /**
     * The DAO is obtained from DaoFactory when the action is constructed and is used to fetch the
     * DDL handed to the editor.
     */
    protected IProgramDao programDao = DaoFactory.getDao(IProgramDao.class);

    public ProcedureModifyAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.procedure_modify_action.modify"), treeNode);
    }

    @Override
    public void doRun() {
        Procedure procedure = (Procedure) treeNode.getNodeObject();

        if (Globals.ENABLE_PROGRAM_EDITOR) {
            NavigatorTreeNode navigatorTreeNode = (NavigatorTreeNode) treeNode;
            Session newSession = null;
            try {
                // The DDL is read before any session is created, so if this call throws,
                // newSession is still null when the catch block runs.
                List<Pair<Integer, String>> sqls = ProcedureEditorInput.getDBObjectDDL(programDao, procedure.getId(), false);
                newSession = Session.getNewSession(navigatorTreeNode.getSession(), IsqlPreference.isMultiSession());
                // mode 2: modify
                if (treeNode instanceof FunctionNode) {
                    FunctionEditorInput input = new FunctionEditorInput(navigatorTreeNode, newSession, (Function) procedure, sqls, 2);
                    WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.database_object.function.FunctionEditor", true);
                } else {
                    ProcedureEditorInput input = new ProcedureEditorInput(navigatorTreeNode, newSession, procedure, sqls, 2);
                    WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.database_object.procedure.ProcedureEditor", true);
                }
            } catch (Throwable e) {
                if (IsqlPreference.isMultiSession()) {
                    MiscUtil.close(newSession);
                }
                if (treeNode instanceof FunctionNode) {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.procedure_modify_action.modify_function.failed_to_open_editor"), e);
                } else {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.procedure_modify_action.modify_procedure.failed_to_open_editor"), e);
                }
            }
        } else {
            // Mode 2 edits the existing object. On OK, the node's object is replaced by whatever
            // the dialog returns.
            ProcedureDialog dialog = new ProcedureDialog(procedure, 2);
            if (dialog.open() == IDialogConstants.OK_ID) {
                Procedure newProcedure = dialog.getProcedure();
                treeNode.setNodeObject(newProcedure);
            }
        }
    }

}
