/*
 * Binds the program handler to the run-and-compile command id, forwarding to the editor's matching
 * action.
 */
package com.norrolix.manager.command.program;

public class RunAndCompileHandler extends ProgramHandler {
	
	@Override
	protected String getCommandId() {
		return RUN_AND_COMPILE;
	}
}
