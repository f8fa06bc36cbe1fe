/*
 * Opens the terminal session group dialog with no parent shell each time the command runs, and
 * returns the dialog's open result. The command is always enabled.
 */
package com.norrolix.manager.command.terminal;

import com.norrolix.manager.editor.terminal.TerminalSessionGroupDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class TerminalHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		TerminalSessionGroupDialog dialog = new TerminalSessionGroupDialog(null);
		return dialog.open();
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
}
