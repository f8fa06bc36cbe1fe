/*
 * Serves as the base for command handlers that forward work to actions registered on the active
 * SQL editor. Each subclass returns an action id from getCommandId. getAction uses that id to look
 * up the action on the current SqlEditor, and both enablement and execution follow that action.
 * When the active editor is not a SqlEditor, no action is found and the handler reports itself
 * disabled.
 */
package com.norrolix.isql.command;

import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public abstract class ExecuteHandler extends AbstractHandler {
	/**
	 * These ids are the keys passed to SqlEditor.getAction, and each subclass returns exactly one
	 * of them.
	 */
	public static final String EXECUTE_ALL = "com.norrolix.ui.action.query.executeAll";
	public static final String EXECUTE_BULK = "com.norrolix.ui.action.query.executeBulk"; 
	public static final String EXECUTE_STEP = "com.norrolix.ui.action.query.executeStep"; 
	public static final String EXECUTE_SCRIPT = "com.norrolix.ui.action.query.executeScript";
	public static final String EXECUTE_STOP = "com.norrolix.ui.action.query.executeStop";
	public static final String EXECUTE_COMMIT = "com.norrolix.ui.action.query.executeCommit";
	public static final String EXECUTE_ROLLBACK = "com.norrolix.ui.action.query.executeRollback";
	public static final String EXECUTE_PLAN = "com.norrolix.ui.action.query.executePlan";
	public static final String EXECUTE_AUTOTRACE = "com.norrolix.ui.action.query.executeAutoTrace";
	public static final String EXECUTE_FLASHBACK = "com.norrolix.ui.action.query.executeFlashback";
	public static final String EXECUTE_ALL_EDITOR = "com.norrolix.ui.action.query.executeAllEditor";
	
    /**
     * Enablement mirrors the editor action's own state, so the handler is disabled when no
     * SqlEditor is active or the editor has no action for this id.
     */
    public boolean isEnabled()
    {
        IAction action = getAction();
        return action != null ? action.isEnabled() : false;
    }
    
    protected IAction getAction()
    {
        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        if (editorPart instanceof SqlEditor)
        {
            return ((SqlEditor) editorPart).getAction(getCommandId());
        }
        return null;
    }
    
    protected abstract String getCommandId();

    /**
     * Recomputes the base enabled state from the current active editor each time the framework
     * re-evaluates the handler.
     */
    public void setEnabled(Object evaluationContext)
    {
        setBaseEnabled(isEnabled());
    }
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        getAction().run();
        return null;
    }

}
