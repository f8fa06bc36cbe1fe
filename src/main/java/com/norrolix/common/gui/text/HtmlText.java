package com.norrolix.common.gui.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

/**
 * A styled text that shows a small HTML subset: &lt;html&gt;, &lt;p&gt; (a run of text), &lt;br/&gt;
 * (a line break), &lt;b&gt;, &lt;font color="RRGGBB"&gt;, &lt;a href="..."&gt; (a link; a click calls
 * {@link #openLink(String)}) and the entities &amp;lt; &amp;gt; &amp;amp; &amp;quot;. Styled text
 * is parsed with {@link #parseText(String)} into plain text, whose styles {@link #addStyle(int)}
 * then applies at an offset.
 */
public class HtmlText extends StyledText {

	private static final RGB ERROR_COLOR = new RGB(0xFF, 0, 0);

	private static final RGB WARNING_COLOR = new RGB(0xFF, 0x80, 0);

	private static final RGB LINK_COLOR = new RGB(0, 0, 0x80);

	/** styles found by the last parse, with offsets into its plain text */
	private final List<StyleRange> parsedStyles = new ArrayList<StyleRange>();

	private boolean underlineForHyperlink;

	private final List<Color> colors = new ArrayList<Color>();

	public HtmlText(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.MouseUp, e -> {
			// A press with a selection is a drag to select text, so it does not open the link.
			if (e.button != 1 || getSelectionCount() > 0) {
				return;
			}
			String href = linkAt(new Point(e.x, e.y));
			if (href != null) {
				openLink(href);
			}
		});
		addListener(SWT.MouseMove, e -> setCursor(linkAt(new Point(e.x, e.y)) != null
				? getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null));
		addListener(SWT.Dispose, e -> {
			for (Color color : colors) {
				color.dispose();
			}
		});
	}

	private String linkAt(Point point) {
		int offset = getOffsetAtPoint(point);
		if (offset < 0) {
			return null;
		}
		StyleRange range = getStyleRangeAtOffset(offset);
		// Only link ranges carry a String in data: their href, or an outer link's href.
		return range != null && range.data instanceof String ? (String) range.data : null;
	}

	/** opens a clicked link; the default hands it to the system */
	protected void openLink(String href) {
		Program.launch(href);
	}

	/** whether links are underlined */
	public void setUnderlineForHyperlink(boolean underline) {
		this.underlineForHyperlink = underline;
	}

	/**
	 * Parses the markup into plain text and remembers its styles for {@link #addStyle(int)}.
	 * @return the plain text
	 */
	public String parseText(String html) {
		// Only the styles of the latest parse are kept for addStyle.
		parsedStyles.clear();
		StringBuilder plain = new StringBuilder();
		// Each entry holds the tag name, its start offset in the plain text, and its range or
		// null.
		List<Object[]> open = new ArrayList<Object[]>();
		int i = 0;
		while (i < html.length()) {
			char c = html.charAt(i);
			if (c == '<') {
				// A '<' with no later '>' ends parsing, and the rest is kept as literal text.
				int close = html.indexOf('>', i);
				if (close < 0) {
					plain.append(html.substring(i));
					break;
				}
				String tag = html.substring(i + 1, close).trim();
				handleTag(tag, plain, open);
				i = close + 1;
			} else if (c == '&') {
				int semicolon = html.indexOf(';', i);
				// An '&' that starts no known entity, or has no ';' after it, is kept as is. For
				// example, "a&b" stays "a&b".
				String entity = semicolon < 0 ? "" : html.substring(i, semicolon + 1);
				String value = decodeEntity(entity);
				if (value != null) {
					plain.append(value);
					i = semicolon + 1;
				} else {
					plain.append(c);
					i++;
				}
			} else {
				plain.append(c);
				i++;
			}
		}
		return plain.toString();
	}

	private static String decodeEntity(String entity) {
		switch (entity) {
		case "&lt;":
			return "<";
		case "&gt;":
			return ">";
		case "&amp;":
			return "&";
		case "&quot;":
			return "\"";
		case "&nbsp;":
			return " ";
		default:
			return null;
		}
	}

	private void handleTag(String tag, StringBuilder plain, List<Object[]> open) {
		String lower = tag.toLowerCase();
		if (lower.startsWith("br")) {
			plain.append('\n');
		} else if (lower.startsWith("/")) {
			String name = lower.substring(1).trim();
			for (int k = open.size() - 1; k >= 0; k--) {
				Object[] element = open.get(k);
				if (element[0].equals(name)) {
					open.remove(k);
					StyleRange range = (StyleRange) element[2];
					if (range != null) {
						range.start = (Integer) element[1];
						range.length = plain.length() - range.start;
						if (range.length > 0) {
							parsedStyles.add(range);
						}
					}
					break;
				}
			}
		} else {
			// Tags without a style, such as html and p, are still pushed with a null range so that
			// their closing tag has something to pop.
			String name = lower.split("\\s+")[0];
			StyleRange range = null;
			if (name.equals("b")) {
				range = new StyleRange();
				range.fontStyle = SWT.BOLD;
			} else if (name.equals("font")) {
				String color = attribute(tag, "color");
				if (color != null) {
					range = new StyleRange();
					range.foreground = color(toRGB(color));
				}
			} else if (name.equals("a")) {
				range = new StyleRange();
				range.data = attribute(tag, "href");
				range.foreground = color(LINK_COLOR);
				if (underlineForHyperlink) {
					range.underline = true;
					range.underlineStyle = SWT.UNDERLINE_LINK;
				}
			}
			// Each new range takes in the bold, colour, link and underline of the elements around
			// it, because a range set later replaces the earlier one where they overlap. For
			// example, <b><font color="FF0000">x</font></b> shows x red and bold.
			for (Object[] element : open) {
				StyleRange outer = (StyleRange) element[2];
				if (range != null && outer != null) {
					range.fontStyle |= outer.fontStyle;
					if (range.foreground == null) {
						range.foreground = outer.foreground;
					}
					if (range.data == null) {
						range.data = outer.data;
					}
					if (!range.underline && outer.underline) {
						range.underline = true;
						range.underlineStyle = outer.underlineStyle;
					}
				}
			}
			open.add(new Object[] { name, plain.length(), range });
		}
	}

	private static String attribute(String tag, String name) {
		// The attribute name is matched without regard to case, but the value keeps its case. A
		// quoted value runs to its closing quote, or to the end of the tag. An unquoted value runs
		// to the next whitespace.
		int index = tag.toLowerCase().indexOf(name + "=");
		if (index < 0) {
			return null;
		}
		int start = index + name.length() + 1;
		if (start < tag.length() && (tag.charAt(start) == '"' || tag.charAt(start) == '\'')) {
			char quote = tag.charAt(start);
			int end = tag.indexOf(quote, start + 1);
			return end < 0 ? tag.substring(start + 1) : tag.substring(start + 1, end);
		}
		int end = start;
		while (end < tag.length() && !Character.isWhitespace(tag.charAt(end))) {
			end++;
		}
		return tag.substring(start, end);
	}

	private static RGB toRGB(String color) {
		String value = color.startsWith("#") ? color.substring(1) : color;
		try {
			// "#FF8000" gives 255, 128, 0. Text that cannot be parsed gives black.
			int rgb = Integer.parseInt(value, 16);
			return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
		} catch (NumberFormatException e) {
			return new RGB(0, 0, 0);
		}
	}

	private Color color(RGB rgb) {
		// Colours are shared by RGB, so each colour is allocated once per widget and disposed on
		// dispose.
		for (Color color : colors) {
			if (color.getRGB().equals(rgb)) {
				return color;
			}
		}
		Color color = new Color(getDisplay(), rgb);
		colors.add(color);
		return color;
	}

	/** applies the styles of the last parse to the text starting at the offset */
	public void addStyle(int offset) {
		// Inner elements close first, so they are added first. Going backwards applies outer
		// ranges first and lets inner ranges overwrite them.
		for (int k = parsedStyles.size() - 1; k >= 0; k--) {
			StyleRange parsed = parsedStyles.get(k);
			StyleRange range = (StyleRange) parsed.clone();
			range.start = parsed.start + offset;
			// Ranges that fall past the current end of the text are skipped.
			if (range.start + range.length <= getCharCount()) {
				setStyleRange(range);
			}
		}
	}

	/**
	 * @param styled whether the text is markup to parse and style
	 */
	public void setText(String text, boolean styled) {
		if (styled) {
			super.setText(parseText(text));
			addStyle(0);
		} else {
			super.setText(text);
		}
	}

	/**
	 * @param styled whether the text is markup to parse and style
	 */
	public void append(String text, boolean styled) {
		// The offset is taken before appending, so the styles land on the appended text.
		int offset = getCharCount();
		if (styled) {
			super.append(parseText(text));
			addStyle(offset);
		} else {
			super.append(text);
		}
	}

	/** markup showing the text as an error (red) */
	public String buildErrorText(String text) {
		// The text is escaped so that it shows literally instead of being read as markup.
		// ERROR_COLOR gives "FF0000".
		return "<font color=\"" + hex(ERROR_COLOR) + "\">" + escape(text) + "</font>";
	}

	/** markup showing the text as a warning (orange) */
	public String buildWarningText(String text) {
		return "<font color=\"" + hex(WARNING_COLOR) + "\">" + escape(text) + "</font>";
	}

	private static String hex(RGB rgb) {
		return String.format("%02X%02X%02X", rgb.red, rgb.green, rgb.blue);
	}

	/** the text with markup characters written as entities */
	protected static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** removes all text */
	public void clear() {
		super.setText("");
	}
}
