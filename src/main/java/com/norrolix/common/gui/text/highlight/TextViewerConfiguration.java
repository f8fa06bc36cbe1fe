/*
 * Colors SQL text in a JFace source viewer in two passes. connect installs a FastPartitioner under
 * its own partitioning, which cuts the document into line comments, block comments, single-quoted
 * strings and everything else. getPresentationReconciler then gives each of those content types a
 * damager-repairer. Comment and string partitions take one token over their whole range, while the
 * rest is scanned into words, operator runs and separator runs. Tokens read their
 * HighlightAttribute when the text is presented, and the reconciler finds partitions only after
 * connect has run on the document.
 */
package com.norrolix.common.gui.text.highlight;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * SQL syntax coloring: the document is split into comments, quoted strings and code; code is colored
 * by keywords, data types, functions, operators and separators. Each kind's colors are a
 * {@link HighlightAttribute} that the preferences change; the change shows after the text presentation
 * is invalidated.
 */
public class TextViewerConfiguration extends SourceViewerConfiguration {

	/**
	 * The partitioning name that connect registers the partitioner under;
	 * getConfiguredDocumentPartitioning and the reconciler use the same name, so these partitions
	 * stay apart from the document's default partitioning.
	 */
	public static final String SQL_PARTITIONING = "__sql_partitioning";

	public static final String SINGLE_LINE_COMMENT = "__sql_single_line_comment";

	public static final String MULTI_LINE_COMMENT = "__sql_multi_line_comment";

	public static final String SINGLE_QUOTE_STRING = "__sql_single_quote_string";

	/**
	 * One array feeds both the FastPartitioner and the viewer; getConfiguredContentTypes hands out
	 * a clone so callers cannot change this shared array.
	 */
	private static final String[] CONTENT_TYPES = { IDocument.DEFAULT_CONTENT_TYPE, SINGLE_LINE_COMMENT,
			MULTI_LINE_COMMENT, SINGLE_QUOTE_STRING };

	/**
	 * Upper-case words; createCodeScanner adds them to a WordRule that ignores case, so "select",
	 * "Select" and "SELECT" all get the keyword color.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("ADD", "ALL", "ALTER", "AND",
			"ANY", "AS", "ASC", "AUDIT", "BEGIN", "BETWEEN", "BODY", "BY", "CALL", "CASCADE", "CASE", "CHECK",
			"CLASS", "CLOSE", "CLUSTER", "COLUMN", "COMMENT", "COMMIT", "CONNECT", "CONSTRAINT", "CONTEXT",
			"CONTINUE", "CREATE", "CROSS", "CURSOR", "DATABASE", "DECLARE", "DEFAULT", "DELETE", "DESC",
			"DISTINCT", "DOMAIN", "DROP", "EACH", "ELSE", "ELSEIF", "ELSIF", "END", "ESCAPE", "EXCEPT",
			"EXCEPTION", "EXEC", "EXECUTE", "EXISTS", "EXIT", "EXPLAIN", "FETCH", "FOR", "FOREIGN", "FROM",
			"FULL", "FUNCTION", "GOTO", "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IF", "IMMEDIATE", "IN",
			"INDEX", "INNER", "INSERT", "INTERSECT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "LIMIT",
			"LINK", "LOCK", "LOOP", "MERGE", "MINUS", "MODE", "NOT", "NULL", "OF", "OFFSET", "ON", "OPEN",
			"OR", "ORDER", "OUT", "OUTER", "PACKAGE", "PARTITION", "PRIMARY", "PRIOR", "PROCEDURE", "PUBLIC",
			"RAISE", "REFERENCES", "RENAME", "REPLACE", "RETURN", "RETURNING", "REVOKE", "RIGHT", "ROLE",
			"ROLLBACK", "ROW", "ROWS", "SAVEPOINT", "SCHEMA", "SELECT", "SEQUENCE", "SET", "START", "SYNONYM",
			"TABLE", "TABLESPACE", "THEN", "TO", "TOP", "TRIGGER", "TRUNCATE", "TYPE", "UNION", "UNIQUE",
			"UPDATE", "USER", "USING", "VALUES", "VIEW", "WHEN", "WHERE", "WHILE", "WITH"));

	private static final Set<String> DATATYPES = new HashSet<String>(Arrays.asList("BFILE", "BIGINT", "BINARY",
			"BIT", "BLOB", "BOOL", "BOOLEAN", "BYTE", "CHAR", "CHARACTER", "CLOB", "DATE", "DATETIME", "DEC",
			"DECIMAL", "DOUBLE", "FLOAT", "IMAGE", "INT", "INTEGER", "INTERVAL", "LONG", "LONGVARBINARY",
			"LONGVARCHAR", "NUMBER", "NUMERIC", "RAW", "REAL", "ROWID", "SMALLINT", "TEXT", "TIME", "TIMESTAMP",
			"TINYINT", "VARBINARY", "VARCHAR", "VARCHAR2", "ZONE"));

	/**
	 * REPLACE is also in KEYWORDS; createCodeScanner skips it here, so it keeps the keyword color.
	 */
	private static final Set<String> FUNCTIONS = new HashSet<String>(Arrays.asList("ABS", "AVG", "CAST", "CEIL",
			"CHR", "COALESCE", "CONCAT", "CONVERT", "COUNT", "CURDATE", "CURTIME", "DECODE", "EXTRACT", "FLOOR",
			"GREATEST", "INSTR", "LEAST", "LENGTH", "LOWER", "LPAD", "LTRIM", "MAX", "MIN", "MOD", "NOW", "NVL",
			"POWER", "REPLACE", "ROUND", "ROWNUM", "RPAD", "RTRIM", "SIGN", "SQRT", "SUBSTR", "SUBSTRING",
			"SUM", "SYSDATE", "TO_CHAR", "TO_DATE", "TO_NUMBER", "TRIM", "TRUNC", "UPPER"));

	/**
	 * Passing null makes defaultColor -1, so getForeground stays null until setForeground is
	 * called and the widget's own foreground shows. The attributes are per instance, so two
	 * configurations can be colored differently.
	 */
	public final HighlightAttribute DEFAULT_TEXT_ATTRIBUTE = new HighlightAttribute(null, SWT.NORMAL);

	public final HighlightAttribute KEYWORD_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_DARK_BLUE, SWT.BOLD);

	public final HighlightAttribute DATATYPE_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_DARK_MAGENTA, SWT.BOLD);

	public final HighlightAttribute FUNCTION_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_DARK_CYAN, SWT.NORMAL);

	public final HighlightAttribute OPERATOR_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_DARK_RED, SWT.NORMAL);

	public final HighlightAttribute SEPARATOR_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_DARK_GRAY, SWT.NORMAL);

	public final HighlightAttribute SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_BLUE,
			SWT.NORMAL);

	public final HighlightAttribute SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_DARK_GREEN,
			SWT.NORMAL);

	public final HighlightAttribute MULTI_LINE_COMMENT_TEXT_ATTRIBUTE = new HighlightAttribute(SWT.COLOR_DARK_GREEN,
			SWT.NORMAL);

	/** splits a document into comments, strings and code */
	private static RuleBasedPartitionScanner createPartitionScanner() {
		// At each position the predicate rules are tried in this order and the first match wins. A
		// quote after "--" is therefore part of the comment, as in "x -- it's". With no escape
		// character and breaksOnEOF true, an unclosed block comment or string runs to the end of
		// the document.
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		scanner.setPredicateRules(new IPredicateRule[] {
				new EndOfLineRule("--", new Token(SINGLE_LINE_COMMENT)),
				new MultiLineRule("/*", "*/", new Token(MULTI_LINE_COMMENT), (char) 0, true),
				new MultiLineRule("'", "'", new Token(SINGLE_QUOTE_STRING), (char) 0, true) });
		return scanner;
	}

	/** splits the document into the SQL partitions, for this configuration's coloring */
	public void connect(Document document) {
		// The partitioner is set on the document before connect because connect scans the whole
		// text once and from then on follows the document's changes.
		IDocumentPartitioner partitioner = new FastPartitioner(createPartitionScanner(), CONTENT_TYPES);
		document.setDocumentPartitioner(SQL_PARTITIONING, partitioner);
		partitioner.connect(document);
	}

	/** removes the SQL partitions from the document */
	public void disconnect(Document document) {
		// Null when connect never ran or disconnect already ran, so a second disconnect does
		// nothing.
		IDocumentPartitioner partitioner = document.getDocumentPartitioner(SQL_PARTITIONING);
		if (partitioner != null) {
			partitioner.disconnect();
			document.setDocumentPartitioner(SQL_PARTITIONING, null);
		}
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return CONTENT_TYPES.clone();
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return SQL_PARTITIONING;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// Without this the reconciler would read the document's default partitioning, where
		// comments and strings would be scanned as code.
		reconciler.setDocumentPartitioning(SQL_PARTITIONING);
		addRepairer(reconciler, createCodeScanner(), IDocument.DEFAULT_CONTENT_TYPE);
		addRepairer(reconciler, singleTokenScanner(SINGLE_LINE_COMMENT_TEXT_ATTRIBUTE), SINGLE_LINE_COMMENT);
		addRepairer(reconciler, singleTokenScanner(MULTI_LINE_COMMENT_TEXT_ATTRIBUTE), MULTI_LINE_COMMENT);
		addRepairer(reconciler, singleTokenScanner(SINGLE_QUOTE_STRING_TEXT_ATTRIBUTE), SINGLE_QUOTE_STRING);
		return reconciler;
	}

	private static void addRepairer(PresentationReconciler reconciler, RuleBasedScanner scanner, String contentType) {
		// One object serves as both damager and repairer: it decides which range an edit
		// invalidates and then recolors that range with the scanner.
		DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(repairer, contentType);
		reconciler.setRepairer(repairer, contentType);
	}

	private static RuleBasedScanner singleTokenScanner(HighlightAttribute attribute) {
		// With no rules, every character falls to the default return token, so a whole comment or
		// string partition gets one color.
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(attribute.token());
		return scanner;
	}

	private RuleBasedScanner createCodeScanner() {
		RuleBasedScanner scanner = new RuleBasedScanner();
		IToken defaultToken = DEFAULT_TEXT_ATTRIBUTE.token();
		IToken keyword = KEYWORD_TEXT_ATTRIBUTE.token();
		IToken datatype = DATATYPE_TEXT_ATTRIBUTE.token();
		IToken function = FUNCTION_TEXT_ATTRIBUTE.token();
		// Unlisted words are still consumed whole with the default token, so "selected" is not
		// split into a colored "select" plus "ed". The true argument makes matching ignore case.
		// Words may also start with '_', '$' or '#'.
		WordRule wordRule = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_' || c == '$' || c == '#';
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
			}
		}, defaultToken, true);
		// Each addWord puts into a map, so a word added again later takes the later token. This is
		// why the FUNCTIONS loop skips words that are already keywords.
		for (String word : KEYWORDS) {
			wordRule.addWord(word.toLowerCase(Locale.ROOT), keyword);
		}
		for (String word : DATATYPES) {
			wordRule.addWord(word.toLowerCase(Locale.ROOT), datatype);
		}
		for (String word : FUNCTIONS) {
			if (!KEYWORDS.contains(word)) {
				wordRule.addWord(word.toLowerCase(Locale.ROOT), function);
			}
		}
		// The rules are tried in this order at each position until one returns a token other than
		// UNDEFINED. Whitespace is merged into one token, and "<=" in "a<=b" becomes a single
		// operator token.
		scanner.setRules(new IRule[] { new WhitespaceRule(Character::isWhitespace), wordRule,
				new CharacterRule("+-*/%=<>!|&^~", OPERATOR_TEXT_ATTRIBUTE.token()),
				new CharacterRule(",;.()[]{}", SEPARATOR_TEXT_ATTRIBUTE.token()) });
		// Characters that no rule takes get the default color one at a time, for example digits,
		// since a word cannot start with one.
		scanner.setDefaultReturnToken(defaultToken);
		return scanner;
	}

	/** a run of characters from a set */
	private static final class CharacterRule implements IRule {
		private final String characters;

		private final IToken token;

		CharacterRule(String characters, IToken token) {
			this.characters = characters;
			this.token = token;
		}

		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			// A character outside the set is unread and UNDEFINED is returned, so the scanner
			// tries its next rule from the same position. EOF is unread as well, because the
			// scanner's read advances its position even when it returns EOF.
			int c = scanner.read();
			if (c == ICharacterScanner.EOF || characters.indexOf(c) < 0) {
				scanner.unread();
				return Token.UNDEFINED;
			}
			// Takes the longest run. For "<>=1" it reads '<', '>', '=' and '1', unreads the '1',
			// and the token covers "<>=".
			do {
				c = scanner.read();
			} while (c != ICharacterScanner.EOF && characters.indexOf(c) >= 0);
			scanner.unread();
			return token;
		}
	}

	/**
	 * The colors and font style of one kind of text; changes show the next time the text is
	 * presented.
	 */
	public static class HighlightAttribute {

		private Color foreground;

		private Color background;

		private int style;

		/**
		 * An SWT system color constant, or -1 when the widget's own color is used.
		 */
		private final int defaultColor;

		HighlightAttribute(Integer systemColor, int style) {
			this.defaultColor = systemColor == null ? -1 : systemColor;
			this.style = style;
		}

		public void setForeground(Color foreground) {
			this.foreground = foreground;
		}

		public void setBackground(Color background) {
			this.background = background;
		}

		/** SWT.NORMAL, SWT.BOLD, SWT.ITALIC or their combination */
		public void setStyle(int style) {
			this.style = style;
		}

		public Color getForeground() {
			// The system color is looked up on each call and belongs to the display, so this class
			// never disposes it; a color set by setForeground wins over it.
			if (foreground == null && defaultColor >= 0) {
				return org.eclipse.swt.widgets.Display.getDefault().getSystemColor(defaultColor);
			}
			return foreground;
		}

		public Color getBackground() {
			return background;
		}

		public int getStyle() {
			return style;
		}

		/** the attribute as it is now */
		public TextAttribute toTextAttribute() {
			// A null background leaves the widget's own background in place.
			return new TextAttribute(getForeground(), background, style);
		}

		/** a token that always carries the attribute as it is when the text is presented */
		IToken token() {
			// Token(null) still makes an "other" token, and getData is overridden so that each
			// presentation builds a new TextAttribute from the current fields. A token holding a
			// fixed TextAttribute would keep showing the old colors until the scanner was built
			// again.
			return new Token(null) {
				@Override
				public Object getData() {
					return toTextAttribute();
				}
			};
		}
	}
}
