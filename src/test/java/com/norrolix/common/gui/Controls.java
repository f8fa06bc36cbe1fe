package com.norrolix.common.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Looks controls up in a widget tree, for the tests that drive a dialog, a page or a view. */
public final class Controls {

	private Controls() {
	}

	/** the controls of the type under the parent, depth first in creation order */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// getChildren gives only direct children, hence the recursion; a match that is itself a
		// Composite is still searched.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}
}
