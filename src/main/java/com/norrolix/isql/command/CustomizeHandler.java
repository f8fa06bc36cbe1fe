/*
 * Opens the query shortcut dialog over the workbench's active shell whenever the command runs.
 */
package com.norrolix.isql.command;

import com.norrolix.isql.dialog.QueryShortcutDialog;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class CustomizeHandler extends AbstractHandler implements IHandler
{

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        QueryShortcutDialog dialog = new QueryShortcutDialog(WorkbenchManager.getActiveShell());
        dialog.open();
        // The return value of execute is the command's result, and this command produces none.
        return null;
    }

}
