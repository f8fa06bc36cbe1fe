package dm;

/**
 * A node of the parse tree: knows the node it belongs to and the text it was parsed from.
 */
public class OMG {
	protected Object parentObj;
	/** Offsets of the node's text in the parsed SQL (end exclusive); -1 while unknown. */
	public int startOffset = -1;
	public int endOffset = -1;
	protected String sourceText;

	public Object getParentObj() {
		return parentObj;
	}

	public void setParentObj(Object parentObj) {
		this.parentObj = parentObj;
	}

	/** Records the node's place in the parsed text. */
	public void setSource(String sql, int startOffset, int endOffset) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		// The offsets are kept as given, but an end before the start gives empty text instead of
		// an exception: (5, 3) keeps "".
		this.sourceText = sql.substring(startOffset, Math.max(startOffset, endOffset));
	}

	/** The text the node was parsed from. */
	@Override
	public String toString() {
		// Before setSource is called the node has no text and prints as "".
		return sourceText == null ? "" : sourceText;
	}
}
