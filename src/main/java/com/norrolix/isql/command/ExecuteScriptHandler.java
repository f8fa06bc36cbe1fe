package com.norrolix.isql.command;

/**
 * Runs the active SQL editor's action registered under the script command id.
 */
public class ExecuteScriptHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_SCRIPT;
    }

}
