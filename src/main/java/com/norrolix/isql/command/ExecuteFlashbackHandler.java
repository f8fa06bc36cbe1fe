/*
 * Routes this command to the active SQL editor's flashback action through ExecuteHandler.
 */
package com.norrolix.isql.command;

public class ExecuteFlashbackHandler extends ExecuteHandler
{

    @Override
    protected String getCommandId()
    {
        return EXECUTE_FLASHBACK;
    }
    
}
