/*
 * A ruler column for the debug SQL viewer that paints breakpoint icons and call-stack arrows
 * beside the visible lines, and toggles a breakpoint on a double click. createControl builds the
 * canvas and hooks paint, dispose, mouse, viewport and text listeners. Each paint goes through
 * doubleBufferPaint into an off-screen image, and doPaint then walks the visible model lines.
 * Breakpoints live in bpList, and adding or removing them is handed to DebugForm together with
 * this column. Text edits shift breakpoint line numbers, drop breakpoints that end up on empty or
 * missing lines, and then post an asynchronous redraw.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.BreakPoint;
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

@SuppressWarnings({ "restriction" })
public class DebugRulerColumn implements IVerticalRulerColumn {

    // Read once; redraw uses it to choose between invalidating the canvas and painting into it
    // directly.
    private static final boolean IS_MAC = Util.isMac();

    /** The parent ruler */
    private CompositeRuler fParentRuler;
    /**
     * The cached text viewer
     */
    ITextViewer fCachedTextViewer;
    /**
     * The cached text widget
     */
    private StyledText fCachedTextWidget;
    /** The drawable */
    private Canvas fCanvas;
    /** The top pixel of the text widget at the last paint */
    private int fScrollPos;
    /** The internal listener */
    private InternalListener fInternalListener = new InternalListener();
    /** The font of this column */
    private Font fFont;
    /**
     * Indicates whether this column is sensitive to text changes of the
     * viewer's document.
     */
    private boolean fSensitiveToTextChanges = false;
    /** The foreground color */
    private Color fForeground;

    /**
     * Internal Lock to prevent repeated posting to display thread.
     */
    private Object fRunnableLock = new Object();
    /**
     * A flag stating whether a runnable has already been posted to the display
     * thread.
     */
    private boolean fIsRunnablePosted = false;
    /** The mouse handler */
    private MouseHandler fMouseHandler;

    // Breakpoint line numbers are 1-based, while viewer model lines are 0-based, so every
    // comparison against a painted line adds 1.
    private List<BreakPoint> bpList = new ArrayList<>();

    /**
     * 是否为栈顶代码行
     */
    public boolean[] isTopStacks;

    /**
     * 调用栈所在的行号
     */
    private int[] stackLines;

    private DebugForm form;

    // Set when an edit shifts a breakpoint or refreshes its line content; onSuccess reads it to
    // decide on a redraw and then clears it.
    private boolean updateBreakPoint = false;

    public DebugRulerColumn(DebugForm form) {
        super();
        this.form = form;
    }

    public List<BreakPoint> getBpList() {
        return bpList;
    }

    public void setBpList(List<BreakPoint> bpList) {
        this.bpList = bpList;
    }

    public void removeBreakPoint(BreakPoint bp) {
        form.removeBreakPoint(this, bpList, bp);
    }

    // lineNumber is 1-based, so the widget line is read at lineNumber - 1. An existing breakpoint
    // on that line is always removed, and a new one is created only when needAddWhenNotExist is
    // true.
    public void addOrRemoveBreakPoint(Integer lineNumber, boolean needAddWhenNotExist) {
        String lineText = form.getCurDebugSqlTextViewer().getTextWidget().getLine(lineNumber - 1);
        // When StringUtil.isEmpty reports the line empty, nothing is toggled, not even a
        // breakpoint that already sits on it.
        if (StringUtil.isEmpty(lineText)) {
            return;
        }
        BreakPoint removeBp = null;
        // Only the first breakpoint found on the line is considered.
        for (BreakPoint bp : bpList) {
            if (Integer.valueOf(bp.getLineNum()).equals(lineNumber)) {
                removeBp = bp;
                break;
            }
        }
        if (removeBp != null) {
            removeBreakPoint(removeBp);
        } else if (needAddWhenNotExist) {
            BreakPoint bp = new BreakPoint();
            // The new breakpoint's skip flag follows the current selection of the skip-all item.
            if (form.getDebugBottomTabFolder().getBreakPointSkipAllItem().getSelection()) {
                bp.setSkip(true);
            } else {
                bp.setSkip(false);
            }
            bp.setSystemEnable(false);
            bp.setLineNum(lineNumber);
            // 没有调试对象时名称默认为空
            String[] debugNames = new String[] { "", "", "" };
            if (form.getCurDebugSqlTextViewer().getDebugDatabaseObject() != null) {
                debugNames = form.getCurDebugSqlTextViewer().getDebugDatabaseObject().getDebugNames();
            }
            bp.setSchName(debugNames[0]);
            bp.setPkgName(debugNames[1]);
            bp.setMethodName(debugNames[2]);
            bp.setLineContent(lineText);
            // The form receives this column and the live list along with the new breakpoint.
            form.addBreakPoint(this, bpList, bp);
        }
    }

    public void removeAllBreakPoints() {
        // A new list replaces the old one, so a list obtained earlier from getBpList keeps its old
        // contents; the ruler is then repainted at once.
        bpList = new ArrayList<BreakPoint>();
        redraw();
    }

    /**
     * Return the color to be used for painting the background.
     *
     * @param display the display the returned color belongs to
     * @return the color to be used for painting the background
     */
    private Color getBackground(Display display) {
        // The color is created lazily and recreated if it was disposed; handleDispose releases it.
        if (fBackground == null || fBackground.isDisposed())
            fBackground = new Color(display, 236, 233, 216);
        return fBackground;
    }

    /** The cached background color */
    private Color fBackground;

    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#getControl()
     */
    public Control getControl() {
        return fCanvas;
    }

    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#getWidth()
     */
    public int getWidth() {
        // Fixed width in pixels, independent of the font.
        return 16;
    }

    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#createControl(org
     * .eclipse.jface.text.source.CompositeRuler, org.eclipse.swt.widgets.Composite
     * )
     */
    public Control createControl(CompositeRuler parentRuler, Composite parentControl) {
        fParentRuler = parentRuler;
        fCachedTextViewer = parentRuler.getTextViewer();
        fCachedTextWidget = fCachedTextViewer.getTextWidget();
        fCanvas = new Canvas(parentControl, SWT.NO_FOCUS) {
            /*
             * Only the column's own mouse handler receives all mouse events;
             * other listeners are registered for double clicks only.
             */
            @Override
            public void addMouseListener(MouseListener listener) {
                if (listener == fMouseHandler) {
                    super.addMouseListener(listener);
                } else {
                    TypedListener typedListener = null;
                    if (listener != null)
                        typedListener = new TypedListener(listener);
                    addListener(SWT.MouseDoubleClick, typedListener);
                }
            }
        };
        // A later setForeground call only updates fForeground, which doubleBufferPaint applies to
        // the buffer GC, not to the canvas.
        fCanvas.setBackground(getBackground(fCanvas.getDisplay()));
        fCanvas.setForeground(fForeground);

        fCanvas.addPaintListener(new PaintListener() {

            /*
             * @see PaintListener#paintControl(PaintEvent)
             */
            public void paintControl(PaintEvent event) {
                if (fCachedTextViewer != null) {
                    doubleBufferPaint(event.gc);
                }
            }

        });

        fCanvas.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Runs before the cached viewer is cleared, because it needs the viewer to
                // unregister the listeners.
                handleDispose();
                fCachedTextViewer = null;
                fCachedTextWidget = null;
            }
        });

        // The handler must be assigned before addMouseListener so that the canvas override
        // recognizes it and registers it for every mouse event rather than for double clicks only.
        fMouseHandler = new MouseHandler();
        fCanvas.addMouseListener(fMouseHandler);
        fCanvas.addMouseMoveListener(fMouseHandler);

        if (fCachedTextViewer != null) {
            fCachedTextViewer.addViewportListener(fInternalListener);
            fCachedTextViewer.addTextListener(fInternalListener);

            // The text widget's font is used only when setFont has not supplied one.
            if (fFont == null && fCachedTextWidget != null && !fCachedTextWidget.isDisposed())
                fFont = fCachedTextWidget.getFont();
        }

        if (fFont != null)
            fCanvas.setFont(fFont);
        return fCanvas;
    }

    // Releases what this column registered or allocated: the viewer listeners, the buffer image
    // and the background color.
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

    private void doubleBufferPaint(GC dest) {
        // A canvas with zero width or height is not painted. The buffer is reallocated whenever
        // the canvas size changes, and the finished image is copied to dest in a single drawImage.
        Point size = fCanvas.getSize();
        if (size.x <= 0 || size.y <= 0)
            return;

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
        if (fForeground != null)
            gc.setForeground(fForeground);
        try {
            gc.setBackground(getBackground(fCanvas.getDisplay()));
            gc.fillRectangle(0, 0, size.x, size.y);

            ILineRange visibleLines = JFaceTextUtil.getVisibleModelLines(fCachedTextViewer);
            // Returning here still disposes gc in the finally block, but skips the copy, so dest
            // is left unchanged.
            if (visibleLines == null)
                return;

            // Stored so that viewportChanged can skip a redraw when the vertical position has not
            // moved.
            fScrollPos = fCachedTextWidget.getTopPixel();
            doPaint(gc, visibleLines);
        } finally {
            gc.dispose();
        }

        dest.drawImage(fBuffer, 0, 0);
    }

    /**
     * Returns whether the text widget shows its entire contents.
     */
    private boolean isViewerCompletelyShown() {
        return JFaceTextUtil.isShowingEntireContents(fCachedTextWidget);
    }

    /**
     * 清除调用栈所在行的标记
     */
    public void removeStackLine() {
        this.stackLines = null;
        this.isTopStacks = null;
    }

    /**
     * 设置调用栈所在的行,用箭头标出
     *
     * @param stackLines  调用栈所在的行号
     * @param isTopStacks 对应的行是否为栈顶
     */
    public void setStackLine(int[] stackLines, boolean[] isTopStacks) {
        this.stackLines = stackLines;
        this.isTopStacks = isTopStacks;
    }

    private void doPaint(GC gc, ILineRange visibleLines) {
        Display display = fCachedTextWidget.getDisplay();

        int y = -JFaceTextUtil.getHiddenTopLinePixels(fCachedTextWidget);
        // Exclusive end: the start line plus the number of visible lines.
        int lastLine = end(visibleLines);
        for (Integer line = visibleLines.getStartLine(); line < lastLine; line++) {

            int widgetLine = JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
            if (widgetLine != -1) {
                int lineOffset = fCachedTextWidget.getOffsetAtLine(widgetLine);
                int lineheight = fCachedTextWidget.getLineHeight(lineOffset);

                if (bpList != null) {
                    for (BreakPoint bp : bpList) {
                        if (Integer.valueOf(bp.getLineNum()).equals(line + 1)) {
                            Image image = ImageFactory.getImage(BreakPointImageHandle.getImage(bp.getBreakPointStatus()));
                            paintBreakPoint(line, y, lineheight, gc, display, image);
                            // Only one breakpoint icon is drawn per line, even if several
                            // breakpoints share its number.
                            break;
                        }
                    }
                }

                if (stackLines != null) {
                    for (int i = 0; i < stackLines.length; i++) {
                        int stackLine = stackLines[i];
                        if (stackLine == line + 1) {
                            paintRunLineArrow(line, isTopStacks[i], y, lineheight, gc, display);
                            break;
                        }
                    }
                }
                // Advances by each shown line's height, whether or not anything was drawn on it.
                y += lineheight;
            }
        }

    }

    private int end(ILineRange range) {
        return range.getStartLine() + range.getNumberOfLines();
    }

    // Vertical offset that lines an icon up with the text baseline. Example: a widget baseline of
    // 14 with font ascent 12 and leading 1 gives 1; a negative difference is clamped to 0.
    private int getBaselineBias(GC gc, int widgetLine) {
        int offset = fCachedTextWidget.getOffsetAtLine(widgetLine);
        int widgetBaseline = fCachedTextWidget.getBaseline(offset);
        FontMetrics fm = gc.getFontMetrics();
        int fontBaseline = fm.getAscent() + fm.getLeading();
        int baselineBias = widgetBaseline - fontBaseline;
        return Math.max(0, baselineBias);
    }

    private void paintBreakPoint(int line, int y, int lineheight, GC gc, Display display, Image image) {
        int widgetLine = JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
        int baselineBias = getBaselineBias(gc, widgetLine);
        // The icon is drawn at the left edge, with its top at the row's y plus the baseline
        // offset.
        gc.drawImage(image, 0, y + baselineBias);
    }

    private void paintRunLineArrow(int line, boolean isTopStack, int y, int lineheight, GC gc, Display display) {
        int widgetLine = JFaceTextUtil.modelLineToWidgetLine(fCachedTextViewer, line);
        int baselineBias = getBaselineBias(gc, widgetLine);
        Image image;
        // The top stack frame gets its own arrow image; every other frame on the stack gets the
        // non-top arrow.
        if (isTopStack) {
            image = ImageFactory.getImage(Images.ARROW_TOP);
        } else {
            image = ImageFactory.getImage(Images.ARROW_NON_TOP);
        }
        gc.drawImage(image, 0, y + baselineBias);
    }

    private Image fBuffer;

    /**
     * Posts a runnable into the displays event queue. If a runnable is already
     * posted, the request is ignored.
     */
    private void postRedraw() {
        // Does nothing once the canvas is gone or before it exists.
        if (fCanvas == null || fCanvas.isDisposed())
            return;

        Display d = fCanvas.getDisplay();
        if (d != null) {
            // Under the lock, calls made before the display thread runs fRunnable collapse into a
            // single asyncExec.
            synchronized (fRunnableLock) {
                if (fIsRunnablePosted)
                    return;
                fIsRunnablePosted = true;
            }
            d.asyncExec(fRunnable);
        }
    }

    /**
     * The runnable that is used to update the ruler column in the display
     * thread.
     */
    private Runnable fRunnable = new Runnable() {
        /*
         * @see java.lang.Runnable#run()
         */
        public void run() {
            synchronized (fRunnableLock) {
                // The flag is cleared before repainting, so a request made during the repaint
                // posts a new runnable instead of being dropped.
                fIsRunnablePosted = false;
            }
            redraw();
        }
    };

    /*
     * @see org.eclipse.jface.text.source.IVerticalRulerColumn#redraw()
     */
    public void redraw() {

        // Nothing is painted before createControl or after disposal.
        if (fCachedTextViewer == null || fCanvas == null || fCanvas.isDisposed())
            return;

        // On macOS the canvas is invalidated and updated, so the paint listener does the work;
        // elsewhere the column paints straight into a GC on the canvas.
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

    public void setForeground(Color foreground) {
        fForeground = foreground;
    }

    // Markers come from bpList and the stack arrays, so the annotation model is not stored.
    public void setModel(IAnnotationModel model) {
    }

    public void setFont(Font font) {
        // Applied to the canvas at once if it exists; otherwise createControl applies it.
        fFont = font;
        if (fCanvas != null && !fCanvas.isDisposed()) {
            fCanvas.setFont(fFont);
        }
    }

    /**
     * 获取一个字符串中的换行数
     *
     * @param text
     * @return 换行数
     */
    private int getLines(String text) {
        // Counts line breaks, taking CRLF as one and a lone CR or LF as one each. Example:
        // "a\r\nb\nc\r" gives 3, and null gives 0.
        if (text == null) {
            return 0;
        }
        int count = 0;
        int len = text.length();
        for (int pos = 0; pos < len; pos++) {
            char chr = text.charAt(pos);
            if (chr == '\r') {
                count++;
                if ((pos + 1) < len && text.charAt(pos + 1) == '\n') {
                    // Skips the LF of a CRLF pair so it is not counted twice.
                    pos++;
                }
            } else if (chr == '\n') {
                count++;
            }
        }
        return count;
    }

    class InternalListener implements IViewportListener, ITextListener {
        /**
         * The last redraw state seen in textChanged; while it is false, scrolling does not
         * repaint.
         */
        private boolean fCachedRedrawState = true;

        /*
         * @see IViewportListener#viewportChanged(int)
         */
        public void viewportChanged(int verticalPosition) {
            if (fCachedRedrawState && verticalPosition != fScrollPos) {
                redraw();
            }
        }

        /*
         * @see ITextListener#textChanged(TextEvent)
         */
        public void textChanged(final TextEvent event) {

            // While the viewer's redraw is off, breakpoints are not adjusted for that edit.
            fCachedRedrawState = event.getViewerRedrawState();
            if (!fCachedRedrawState)
                return;

            // 根据新增和被替换的行数调整断点所在行
            List<BreakPoint> delBps = new ArrayList<BreakPoint>();
            int len = bpList.size();
            String content = null;
            String text = event.getText();
            String replacedText = event.getReplacedText();
            int replacedLines =  getLines(replacedText);
            int newLines = getLines(text);

            // The 1-based line containing the edit's offset. A breakpoint on this line keeps its
            // number and only has its content refreshed.
            int startLine = fCachedTextWidget.getLineAtOffset(event.getOffset()) + 1;
            for (int i = 0; i < len; i++) {
                BreakPoint bp = bpList.get(i);
                if (bp.getLineNum() >= startLine) {
                    boolean canChangeLine = true;
                    if (bp.getLineNum() == startLine) {
                        canChangeLine = false;
                    }
                    if (canChangeLine) {
                        bp.setLineNum(bp.getLineNum() + newLines - replacedLines);
                        updateBreakPoint = true;

                        int index = bpList.indexOf(bp);
                        // 移到起始行之前的断点被删除;落在起始行上的断点,除第一个外也被删除
                        if ((index != 0 && bp.getLineNum() == startLine) || bp.getLineNum() < startLine) {
                            delBps.add(bp);
                            continue;
                        }
                    }
                    // A breakpoint that lies past the last widget line, or whose line is now
                    // empty, is queued for deletion; otherwise its stored line content is
                    // refreshed.
                    if (bp.getLineNum() > fCachedTextWidget.getLineCount()) {
                        delBps.add(bp);
                    } else {
                        content = fCachedTextWidget.getLine(bp.getLineNum() - 1);
                        if (StringUtil.isEmpty(content)) {
                            delBps.add(bp);
                        } else {
                            bp.setLineContent(content);
                            updateBreakPoint = true;
                        }
                    }
                }
            }
            // Deletion goes through the form with delBps as the task result. On success they leave
            // bpList, the breakpoint table is refreshed and a redraw is posted.
            form.removeBreakPoints(delBps, new IDebugAsyncListener<List<BreakPoint>>() {

                @Override
                public void onSuccess(List<BreakPoint> result) {
                    updateBreakPoint = true;
                    bpList.removeAll(result);
                    form.getDebugBottomTabFolder().refreshBreakPointTv();
                    boolean viewerCompletelyShown = isViewerCompletelyShown();
                    if (updateBreakPoint || viewerCompletelyShown || fSensitiveToTextChanges || event.getDocumentEvent() == null)
                        postRedraw();
                    updateBreakPoint = false;
                    // Records whether this edit left all of the text visible; the next edit's
                    // redraw decision reads it.
                    fSensitiveToTextChanges = viewerCompletelyShown;
                }

                @Override
                public void onFailure(Throwable caught) {
                }

                @Override
                public List<BreakPoint> execute() throws Throwable {
                    return delBps;
                }
            });

        }
    }

    /**
     * 处理鼠标点击和双击等的类
     */
    class MouseHandler implements MouseListener, MouseMoveListener {

        public void mouseDoubleClick(MouseEvent event) {
            Integer lineNumber = fParentRuler.getLineOfLastMouseButtonActivity();
            if (lineNumber.equals(-1)) {// -1 表示没有对应的行
                return;
            }
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
            // The ruler line is 0-based, so 1 is added to match breakpoint numbering.
            addOrRemoveBreakPoint(lineNumber + 1, true);
        }

        public void mouseMove(MouseEvent event) {
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }


        public void mouseUp(MouseEvent event) {
        }

        public void mouseDown(MouseEvent event) {
            fParentRuler.setLocationOfLastMouseButtonActivity(event.x, event.y);
        }
    }
}
