/*
 * Opens the audit record browse editor for a table, view, procedure, function, trigger, user or
 * users node. It passes a number that tells the editor input which kind of object is shown. Any
 * other node type, such as a column node, makes the action return without opening anything. Editor
 * references are read before opening, so an editor the workbench reuses is reloaded through its
 * form's refreshData, while a new one gets no such call.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.editor.audit.AuditRecordBrowseEditor;
import com.norrolix.manager.editor.audit.AuditRecordBrowseEditorInput;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.UserNode;
import com.norrolix.manager.view.navigator.tree.node.UsersNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * 查看审计动作
 */
public class AuditBrowseAction extends TreeNodeAction {

	public AuditBrowseAction(ITreeNode node) {
		super(Messages.getMessage("manager.view.navigator.tree.action.audit_browse_action.view_audit_record"), node);
		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW_HISTORY));
	}

	@Override
	public void doRun() {
		// The number passed to the editor input tells it what kind of object is audited; the form
		// reads 5 as a trigger, as AuditSettingAction does.
		AuditRecordBrowseEditorInput input = null;
		// Numbers by node type: table 1, view 2, procedure 3, function 4, trigger 5, users 6, user
		// 7, the same values AuditSettingAction uses for these types.
		if (treeNode instanceof TableNode)
			input = new AuditRecordBrowseEditorInput(treeNode, 1);
		else if (treeNode instanceof ViewNode)
			input = new AuditRecordBrowseEditorInput(treeNode, 2);
		else if (treeNode instanceof ProcedureNode)
			input = new AuditRecordBrowseEditorInput(treeNode, 3);
		else if (treeNode instanceof FunctionNode)
			input = new AuditRecordBrowseEditorInput(treeNode, 4);
		else if (treeNode instanceof TriggerNode)
			input = new AuditRecordBrowseEditorInput(treeNode, 5);
		else if (treeNode instanceof UserNode) {
			input = new AuditRecordBrowseEditorInput(treeNode, 7);
		}else if (treeNode instanceof UsersNode) {
			input = new AuditRecordBrowseEditorInput(treeNode, 6);
		}else {
			return;
		}
		AuditRecordBrowseEditor arEditor;
		IEditorPart curEditor = null;
		
		// Read before openEditor, so only editors already open can match below.
		IEditorReference refs[] = WorkbenchManager.getActivePage().getEditorReferences();

		try {
			curEditor = WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.audit.AuditRecordBrowseEditor", true);
		} catch (PartInitException e) {
			ExceptionDialog.showException(getShell(), 
					Messages.getMessage("manager.view.navigator.tree.action.audit_browse_action.open_window_fail"), e);
			return;
		}
		// A match means an existing editor was reused, so its form reloads with refreshData(true,
		// true).
		for (IEditorReference ref : refs) {
			IEditorPart teditor = ref.getEditor(false);
			if (teditor == curEditor) {
				arEditor = (AuditRecordBrowseEditor) teditor;
				arEditor.getArForm().refreshData(true, true);
				return;
			}
		}
	}

}
