package com.norrolix.isql.editor.prompt;

import com.norrolix.common.sql.assistant.prompt.CSQLCompletionProposalUtil;
import com.norrolix.common.sql.assistant.prompt.PromptType;
import com.norrolix.common.sql.assistant.prompt.config.PromptConfig;
import com.norrolix.common.sql.assistant.prompt.result.Prompt;
import com.norrolix.common.sql.assistant.prompt.result.PromptReplace;
import com.norrolix.common.sql.util.SQLUtil;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A proposal of the SQL content assist: replaces the word typed before the cursor with the
 * proposed name, keyword or snippet.
 */
public class SQLCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {
	private final Prompt prompt;
	private final PromptReplace promptReplace;
	private final PromptConfig promptConfig;
	/**
	 * The caret offset after apply. It stays 0 until apply runs, and getSelection reports it with
	 * zero length.
	 */
	private int cursor;

	public SQLCompletionProposal(Prompt prompt, PromptReplace promptReplace, PromptConfig promptConfig) {
		this.prompt = prompt;
		this.promptReplace = promptReplace;
		this.promptConfig = promptConfig;
	}

	/**
	 * The text inserted: a snippet's text as it stands; a keyword in the configured case; a name
	 * in double quotes when configured or when it is not a plain upper-case name, a column after
	 * its table or alias when so configured and no qualifier was typed.
	 */
	String getReplacementString() {
		// A fixed replacement skips all case and quoting rules. Without replace text it falls back
		// to the name rules below.
		if (prompt.isFixReplace() && prompt.getReplace() != null) {
			return prompt.getReplace();
		}
		// An alias proposal inserts the alias, not the object's name.
		String name = prompt.isAlias() ? prompt.getAlias() : prompt.getName();
		if (prompt.getType() == PromptType.KEY_WORD || prompt.getType() == PromptType.DATA_TYPE
				|| prompt.getType() == PromptType.SQL_FUN) {
			// Coding style 1 lowers the case. Any other value inserts the name as the prompt holds
			// it.
			return promptConfig.getCodingStyle() == 1 ? name.toLowerCase() : name;
		}
		String text = quote(name);
		if (prompt.getType() == PromptType.COLUMN && promptConfig.isAddTableNameForColumn() && !promptReplace.isQualified()) {
			// A non-empty alias is preferred to the parent name. An empty alias counts as none.
			String table = prompt.getParentAlias() != null && !prompt.getParentAlias().isEmpty() ? prompt.getParentAlias() : prompt.getParentName();
			if (table != null && !table.isEmpty()) {
				text = quote(table) + "." + text;
			}
		}
		return text;
	}

	private String quote(String name) {
		// Example: "ORDER_ID" stays bare unless quoting is forced, while "order_id" or "A-B"
		// always get double quotes.
		if (promptConfig.isAddDoubleQuote() || !name.matches("[A-Z_][A-Z0-9_$#]*")) {
			return SQLUtil.addDoubleQuoteToName(name);
		}
		return name;
	}

	@Override
	public void apply(IDocument document) {
		String text = getReplacementString();
		try {
			document.replace(promptReplace.getOffset(), promptReplace.getLength(), text);
			// The caret goes right after the inserted text.
			cursor = promptReplace.getOffset() + text.length();
		} catch (BadLocationException e) {
			// The document is unchanged on a bad range, and the caret goes to the end of the range
			// that was to be replaced.
			cursor = promptReplace.getOffset() + promptReplace.getLength();
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		return new Point(cursor, 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		// Only fixed replacements show their text as additional info.
		return prompt.isFixReplace() ? prompt.getReplace() : null;
	}

	@Override
	public String getDisplayString() {
		return CSQLCompletionProposalUtil.getDisplayString(prompt);
	}

	@Override
	public StyledString getStyledDisplayString() {
		return SQLCompletionProposalUtil.getStyledString(prompt, promptConfig);
	}

	@Override
	public Image getImage() {
		return SQLCompletionProposalUtil.getImage(prompt);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
