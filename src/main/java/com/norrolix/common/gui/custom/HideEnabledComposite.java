package com.norrolix.common.gui.custom;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite whose children can be hidden so that they take no space: a hidden child is invisible
 * and left out of a grid layout; with a stack layout the shown child becomes the top one.
 */
public class HideEnabledComposite extends Composite {

	public HideEnabledComposite(Composite parent, int style) {
		super(parent, style);
	}

	/** shows the child and gives it its place in the layout */
	public void show(Control child) {
		// exclude only works when the child's layout data is GridData. Under other layouts only
		// the visibility changes.
		setExcluded(child, false);
		if (getLayout() instanceof StackLayout) {
			((StackLayout) getLayout()).topControl = child;
		}
		child.setVisible(true);
		relayout();
	}

	/** hides the child and takes it out of the layout */
	public void hide(Control child) {
		setExcluded(child, true);
		// Clears the top control only when it is this child, so hiding another child leaves the
		// shown one in place.
		if (getLayout() instanceof StackLayout && ((StackLayout) getLayout()).topControl == child) {
			((StackLayout) getLayout()).topControl = null;
		}
		child.setVisible(false);
		relayout();
	}

	private static void setExcluded(Control child, boolean exclude) {
		if (child.getLayoutData() instanceof GridData) {
			((GridData) child.getLayoutData()).exclude = exclude;
		}
	}

	private void relayout() {
		// The parent is laid out too, because this composite's preferred size changes when a child
		// is shown or hidden.
		layout(true, true);
		if (getParent() != null) {
			getParent().layout(true, true);
		}
	}
}
