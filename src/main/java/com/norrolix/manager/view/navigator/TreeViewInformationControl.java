/*
 * Shows hover details for navigator tree nodes in a popup. The popup renders tagged markup in a
 * Forms FormText, and its hyperlinks select another node in the navigator tree and hide the popup.
 * Input arrives through setInput, either as a node input (markup, image, status text and link
 * targets) or as a plain string. setInformation renders that input and notifies the input-change
 * listeners. computeSizeHint converts the same markup to plain text and measures it in a shared
 * TextLayout, finding the width first and then the height at that width. setVisible pumps the
 * event loop until a 100 ms timer fires before the shell is shown.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.internal.text.html.HTML2TextReader;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDelayedInputChangeProvider;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IInputChangedListener;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

public class TreeViewInformationControl extends AbstractInformationControl
		implements IInformationControlExtension2, IDelayedInputChangeProvider {
	/**
	 * Held only so that getInformationPresenterControlCreator can return it.
	 */
	private IInformationControlCreator creater;
	/**
	 * Font for description text.
	 */
	private Font fDescFont = fStatusLabelFont;

	/**
	 * The dialog font made one point larger and bold. It is built in the constructor, used both
	 * for the FormText and for the size measurement, and released in handleDispose.
	 */
	private Font fDefaultFont;
	/**
	 * Key under which addCSSToHTMLFragment registers dark red in the FormText, so that markup can
	 * refer to the colour by this name.
	 */
	public static final String COLOR_RED = "COLOR_RED";
	/**
	 * The minimal size of this information control in pixels. Considered by
	 * {@link #computeSizeHint()}.
	 */
	private static final int MIN_WIDTH = 80, MIN_HEIGHT = 50;

	private FormText fFormText;
	/**
	 * Indicates whether this information control has contents.
	 */
	private boolean fHasContent;
	/**
	 * An SWT {@link TextLayout} instance that is used to compute the size hint.
	 */
	private TextLayout fTextLayout;
	/**
	 * Final and null, so computeSizeConstraints always returns null and the fallback branch of
	 * createTextLayout uses the dialog font name.
	 */
	private final String fSymbolicFontName = null;
	/**
	 * Applied during measurement to the ranges that HTML2TextReader marks as bold, so that bold
	 * runs are measured at their real width.
	 */
	private TextStyle fBoldStyle;
	/**
	 * Kept when a string input replaces it. It also supplies the hyperlink targets and the leading
	 * image width.
	 */
	private TreeViewInfomationControlInput fInput = null;
	/**
	 * The HTML of a plain string input, which the size hint measures instead of fInput; null while
	 * the input is a node's.
	 */
	private String fStringInput = null;
	/**
	 * Handshake flag: setInformation clears it and the timer in setVisible sets it, which makes
	 * the next show wait.
	 */
	private boolean fCompleted = false;
	private IInputChangedListener fDelayedInputChangeListener;
	/**
	 * Uses identity comparison, so adding the same listener twice keeps one copy.
	 */
	private ListenerList fInputChangeListeners = new ListenerList(ListenerList.IDENTITY);
	private TreeViewHoverInformationControlManager manager;

	/**
	 * Copies the dialog font data and adds one point plus bold to each entry; for example, a
	 * 9-point regular font becomes 10-point bold. The font is built before create() so that the
	 * content built during create can use it.
	 */
	public TreeViewInformationControl(Shell parent) {
		super(parent, true, "");
		Font dialogFont = JFaceResources.getDialogFont();
		FontData[] fontData = dialogFont.getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setHeight(fontData[i].getHeight() + 1);
			fontData[i].setStyle(fontData[i].getStyle() | SWT.BOLD);
		}
		fDefaultFont = new Font(parent.getDisplay(), fontData);
		this.create();

	}

	@Override
	protected void createContent(Composite parent) {
		fFormText = new FormText(parent, SWT.MULTI | SWT.WRAP | SWT.FLAT);
		// Only on Windows are the system tooltip colours applied to the text.
		if (SystemUtil.isWindows()) {
			Display display = getShell().getDisplay();
			fFormText.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			fFormText.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		}

		fFormText.addHyperlinkListener(new IHyperlinkListener() {
			public void linkExited(HyperlinkEvent e) {
			}

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
				openHyperLink(e.getHref().toString());
			}
		});
		// Both steps need fFormText, so they must run after it is created.
		addCSSToHTMLFragment();
		createTextLayout();
	}

	@Override
	public void setInformation(String html) {
		// For empty markup, fHasContent turns false, while the old text stays and no listener is
		// told.
		fHasContent = StringUtil.isNotEmpty(html);
		if (fHasContent) {
			String content = html;
			// Resetting the flag makes the next setVisible(true) wait for the timer before the
			// shell is shown.
			fCompleted = false;
			// The two flags make FormText parse tags and expand URLs.
			fFormText.setText(content, true, true);
			// Listeners receive fInput even after a string input, which may be the previous node
			// input or null.
			Object[] listener = fInputChangeListeners.getListeners();
			for (int i = 0; i < listener.length; i++) {
				((IInputChangedListener) listener[i]).inputChanged(fInput);
			}
		}
	}

	public void setInput(Object input) {
		if (input instanceof TreeViewInfomationControlInput) {
			fInput = (TreeViewInfomationControlInput) input;
			// Clearing the string makes the size hint measure this node's markup.
			fStringInput = null;
			// Registers the image under its own key so that the markup can reference it; this is
			// skipped when ImageFactory returns no image.
			if (fInput.getImage() != null) {
				Image image = ImageFactory.getImage(fInput.getImage());
				if (image != null) {
					fFormText.setImage(fInput.getImage(), image);
				}
			}
			setInformation(fInput.getHtml());
			setStatusText(fInput.getStatusText());
			return;
		} else {
			if (input instanceof String) {
				fStringInput = (String) input;
				setInformation((String) input);
				return;
			}
		}

		// Any other object, including the null passed from setVisible(false), is ignored and the
		// shown content stays.
		return;
	}

	/*
	 * @see IInformationControl#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		Shell shell = getShell();
		// A request for the state the shell is already in does nothing.
		if (shell.isVisible() == visible) {
			return;
		}
		if (!visible) {
			super.setVisible(false);
			setInput(null);
			return;
		}

		Display display = shell.getDisplay();

		// Make shell visible after it has been sized: pump events until the timer fires
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				fCompleted = true;
			}

		});
		// If setInformation was not called since the last wait, the flag is already true and the
		// shell is shown at once.
		while (!fCompleted) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// The shell is read again and checked because events dispatched in the loop may have
		// disposed it.
		shell = getShell();
		if (shell == null || shell.isDisposed()) {
			return;
		}

		// On win32, moveAbove(null) raises the popup to the top of the z-order.
		if ("win32".equals(SWT.getPlatform())) //$NON-NLS-1$
			shell.moveAbove(null);

		super.setVisible(true);
	}

	@Override
	public void setSize(int width, int height) {
		// Redraw stays off during the resize, and the finally block restores it even if the resize
		// throws.
		fFormText.setRedraw(false);
		try {
			super.setSize(width, height);
		} finally {
			fFormText.setRedraw(true);
		}
	}

	private void createTextLayout() {
		fTextLayout = new TextLayout(fFormText.getDisplay());

		if (fDefaultFont != null) {
			fTextLayout.setFont(fDefaultFont);
			fBoldStyle = new TextStyle(fDefaultFont, null, null);

		} else {
			String symbolicFontName = fSymbolicFontName == null ? "org.eclipse.jface.dialogfont" //$NON-NLS-1$
					: fSymbolicFontName;
			Font font = JFaceResources.getFont(symbolicFontName);
			fTextLayout.setFont(font);
			font = JFaceResources.getFontRegistry().getBold(symbolicFontName);
			fBoldStyle = new TextStyle(font, null, null);
		}
		// A width of -1 turns wrapping off.
		fTextLayout.setWidth(-1);

		// Sets a tab stop equal to the width of four spaces in the layout font; clearing the text
		// afterwards leaves only the font and tab settings.
		fTextLayout.setText("    "); //$NON-NLS-1$
		int tabWidth = fTextLayout.getBounds().width;
		fTextLayout.setTabs(new int[] { tabWidth });
		fTextLayout.setText(""); //$NON-NLS-1$
	}

	@Override
	protected void handleDispose() {
		// The layout and fFormText are dropped before super disposes the widgets, and the default
		// font is released after it.
		if (fTextLayout != null) {
			fTextLayout.dispose();
			fTextLayout = null;
		}
		fFormText = null;
		super.handleDispose();
		if (fDefaultFont != null) {
			fDefaultFont.dispose();
			fDefaultFont = null;
		}
	}

	@Override
	public Point computeSizeHint() {
		// compute the preferred size
		Point sizeConstraints = getSizeConstraints();
		Point minSize = super.computeSizeHint();

		Rectangle trim = computeTrim();
		int height = trim.height;
		int width = trim.width;

		// The text may use the constraint width minus the trim, or it is unbounded (-1) when there
		// is no constraint.
		int txtWidth = computeWidth(sizeConstraints == null ? -1 : sizeConstraints.x - trim.width);
		// Widened to the superclass minimum; for example, a 120-pixel text width with a 150-pixel
		// minimum gives 150.
		txtWidth = txtWidth < minSize.x ? minSize.x : txtWidth;
		height += computeHeight(txtWidth);
		fTextLayout.setText(""); //$NON-NLS-1$
		// Adds 15 pixels of margin to the text width.
		width += txtWidth + 15;

		// For example, a trim width of 10 and a text width of 40 give 65, which is raised to 80.
		width = Math.max(MIN_WIDTH, width);
		height = Math.max(MIN_HEIGHT, height);
		return new Point(width, height);
	}

	/**
	 * Returns the widest line of the plain-text form of the HTML, excluding no-wrap lines. Both
	 * this method and computeHeight measure a plain string input as it is, and otherwise require
	 * fInput to be non-null.
	 */
	private int computeWidth(int constraintX) {
		TextPresentation presentation = new TextPresentation();
		// Width is measured on the markup without no-wrap lines, while computeHeight uses the full
		// markup.
		HTML2TextReader reader = new HTML2TextReader(new StringReader(fStringInput != null ? fStringInput : fInput.getHtmlExcludeNoWrapLine()), presentation);

		String text = null;
		try {
			text = reader.getString();
		} catch (IOException e) {
			// A read failure measures as empty text.
			text = ""; //$NON-NLS-1$
		} finally {
			try {
				reader.close();
			} catch (IOException ex) {
			}
		}
		fTextLayout.setText(text);
		fTextLayout.setWidth(constraintX);

		Iterator iter = presentation.getAllStyleRangeIterator();
		while (iter.hasNext()) {
			StyleRange sr = (StyleRange) iter.next();
			// Only ranges styled exactly BOLD are used, so bold italic is skipped. The end offset
			// is inclusive, hence the -1.
			if (sr.fontStyle == SWT.BOLD)
				fTextLayout.setStyle(fBoldStyle, sr.start, sr.start + sr.length - 1);
		}

		// compute the width
		// 1: determine the number of lines
		// 2: determine the width of each line
		// 3: return the widest line width

		int lineCount = fTextLayout.getLineCount();
		int textWidth = 0;
		for (int i = 0; i < lineCount; i++) {
			// getLineOffsets has lineCount + 1 entries, so i + 1 is in range. A line holding only
			// a line separator is skipped and never counts as the widest line.
			int startOffset = fTextLayout.getLineOffsets()[i];
			int endOffset = fTextLayout.getLineOffsets()[i + 1];
			if (endOffset - startOffset != StringUtil.LINE_SEPARATOR.length()
					|| !text.substring(startOffset, endOffset).equals(StringUtil.LINE_SEPARATOR)) {
				Rectangle rect = fTextLayout.getLineBounds(i);
				// Uses x + width so that any line indent counts.
				int lineWidth = rect.x + rect.width;
				// textWidth is still 0 only for the first measured line, which is widened by the
				// leading image of a node input.
				if (textWidth == 0 && fStringInput == null) {
					lineWidth += fInput.getLeadingImageWidth();
				}
				textWidth = Math.max(textWidth, lineWidth);
			}
		}
		return textWidth;
	}

	/**
	 * Returns the height of the full markup when it is wrapped at the given width.
	 */
	private int computeHeight(int width) {
		TextPresentation presentation = new TextPresentation();
		HTML2TextReader reader = new HTML2TextReader(new StringReader(fStringInput != null ? fStringInput : fInput.getHtml()), presentation);
		String text = null;
		try {
			text = reader.getString();
		} catch (IOException e) {
			text = ""; //$NON-NLS-1$
		} finally {
			try {
				reader.close();
			} catch (IOException ex) {
			}
		}
		// Sets the width before the text, the reverse of the order used in computeWidth.
		fTextLayout.setWidth(width);
		fTextLayout.setText(text);
		Iterator iter = presentation.getAllStyleRangeIterator();
		while (iter.hasNext()) {
			StyleRange sr = (StyleRange) iter.next();
			if (sr.fontStyle == SWT.BOLD) {
				fTextLayout.setStyle(fBoldStyle, sr.start, sr.start + sr.length - 1);
			}
		}
		return fTextLayout.getBounds().height;
	}

	@Override
	public Rectangle computeTrim() {
		Rectangle trim = super.computeTrim();
		// In a resizable shell, the trim grows by the size of any scroll bar the FormText has; a
		// missing bar counts as 0.
		if (isResizable()) {
			// Add the scrollbars
			boolean RTL = (getShell().getStyle() & SWT.RIGHT_TO_LEFT) != 0;
			int fgScrollBarSizeX = fFormText.getVerticalBar() != null ? fFormText.getVerticalBar().getSize().x : 0;
			int fgScrollBarSizeY = fFormText.getHorizontalBar() != null ? fFormText.getHorizontalBar().getSize().y : 0;
			if (RTL) {
				// In right-to-left shells the vertical bar is on the left, so the trim origin
				// moves left by the bar width.
				trim.x -= fgScrollBarSizeX;
			}
			trim.width += fgScrollBarSizeX;
			trim.height += fgScrollBarSizeY;
		}
		return trim;
	}

	@Override
	public void setForegroundColor(Color foreground) {
		super.setForegroundColor(foreground);
		fFormText.setForeground(foreground);
	}

	@Override
	public void setBackgroundColor(Color background) {
		super.setBackgroundColor(background);
		fFormText.setBackground(background);
	}

	/**
	 * Reflects the last call to setInformation.
	 */
	public boolean hasContents() {
		return fHasContent;
	}

	public void addInputChangeListener(IInputChangedListener inputChangeListener) {
		// A null listener fails the assertion instead of being stored.
		Assert.isNotNull(inputChangeListener);
		fInputChangeListeners.add(inputChangeListener);
	}

	public void removeInputChangeListener(IInputChangedListener inputChangeListener) {
		fInputChangeListeners.remove(inputChangeListener);
	}

	/*
	 * @see IDelayedInputChangeProvider#setDelayedInputChangeListener(IInputChangedListener)
	 */
	@Override
	public void setDelayedInputChangeListener(IInputChangedListener inputChangeListener) {
		fDelayedInputChangeListener = inputChangeListener;
	}

	public boolean hasDelayedInputChangeListener() {
		if (fDelayedInputChangeListener != null) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless a delayed listener has been set.
	 */
	public void notifyDelayedInputChange(Object newInput) {
		if (fDelayedInputChangeListener != null) {
			fDelayedInputChangeListener.inputChanged(newInput);
		}
	}

	@Override
	public String toString() {
		String style = (getShell().getStyle() & SWT.RESIZE) == 0 ? "fixed" : "resizeable"; //$NON-NLS-1$ //$NON-NLS-2$
		return super.toString() + " -  style: " + style; //$NON-NLS-1$
	}

	public TreeViewInfomationControlInput getInput() {
		return fInput;
	}

	@Override
	public Point computeSizeConstraints(int widthInChars, int heightInChars) {
		// Always returns null here because the symbolic font name is null, so the rest of the
		// method is not reached.
		if (fSymbolicFontName == null) {
			return null;
		}
		GC gc = new GC(fFormText);
		Font font = fSymbolicFontName == null ? JFaceResources.getDialogFont()
				: JFaceResources.getFont(fSymbolicFontName);
		gc.setFont(font);
		int width = gc.getFontMetrics().getAverageCharWidth();
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		return new Point(widthInChars * width, heightInChars * height);
	}

	protected void openHyperLink(String href) {
		// Looks up the node for the link in the current node input; a link with no matching node
		// does nothing.
		ITreeNode node = fInput.getHyperLink(href);
		if (node != null) {
			((NavigatorTreeViewer) node.getRoot().getTree()).setSelectionNode(node);
			getShell().getParent().setFocus();
			// setManager must have been called before any link is activated.
			manager.hideInformationControl();
		}
	}

	/**
	 * Configures hyperlink settings, fonts and colors of the form text.
	 */
	private void addCSSToHTMLFragment() {
		HyperlinkSettings hlSettings = new HyperlinkSettings(getShell().getDisplay());
		// Links are black, turn blue when active, and are underlined only on hover.
		hlSettings.setHyperlinkUnderlineMode(HyperlinkSettings.UNDERLINE_HOVER);
		hlSettings.setForeground(ColorFactory.getSystemColor(SWT.COLOR_BLACK));
		hlSettings.setActiveForeground(ColorFactory.getSystemColor(SWT.COLOR_BLUE));
		fFormText.setHyperlinkSettings(hlSettings);
		if (fDefaultFont != null) {
			fFormText.setFont(fDefaultFont);
		}
		if (fDescFont != null) {
			// The "desc" font is registered only when the status label font is present.
			fFormText.setFont("desc", fDescFont); //$NON-NLS-1$
		}
		fFormText.setColor(COLOR_RED, ColorFactory.getSystemColor(SWT.COLOR_DARK_RED));
	}

	/**
	 * Called by the creator so that the control can hand itself back as the presenter creator.
	 */
	public void setCreator(IInformationControlCreator creater) {
		this.creater = creater;
	}

	public IInformationControlCreator getInformationPresenterControlCreator() {
		return creater;
	}

	public void setManager(TreeViewHoverInformationControlManager manager) {
		this.manager = manager;

	}
}
