/*
 * Parses the text form of a query plan, one numbered line per operator, into a PlanTree, and
 * checks the tree's shape, numbers and execution order as well as the errors for bad input.
 */
package com.norrolix.tool.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlanParserTest {

	@Test
	void parsesIndentedLinesIntoTreeWithLevelsAndExecutionOrder() {
		// Each line gives a name, then cost, card and CPU time in brackets, then optional content
		// after the semicolon; depth follows the indentation: NSET2 after three spaces is level 0,
		// SORT3 after five is level 1, CSCN2 after nine is level 3.
		String plan = "1   #NSET2: [3, 10, 60] \n"
				+ "2     #PRJT2: [3, 10, 60]; exp_num(2), is_atom(FALSE) \n"
				+ "3       #HASH2 INNER JOIN: [3, 10, 60]; KEY_NUM(1)\n"
				+ "4         #CSCN2: [1, 5, 30]; INDEX33555496(T1)\n"
				+ "5         #SSEK2: [1, 2, 30]; scan_type(ASC), IDX_T2(T2)\n"
				+ "6     #SORT3: [2, 10, 60]; key_num(1)\n";
		PlanTree tree = new PlanParser().parse(plan);

		PlanTreeNode root = tree.getRoot();
		assertEquals("NSET2", root.getName());
		assertEquals(0, root.getLevel());
		assertEquals(2, root.getPlanChildren().size());

		PlanTreeNode project = root.getPlanChildren().get(0);
		assertEquals("PRJT2", project.getName());
		// The content is the text after the semicolon with its trailing space trimmed.
		assertEquals("exp_num(2), is_atom(FALSE)", project.getContent());
		assertSame(root, project.getParent());

		PlanTreeNode scan = project.getPlanChildren().get(0).getPlanChildren().get(0);
		assertEquals("CSCN2", scan.getName());
		assertEquals(3, scan.getLevel());
		assertEquals(1, scan.getCost());
		assertEquals(5, scan.getCard());
		assertEquals(30, scan.getCpuTime());

		// a line indented less than its predecessor goes back up to the ancestor's level
		PlanTreeNode sort = root.getPlanChildren().get(1);
		assertEquals("SORT3", sort.getName());
		assertEquals(1, sort.getLevel());

		// children run before their parent: leaves first, the root last
		assertEquals(0, scan.getIndex());
		// The plan has six nodes, so the root's execution index is 5.
		assertEquals(tree.getNodes().size() - 1, root.getIndex());
		assertTrue(project.getIndex() < sort.getIndex());
		assertEquals(2, root.getChildren().length);
	}

	@Test
	void rejectsTextWithoutPlanOrWithBadNumbers() {
		PlanParser parser = new PlanParser();
		assertThrows(IllegalArgumentException.class, () -> parser.parse("no plan here"));
		assertThrows(IllegalArgumentException.class, () -> parser.parse("1   #NSET2: [1, x, 30]"));
		// Two lines at the top level would make two roots, which is rejected like text with no
		// plan line or a non-numeric value in the brackets.
		assertThrows(IllegalArgumentException.class,
				() -> parser.parse("1 #NSET2: [1, 1, 30]\n2 #NSET2: [1, 1, 30]"));
	}

}
