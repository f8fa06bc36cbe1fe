package com.norrolix.manager.view.navigator.tree.node;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.manager.model.FilterConstraint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Items filed in folders under a name filter: a folder whose name fails the filter shows when an
 * item in it passes.
 */
class FolderableNodeTest {

	/** The navigator reads its preferences through the editors plug-in; outside a workbench it gets an empty store. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@Test
	void aMatchingItemInANewFolderStaysInTheTree() {
		FilterConstraint cons = new FilterConstraint();
		cons.setFilterValue("ORDERS");
		FolderableNode owner = new FolderableNode(null, "Jobs");
		owner.setCons(cons);
		owner.addChild(new NavigatorTreeNode(null, "ORDERS_NIGHTLY"), new String[] { "NIGHTLY" }, 0);
		assertEquals(1, owner.getChildCount());
	}
}
