/*
 * Lays out two controls with its own layout: each control's bounds come from divideLocation, the
 * first control's share of the client area once the sash's 4 pixels are taken away. The sash
 * listener turns a drag into a new divideLocation and lays out again. Both controls must be set
 * before the sash is shown; with only one set, that control fills the whole area.
 */
package com.norrolix.common.gui.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;

/**
 * Two controls split by a movable sash: above and below (SWT.VERTICAL) or left and right
 * (SWT.HORIZONTAL). The first control takes the divide location's share of the space; dragging the
 * sash keeps each control at least {@link #getMinimizeVerticalSpacing()} pixels.
 */
public class SplitComposite extends Composite {

	private static final int SASH_WIDTH = 4;

	private final boolean vertical;

	private final Sash sash;

	private Control firstControl;

	private Control secondControl;

	private double divideLocation = 0.5;

	public SplitComposite(Composite parent, int style) {
		super(parent, SWT.NONE);
		// A style without SWT.HORIZONTAL, such as SWT.NONE, gives the above-and-below split.
		vertical = (style & SWT.HORIZONTAL) == 0;
		// Stacking the controls vertically needs a sash lying across them, so the sash style is
		// the opposite of the split direction.
		sash = new Sash(this, vertical ? SWT.HORIZONTAL : SWT.VERTICAL);
		sash.addListener(SWT.Selection, e -> {
			Rectangle area = getClientArea();
			int total = (vertical ? area.height : area.width) - SASH_WIDTH;
			if (total <= 0) {
				return;
			}
			int min = getMinimizeVerticalSpacing();
			int position = vertical ? e.y - area.y : e.x - area.x;
			// Keeps each side at least min pixels; if min is more than half of total, the result
			// is min. Writing the clamped value back into the event moves the sash's drag feedback
			// to that spot.
			position = Math.max(min, Math.min(total - min, position));
			if (vertical) {
				e.y = area.y + position;
			} else {
				e.x = area.x + position;
			}
			// For example, a client height of 204 gives a total of 200, and dragging to 50 stores
			// 0.25.
			divideLocation = (double) position / total;
			layout(true);
		});
		setLayout(new SplitLayout());
	}

	/** the least size of each control when the sash is dragged */
	protected int getMinimizeVerticalSpacing() {
		// Used as the least size for both orientations; at 0 the sash can be dragged to either
		// edge.
		return 0;
	}

	public void setFirstControl(Control control) {
		this.firstControl = control;
		layout(true);
	}

	public void setSecondControl(Control control) {
		this.secondControl = control;
		layout(true);
	}

	/** @param location the first control's share of the space, from 0 to 1 */
	public void setDivideLocation(double location) {
		// Values outside the range are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
		this.divideLocation = Math.max(0, Math.min(1, location));
		layout(true);
	}

	private class SplitLayout extends Layout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			// Each control is measured with the width hint and a free height, whichever the
			// orientation.
			Point first = firstControl == null ? new Point(0, 0) : firstControl.computeSize(wHint, SWT.DEFAULT, flushCache);
			Point second = secondControl == null ? new Point(0, 0) : secondControl.computeSize(wHint, SWT.DEFAULT, flushCache);
			if (vertical) {
				return new Point(Math.max(first.x, second.x), first.y + second.y + SASH_WIDTH);
			}
			return new Point(first.x + second.x + SASH_WIDTH, Math.max(first.y, second.y));
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			if (firstControl == null || secondControl == null) {
				Control only = firstControl != null ? firstControl : secondControl;
				if (only != null) {
					only.setBounds(area);
				}
				sash.setVisible(false);
				return;
			}
			sash.setVisible(true);
			int total = (vertical ? area.height : area.width) - SASH_WIDTH;
			// With height 204 and location 0.5: total is 200, the first control gets 100, the sash
			// sits at 100 and the second control starts at 104 with 100. If total is negative,
			// both sizes become 0.
			int first = (int) Math.round(Math.max(0, total) * divideLocation);
			if (vertical) {
				firstControl.setBounds(area.x, area.y, area.width, first);
				sash.setBounds(area.x, area.y + first, area.width, SASH_WIDTH);
				secondControl.setBounds(area.x, area.y + first + SASH_WIDTH, area.width, Math.max(0, total - first));
			} else {
				firstControl.setBounds(area.x, area.y, first, area.height);
				sash.setBounds(area.x + first, area.y, SASH_WIDTH, area.height);
				secondControl.setBounds(area.x + first + SASH_WIDTH, area.y, Math.max(0, total - first), area.height);
			}
		}
	}
}
