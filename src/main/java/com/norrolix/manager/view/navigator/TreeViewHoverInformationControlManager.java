/*
 * Shows hover popups for the database navigator tree. When the hover preference is on and the
 * mouse rests over a cell, computeInformation wraps that cell's node in a
 * TreeViewInfomationControlInput and hands it over with a small subject area at the mouse. Popups
 * are minimized TreeViewInformationControl instances of at least 200 by 60, linked back to this
 * manager and its creator. The same creator is given to the replacer set up for the viewer.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.jface.text.AbstractHoverInformationControlManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.navigator.CommonViewer;

public class TreeViewHoverInformationControlManager extends
		AbstractHoverInformationControlManager {
	private CommonViewer fviewer = null;

	public TreeViewHoverInformationControlManager(CommonViewer viewer) {
		super(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {

				return createInformationControl(parent);
			}
		});
		// The creator passed to super is replaced here; this field is the one the superclass uses
		// to build popups, and the replacer gets it too.
		this.fInformationControlCreator = new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {

				TreeViewInformationControl c = new TreeViewInformationControl(
						parent);
				c.setCreator(this);
				c.setManager(TreeViewHoverInformationControlManager.this);
				c.setMinimized(true);
				c.setMinimumSize(200, 60);
				return c;
			}

		};
		this.fviewer = viewer;
		getInternalAccessor().setInformationControlReplacer(
				new TreeViewInformationControlReplacer(
						this.fInformationControlCreator, viewer));
	}

	protected void computeInformation() {
		if (!ManagerPreference.isNavigatorHoverEnable()) {
			// A null input keeps any popup from showing for this hover.
			setInformation(null, null);
			return;
		}
		Point location = getHoverEventLocation();
		ViewerCell viewrCell = fviewer.getCell(location);
		if (viewrCell == null) {
			setInformation(null, null);
			return;
		}
		NavigatorTreeNode elem = (NavigatorTreeNode) viewrCell.getElement();
		Rectangle rect = new Rectangle(location.x, location.y, 10, 10);
		TreeViewInfomationControlInput input = new TreeViewInfomationControlInput(
				elem);
		setInformation(input, rect);
	}

	@Override
	protected void hideInformationControl() {
		super.hideInformationControl();
	}

}
