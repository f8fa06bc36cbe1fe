/*
 * Carries what a terminal editor needs to start: a display name, an initial command, the shell
 * type and an environment map. The no-arg constructor leaves every field null. The three-argument
 * constructor creates an empty environment map, and the four-argument one stores the given map as
 * passed.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.tool.resource.image.Images;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

public class TerminalEditorInput extends BaseEditorInput {

	private String name;
	private String initCmd;
	private Map<String, String> envMap;
	private TerminalType terminalType;

	public TerminalEditorInput() {
		super(null);
	}

	public TerminalEditorInput(String name, String initCmd, TerminalType terminalType) {
		super(null);
		this.name = name;
		this.initCmd = initCmd;
		this.terminalType = terminalType;
		envMap = new HashMap<String, String>();
	}

	public TerminalEditorInput(String name, String initCmd, TerminalType terminalType, Map<String, String> map) {
		super(null);
		this.name = name;
		this.initCmd = initCmd;
		this.envMap = map;
		this.terminalType = terminalType;
	}

	public TerminalType getTerminalType() {
		return terminalType;
	}
	

	@Override
	public String getName() {
		// Example: name "db01" gives the localized terminal title followed by " - db01", while an
		// empty name gives the title alone. TerminalEditor uses this value as its starting title.
		return new StringBuilder(String.valueOf(Messages.getMessage("terminalEditor.title")))
				.append(!StringUtil.isEmpty(name) ? " - " + name : "").toString();
	}
	

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageFactory.getImageDescriptor(Images.CONSOLE_VIEW);
	}

	public String getInitCmd() {
		return initCmd;
	}

	public Map<String, String> getEnvMap() {
		return envMap;
	}

}
