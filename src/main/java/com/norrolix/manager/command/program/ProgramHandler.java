/*
 * Routes a workbench command to an action owned by the active program editor, looked up by the
 * subclass's command id. isEnabled and execute look the action up again on each call, so they
 * follow whichever editor is active at that moment. When no program editor is active, the command
 * is disabled and executing it does nothing.
 */
package com.norrolix.manager.command.program;

import com.norrolix.manager.editor.database_object.program.ProgramEditor;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

public abstract class ProgramHandler extends AbstractHandler {
	
	public static final String RUN_AND_COMPILE = "com.norrolix.manager.command.program.run_and_compile"; //$NON-NLS-1$
	public static final String STOP = "com.norrolix.manager.command.program.stop"; //$NON-NLS-1$
	
	public boolean isEnabled() {
		IAction action = getAction();
		// With no program editor active there is no action to ask, so the command reports itself
		// disabled.
		return action!=null?action.isEnabled():false;
	}
	private IAction getAction() {
		IEditorPart editor = WorkbenchManager.getActiveEditor();
		if(editor instanceof ProgramEditor) {
			return ((ProgramEditor)editor).getExternalAction(getCommandId());
		}
		return null;
	}
	
	protected abstract String getCommandId();
	
	@Override
	public void setEnabled(Object evaluationContext) {
		// Recomputes the base enabled flag from the current editor each time the framework passes
		// a new evaluation context.
		setBaseEnabled(isEnabled());
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IAction action = getAction();
		if(action!=null) {
			action.run();
		}
		return null;
	}

}
