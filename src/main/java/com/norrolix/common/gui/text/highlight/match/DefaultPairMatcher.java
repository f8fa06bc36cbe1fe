package com.norrolix.common.gui.text.highlight.match;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Finds the block a token belongs to. Given the offset just after a token that opens or closes a pair
 * (a keyword such as BEGIN or END, or a bracket), it returns the region from the start of the opener to
 * the end of its closer. "END IF", "END LOOP" and "END CASE" close IF, LOOP and CASE; a plain END closes
 * BEGIN or CASE. Comments and quoted strings are skipped.
 */
public class DefaultPairMatcher {

	private final MatchingPairs pairs;

	public DefaultPairMatcher(MatchingPairs pairs) {
		this.pairs = pairs;
	}

	/** a word or bracket of the text */
	private static final class Tok {
		final String text;

		final int start;

		int end;

		/** for END: the word it ends (IF, LOOP, CASE), or null for a plain END */
		String ends;

		Tok(String text, int start, int end) {
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * @param offset the offset just after the token
	 * @return the block's region, or null when no token ends there or it has no partner
	 */
	public IRegion match(IDocument document, int offset) {
		if (document == null || offset < 0 || offset > document.getLength()) {
			return null;
		}
		// The whole document is tokenized on every call. Brackets and keywords in comments or
		// strings never become tokens.
		List<Tok> tokens = tokenize(document.get());
		int index = -1;
		for (int i = 0; i < tokens.size(); i++) {
			Tok tok = tokens.get(i);
			// A one-character token starting at the offset counts too, for a bracket just after
			// the caret. A token ending at the offset wins over it, so the loop stops there. In
			// "(a)", offset 1 finds "(" by its end, and offset 0 finds it by its start.
			if (tok.end == offset || (tok.text.length() == 1 && tok.start == offset)) {
				index = i;
				if (tok.end == offset) {
					break;
				}
			}
		}
		if (index < 0) {
			return null;
		}
		Tok token = tokens.get(index);
		if (pairs.isLeftToken(token.text)) {
			Deque<Tok> stack = new ArrayDeque<Tok>();
			// The opener itself is the first item pushed. A closer that pops it ends the block.
			for (int i = index; i < tokens.size(); i++) {
				Tok tok = tokens.get(i);
				if (pairs.isLeftToken(tok.text)) {
					stack.push(tok);
				} else if (pairs.isRightToken(tok.text) || tok.ends != null) {
					Tok open = popFor(stack, tok);
					if (open == token) {
						return new Region(token.start, tok.end - token.start);
					}
					// A closer that does not fit the innermost open token stops the search.
					if (open == null) {
						return null;
					}
				}
			}
			return null;
		}
		if (pairs.isRightToken(token.text) || token.ends != null) {
			Deque<Tok> stack = new ArrayDeque<Tok>();
			// Scans from the start up to the closer, so the stack holds exactly the tokens still
			// open at that point.
			for (int i = 0; i <= index; i++) {
				Tok tok = tokens.get(i);
				if (pairs.isLeftToken(tok.text)) {
					stack.push(tok);
				} else if (pairs.isRightToken(tok.text) || tok.ends != null) {
					Tok open = popFor(stack, tok);
					if (i == index) {
						return open == null ? null : new Region(open.start, tok.end - open.start);
					}
				}
			}
		}
		return null;
	}

	/** takes off the stack the opener the closer closes; null when it does not match the top */
	private Tok popFor(Deque<Tok> stack, Tok close) {
		if (stack.isEmpty()) {
			return null;
		}
		Tok open = stack.peek();
		String opener = open.text.toUpperCase(Locale.ROOT);
		boolean matches;
		if ("END".equalsIgnoreCase(close.text)) {
			// END IF, END LOOP and END CASE close only IF, LOOP and CASE; a plain END closes BEGIN
			// or CASE.
			matches = close.ends == null ? opener.equals("BEGIN") || opener.equals("CASE") : opener.equals(close.ends);
		} else {
			matches = close.text.equalsIgnoreCase(pairs.getRightToken(opener));
		}
		if (!matches) {
			return null;
		}
		return stack.pop();
	}

	private List<Tok> tokenize(String text) {
		List<Tok> tokens = new ArrayList<Tok>();
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (c == '-' && i + 1 < length && text.charAt(i + 1) == '-') {
				while (i < length && text.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? length : end + 2;
			} else if (c == '\'' || c == '"') {
				// Double quotes are skipped like single ones. An unclosed quote hides the rest of
				// the text. With '', the two halves are each skipped and nothing between them is
				// tokenized.
				int end = text.indexOf(c, i + 1);
				i = end < 0 ? length : end + 1;
			} else if (Character.isLetter(c) || c == '_') {
				int start = i;
				while (i < length && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
						|| text.charAt(i) == '$' || text.charAt(i) == '#')) {
					i++;
				}
				String word = text.substring(start, i);
				Tok previous = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
				// "END IF" becomes one token spanning both words, only when whitespace alone lies
				// between them, so "END; IF" stays two tokens.
				if (previous != null && "END".equalsIgnoreCase(previous.text) && previous.ends == null
						&& ("IF".equalsIgnoreCase(word) || "LOOP".equalsIgnoreCase(word) || "CASE".equalsIgnoreCase(word))
						&& onlySpaceBetween(text, previous.end, start)) {
					previous.ends = word.toUpperCase(Locale.ROOT);
					previous.end = i;
				} else if (pairs.isSupportedToken(word)) {
					tokens.add(new Tok(word, start, i));
				}
			} else {
				String bracket = String.valueOf(c);
				if (pairs.isSupportedToken(bracket)) {
					tokens.add(new Tok(bracket, i, i + 1));
				}
				i++;
			}
		}
		return tokens;
	}

	private static boolean onlySpaceBetween(String text, int from, int to) {
		for (int i = from; i < to; i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
