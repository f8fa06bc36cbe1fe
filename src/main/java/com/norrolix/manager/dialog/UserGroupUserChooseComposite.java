/*
 * Two-table chooser for a user group's members, built from editable PrivilegeTableViewers of the
 * left and right user-group types, with the up and down reordering buttons hidden.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.item_choose.ItemChooseTableComposite;
import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;

import org.eclipse.swt.widgets.Composite;

class UserGroupUserChooseComposite extends ItemChooseTableComposite {

	public UserGroupUserChooseComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected ItemChooseTableViewer initLeftTableViewer(Composite parent) {
		return new PrivilegeTableViewer(parent, PrivilegeTableViewer.TYPE_USER_GROUP_LEFT,
				true);
	}

	@Override
	protected ItemChooseTableViewer initRightTableViewer(Composite parent) {
		return new PrivilegeTableViewer(parent, PrivilegeTableViewer.TYPE_USER_GROUP_RIGHT, true) {
			@Override
			public void removeElements(Object[] elements) {
				// The column-1 cell editor is closed before rows are removed, and editors are then
				// rebuilt for every element left, so no editor is left on a removed row.
				deactiveCellEditor(1);
				super.remove(elements);
				// re-create cell editors for the elements that remain
				for (Object element : this.elements) {
					initCellEidtor(element);
				}
			}
		};
	}
	
	@Override
	protected boolean showUpAndDown() {
		return false;
	}
}
