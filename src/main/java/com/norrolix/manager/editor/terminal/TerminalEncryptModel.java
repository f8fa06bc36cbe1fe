package com.norrolix.manager.editor.terminal;

/**
 * A named secret of a terminal session: each #{key} in the session's commands is replaced by the
 * value when the session opens. The value is stored encrypted in the session file.
 */
public class TerminalEncryptModel {
	/**
	 * The name written between #{ and }. For example, key pw replaces #{pw}.
	 */
	private String key;
	private String value;

	public TerminalEncryptModel(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
