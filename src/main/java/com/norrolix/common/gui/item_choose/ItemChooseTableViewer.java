package com.norrolix.common.gui.item_choose;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.norrolix.common.gui.table.CommonTableViewer;

/**
 * One side of an {@link ItemChooseTableComposite}: a table of items that items are moved into
 * ({@link #addElements(Object[])}) and out of ({@link #removeElements(Object[])}).
 */
public class ItemChooseTableViewer extends CommonTableViewer {

	public ItemChooseTableViewer(Composite parent) {
		// Several rows can be selected, so several items move at once.
		super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	/** takes in items moved from the other side */
	protected void addElements(Object[] elements) {
		// Null or empty input is ignored.
		if (elements != null && elements.length > 0) {
			add(elements);
		}
	}

	/** gives up items moved to the other side */
	protected void removeElements(Object[] elements) {
		// Null or empty input is ignored.
		if (elements != null && elements.length > 0) {
			remove(elements);
		}
	}
}
