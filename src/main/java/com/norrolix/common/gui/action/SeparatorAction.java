package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;

/**
 * Stands for a separator in a list of actions; menus built from the list put
 * {@link #getSeparator()} in its place.
 */
public class SeparatorAction extends Action {

	public SeparatorAction() {
		super();
		// Disabled so that running it from a list of actions does nothing; it only marks where a
		// separator goes.
		setEnabled(false);
	}

	/** a new separator contribution for a menu or tool bar */
	public Separator getSeparator() {
		return new Separator();
	}
}
