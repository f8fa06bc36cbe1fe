/*
 * Two-pane picker for query condition columns: the base composite asks for a left and a right
 * viewer, and both are ConditionTableViewer instances, the left flagged true for the plain column
 * list and the right false for the editable condition grid.
 */
package com.norrolix.manager.editor.table_browse;

import com.norrolix.common.gui.item_choose.ItemChooseTableComposite;
import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;

import org.eclipse.swt.widgets.Composite;

/**
 * 条件字段选择器。
 */
class ConditionChooseComposite extends ItemChooseTableComposite {

	public ConditionChooseComposite(Composite parent, int style) {
		super(parent, style);
	}

	protected ItemChooseTableViewer initLeftTableViewer(Composite parent) {
		// The parent argument is not used; the viewer is created on this composite.
		return new ConditionTableViewer(this, true);
	}

	protected ItemChooseTableViewer initRightTableViewer(Composite parent) {
		return new ConditionTableViewer(this, false);
	}

}
