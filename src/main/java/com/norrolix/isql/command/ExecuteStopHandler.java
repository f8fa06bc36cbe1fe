package com.norrolix.isql.command;

/**
 * Runs the active SQL editor's action registered under the stop command id.
 */
public class ExecuteStopHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_STOP;
    }

}
