/*
 * Builds the SWT subpartition and index viewers on a Shell that is made fresh for each test and
 * disposed after it. It checks the SQL a range subpartition yields, the names given to new
 * subpartitions and the text of an added index row.
 */
package com.norrolix.manager.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.table.IndexModel;
import com.norrolix.manager.dialog.table.IndexTableViewer;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.SubPartition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The table dialog's subpartition and index lists: the rows they add and the SQL they give. */
class TablePartitionAndIndexViewersTest {

	private Shell shell;

	@BeforeEach
	void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	@Test
	void rangeSubpartitionMarkedAsSubKeepsItsKeyword() {
		// A range group on ID with a child of the same kind named P1; the SQL built for the group
		// must still name the child with its subpartition keyword and its range clause.
		SubPartition group = new SubPartition(SubPartition.TYPE_RANGE, "ID", true);
		SubPartition child = new SubPartition(SubPartition.TYPE_RANGE, "ID", true);
		child.setName("P1");
		group.addChild(child);
		SubPartitionConfigDialog dialog = new SubPartitionConfigDialog(shell, 1, new ArrayList<>(), new ArrayList<>(),
				new SubPartition[] { group }, null);
		assertTrue(dialog.buildSubPartitionSql(1, group).contains(" subpartition \"P1\" values less than(0)"));
	}

	@Test
	void newSubpartitionsGetDistinctNames() {
		SubPartitionConfigViewer viewer = new SubPartitionConfigViewer(shell, new ArrayList<>(), new ArrayList<>(), 1, "ID",
				SubPartition.TYPE_RANGE);
		// One group is added, then two elements under it; the names follow the order of adding,
		// PART_1 then PART_2.
		viewer.addGroupElement(null);
		viewer.addElement(null);
		viewer.addElement(null);
		List<String> names = new ArrayList<String>();
		for (ITreeNode child : ((SubPartition) viewer.getElements()[0]).getChildren()) {
			names.add(((SubPartition) child).getName());
		}
		assertEquals(List.of("PART_1", "PART_2"), names);
	}

	@Test
	void addedIndexRowShowsItsName() {
		IndexTableViewer viewer = new IndexTableViewer(shell);
		Index index = new Index();
		index.setName("IDX_ORDERS");
		IndexModel model = new IndexModel();
		model.setIndex(index);
		model.setIndexColumns(new IndexColumn[0]);
		viewer.addElement(model);
		// Row 0, column 0 of the table shows the index name.
		assertEquals("IDX_ORDERS", viewer.getItemText(0, 0));
	}
}
