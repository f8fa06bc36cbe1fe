/*
 * Lets a tree node report its DiagramNodeType and its schema name; FunctionNode reports FUNCTION.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.manager.model.erd.DiagramNodeType;

public interface IDiagramNode {

	public DiagramNodeType getType();

	public String getSchemaName();

}
