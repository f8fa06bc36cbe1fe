package com.norrolix.common.gui.text.highlight.match;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IPaintPositionManager;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Frames the two ends of the block at the caret (as {@link DefaultPairMatcher} finds it): the opening
 * token and the closing one.
 */
public abstract class MatchingPairPainter implements IPainter, PaintListener {

	private final ITextViewer viewer;

	private final DefaultPairMatcher matcher;

	private Color color;

	private IRegion region;

	private boolean active;

	protected MatchingPairPainter(ITextViewer viewer, DefaultPairMatcher matcher) {
		this.viewer = viewer;
		this.matcher = matcher;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	@Override
	public void paint(int reason) {
		IDocument document = viewer.getDocument();
		StyledText text = viewer.getTextWidget();
		if (document == null || text == null || text.isDisposed()) {
			deactivate(false);
			return;
		}
		// The caret is taken as the start of the selection.
		int caret = viewer.getSelectedRange().x;
		IRegion newRegion = matcher.match(document, caret);
		// Region equality compares offset and length. Redrawing only on change keeps repaints from
		// repeating on every paint call.
		if (newRegion == null ? region == null : newRegion.equals(region)) {
			return;
		}
		region = newRegion;
		active = region != null;
		text.redraw();
	}

	@Override
	public void deactivate(boolean redraw) {
		if (active) {
			active = false;
			region = null;
			// The widget may already be disposed.
			if (redraw && viewer.getTextWidget() != null && !viewer.getTextWidget().isDisposed()) {
				viewer.getTextWidget().redraw();
			}
		}
	}

	@Override
	public void dispose() {
		region = null;
		active = false;
	}

	@Override
	public void setPositionManager(IPaintPositionManager manager) {
		// the painter keeps no positions of its own; the region is found again on every paint
	}

	@Override
	public void paintControl(PaintEvent event) {
		// A local copy, so the region cannot turn null halfway through drawing.
		IRegion current = region;
		IDocument document = viewer.getDocument();
		if (!active || current == null || document == null) {
			return;
		}
		String text = document.get();
		int start = current.getOffset();
		int end = current.getOffset() + current.getLength();
		// Lengths are recomputed from the text: a run of letters and digits, or 1 for a bracket.
		// For an END IF closer only "IF" (length 2) is framed.
		int leftLength = tokenLengthFrom(text, start);
		int rightLength = tokenLengthBefore(text, end);
		if (color != null) {
			event.gc.setForeground(color);
		}
		draw(event.gc, start, leftLength);
		draw(event.gc, end - rightLength, rightLength);
	}

	private static int tokenLengthFrom(String text, int start) {
		int i = start;
		while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) {
			i++;
		}
		return Math.max(1, i - start);
	}

	private static int tokenLengthBefore(String text, int end) {
		int i = end;
		while (i > 0 && Character.isLetterOrDigit(text.charAt(i - 1))) {
			i--;
		}
		return Math.max(1, end - i);
	}

	/**
	 * Frames a range of the text widget. It is given document offsets; a viewer that folds text maps
	 * them to widget offsets in its override before calling this.
	 */
	protected void draw(GC gc, int widgetOffset, int length) {
		StyledText text = viewer.getTextWidget();
		// Skips ranges beyond the widget's text, such as a region left over after the text shrank.
		if (widgetOffset < 0 || widgetOffset + length > text.getCharCount()) {
			return;
		}
		Rectangle bounds = text.getTextBounds(widgetOffset, widgetOffset + length - 1);
		// One is subtracted so the frame stays inside the token's bounds.
		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}
}
