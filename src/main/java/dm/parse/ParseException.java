package dm.parse;

import dm.lexer.Position;

/**
 * A syntax error, with the place where the text stops making sense.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Position position;

	public ParseException(String message, Position position) {
		super(message + " (" + position + ")");
		this.position = position;
	}

	public Position getPosition() {
		return position;
	}
}
