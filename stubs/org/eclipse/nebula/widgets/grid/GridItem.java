/*
 * Stands in for Nebula Grid's GridItem (not served from Maven Central): a row of a Grid, or a node when the
 * grid is a tree, with a text and image per column and a row header text and image.
 */
package org.eclipse.nebula.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TreeItem;

public class GridItem extends Item {

	private final Grid parent;

	private final TreeItem treeItem;

	private String headerText;

	private Image headerImage;

	public GridItem(Grid parent, int style) {
		this(parent, style, -1);
	}

	/** A root item at an index among the root items (-1: last). */
	public GridItem(Grid parent, int style, int index) {
		super(parent, style);
		this.parent = parent;
		treeItem = index < 0 ? new TreeItem(parent.getTree(), SWT.NONE) : new TreeItem(parent.getTree(), SWT.NONE, index);
		bind();
	}

	public GridItem(GridItem parentItem, int style) {
		this(parentItem, style, -1);
	}

	/** A child item at an index among the parent's children (-1: last). */
	public GridItem(GridItem parentItem, int style, int index) {
		super(parentItem.getParent(), style);
		this.parent = parentItem.getParent();
		treeItem = index < 0 ? new TreeItem(parentItem.treeItem, SWT.NONE) : new TreeItem(parentItem.treeItem, SWT.NONE, index);
		bind();
	}

	private void bind() {
		treeItem.setData(Grid.ITEM_KEY, this);
		treeItem.addListener(SWT.Dispose, event -> {
			if (!isDisposed()) {
				super.dispose();
			}
		});
	}

	TreeItem getTreeItem() {
		return treeItem;
	}

	public Grid getParent() {
		checkWidget();
		return parent;
	}

	public GridItem getParentItem() {
		checkWidget();
		return Grid.toGridItem(treeItem.getParentItem());
	}

	public GridItem[] getItems() {
		checkWidget();
		List<GridItem> items = new ArrayList<GridItem>();
		for (TreeItem child : treeItem.getItems()) {
			GridItem item = Grid.toGridItem(child);
			if (item != null) {
				items.add(item);
			}
		}
		return items.toArray(new GridItem[items.size()]);
	}

	public int getItemCount() {
		checkWidget();
		return treeItem.getItemCount();
	}

	public boolean hasChildren() {
		checkWidget();
		return treeItem.getItemCount() > 0;
	}

	public boolean isExpanded() {
		checkWidget();
		return treeItem.getExpanded();
	}

	public void setExpanded(boolean expanded) {
		checkWidget();
		treeItem.setExpanded(expanded);
	}

	/** Whether the row is shown, i.e. all its ancestors are expanded. */
	public boolean isVisible() {
		checkWidget();
		for (TreeItem ancestor = treeItem.getParentItem(); ancestor != null; ancestor = ancestor.getParentItem()) {
			if (!ancestor.getExpanded()) {
				return false;
			}
		}
		return true;
	}

	public boolean getChecked() {
		checkWidget();
		return treeItem.getChecked();
	}

	public void setChecked(boolean checked) {
		checkWidget();
		treeItem.setChecked(checked);
	}

	public boolean getGrayed() {
		checkWidget();
		return treeItem.getGrayed();
	}

	public void setGrayed(boolean grayed) {
		checkWidget();
		treeItem.setGrayed(grayed);
	}

	public String getText(int column) {
		checkWidget();
		return treeItem.getText(parent.toTreeColumn(column));
	}

	public void setText(int column, String text) {
		checkWidget();
		// This stub turns null into an empty text, whereas Nebula's GridItem rejects null with an
		// SWT error.
		treeItem.setText(parent.toTreeColumn(column), text == null ? "" : text);
	}

	@Override
	public String getText() {
		return getText(0);
	}

	@Override
	public void setText(String text) {
		setText(0, text);
	}

	public Image getImage(int column) {
		checkWidget();
		return treeItem.getImage(parent.toTreeColumn(column));
	}

	public void setImage(int column, Image image) {
		checkWidget();
		treeItem.setImage(parent.toTreeColumn(column), image);
	}

	@Override
	public Image getImage() {
		return getImage(0);
	}

	@Override
	public void setImage(Image image) {
		setImage(0, image);
	}

	/** The bounds of a cell, relative to the grid. */
	public Rectangle getBounds(int column) {
		checkWidget();
		return treeItem.getBounds(parent.toTreeColumn(column));
	}

	public Color getForeground(int column) {
		checkWidget();
		return treeItem.getForeground(parent.toTreeColumn(column));
	}

	public void setForeground(int column, Color color) {
		checkWidget();
		treeItem.setForeground(parent.toTreeColumn(column), color);
	}

	public void setForeground(Color color) {
		checkWidget();
		treeItem.setForeground(color);
	}

	public Color getBackground(int column) {
		checkWidget();
		return treeItem.getBackground(parent.toTreeColumn(column));
	}

	public void setBackground(int column, Color color) {
		checkWidget();
		treeItem.setBackground(parent.toTreeColumn(column), color);
	}

	public void setBackground(Color color) {
		checkWidget();
		treeItem.setBackground(color);
	}

	public void setFont(int column, Font font) {
		checkWidget();
		treeItem.setFont(parent.toTreeColumn(column), font);
	}

	/** The row header text; null shows the row number. */
	public String getHeaderText() {
		checkWidget();
		return headerText;
	}

	public void setHeaderText(String headerText) {
		checkWidget();
		this.headerText = headerText;
		parent.getTree().redraw();
	}

	public Image getHeaderImage() {
		checkWidget();
		return headerImage;
	}

	public void setHeaderImage(Image headerImage) {
		checkWidget();
		this.headerImage = headerImage;
		parent.getTree().redraw();
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		if (!treeItem.isDisposed()) {
			treeItem.dispose();
		}
		if (!isDisposed()) {
			super.dispose();
		}
	}

	@Override
	protected void checkSubclass() {
		// subclassing is allowed
	}
}
