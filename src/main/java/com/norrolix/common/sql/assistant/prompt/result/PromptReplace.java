package com.norrolix.common.sql.assistant.prompt.result;

/**
 * The part of the text a chosen proposal replaces: the word typed before the cursor.
 */
public class PromptReplace {
	/**
	 * offset and length mark the replaced span: offset 10 and length 3 cover characters 10, 11 and
	 * 12. All fields are final.
	 */
	private final int offset;
	private final int length;
	private final String word;
	private final boolean qualified;

	public PromptReplace(int offset, int length, String word, boolean qualified) {
		this.offset = offset;
		this.length = length;
		this.word = word;
		this.qualified = qualified;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String getWord() {
		return word;
	}

	/** Whether the word follows a qualifier ("x."), so no schema or table name is to be added. */
	public boolean isQualified() {
		return qualified;
	}
}
