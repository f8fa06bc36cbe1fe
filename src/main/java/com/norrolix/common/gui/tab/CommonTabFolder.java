package com.norrolix.common.gui.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A tab folder in the workbench look: the selected tab is drawn in the active colors while the folder
 * has focus ({@link #setActive(boolean)}). Subclasses set themselves up in {@link #init()}, which the
 * constructor calls.
 */
public class CommonTabFolder extends CTabFolder {

	/** the image of the tabs added next */
	private Image tabImage;

	public CommonTabFolder(Composite parent, int style) {
		super(parent, style);
		// init runs before any subclass field initializers, so an override must not rely on fields
		// set in those initializers.
		init();
	}

	/** sets the folder up; subclasses add their tabs here after calling it */
	protected void init() {
		setSimple(false);
		// The folder starts in the inactive colors until it is made active.
		setActive(false);
	}

	/**
	 * Draws the selected tab in the active (title) colors or the inactive ones.
	 */
	public void setActive(boolean active) {
		Display display = getDisplay();
		if (active) {
			// Two colors with one percent of 100 give a vertical gradient from the first color to
			// the second across the whole tab.
			setSelectionBackground(
					new Color[] { display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
							display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT) },
					new int[] { 100 }, true);
			setSelectionForeground(display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		} else {
			setSelectionBackground(
					new Color[] { display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND),
							display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT) },
					new int[] { 100 }, true);
			setSelectionForeground(display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		}
	}

	/** sets the image of the tabs added from now on */
	public void setTabImage(Image image) {
		this.tabImage = image;
	}

	/**
	 * Adds a tab showing the control (created with this folder as parent).
	 * @param closeable whether the tab has a close button
	 */
	public CTabItem addControl(Composite control, String title, boolean closeable) {
		CTabItem item = new CTabItem(this, closeable ? SWT.CLOSE : SWT.NONE);
		item.setText(title);
		// Only tabs added after setTabImage get the image; earlier tabs keep theirs.
		if (tabImage != null) {
			item.setImage(tabImage);
		}
		item.setControl(control);
		return item;
	}

	/** adds a closeable tab showing the control */
	public CTabItem addControl(Composite control, String title) {
		return addControl(control, title, true);
	}

	/** the tab height that fits the composite put at the top right */
	public int computeTabHeight(Composite topRight) {
		Point size = topRight.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// At least the current tab height, and tall enough that the top-right composite is not
		// clipped.
		return Math.max(size.y, getTabHeight());
	}
}
