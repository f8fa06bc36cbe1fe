package com.norrolix.isql.command;

/**
 * Runs the active SQL editor's action registered under the rollback command id.
 */
public class ExecuteRollbackHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_ROLLBACK;
    }

}
