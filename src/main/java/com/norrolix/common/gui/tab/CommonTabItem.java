package com.norrolix.common.gui.tab;

import org.eclipse.swt.custom.CTabItem;

/**
 * A tab of a {@link CommonTabFolder}.
 */
public class CommonTabItem extends CTabItem {

	public CommonTabItem(CommonTabFolder parent, int style) {
		super(parent, style);
	}

	/**
	 * Empty so that SWT's subclass check does not reject this class.
	 */
	@Override
	protected void checkSubclass() {
		// a plain tab item with nothing of its own; subclassing is safe
	}
}
