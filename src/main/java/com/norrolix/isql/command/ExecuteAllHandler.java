/*
 * Routes this command to the active SQL editor's execute-all action through ExecuteHandler.
 */
package com.norrolix.isql.command;

public class ExecuteAllHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_ALL;
    }

}
