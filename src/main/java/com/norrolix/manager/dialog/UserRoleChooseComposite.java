/*
 * Two-list chooser for users and roles with no up/down buttons: both sides use
 * UserRoleTableViewer, which the constructor's casts depend on, and the showSubType flag is passed
 * to both.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.item_choose.ItemChooseTableComposite;
import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;

import org.eclipse.swt.widgets.Composite;

class UserRoleChooseComposite extends ItemChooseTableComposite {
	public UserRoleChooseComposite(Composite parent, int style, boolean showSubType) {
		super(parent, style);
		((UserRoleTableViewer) getTableViewer(true)).setShowSubType(showSubType);
		((UserRoleTableViewer) getTableViewer(false)).setShowSubType(showSubType);
	}

	protected ItemChooseTableViewer initRightTableViewer(Composite parent) {
		return new UserRoleTableViewer(parent);
	}

	protected ItemChooseTableViewer initLeftTableViewer(Composite parent) {
		return new UserRoleTableViewer(parent);
	}

	protected boolean showUpAndDown() {
		return false;
	}
}
