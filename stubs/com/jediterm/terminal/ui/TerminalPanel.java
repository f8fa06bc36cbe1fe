/*
 * Stands in for JediTerm's TerminalPanel (JediTerm is not served from Maven Central): the text area of a
 * terminal session. It keeps the lines the process printed (following carriage returns, backspaces, tabs and
 * the cursor-moving and erasing escape sequences a shell's line editor sends; other escape sequences, colours
 * among them, are dropped), draws them with a cursor, and turns typed keys into the bytes a terminal sends.
 */
package com.jediterm.terminal.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JViewport;

import com.jediterm.terminal.emulator.ColorPalette;

public class TerminalPanel extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * Scrollback is capped at a fixed 5000 lines in this stub, while JediTerm takes the cap from
	 * its settings provider.
	 */
	private static final int MAX_LINES = 5000;

	private static final int TAB_WIDTH = 8;

	private static final char ESC = 27;

	private static final char BEL = 7;

	private enum State {
		TEXT, ESCAPE, CHARSET, CSI, OSC, OSC_ESCAPE
	}

	private final List<StringBuilder> lines = new ArrayList<StringBuilder>();

	private final ColorPalette palette;

	private final List<BiFunction<String, Integer, String>> linkFinders = new ArrayList<BiFunction<String, Integer, String>>();

	private int cursorLine;

	private int cursorColumn;

	private int columns = 80;

	private int rows = 24;

	private State state = State.TEXT;

	private final StringBuilder sequence = new StringBuilder();

	private Consumer<String> inputListener;

	private Consumer<String> titleListener;

	private Consumer<Dimension> sizeListener;

	private Consumer<String> linkListener;

	public TerminalPanel(Font font, ColorPalette palette) {
		this.palette = palette;
		setFont(font);
		setBackground(palette.getBackground());
		setForeground(palette.getForeground());
		setOpaque(true);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		lines.add(new StringBuilder());
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				String keys = specialKey(e);
				if (keys != null) {
					send(keys);
					e.consume();
				}
			}

			@Override
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if (c == KeyEvent.CHAR_UNDEFINED) {
					return;
				}
				if (c == '\n') {
					c = '\r';
				} else if (c == '\b') {
					c = 127;
				}
				send(String.valueOf(c));
				e.consume();
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {
			// A press only takes focus here, so this stub has no mouse text selection or copy,
			// both of which JediTerm offers.
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				String link = findLink(e.getX(), e.getY());
				if (link != null && linkListener != null) {
					linkListener.accept(link);
				}
			}
		});
	}

	/** The bytes a terminal sends for keys that type no character, null for others. */
	private String specialKey(KeyEvent e) {
		// This stub always sends the cursor keys as ESC [ A to ESC [ D. JediTerm switches to the
		// ESC O forms once the process turns on application cursor keys, a mode this stub never
		// records because it drops every '?' sequence.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP:
			return ESC + "[A";
		case KeyEvent.VK_DOWN:
			return ESC + "[B";
		case KeyEvent.VK_RIGHT:
			return ESC + "[C";
		case KeyEvent.VK_LEFT:
			return ESC + "[D";
		case KeyEvent.VK_HOME:
			return ESC + "[H";
		case KeyEvent.VK_END:
			return ESC + "[F";
		case KeyEvent.VK_DELETE:
			return ESC + "[3~";
		case KeyEvent.VK_PAGE_UP:
			return ESC + "[5~";
		case KeyEvent.VK_PAGE_DOWN:
			return ESC + "[6~";
		case KeyEvent.VK_INSERT:
			if (e.isShiftDown()) {
				return pasteText();
			}
			return null;
		default:
			return null;
		}
	}

	private String pasteText() {
		try {
			Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			return text == null ? "" : text.toString().replace("\r\n", "\r").replace('\n', '\r');
		} catch (Exception e) {
			return "";
		}
	}

	private void send(String keys) {
		if (inputListener != null && !keys.isEmpty()) {
			inputListener.accept(keys);
		}
	}

	/** Where typed keys go. */
	public void setInputListener(Consumer<String> inputListener) {
		this.inputListener = inputListener;
	}

	/** Told the window titles the process sets. */
	public void setTitleListener(Consumer<String> titleListener) {
		this.titleListener = titleListener;
	}

	/** Told the size in characters (width = columns, height = rows) whenever it changes. */
	public void setSizeListener(Consumer<Dimension> sizeListener) {
		this.sizeListener = sizeListener;
	}

	/** The screen size in characters (width = columns, height = rows). */
	public Dimension getTermSize() {
		return new Dimension(columns, rows);
	}

	/** Told the link under a click, found by the link finders. */
	public void setLinkListener(Consumer<String> linkListener) {
		this.linkListener = linkListener;
	}

	/** A link finder answers the link at a column of a line, or null. */
	public void addLinkFinder(BiFunction<String, Integer, String> linkFinder) {
		linkFinders.add(linkFinder);
	}

	private String findLink(int x, int y) {
		FontMetrics metrics = getFontMetrics(getFont());
		int line = y / metrics.getHeight();
		int column = x / metrics.charWidth('m');
		if (line < 0 || line >= lines.size()) {
			return null;
		}
		for (BiFunction<String, Integer, String> linkFinder : linkFinders) {
			String link = linkFinder.apply(lines.get(line).toString(), column);
			if (link != null) {
				return link;
			}
		}
		return null;
	}

	/** Takes output of the process; call on the Swing thread. */
	public void write(String text) {
		for (int i = 0; i < text.length(); i++) {
			process(text.charAt(i));
		}
		while (lines.size() > MAX_LINES) {
			lines.remove(0);
			cursorLine--;
		}
		revalidate();
		repaint();
		scrollRectToVisible(new Rectangle(0, cursorLine * lineHeight(), 1, lineHeight()));
	}

	private void process(char c) {
		switch (state) {
		case ESCAPE:
			if (c == '[') {
				state = State.CSI;
				sequence.setLength(0);
			} else if (c == ']') {
				state = State.OSC;
				sequence.setLength(0);
			} else if (c == '(' || c == ')') {
				state = State.CHARSET;
			} else {
				state = State.TEXT;
			}
			return;
		case CHARSET:
			state = State.TEXT;
			return;
		case CSI:
			if (c >= 0x40 && c <= 0x7E) {
				state = State.TEXT;
				controlSequence(sequence.toString(), c);
			} else {
				sequence.append(c);
			}
			return;
		case OSC:
			if (c == BEL) {
				state = State.TEXT;
				operatingSystemCommand(sequence.toString());
			} else if (c == ESC) {
				state = State.OSC_ESCAPE;
			} else {
				sequence.append(c);
			}
			return;
		case OSC_ESCAPE:
			state = State.TEXT;
			operatingSystemCommand(sequence.toString());
			return;
		default:
			break;
		}
		switch (c) {
		case ESC:
			state = State.ESCAPE;
			break;
		case '\r':
			cursorColumn = 0;
			break;
		case '\n':
		case 11:
		case 12:
			lineFeed();
			break;
		case '\b':
			cursorColumn = Math.max(0, cursorColumn - 1);
			break;
		case '\t':
			cursorColumn = Math.min(columns - 1, (cursorColumn / TAB_WIDTH + 1) * TAB_WIDTH);
			break;
		case BEL:
			Toolkit.getDefaultToolkit().beep();
			break;
		default:
			if (c >= ' ') {
				print(c);
			}
			break;
		}
	}

	/**
	 * This stub gives each char one column, while JediTerm gives double-width characters, such as
	 * CJK ideographs, two cells.
	 */
	private void print(char c) {
		if (cursorColumn >= columns) {
			cursorColumn = 0;
			lineFeed();
		}
		StringBuilder line = lines.get(cursorLine);
		while (line.length() < cursorColumn) {
			line.append(' ');
		}
		if (cursorColumn < line.length()) {
			line.setCharAt(cursorColumn, c);
		} else {
			line.append(c);
		}
		cursorColumn++;
	}

	private void lineFeed() {
		cursorLine++;
		while (lines.size() <= cursorLine) {
			lines.add(new StringBuilder());
		}
	}

	private int screenTop() {
		return Math.max(0, lines.size() - rows);
	}

	private void controlSequence(String parameters, char command) {
		// This stub drops any sequence opening with '?' or '>', private modes such as the
		// alternate screen and cursor visibility among them, while JediTerm acts on these.
		String plain = parameters.startsWith("?") || parameters.startsWith(">") ? null : parameters;
		if (plain == null) {
			return;
		}
		String[] values = plain.isEmpty() ? new String[0] : plain.split(";", -1);
		int first = parameter(values, 0, -1);
		int count = Math.max(1, first);
		StringBuilder line = lines.get(cursorLine);
		switch (command) {
		case 'A':
			cursorLine = Math.max(screenTop(), cursorLine - count);
			break;
		case 'B':
			cursorLine += count;
			while (lines.size() <= cursorLine) {
				lines.add(new StringBuilder());
			}
			break;
		case 'C':
			cursorColumn = Math.min(columns - 1, cursorColumn + count);
			break;
		case 'D':
			cursorColumn = Math.max(0, cursorColumn - count);
			break;
		case 'G':
			cursorColumn = Math.min(columns - 1, count - 1);
			break;
		case 'H':
		case 'f':
			int top = screenTop();
			cursorLine = top + Math.max(1, first) - 1;
			while (lines.size() <= cursorLine) {
				lines.add(new StringBuilder());
			}
			cursorColumn = Math.min(columns - 1, Math.max(1, parameter(values, 1, 1)) - 1);
			break;
		case 'J':
			eraseDisplay(Math.max(0, first));
			break;
		case 'K':
			eraseLine(line, Math.max(0, first));
			break;
		case 'P':
			if (cursorColumn < line.length()) {
				line.delete(cursorColumn, Math.min(line.length(), cursorColumn + count));
			}
			break;
		case '@':
			if (cursorColumn < line.length()) {
				line.insert(cursorColumn, " ".repeat(count));
			}
			break;
		case 'X':
			for (int i = cursorColumn; i < Math.min(line.length(), cursorColumn + count); i++) {
				line.setCharAt(i, ' ');
			}
			break;
		// Insert and delete line (L, M), scroll up and down (S, T) and the scroll region (r) also
		// land here and do nothing in this stub, whereas JediTerm carries each one out.
		default:
			// colours and modes are not shown
			break;
		}
	}

	private static int parameter(String[] values, int index, int absent) {
		if (index >= values.length || values[index].isEmpty()) {
			return absent;
		}
		try {
			return Integer.parseInt(values[index]);
		} catch (NumberFormatException e) {
			return absent;
		}
	}

	private void eraseLine(StringBuilder line, int mode) {
		if (mode == 0) {
			if (cursorColumn < line.length()) {
				line.setLength(cursorColumn);
			}
		} else if (mode == 1) {
			for (int i = 0; i <= Math.min(cursorColumn, line.length() - 1); i++) {
				line.setCharAt(i, ' ');
			}
		} else {
			line.setLength(0);
		}
	}

	private void eraseDisplay(int mode) {
		int top = screenTop();
		if (mode == 0) {
			eraseLine(lines.get(cursorLine), 0);
			for (int i = cursorLine + 1; i < lines.size(); i++) {
				lines.get(i).setLength(0);
			}
		} else if (mode == 1) {
			for (int i = top; i < cursorLine; i++) {
				lines.get(i).setLength(0);
			}
			eraseLine(lines.get(cursorLine), 1);
		} else if (mode == 2) {
			for (int i = top; i < lines.size(); i++) {
				lines.get(i).setLength(0);
			}
		} else {
			int removed = top;
			lines.subList(0, top).clear();
			cursorLine -= removed;
		}
	}

	private void operatingSystemCommand(String command) {
		int separator = command.indexOf(';');
		if (separator < 0 || titleListener == null) {
			return;
		}
		String code = command.substring(0, separator);
		if ("0".equals(code) || "2".equals(code)) {
			titleListener.accept(command.substring(separator + 1));
		}
	}

	private int lineHeight() {
		return getFontMetrics(getFont()).getHeight();
	}

	/** Sizes the screen to the viewport the panel is shown in, and reports a change. */
	public void updateSize() {
		FontMetrics metrics = getFontMetrics(getFont());
		Dimension area = getParent() instanceof JViewport ? ((JViewport) getParent()).getExtentSize() : getSize();
		int newColumns = Math.max(1, area.width / metrics.charWidth('m'));
		int newRows = Math.max(1, area.height / metrics.getHeight());
		if (newColumns != columns || newRows != rows) {
			columns = newColumns;
			rows = newRows;
			if (sizeListener != null) {
				sizeListener.accept(new Dimension(columns, rows));
			}
			revalidate();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics metrics = getFontMetrics(getFont());
		return new Dimension(columns * metrics.charWidth('m'), lines.size() * metrics.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(palette.getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		g.setFont(getFont());
		FontMetrics metrics = g.getFontMetrics();
		int height = metrics.getHeight();
		int charWidth = metrics.charWidth('m');
		int firstLine = Math.max(0, clip.y / height);
		int lastLine = Math.min(lines.size() - 1, (clip.y + clip.height) / height);
		g.setColor(palette.getForeground());
		for (int i = firstLine; i <= lastLine; i++) {
			g.drawString(lines.get(i).toString(), 0, i * height + metrics.getAscent());
		}
		if (isFocusOwner()) {
			g.setColor(palette.getCursor());
			g.fillRect(cursorColumn * charWidth, cursorLine * height, charWidth, height);
			StringBuilder line = lines.get(cursorLine);
			if (cursorColumn < line.length()) {
				g.setColor(palette.getBackground());
				g.drawString(String.valueOf(line.charAt(cursorColumn)), cursorColumn * charWidth,
						cursorLine * height + metrics.getAscent());
			}
		} else {
			g.setColor(palette.getCursor());
			g.drawRect(cursorColumn * charWidth, cursorLine * height, charWidth - 1, height - 1);
		}
	}
}
