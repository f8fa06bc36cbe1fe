/*
 * Checks that ExplainPlanTableViewer instances keep their column order apart: two viewers on one
 * shell share a parsed plan but get separate maps, only the first has its Grid columns reordered
 * and is told so through onMovedColumn, and the second must still show the root's operator in
 * column 0.
 */
package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.tool.plan.PlanParser;
import com.norrolix.tool.plan.PlanTree;

import java.util.HashMap;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The explain plan's grid: each plan tab's viewer keeps its own column order. */
class ExplainPlanTableViewerTest {

	@Test
	void movingAColumnInOnePlanLeavesTheOtherPlansCellsAlone() {
		Shell shell = new Shell(Display.getDefault());
		try {
			PlanTree plan = new PlanParser().parse("1   #NSET2: [3, 10, 60] \n2     #CSCN2: [1, 5, 30]; INDEX33555496(T1)\n");
			ExplainPlanTableViewer dragged = new ExplainPlanTableViewer(shell, plan, new HashMap<>());
			ExplainPlanTableViewer other = new ExplainPlanTableViewer(shell, plan, new HashMap<>());

			((Grid) dragged.getTable()).setColumnOrder(new int[] { 1, 0, 2, 3, 4, 5 });
			dragged.onMovedColumn(0);

			assertEquals("NSET2", other.getColumnTextPublic(plan.getRoot(), 0));
		} finally {
			shell.dispose();
		}
	}
}
