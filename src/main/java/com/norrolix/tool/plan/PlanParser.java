package com.norrolix.tool.plan;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the plan text the server returns for EXPLAIN: one operator a line, indented by depth,
 * optionally preceded by a line number, e.g. {@code 2     #PRJT2: [1, 1, 30]; exp_num(1)}.
 * A line's parent is the nearest line above it that is indented less.
 */
public class PlanParser {

	/**
	 * Groups: 1 is the indentation after an optional line number, 2 the name up to ':' or '[', 3
	 * the bracket contents, 4 the text after an optional ';'. For "2     #PRJT2: [1, 1, 30];
	 * exp_num(1)": indent 5, "PRJT2", "1, 1, 30", "exp_num(1)".
	 */
	private static final Pattern NODE_LINE = Pattern
			.compile("^(?:\\s*\\d+(?=\\s))?(\\s*)#([^:\\[]+?)\\s*:\\s*\\[([^\\]]*)\\]\\s*;?\\s*(.*)$"); //$NON-NLS-1$

	private static final class Entry {
		final int indent;
		final PlanTreeNode node;

		Entry(int indent, PlanTreeNode node) {
			this.indent = indent;
			this.node = node;
		}
	}

	/**
	 * @throws IllegalArgumentException when the text has no operator line, a second top-level
	 *             operator, or a line whose brackets do not hold three numbers
	 */
	public PlanTree parse(String explainPlan) {
		if (explainPlan == null) {
			throw new IllegalArgumentException("No execution plan"); //$NON-NLS-1$
		}
		PlanTreeNode root = null;
		Deque<Entry> path = new ArrayDeque<Entry>();
		for (String line : explainPlan.split("\\r?\\n")) { //$NON-NLS-1$
			Matcher matcher = NODE_LINE.matcher(line);
			// Lines that are not operators, such as headers or blanks, are skipped.
			if (!matcher.matches()) {
				continue;
			}
			// A tab counts as four spaces of indentation.
			int indent = matcher.group(1).replace("\t", "    ").length(); //$NON-NLS-1$ //$NON-NLS-2$
			String[] numbers = matcher.group(3).split(","); //$NON-NLS-1$
			// Exactly three comma-separated values are required; "1, 1" is rejected.
			if (numbers.length != 3) {
				throw new IllegalArgumentException("Bad plan line: " + line.trim()); //$NON-NLS-1$
			}
			// Entries indented as much or more are siblings or their subtrees. After popping them,
			// the top is the parent.
			while (!path.isEmpty() && path.peek().indent >= indent) {
				path.pop();
			}
			PlanTreeNode parent = path.isEmpty() ? null : path.peek().node;
			// A line at root indentation after the root has no parent.
			if (parent == null && root != null) {
				throw new IllegalArgumentException("Second plan root: " + line.trim()); //$NON-NLS-1$
			}
			// path.size() is the nesting depth, not the indent width, so the root's level is 0.
			PlanTreeNode node = new PlanTreeNode(parent, matcher.group(2), toLong(numbers[0], line),
					toLong(numbers[1], line), toLong(numbers[2], line), matcher.group(4).trim(), path.size());
			if (parent == null) {
				root = node;
			} else {
				parent.addPlanChild(node);
			}
			path.push(new Entry(indent, node));
		}
		if (root == null) {
			throw new IllegalArgumentException("No execution plan"); //$NON-NLS-1$
		}
		return new PlanTree(root);
	}

	private static long toLong(String number, String line) {
		try {
			return Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad plan line: " + line.trim(), e); //$NON-NLS-1$
		}
	}

}
