/*
 * Marker interface with no members, tagging folder nodes such as DomainsNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

public interface ERDFolderNode {
	
}
