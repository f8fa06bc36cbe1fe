/*
 * Lays out the plan tree once, in the constructor, storing one box per node in tree coordinates.
 * Painting, tooltips and scrolling all use those boxes, shifted by the scroll origin. The tree
 * size from the layout sets the scroll ranges and the preferred size. Leaves take one column each,
 * from left to right, so width grows with the number of leaves and height with the deepest level.
 */
package com.norrolix.tool.plan;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Draws an execution plan as a tree of boxes, the root at the top and each operator above the
 * operators it reads from; the tooltip of a box shows the operator's details. Scrolls when the
 * tree is larger than the canvas.
 */
public class PlanImageCanvas extends Canvas {

	private static final int BOX_WIDTH = 150;

	private static final int BOX_HEIGHT = 40;

	private static final int H_GAP = 20;

	private static final int V_GAP = 30;

	private static final int MARGIN = 10;

	private final PlanTree planTree;

	/**
	 * Filled by layoutNode and read by paint and updateToolTip.
	 */
	private final Map<PlanTreeNode, Rectangle> boxes = new HashMap<PlanTreeNode, Rectangle>();

	private final Point treeSize;

	/**
	 * The scroll offset: the tree point shown at the canvas's top-left corner.
	 */
	private final Point origin = new Point(0, 0);

	public PlanImageCanvas(Composite parent, PlanTree planTree) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		this.planTree = planTree;
		int columns = layoutNode(planTree.getRoot(), 0);
		int depth = 0;
		for (PlanTreeNode node : planTree.getNodes()) {
			depth = Math.max(depth, node.getLevel());
		}
		// Each column and each level adds one box plus one gap; for example, 3 columns and a
		// deepest level of 1 give 20 + 3 * 170 = 530 by 20 + 2 * 70 = 160.
		treeSize = new Point(MARGIN * 2 + columns * (BOX_WIDTH + H_GAP),
				MARGIN * 2 + (depth + 1) * (BOX_HEIGHT + V_GAP));
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(e -> paint(e.gc));
		// Scroll ranges depend on the client size, so they are recomputed on every resize.
		addListener(SWT.Resize, e -> updateScrollBars());
		getHorizontalBar().addListener(SWT.Selection, e -> scroll(getHorizontalBar().getSelection(), origin.y));
		getVerticalBar().addListener(SWT.Selection, e -> scroll(origin.x, getVerticalBar().getSelection()));
		addListener(SWT.MouseMove, e -> updateToolTip(e.x, e.y));
	}

	/**
	 * Places the node's subtree from column firstColumn on; a node is centred over its children.
	 * Returns the number of columns the subtree takes.
	 */
	private int layoutNode(PlanTreeNode node, int firstColumn) {
		int columns = 0;
		for (PlanTreeNode child : node.getPlanChildren()) {
			columns += layoutNode(child, firstColumn + columns);
		}
		// A leaf still takes one column. With 3 leaf children at x 10, 180 and 350, the parent
		// gets width 3 and x = 10 + 2 * 170 / 2 = 180, over the middle child; with 2 children it
		// gets 95, halfway between them.
		int width = Math.max(columns, 1);
		int x = MARGIN + firstColumn * (BOX_WIDTH + H_GAP) + (width - 1) * (BOX_WIDTH + H_GAP) / 2;
		// The row comes from the node's own level, not from the recursion depth.
		int y = MARGIN + node.getLevel() * (BOX_HEIGHT + V_GAP);
		boxes.put(node, new Rectangle(x, y, BOX_WIDTH, BOX_HEIGHT));
		return width;
	}

	private void paint(GC gc) {
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Lines are drawn before boxes, so the filled boxes cover the line ends; each line runs
		// from a box's bottom centre to a child's top centre.
		for (PlanTreeNode node : planTree.getNodes()) {
			Rectangle box = boxes.get(node);
			for (PlanTreeNode child : node.getPlanChildren()) {
				Rectangle childBox = boxes.get(child);
				gc.drawLine(box.x + box.width / 2 - origin.x, box.y + box.height - origin.y,
						childBox.x + childBox.width / 2 - origin.x, childBox.y - origin.y);
			}
		}
		for (PlanTreeNode node : planTree.getNodes()) {
			Rectangle box = boxes.get(node);
			int x = box.x - origin.x;
			int y = box.y - origin.y;
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			gc.fillRoundRectangle(x, y, box.width, box.height, 8, 8);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			gc.drawRoundRectangle(x, y, box.width, box.height, 8, 8);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gc.drawText(node.getName(), x + 6, y + 4, true);
			gc.drawText("[" + node.getCost() + ", " + node.getCard() + ", " + node.getCpuTime() + "]", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					x + 6, y + 4 + gc.getFontMetrics().getHeight(), true);
		}
	}

	private void updateToolTip(int x, int y) {
		for (Map.Entry<PlanTreeNode, Rectangle> entry : boxes.entrySet()) {
			// The mouse position is shifted by the origin into tree coordinates before the hit
			// test.
			if (entry.getValue().contains(x + origin.x, y + origin.y)) {
				PlanTreeNode node = entry.getKey();
				String tip = node.getName() + " [" + node.getCost() + ", " + node.getCard() + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ node.getCpuTime() + "]"; //$NON-NLS-1$
				if (node.getContent().length() > 0) {
					tip += "\n" + node.getContent(); //$NON-NLS-1$
				}
				// The tooltip is set only when its text changes, and it is cleared once the
				// pointer is over no box.
				if (!tip.equals(getToolTipText())) {
					setToolTipText(tip);
				}
				return;
			}
		}
		if (getToolTipText() != null) {
			setToolTipText(null);
		}
	}

	private void updateScrollBars() {
		Rectangle client = getClientArea();
		ScrollBar hBar = getHorizontalBar();
		ScrollBar vBar = getVerticalBar();
		hBar.setMaximum(treeSize.x);
		hBar.setThumb(Math.min(treeSize.x, client.width));
		hBar.setPageIncrement(client.width);
		vBar.setMaximum(treeSize.y);
		vBar.setThumb(Math.min(treeSize.y, client.height));
		vBar.setPageIncrement(client.height);
		// The origin is clamped so the view cannot pass the tree's end after the client grows. A
		// 530-pixel tree in a 400-pixel client allows at most 130, and a client wider than the
		// tree forces 0.
		scroll(Math.min(origin.x, Math.max(0, treeSize.x - client.width)),
				Math.min(origin.y, Math.max(0, treeSize.y - client.height)));
	}

	private void scroll(int x, int y) {
		origin.x = x;
		origin.y = y;
		getHorizontalBar().setSelection(x);
		getVerticalBar().setSelection(y);
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Without a hint, the preferred size is the whole tree.
		return new Point(wHint == SWT.DEFAULT ? treeSize.x : wHint, hHint == SWT.DEFAULT ? treeSize.y : hHint);
	}

}
