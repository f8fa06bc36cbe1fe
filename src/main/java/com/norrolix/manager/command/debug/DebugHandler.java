package com.norrolix.manager.command.debug;

import com.norrolix.manager.editor.debug.DebugEditor;
import com.norrolix.manager.editor.debug.DebugForm;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;

/**
 * Runs a debugger command (start, resume, step, ...; the command id is the action id) as a click on
 * the active debug editor's tool item of that id, so keys and buttons do the same. Nothing happens
 * when no debug editor is active or the item is disabled.
 */
public class DebugHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ToolItem item = getToolItem(event.getCommand().getId());
		// A disabled item is skipped, so a key cannot run an action the tool bar does not offer at
		// that moment.
		if (item != null && item.isEnabled()) {
			// Firing Selection runs the same listeners as a click. With a null event, SWT builds
			// the event itself.
			item.notifyListeners(SWT.Selection, null);
		}
		return null;
	}

	private ToolItem getToolItem(String actionId) {
		IEditorPart editor = WorkbenchManager.getActiveEditor();
		if (editor instanceof DebugEditor) {
			DebugForm form = ((DebugEditor) editor).getDebugForm();
			ToolItem item = form == null ? null : form.getToolItem(actionId);
			// A disposed item counts as missing, so a closing editor receives nothing.
			return item == null || item.isDisposed() ? null : item;
		}
		return null;
	}
}
