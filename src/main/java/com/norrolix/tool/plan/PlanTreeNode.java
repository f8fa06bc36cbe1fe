package com.norrolix.tool.plan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.norrolix.common.tree.AbstractTreeNode;

/**
 * One operator of an execution plan: its name (e.g. NSET2), cost, rows (card), row width
 * (cpuTime), the text after the brackets (content), its depth (level) and its execution order
 * (index: children run before their parent, so the root has the largest index).
 */
public class PlanTreeNode extends AbstractTreeNode {

	private final String name;

	private final String content;

	private final long cost;

	private final long card;

	private final long cpuTime;

	private final int level;

	/**
	 * Set by PlanTree when the tree is built; 0 until then.
	 */
	private int index;

	/**
	 * The plan's own child list, filled by the parser; loadChildren hands it to the generic tree.
	 */
	private final List<PlanTreeNode> planChildren = new ArrayList<PlanTreeNode>();

	public PlanTreeNode(PlanTreeNode parent, String name, long cost, long card, long cpuTime, String content, int level) {
		super(parent, name);
		this.name = name;
		this.cost = cost;
		this.card = card;
		this.cpuTime = cpuTime;
		this.content = content;
		this.level = level;
	}

	void addPlanChild(PlanTreeNode child) {
		planChildren.add(child);
	}

	/** The operators whose output this one consumes, in plan order. */
	public List<PlanTreeNode> getPlanChildren() {
		return Collections.unmodifiableList(planChildren);
	}

	public PlanTreeNode getPlanParent() {
		return (PlanTreeNode) getParent();
	}

	@Override
	protected void loadChildren() {
		// Adds every plan child, in plan order.
		for (PlanTreeNode child : planChildren) {
			addChild(child);
		}
	}

	@Override
	public boolean hasChildren() {
		// Answers from the plan list, so a node reports children before loadChildren has run.
		return !planChildren.isEmpty();
	}

	@Override
	public String getText() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public long getCost() {
		return cost;
	}

	public long getCard() {
		return card;
	}

	public long getCpuTime() {
		return cpuTime;
	}

	public int getLevel() {
		return level;
	}

	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

}
