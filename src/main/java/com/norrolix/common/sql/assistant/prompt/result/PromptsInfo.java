package com.norrolix.common.sql.assistant.prompt.result;

import java.util.List;

/** The proposals at the cursor and the text they replace. */
public class PromptsInfo {
	private final List<Prompt> prompts;
	private final PromptReplace promptReplace;

	public PromptsInfo(List<Prompt> prompts, PromptReplace promptReplace) {
		// Stored as given, not copied, so changes the caller makes to the list show through
		// getPrompts.
		this.prompts = prompts;
		this.promptReplace = promptReplace;
	}

	public List<Prompt> getPrompts() {
		return prompts;
	}

	public PromptReplace getPromptReplace() {
		return promptReplace;
	}
}
