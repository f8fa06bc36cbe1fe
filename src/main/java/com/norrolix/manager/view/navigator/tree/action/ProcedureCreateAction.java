/*
 * Starts creating a new stored function or procedure from the navigator tree. doRun climbs from
 * the selected node to a ProceduresNode and builds an empty Function or Procedure bound to that
 * container's schema. Globals.ENABLE_PROGRAM_EDITOR then picks one of two paths: open a workbench
 * editor in create mode on a derived session, or show ProcedureDialog and add a node for the saved
 * object. Whether a Function is built depends only on the reached container being a FunctionsNode.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dialog.ProcedureDialog;
import com.norrolix.manager.editor.database_object.function.FunctionEditorInput;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditorInput;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.ProceduresNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PartInitException;

public class ProcedureCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {

    /**
     * The menu label is chosen from the node given here, before doRun moves treeNode up the tree.
     */
    public ProcedureCreateAction(ITreeNode treeNode) {
        super(treeNode instanceof FunctionsNode
                ? Messages.getMessage("manager.view.navigator.tree.action.procedure_create_action.new_function")
                : Messages.getMessage("manager.view.navigator.tree.action.procedure_create_action.new_procedure"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    public void doRun() {
        // This reassigns the inherited treeNode field, so after the first run the action points at
        // the container rather than the node originally picked. A node that already is a
        // ProceduresNode is kept as is.
        while (!(treeNode instanceof ProceduresNode)) {
            treeNode = treeNode.getParent();
        }
        // The kind is decided by the container reached above, not by the node the user selected.
        Procedure procedure = (treeNode instanceof FunctionsNode) ? new Function() : new Procedure();
        procedure.setSchema(((Procedures) treeNode.getNodeObject()).getSchema());

        if (Globals.ENABLE_PROGRAM_EDITOR) {
            NavigatorTreeNode navigatorTreeNode = (NavigatorTreeNode) treeNode;
            // The session is derived from the tree node's session. The multi-session preference is
            // passed in here and also decides below whether that session is closed on failure.
            Session newSession = Session.getNewSession(navigatorTreeNode.getSession(), IsqlPreference.isMultiSession());
            try {
                // mode 1: create
                if (treeNode instanceof FunctionsNode) {
                    FunctionEditorInput input = new FunctionEditorInput(navigatorTreeNode, newSession, (Function) procedure, null, 1);
                    WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.database_object.function.FunctionEditor", true);
                } else {
                    ProcedureEditorInput input = new ProcedureEditorInput(navigatorTreeNode, newSession, procedure, null, 1);
                    WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.database_object.procedure.ProcedureEditor", true);
                }
            } catch (PartInitException e) {
                // The derived session is closed only in multi-session mode, which is the same flag
                // that was given to getNewSession.
                if (IsqlPreference.isMultiSession()) {
                    MiscUtil.close(newSession);
                }
                if (treeNode instanceof FunctionsNode) {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.procedure_create_action.new_function.failed_to_open_editor"), e);
                } else {
                    ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.procedure_create_action.new_procedure.failed_to_open_editor"), e);
                }
            }
        } else {
            // Without the program editor, mode 1 asks the dialog to create the object. On OK, the
            // object the dialog returns, not the local template, is wrapped in a new child of the
            // container.
            ProcedureDialog dialog = new ProcedureDialog(procedure, 1);
            if (dialog.open() == IDialogConstants.OK_ID) {
                Procedure newProcedure = dialog.getProcedure();
                ProcedureNode procedureNode = (treeNode instanceof FunctionsNode) ? new FunctionNode(treeNode, (Function) newProcedure) : new ProcedureNode(treeNode, newProcedure);
                ((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(procedureNode);
            }
        }
    }

}
