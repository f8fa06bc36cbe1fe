/*
 * Routes this command to the active SQL editor's bulk-execute action through ExecuteHandler.
 */
package com.norrolix.isql.command;

public class ExecuteBulkHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_BULK;
    }

}
