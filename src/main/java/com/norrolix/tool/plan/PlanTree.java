package com.norrolix.tool.plan;

import java.util.ArrayList;
import java.util.List;

/**
 * An execution plan as a tree of operators.
 */
public class PlanTree {

	private final PlanTreeNode root;

	private final List<PlanTreeNode> nodes;

	/**
	 * Built by the parser only; every node is numbered before the tree is handed out.
	 */
	PlanTree(PlanTreeNode root) {
		this.root = root;
		this.nodes = new ArrayList<PlanTreeNode>();
		number(root);
	}

	/** Numbers the nodes in execution order: each node after its children. */
	private void number(PlanTreeNode node) {
		for (PlanTreeNode child : node.getPlanChildren()) {
			number(child);
		}
		// Numbered after its children (post-order), so leaves come first and the root gets
		// nodes.size() - 1.
		node.setIndex(nodes.size());
		nodes.add(node);
	}

	public PlanTreeNode getRoot() {
		return root;
	}

	/** All nodes, by index (execution order). */
	public List<PlanTreeNode> getNodes() {
		// The internal list itself; callers must not change it, or indexes stop matching
		// positions.
		return nodes;
	}

}
