package com.norrolix.manager.editor.terminal;

/**
 * The local shell a terminal session starts. The name is the value stored in the session file.
 */
public enum TerminalType {
	CMD("cmd"),
	POWERSHELL("powershell"),
	BASH("bash");

	/**
	 * This text is what the session file holds, so it must stay the same for saved sessions to
	 * keep their shell.
	 */
	private final String name;

	TerminalType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
