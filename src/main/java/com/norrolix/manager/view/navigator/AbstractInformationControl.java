package com.norrolix.manager.view.navigator;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension3;
import org.eclipse.jface.text.IInformationControlExtension4;
import org.eclipse.jface.text.IInformationControlExtension5;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A hover window of the navigator: an on-top tool shell holding the subclass's content
 * ({@link #createContent(Composite)}) above a status line in a smaller font. The status line shows
 * only while it has text. A minimized control never grows beyond the size its content needs.
 */
public abstract class AbstractInformationControl implements IInformationControl, IInformationControlExtension,
		IInformationControlExtension3, IInformationControlExtension4, IInformationControlExtension5 {

	private final Shell fShell;

	private final Composite fContentComposite;

	private final boolean fResizable;

	private final Composite fStatusComposite;

	private final Label fSeparator;

	private final Label fStatusLabel;

	/** the font of the status line: the dialog font, a tenth smaller */
	protected Font fStatusLabelFont;

	/**
	 * IDENTITY compares listeners with ==, so adding the same listener twice keeps one entry,
	 * while distinct listeners that are equal are kept separately.
	 */
	private final ListenerList<FocusListener> fFocusListeners = new ListenerList<FocusListener>(ListenerList.IDENTITY);

	private Point fSizeConstraints;

	private boolean fMinimized;

	/**
	 * @param parent the shell of the control that shows the hover
	 * @param resizable whether the user can resize the window
	 * @param statusFieldText the first text of the status line; empty or null hides it
	 */
	public AbstractInformationControl(Shell parent, boolean resizable, String statusFieldText) {
		fResizable = resizable;
		// The RESIZE style is added only when resizable is true.
		fShell = new Shell(parent, SWT.TOOL | SWT.ON_TOP | (resizable ? SWT.RESIZE : SWT.NONE));
		Display display = fShell.getDisplay();
		GridLayout shellLayout = new GridLayout(1, false);
		// Zero margins and spacing keep the content and status line flush with the border and with
		// each other.
		shellLayout.marginWidth = 0;
		shellLayout.marginHeight = 0;
		shellLayout.verticalSpacing = 0;
		fShell.setLayout(shellLayout);

		fContentComposite = new Composite(fShell, SWT.NONE);
		fContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// FillLayout stretches what the subclass creates over the whole content area; setFocus
		// gives focus to the first of those children.
		fContentComposite.setLayout(new org.eclipse.swt.layout.FillLayout());

		fStatusComposite = new Composite(fShell, SWT.NONE);
		GridLayout statusLayout = new GridLayout(1, false);
		statusLayout.marginHeight = 0;
		// Keeps the right-aligned status text 16 pixels from the right edge.
		statusLayout.marginRight = 16;
		statusLayout.verticalSpacing = 1;
		fStatusComposite.setLayout(statusLayout);
		fStatusComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		fSeparator = new Label(fStatusComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.LINE_DOT);
		fSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fStatusLabel = new Label(fStatusComposite, SWT.RIGHT);
		fStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		FontData[] fontDatas = JFaceResources.getDialogFont().getFontData();
		for (FontData fontData : fontDatas) {
			// Integer division rounds down: a height of 10 gives 9 and 9 gives 8, and the max
			// keeps a height of 1 from becoming 0.
			fontData.setHeight(Math.max(1, fontData.getHeight() * 9 / 10));
		}
		// This control created the font, so it owns it and handleDispose frees it.
		fStatusLabelFont = new Font(display, fontDatas);
		fStatusLabel.setFont(fStatusLabelFont);

		// Must come after the status GridData is set, because setStatusText casts and changes it.
		setStatusText(statusFieldText);

		fShell.addDisposeListener(e -> handleDispose());
		Listener activation = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Activating or deactivating the shell is reported to focus listeners as gaining
				// or losing focus, with the shell as the widget.
				Event focusEvent = new Event();
				focusEvent.widget = fShell;
				focusEvent.display = fShell.getDisplay();
				FocusEvent e = new FocusEvent(focusEvent);
				for (FocusListener listener : fFocusListeners) {
					if (event.type == SWT.Activate) {
						listener.focusGained(e);
					} else {
						listener.focusLost(e);
					}
				}
			}
		};
		fShell.addListener(SWT.Activate, activation);
		fShell.addListener(SWT.Deactivate, activation);
	}

	/** makes the content, then gives it the information colours; subclasses call this at the end of their constructor */
	protected void create() {
		// The content is made here rather than in this constructor, so subclass fields that
		// createContent uses are already assigned.
		createContent(fContentComposite);
		Display display = fShell.getDisplay();
		setForegroundColor(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		setBackgroundColor(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	}

	/** makes the controls showing the information in the parent */
	protected abstract void createContent(Composite parent);

	public Shell getShell() {
		return fShell;
	}

	/** whether the user can resize the window */
	public boolean isResizable() {
		return fResizable;
	}

	/** whether the window never grows beyond the size its content needs */
	public void setMinimized(boolean minimized) {
		fMinimized = minimized;
	}

	/** the smallest size the user can make the window */
	public void setMinimumSize(int width, int height) {
		fShell.setMinimumSize(width, height);
	}

	/** sets the status line; empty or null hides it */
	@Override
	public void setStatusText(String statusFieldText) {
		boolean visible = statusFieldText != null && !statusFieldText.isEmpty();
		fStatusLabel.setText(visible ? statusFieldText : ""); //$NON-NLS-1$
		((GridData) fStatusComposite.getLayoutData()).exclude = !visible;
		fStatusComposite.setVisible(visible);
		// Lays out all descendants again so the new text size is measured.
		fShell.layout(true, true);
	}

	@Override
	public void setVisible(boolean visible) {
		// Skips the call when the shell is already in the requested state.
		if (fShell.isVisible() != visible) {
			fShell.setVisible(visible);
		}
	}

	@Override
	public boolean isVisible() {
		// Gives false after disposal instead of throwing.
		return fShell != null && !fShell.isDisposed() && fShell.isVisible();
	}

	@Override
	public void dispose() {
		// A second call is a no-op.
		if (fShell != null && !fShell.isDisposed()) {
			fShell.dispose();
		}
	}

	/** frees what the control holds; called when its window is disposed */
	protected void handleDispose() {
		if (fStatusLabelFont != null) {
			fStatusLabelFont.dispose();
			// Setting the field to null makes a second call free nothing.
			fStatusLabelFont = null;
		}
	}

	@Override
	public void setSize(int width, int height) {
		// With a requested size of 500x300 and a hint of 320x120, a minimized control is given
		// 320x120.
		if (fMinimized) {
			Point hint = computeSizeHint();
			width = Math.min(width, hint.x);
			height = Math.min(height, hint.y);
		}
		// The shell's minimum size wins over both the request and the minimized cap: with a
		// minimum width of 200 and a hint width of 150, the width is 200.
		Point minimum = fShell.getMinimumSize();
		fShell.setSize(Math.max(width, minimum.x), Math.max(height, minimum.y));
	}

	@Override
	public void setLocation(Point location) {
		fShell.setLocation(location);
	}

	@Override
	public void setSizeConstraints(int maxWidth, int maxHeight) {
		// Stored only; the constraints take effect in computeSizeHint and do not resize the shell.
		fSizeConstraints = new Point(maxWidth, maxHeight);
	}

	/** the largest size the window may take, or null when unconstrained */
	protected Point getSizeConstraints() {
		// Returns a copy, so callers cannot change the stored constraints.
		return fSizeConstraints == null ? null : new Point(fSizeConstraints.x, fSizeConstraints.y);
	}

	@Override
	public Point computeSizeHint() {
		// Passing true makes the layouts discard cached sizes before measuring.
		Point size = fShell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		if (fSizeConstraints != null) {
			// A natural size of 600x80 with constraints of 400x300 gives 400x80.
			size.x = Math.min(size.x, fSizeConstraints.x);
			size.y = Math.min(size.y, fSizeConstraints.y);
		}
		return size;
	}

	@Override
	public Rectangle computeTrim() {
		Rectangle trim = fShell.computeTrim(0, 0, 0, 0);
		// The status line counts as trim only while it is visible, so the content size excludes
		// it.
		if (fStatusComposite.isVisible()) {
			trim.height += fStatusComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		}
		return trim;
	}

	@Override
	public Rectangle getBounds() {
		return fShell.getBounds();
	}

	@Override
	public boolean restoresLocation() {
		return false;
	}

	@Override
	public boolean restoresSize() {
		return false;
	}

	@Override
	public void addDisposeListener(DisposeListener listener) {
		fShell.addDisposeListener(listener);
	}

	@Override
	public void removeDisposeListener(DisposeListener listener) {
		fShell.removeDisposeListener(listener);
	}

	@Override
	public void setForegroundColor(Color foreground) {
		fContentComposite.setForeground(foreground);
		fStatusComposite.setForeground(foreground);
		fStatusLabel.setForeground(foreground);
	}

	@Override
	public void setBackgroundColor(Color background) {
		fShell.setBackground(background);
		fContentComposite.setBackground(background);
		fStatusComposite.setBackground(background);
		fSeparator.setBackground(background);
		fStatusLabel.setBackground(background);
	}

	@Override
	public boolean isFocusControl() {
		// Counts as focused while this shell is the display's active shell, whichever widget
		// inside it holds focus.
		return fShell.getDisplay().getActiveShell() == fShell;
	}

	@Override
	public void setFocus() {
		// The shell takes focus first, then the first content child if there is one.
		fShell.forceFocus();
		Control[] children = fContentComposite.getChildren();
		if (children.length > 0) {
			children[0].setFocus();
		}
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		fFocusListeners.add(listener);
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
		fFocusListeners.remove(listener);
	}

	@Override
	public boolean containsControl(Control control) {
		// Walks up the parents and stops at the first shell, so a control in another shell opened
		// from this one counts as outside.
		for (Control c = control; c != null; c = c.getParent()) {
			if (c == fShell) {
				return true;
			}
			if (c instanceof Shell) {
				return false;
			}
		}
		return false;
	}

	/** the size in pixels of the given number of characters and lines of the dialog font */
	@Override
	public Point computeSizeConstraints(int widthInChars, int heightInChars) {
		// The GC holds a native resource, so it is disposed in finally even if reading the metrics
		// throws.
		GC gc = new GC(fContentComposite);
		try {
			gc.setFont(JFaceResources.getDialogFont());
			// The average width is truncated before multiplying: 80 characters at an average of
			// 7.4 pixels give 80 * 7 = 560, and 20 lines of height 15 give 300.
			return new Point(widthInChars * (int) gc.getFontMetrics().getAverageCharacterWidth(),
					heightInChars * gc.getFontMetrics().getHeight());
		} finally {
			gc.dispose();
		}
	}
}
