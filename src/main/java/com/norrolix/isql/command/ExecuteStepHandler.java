package com.norrolix.isql.command;

/**
 * Runs the active SQL editor's action registered under the step command id.
 */
public class ExecuteStepHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_STEP;
    }

}
