package com.norrolix.isql.command;

/**
 * Runs the active SQL editor's action registered under the plan command id.
 */
public class ExecutePlanHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_PLAN;
    }

}
