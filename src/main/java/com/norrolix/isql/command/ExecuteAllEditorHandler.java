/*
 * Routes this command to the active SQL editor's execute-all-editor action through ExecuteHandler.
 */
package com.norrolix.isql.command;

public class ExecuteAllEditorHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_ALL_EDITOR;
    }
}
