/*
 * Binds the program handler to the stop command id, so it runs the editor's stop action.
 */
package com.norrolix.manager.command.program;

public class StopHandler extends ProgramHandler {

	@Override
	protected String getCommandId() {
		return STOP;
	}
	
	
}
