/*
 * Routes this command to the active SQL editor's autotrace action through ExecuteHandler.
 */
package com.norrolix.isql.command;

public class AutoTraceHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_AUTOTRACE;
    }
    
}
