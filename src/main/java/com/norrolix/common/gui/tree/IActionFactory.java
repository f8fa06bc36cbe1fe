package com.norrolix.common.gui.tree;

import org.eclipse.jface.action.IAction;

/**
 * A node that offers actions for its context menu.
 */
public interface IActionFactory {

	/** the actions when this node alone is selected */
	IAction[] getSingleActions();

	/** the actions when this node is selected together with others */
	IAction[] getMultiActions();
}
