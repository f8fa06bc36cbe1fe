/*
 * Stands in for Nebula Grid's GridColumn (not served from Maven Central): a column of a Grid, with its header
 * text and image, width, alignment and whether the user may move or resize it.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeColumn;

public class GridColumn extends Item {

	private final Grid parent;

	private final TreeColumn treeColumn;

	/** The width while hidden, to restore when shown again; -1 while shown. */
	private int hiddenWidth = -1;

	public GridColumn(Grid parent, int style) {
		this(parent, style, -1);
	}

	/** A column at an index among the grid's columns (-1: last). */
	public GridColumn(Grid parent, int style, int index) {
		super(parent, style);
		this.parent = parent;
		int alignment = style & (SWT.LEFT | SWT.CENTER | SWT.RIGHT);
		int count = parent.getColumnCount();
		int treeIndex = parent.toTreeColumn(index < 0 || index > count ? count : index);
		treeColumn = new TreeColumn(parent.getTree(), alignment == 0 ? SWT.LEFT : alignment, treeIndex);
		parent.addColumn(this, index);
		for (int eventType : new int[] { SWT.Selection, SWT.DefaultSelection, SWT.Resize, SWT.Move }) {
			treeColumn.addListener(eventType, this::forward);
		}
		treeColumn.addListener(SWT.Dispose, event -> {
			if (!isDisposed()) {
				parent.removeColumn(this);
				super.dispose();
			}
		});
	}

	private void forward(Event treeEvent) {
		Event event = new Event();
		event.detail = treeEvent.detail;
		event.stateMask = treeEvent.stateMask;
		event.time = treeEvent.time;
		notifyListeners(treeEvent.type, event);
	}

	TreeColumn getTreeColumn() {
		return treeColumn;
	}

	public Grid getParent() {
		checkWidget();
		return parent;
	}

	@Override
	public String getText() {
		checkWidget();
		return treeColumn.getText();
	}

	@Override
	public void setText(String text) {
		checkWidget();
		// This stub turns null into an empty text, whereas Nebula's GridColumn rejects null with
		// the IllegalArgumentException of SWT's Item.
		treeColumn.setText(text == null ? "" : text);
	}

	@Override
	public Image getImage() {
		checkWidget();
		return treeColumn.getImage();
	}

	@Override
	public void setImage(Image image) {
		checkWidget();
		treeColumn.setImage(image);
	}

	public int getWidth() {
		checkWidget();
		// While the column is hidden, this stub returns 0, because setVisible empties the tree
		// column; Nebula's GridColumn keeps returning the width last set.
		return treeColumn.getWidth();
	}

	public void setWidth(int width) {
		checkWidget();
		if (hiddenWidth >= 0) {
			hiddenWidth = width;
		} else {
			treeColumn.setWidth(width);
		}
	}

	public int getAlignment() {
		checkWidget();
		return treeColumn.getAlignment();
	}

	public void setAlignment(int alignment) {
		checkWidget();
		treeColumn.setAlignment(alignment);
	}

	public boolean getMoveable() {
		checkWidget();
		return treeColumn.getMoveable();
	}

	public void setMoveable(boolean moveable) {
		checkWidget();
		treeColumn.setMoveable(moveable);
	}

	public boolean getResizeable() {
		checkWidget();
		return treeColumn.getResizable();
	}

	public void setResizeable(boolean resizeable) {
		checkWidget();
		treeColumn.setResizable(resizeable);
	}

	public void setHeaderTooltip(String tooltip) {
		checkWidget();
		treeColumn.setToolTipText(tooltip);
	}

	public boolean isVisible() {
		checkWidget();
		return hiddenWidth < 0;
	}

	/** A hidden column keeps its place with no width. */
	public void setVisible(boolean visible) {
		checkWidget();
		if (!visible && hiddenWidth < 0) {
			hiddenWidth = treeColumn.getWidth();
			treeColumn.setWidth(0);
		} else if (visible && hiddenWidth >= 0) {
			treeColumn.setWidth(hiddenWidth);
			hiddenWidth = -1;
		}
	}

	/** Sizes the column to its header and cells. */
	public void pack() {
		checkWidget();
		treeColumn.pack();
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		removeTypedListener(SWT.Selection, listener);
		removeTypedListener(SWT.DefaultSelection, listener);
	}

	public void addControlListener(ControlListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Resize, SWT.Move);
	}

	public void removeControlListener(ControlListener listener) {
		checkWidget();
		removeTypedListener(SWT.Resize, listener);
		removeTypedListener(SWT.Move, listener);
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		if (!treeColumn.isDisposed()) {
			treeColumn.dispose();
		}
		if (!isDisposed()) {
			parent.removeColumn(this);
			super.dispose();
		}
	}

	@Override
	protected void checkSubclass() {
		// subclassing is allowed
	}
}
