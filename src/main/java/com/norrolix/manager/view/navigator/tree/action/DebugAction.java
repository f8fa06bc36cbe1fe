/*
 * Sends a call to a procedure, function, package, class, trigger or package subprogram into a
 * debug editor. That editor is either a newly opened one with its own connected session or the
 * currently active one. The destination type is fixed at construction and chooses both the menu
 * text and the branch in doRun. doRun first obtains the editor, then derives the schema, object,
 * sub-object and parameter names from the node's model object, and finally passes them to the
 * editor's debug form.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.editor.debug.DebugEditor;
import com.norrolix.manager.editor.debug.DebugEditorInput;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.SubFunction;
import com.norrolix.manager.model.SubParameter;
import com.norrolix.manager.model.SubProcedure;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PartInitException;

public class DebugAction extends TreeNodeAction
{
	
	/**
	 * Destination codes for the constructor; any other value leaves the text empty and gets no
	 * editor in doRun.
	 */
	public static final int TO_TYPE_NEW_EDITOR = 1;
	
	public static final int TO_TYPE_CURRENT_EDITOR = 2;
	
	private int destType;
	
	public DebugAction(ITreeNode treeNode, int destType)
	{
		super("", treeNode);
		
		this.destType = destType;
		
		switch (destType)
		{
		case TO_TYPE_NEW_EDITOR:
			setText(Messages.getMessage("manager.view.navigator.tree.action.debug_action.debug_to_new_editor"));
			break;
		case TO_TYPE_CURRENT_EDITOR:
			setText(Messages.getMessage("manager.view.navigator.tree.action.debug_action.debug_to_current_editor"));
			break;
		}
		
	}
	
	public void doRun()
	{
		NavigatorTreeNode dbobjNode = (NavigatorTreeNode) treeNode;
		
		Session session = dbobjNode.getSession();
		
		DatabaseObject dbobj = (DatabaseObject) dbobjNode.getNodeObject();
		
		DebugEditor editorPart = null;
		
		String schName = null;
		String objName = null;
		String subObjName = null;
		List<String> paramList = new ArrayList<String>();
		
		switch (destType)
		{
		case TO_TYPE_NEW_EDITOR:
		    // The new editor gets its own session, set up from the node's session by reset and
		    // connected before the editor opens.
		    Session newSession = new Session();
		    newSession.reset(session, true);
		    try
            {
                newSession.connect();
                DebugEditorInput input = new DebugEditorInput(null, newSession);
    			editorPart = (DebugEditor) WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.debug.DebugEditor", true);
            }
            catch (PartInitException e)
            {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.debug_action.open_window_fail"), e);
                return;
            }
		    catch(Exception e)
            {
                // When connecting or opening fails with anything other than PartInitException, the
                // node's session is set as the current one before the error is shown.
                SessionContext.setCurrentSession(session);
                ExceptionDialog.showException(WorkbenchManager.getActiveShell(),"",e);
                return;
            }
			
			break;
		case TO_TYPE_CURRENT_EDITOR:
			// This cast assumes the active editor is a debug editor; DebugMenuAction enables this
			// choice only when the active editor's site id is the debug editor id.
			editorPart = (DebugEditor) WorkbenchManager.getActiveEditor();
			break;
		}
		
		if (dbobj instanceof Procedure) 
		{
			Procedure pro = (Procedure) dbobj;
			schName = pro.getSchema().getName(); 
			objName = pro.getName();
		}else if (dbobj instanceof Function) 
		{
			Function func = (Function) dbobj;
			schName = func.getSchema().getName(); 
			objName = func.getName();
		} else if (dbobj instanceof com.norrolix.manager.model.Package) 
		{
			com.norrolix.manager.model.Package pkg = (com.norrolix.manager.model.Package) dbobj;
			schName = pkg.getSchema().getName(); 
			objName = pkg.getName();
		} else if (dbobj instanceof com.norrolix.manager.model.Class) 
		{
			com.norrolix.manager.model.Class cls = (com.norrolix.manager.model.Class) dbobj;
			schName = cls.getSchema().getName(); 
			objName = cls.getName();
		} else if (dbobj instanceof Trigger) 
		{
			Trigger tri = (Trigger) dbobj;
			// Triggers take their schema name from getTriggerObjectSchemaName instead of from a
			// schema model.
			schName = tri.getTriggerObjectSchemaName(); 
			objName = tri.getName();
		} else if (dbobj instanceof SubFunction) {
			SubFunction subFunc = (SubFunction) dbobj;
			// A package subprogram is called through its package: the schema and object name come
			// from the package, and the subprogram name becomes the sub-object. Parameters flagged
			// as return values are left out; for example, parameters a, b and a return entry give
			// the list [a, b].
			com.norrolix.manager.model.Package pkg = subFunc.getPackage();
			schName = pkg.getSchemaName(); 
			objName = pkg.getName();
			subObjName = subFunc.getName();
			
			if(subFunc.getParamList() != null){
				for(SubParameter sp : subFunc.getParamList()){
					if(!sp.isRet()){
						paramList.add(sp.getName());
					}
				}
			}
		} else if (dbobj instanceof SubProcedure) {
			SubProcedure subProc = (SubProcedure) dbobj;
			com.norrolix.manager.model.Package pkg = subProc.getPackage();
			schName = pkg.getSchemaName(); 
			objName = pkg.getName();
			subObjName = subProc.getName();
			
			if(subProc.getParamList() != null){
				for(SubParameter sp : subProc.getParamList()){
					if(!sp.isRet()){
						paramList.add(sp.getName());
					}
				}
			}
		} else {
			// Other object types add no call; in new-editor mode the editor is already open at
			// this point.
			return;
		}

		editorPart.getDebugForm().addCallSql(schName, objName, subObjName, paramList);
		
	}

	
}
