/*
 * Routes this command to the active SQL editor's commit action through ExecuteHandler.
 */
package com.norrolix.isql.command;

public class ExecuteCommitHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_COMMIT;
    }

}
