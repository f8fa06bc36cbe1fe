package com.norrolix.common.sql.assistant.prompt;

import com.norrolix.common.sql.assistant.prompt.result.Prompt;

/**
 * Plain-text labels of proposals; the GUI layer adds styles and icons on top.
 */
public class CSQLCompletionProposalUtil {

	/** The label: the alias or name, and "  -  " with the real name or the parent when known. */
	public static String getDisplayString(Prompt prompt) {
		String alias = prompt.getAlias();
		String shown = alias != null && !alias.isEmpty() ? alias : prompt.getName();
		// Keywords show only the word, never a tail.
		if (prompt.getType() == PromptType.KEY_WORD) {
			return shown;
		}
		String tail = null;
		// The real name goes before the parent, e.g. alias "e" of EMP shows "e  -  EMP".
		if (alias != null && !alias.isEmpty()) {
			tail = prompt.getName();
		} else if (prompt.getParentAlias() != null && !prompt.getParentAlias().isEmpty()) {
			tail = prompt.getParentAlias();
		} else if (prompt.getParentName() != null && !prompt.getParentName().isEmpty()) {
			tail = prompt.getParentName();
		}
		// A column ID of table EMP shows "ID  -  EMP". With no tail, only the name is shown.
		return tail == null || tail.isEmpty() ? shown : shown + "  -  " + tail;
	}
}
