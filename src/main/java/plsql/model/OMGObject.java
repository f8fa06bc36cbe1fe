package plsql.model;

import dm.lexer.Position;
import plsql.DBObjectType;

/**
 * An object found in parsed SQL or PL/SQL, with the place of its text.
 */
public class OMGObject {
	protected String name;
	protected String schema;
	protected DBObjectType type;
	/**
	 * Line and column are counted from 0, with offsets into the text the parse was given.
	 */
	protected Position startPosition;
	protected Position endPosition;
	/** the source text of the object */
	protected String text;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public DBObjectType getType() {
		return type;
	}

	public void setType(DBObjectType type) {
		this.type = type;
	}

	public Position getStartPosition() {
		return startPosition;
	}

	public Position getEndPosition() {
		return endPosition;
	}

	public void setPositions(Position startPosition, Position endPosition) {
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** What a tree shows for the object: its name, or its text on one line. */
	public String getDisplayName() {
		// An empty name falls back to the text, just like a null one.
		if (name != null && !name.isEmpty()) {
			return name;
		}
		return oneLine(text);
	}

	/** The text with its blanks and line breaks folded to single spaces, cut at 80 characters. */
	protected static String oneLine(String text) {
		if (text == null) {
			// Null text shows as an empty string.
			return "";
		}
		String line = text.trim().replaceAll("\\s+", " ");
		// Cutting at 77 and adding "..." keeps the result at 80: a 100-character line shows as 77
		// characters plus "...".
		return line.length() > 80 ? line.substring(0, 77) + "..." : line;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
