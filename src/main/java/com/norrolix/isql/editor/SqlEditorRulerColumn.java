/*
 * Draws a 16-pixel-wide ruler column beside a SQL text viewer, showing an error icon on marked
 * lines and an arrow on one execution-stack line. createControl builds an SWT canvas, hooks
 * viewport and text listeners on the viewer, and sends every paint through doubleBufferPaint,
 * which renders the visible model lines into an off-screen image via doPaint. Error marks live in
 * a list of one-based line numbers. Callers add or clear them, and textChanged shifts or drops
 * them as the text is edited, posting at most one asynchronous repaint at a time. Disposing the
 * canvas detaches the listeners and releases the buffer and background color.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ILineRange;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TypedListener;

public class SqlEditorRulerColumn implements IVerticalRulerColumn {
    /**
     * Chooses how redraw repaints: through the platform paint event, or by painting directly into
     * a new GC on the canvas.
     */
    private static final boolean IS_MAC = Util.isMac();
    /** The column's parent ruler. */
    private CompositeRuler fParentRuler;
    /** The column's internal listener. */
    private InternalListener fInternalListener = new InternalListener();
    /** The column's font. */
    private Font fFont;
    /** The column cached text viewer. */
    ITextViewer fCachedTextViewer;
    /** The column cached text widget. */
    private StyledText fCachedTextWidget;
    /** The column canvas. */
    private Canvas fCanvas;
    /** The current scroll position. */
    private int fScrollPos;
    /** The buffer. */
    private Image fBuffer;
    /** Indicates whether we are sensitive to text change events. */
    private boolean fSensitiveToTextChanges = false;
    /** The column's foreground color. */
    private Color fForeground;
    /** The column's background color, created on first use. */
    private Color fBackground;
    /** The runnable's lock. */
    private Object fRunnableLock = new Object();
    /** Indicates whether we already have a runnable posted. */
    private boolean fIsRunnablePosted = false;
    /** The mouse handler. */
    private MouseHandler fMouseHandler;
    /** The posted runnable. */
    private Runnable fRunnable = new Runnable() {
        // Clears the posted flag under the lock before repainting, so a text change that arrives
        // during the repaint can post a fresh runnable instead of being dropped.
        public void run() {
            synchronized (fRunnableLock) {
                fIsRunnablePosted = false;
            }
            redraw();
        }
    };

    /**
     * One-based line numbers of error marks. addErrorMark does not check for duplicates, and
     * textChanged rewrites entries in place and removes deleted ones by value.
     */
    private List<Integer> bpList = new ArrayList<Integer>();

    /** Set while a text change has moved or removed error marks. */
    public boolean updateBreakPoint;

    public void addErrorMark(Integer lineNumber) {
        bpList.add(lineNumber);
        redraw();
    }

    /**
     * Drops every mark and repaints so the icons disappear immediately.
     */
    public void removeAllErrorMarks() {
        bpList.clear();
        redraw();
    }

    /**
     * Returns the background to be used if nothing is specified.
     * 
     * @param display
     *            the display
     * @return the default background
     */
    private Color getBackground(Display display) {
        // The color is created once and then shared by the canvas and every buffer fill;
        // handleDispose releases it.
        if (fBackground == null) {
            fBackground = new Color(display, 236, 233, 216);
        }
        return fBackground;
    }

    /*
     * @see IVerticalRulerColumn#getControl()
     */
    public Control getControl() {
        return fCanvas;
    }

    /*
     * @see IVerticalRulerColumn#getWidth()
     */
    public int getWidth() {
        // The width is fixed at 16 pixels and depends neither on the font nor on the marks.
        return 16;
    }

    /*
     * @see IVerticalRulerColumn#createControl(CompositeRuler, Composite)
     */
    public Control createControl(final CompositeRuler parentRuler, Composite parentControl) {
        fParentRuler = parentRuler;
        fCachedTextViewer = parentRuler.getTextViewer();
        fCachedTextWidget = fCachedTextViewer.getTextWidget();

        // The canvas overrides addMouseListener so that only fMouseHandler receives all mouse
        // events. Any other mouse listener is wrapped in a TypedListener and registered for
        // double-clicks alone.
        fCanvas = new Canvas(parentControl, SWT.NO_FOCUS) {
            public void addMouseListener(MouseListener listener) {
                if (listener == fMouseHandler) {
                    super.addMouseListener(listener);
                } else {
                    TypedListener typedListener = null;
                    if (listener != null) {
                        typedListener = new TypedListener(listener);
                    }
                    addListener(SWT.MouseDoubleClick, typedListener);
                }
            };
        };

        // getBackground creates the Color once and reuses it until disposal.
        fCanvas.setBackground(getBackground(fCanvas.getDisplay()));
        fCanvas.setForeground(fForeground);

        fCanvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                // Painting is skipped once the dispose listener has cleared the cached viewer.
                if (fCachedTextViewer != null) {
                    doubleBufferPaint(event.gc);
                }
            }
        });

        fCanvas.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Order matters: handleDispose still needs the cached viewer to remove its
                // listeners, so the fields are cleared only afterward, which also turns later
                // paint and redraw calls into no-ops.
                handleDispose();
                fCachedTextViewer = null;
                fCachedTextWidget = null;
            }
        });
        fMouseHandler = new MouseHandler();
        fCanvas.addMouseListener(fMouseHandler);
        fCanvas.addMouseMoveListener(fMouseHandler);

        if (fCachedTextViewer != null) {
            // Both registrations use the same InternalListener, so scrolling and text edits both
            // reach this column's repaint logic.
            fCachedTextViewer.addViewportListener(fInternalListener);
            fCachedTextViewer.addTextListener(fInternalListener);

            // Falls back to the text widget's font only when setFont has not supplied one, so the
            // font metrics used in getBaselineBias match the editor's lines.
            if (fFont == null && fCachedTextWidget != null && !fCachedTextWidget.isDisposed()) {
                fFont = fCachedTextWidget.getFont();
            }
        }

        if (fFont != null) {
            fCanvas.setFont(fFont);
        }

        return fCanvas;
    }

    private void handleDispose() {
        if (fCachedTextViewer != null) {
            fCachedTextViewer.removeViewportListener(fInternalListener);
            fCachedTextViewer.removeTextListener(fInternalListener);
        }
        if (fBuffer != null) {
            fBuffer.dispose();
            fBuffer = null;
        }
        if (fBackground != null) {
            fBackground.dispose();
            fBackground = null;
        }
    }

    /**
     * Renders the whole column into an image the size of the canvas and copies it to dest in a
     * single drawImage.
     */
    private void doubleBufferPaint(GC dest) {
        Point size = fCanvas.getSize();

        // A zero or negative size draws nothing and leaves the existing buffer untouched.
        if (size.x <= 0 || size.y <= 0)
            return;

        // The buffer is reused while the canvas size stays the same; on any resize the old image
        // is disposed and a new one is created.
        if (fBuffer != null) {
            Rectangle r = fBuffer.getBounds();
            if (r.width != size.x || r.height != size.y) {
                fBuffer.dispose();
                fBuffer = null;
            }
        }
        if (fBuffer == null)
            fBuffer = new Image(fCanvas.getDisplay(), size.x, size.y);

        GC gc = new GC(fBuffer);
        gc.setFont(fCanvas.getFont());

        if (fForeground != null) {
            gc.setForeground(fForeground);
        }

        try {
            gc.setBackground(getBackground(fCanvas.getDisplay()));
            gc.fillRectangle(0, 0, size.x, size.y);

            ILineRange visibleLines = JFaceTextUtil.getVisibleModelLines(fCachedTextViewer);
            // Returning here happens inside the try, so the GC is still disposed but nothing is
            // drawn on dest.
            if (visibleLines == null)
                return;

            // Records the top pixel so viewportChanged can skip a repaint when the viewport
            // reports the same position.
            fScrollPos = fCachedTextWidget.getTopPixel();
            doPaint(gc, visibleLines);
        } finally {
            gc.dispose();
        }

        dest.drawImage(fBuffer, 0, 0);
    }

    private boolean isViewerCompletelyShown() {
        return JFaceTextUtil.isShowingEntireContents(fCachedTextWidget);
    }

    public void removeStackLine() {
        // 0 never matches a one-based line, so this hides the arrow.
        stackLine = 0;
        isTopStack = false;
    }

    /**
     * stackLine is one-based like the marks. The arrow appears only on the next repaint, because
     * this setter does not call redraw.
     */
    public void setStackLine(int stackLine, boolean isTopStack) {
        this.stackLine = stackLine;
        this.isTopStack = isTopStack;
    }

    public boolean isTopStack;
    private int stackLine = 0;

    private void doPaint(GC gc, ILineRange visibleLines) {
        Display display = fCachedTextWidget.getDisplay();
        // Starts above zero by the pixels of the first line scrolled out of view; e.g. a line
        // scrolled up by 5 pixels gives y = -5, so its icon is clipped the same way as its text.
        int y = -JFaceTextUtil.getHiddenTopLinePixels(fCachedTextWidget);

        for (Integer line = visibleLines.getStartLine(); line < end(visibleLines); line++) {
            int widgetLine = JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
            // A model line with no widget line (-1, as for lines hidden by projection) is skipped
            // without advancing y, so later icons stay aligned with the text actually shown.
            if (widgetLine == -1)
                continue;
            int offset = fCachedTextWidget.getOffsetAtLine(widgetLine);
            int lineheight = fCachedTextWidget.getLineHeight(offset);
            if (null != bpList) {
                for (Integer bp : bpList) {
                    // Both sides are one-based here; the break draws a single icon even when the
                    // list holds the same line twice.
                    if (bp == line + 1) {
                        paintBreakPoint(line, y, lineheight, gc, display, ImageFactory.getImage(Images.SQL_ERROR));
                        break;
                    }
                }
            }
            // The arrow is drawn after the error icon at the same position, so on a shared line it
            // is painted over it.
            if (stackLine == line + 1) {
                paintRunLineArrow(line, isTopStack, y, lineheight, gc, display);
            }
            y += lineheight;
        }
    }

    private int end(ILineRange range) {
        return range.getStartLine() + range.getNumberOfLines();
    }

    /**
     * Offsets an icon so the ruler font's baseline lines up with the widget's baseline; e.g. a
     * widget baseline of 14 with ascent 12 and leading 1 gives a bias of 1, and a negative
     * difference is clamped to 0.
     */
    private int getBaselineBias(GC gc, int widgetLine) {
        int offset = fCachedTextWidget.getOffsetAtLine(widgetLine);
        int widgetBaseline = fCachedTextWidget.getBaseline(offset);
        // Assume that baseline of GC is always FontMetrics.ascent + FontMetrics.leading which is true for most fonts
        FontMetrics fm = gc.getFontMetrics();
        int fontBaseline = fm.getAscent() + fm.getLeading();
        int baselineBias = widgetBaseline - fontBaseline;
        return Math.max(0, baselineBias);
    }

    private void paintBreakPoint(int line, int y, int lineheight, GC gc, Display display, Image image) {
        // The model line is mapped to a widget line again because getBaselineBias works in widget
        // coordinates; lineheight and display play no part in the drawing.
        int widgetLine = JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
        int baselineBias = getBaselineBias(gc, widgetLine);
        gc.drawImage(image, 0, y + baselineBias);
    }

    private void paintRunLineArrow(int line, boolean isTopStack, int y, int lineheight, GC gc, Display display) {
        int widgetLine = JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
        int baselineBias = getBaselineBias(gc, widgetLine);
        Image image = null;
        // Picks the top-of-stack arrow or the other arrow according to the flag passed in, not the
        // field.
        if (isTopStack)
            image = ImageFactory.getImage(Images.ARROW_TOP);
        else
            image = ImageFactory.getImage(Images.ARROW_NON_TOP);
        gc.drawImage(image, 0, y + baselineBias);
    }

    public void redraw() {
        // This unbraced if guards the whole platform branch, so nothing happens before
        // createControl, after disposal, or once the viewer reference is cleared.
        if (fCachedTextViewer != null && fCanvas != null && !fCanvas.isDisposed())

            if (IS_MAC) {
                fCanvas.redraw();
                fCanvas.update();
            } else {
                GC gc = new GC(fCanvas);

                try {
                    doubleBufferPaint(gc);
                } catch (Exception e) {
                }
                gc.dispose();
            }
    }

    class InternalListener implements IViewportListener, ITextListener {
        /**
         * Holds the viewer's last reported redraw state, so scrolling does not repaint while the
         * viewer has redraw turned off.
         */
        private boolean fCachedRedrawState = true;

        /*
         * @see org.eclipse.jface.text.IViewportListener#viewportChanged(int)
         */
        public void viewportChanged(int verticalPosition) {
            // Repaints only when the position differs from the top pixel recorded at the last
            // paint.
            if (fCachedRedrawState && verticalPosition != fScrollPos) {
                redraw();
            }
        }

        /*
         * @see org.eclipse.jface.text.ITextListener#textChanged(org.eclipse.jface.text.TextEvent)
         */
        public void textChanged(TextEvent event) {
            // The redraw state is saved before the early return, so viewportChanged sees it even
            // when no marks exist.
            fCachedRedrawState = event.getViewerRedrawState();

            int len = bpList.size();
            if (!fCachedRedrawState || len == 0)
                return;
            List<Integer> delBps = new ArrayList<Integer>();
            String content = null;
            String text = event.getText();
            String replacedText = event.getReplacedText();
            // Marks are only adjusted for replacements, where both the new and the replaced text
            // are non-empty according to StringUtil.isEmpty.
            if (!StringUtil.isEmpty(text) && !StringUtil.isEmpty(replacedText)) {
                int replacedLines = getLines(replacedText);
                int newLines = getLines(text);
                // startLine is the one-based line where the edit begins, so it can be compared
                // with the stored marks.
                int startLine = fCachedTextWidget.getLineAtOffset(event.getOffset()) + 1;
                for (int i = 0; i < len; i++) {
                    Integer bp = bpList.get(i);
                    // Marks above the edit stay untouched. A mark on the edit's first line keeps
                    // its number but is still checked against the line count and the line's
                    // content.
                    if (bp >= startLine) {
                        boolean canChangeLine = true;
                        if (bp == startLine) {
                            canChangeLine = false;
                        }
                        if (canChangeLine) {
                            bp += newLines - replacedLines;
                            updateBreakPoint = true;
                            // indexOf searches for the new value before it is written, so index is
                            // the position of an existing mark that already has that number, or
                            // -1.
                            int index = bpList.indexOf(bp);
                            bpList.set(i, bp);
                            // A shifted mark that lands above the edit's first line, or on it
                            // unless index is 0, is queued for deletion and skips the content
                            // check.
                            if ((index != 0 && bp == startLine) || bp < startLine) {
                                delBps.add(bp);
                                continue;
                            }
                        }
                        // A mark beyond the last widget line, or on a line whose text is empty, is
                        // queued for deletion; any mark that survives still sets updateBreakPoint.
                        if (bp > fCachedTextWidget.getLineCount()) {
                            delBps.add(bp);
                        } else {
                            content = fCachedTextWidget.getLine(bp - 1);
                            if (StringUtil.isEmpty(content)) {
                                delBps.add(bp);
                            } else {
                                updateBreakPoint = true;
                            }
                        }
                    }
                }
                // remove with an Integer argument deletes the first entry equal to that value, not
                // the entry at that index.
                for (Integer bp : delBps) {
                    updateBreakPoint = true;
                    bpList.remove(bp);
                }
                boolean viewerCompletelyShown = isViewerCompletelyShown();
                // Posts a repaint when marks changed, when the whole content is shown now or was
                // shown at the previous event, or when the change came without a document event.
                if (updateBreakPoint || viewerCompletelyShown || fSensitiveToTextChanges || event.getDocumentEvent() == null) {
                    postRedraw();
                }
                // Reset so the next event starts with no pending mark change; the shown state is
                // kept for the next comparison.
                updateBreakPoint = false;
                fSensitiveToTextChanges = viewerCompletelyShown;
            }
        }
    }

    /**
     * Posts a runnable into the UI thread which updates the graphics of this column.
     */
    private void postRedraw() {
        // The flag guarded by fRunnableLock keeps at most one runnable pending on the display
        // queue, so a burst of edits produces one repaint.
        if (fCanvas != null && !fCanvas.isDisposed()) {
            Display d = fCanvas.getDisplay();
            if (d != null) {
                synchronized (fRunnableLock) {
                    if (fIsRunnablePosted)
                        return;
                    fIsRunnablePosted = true;
                }
                d.asyncExec(fRunnable);
            }
        }
    }

    /**
     * Counts line breaks, treating \r\n, a lone \r and a lone \n each as one; e.g. "a\r\nb\nc"
     * gives 2, and null gives 0.
     */
    private int getLines(String text) {
        int count = 0;

        if (null != text) {
            final int len = text.length();
            for (int pos = 0; pos < len; ++pos) {
                final char chr = text.charAt(pos);
                if ('\r' == chr) {
                    ++count;
                    if ((pos + 1) < len && text.charAt(pos + 1) == '\n') {
                        ++pos;
                    }
                } else if ('\n' == chr) {
                    ++count;
                }
            }
        }

        return count;
    }

    /*
     * @see IVerticalRulerColumn#setModel(IAnnotationModel)
     */
    public void setModel(IAnnotationModel model) {
    }

    /**
     * The stored font is also picked up by createControl if the canvas has not been built yet.
     */
    public void setFont(Font font) {
        fFont = font;

        if (fCanvas != null && !fCanvas.isDisposed())
            fCanvas.setFont(fFont);
    }

    /**
     * Handles mouse events in the ruler column.
     */
    class MouseHandler implements MouseListener, MouseMoveListener {

        /*
         * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDoubleClick(MouseEvent event) {
            Integer lineNumber = fParentRuler.getLineOfLastMouseButtonActivity();
            // Does nothing when the ruler reports no line (-1) for the last activity; otherwise it
            // records the click location.
            if (lineNumber.equals(-1)) {
                return;
            }
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }

        /*
         * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseMove(MouseEvent event) {

            // Tracking every move keeps the ruler's last-activity location current, and
            // mouseDoubleClick reads it before updating it.
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }

        /*
         * Nothing to do
         * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseUp(MouseEvent event) {

        }

        /*
         * Set the last click location in the ruler
         * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDown(MouseEvent event) {
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }
    }

}
