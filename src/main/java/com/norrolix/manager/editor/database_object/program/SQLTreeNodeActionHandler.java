/*
 * Subclasses decide which actions each SQL tree node offers.
 */
package com.norrolix.manager.editor.database_object.program;

import org.eclipse.jface.action.IAction;

public abstract class SQLTreeNodeActionHandler {
	
	public abstract IAction[] getActions(SQLTreeNode node);

}
