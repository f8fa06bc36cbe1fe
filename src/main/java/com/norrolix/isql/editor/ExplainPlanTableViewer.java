/*
 * Shows an execution plan as a read-only, single-selection tree table whose rows are PlanTreeNode
 * objects. The constructor stores the plan tree and a node-name-to-description map, then init
 * gives the viewer a synthetic parent that holds just the plan root and expands every level.
 * Column style, width and cell text are all resolved by matching the header text at a column index
 * against the localized titles. That keeps them correct after onMovedColumn rewrites columnNames
 * to the on-screen order.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.AbstractTreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.plan.PlanTree;
import com.norrolix.tool.plan.PlanTreeNode;

import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

public class ExplainPlanTableViewer extends CommonTableViewer{
	
	/**
	 * Localized header titles that double as the keys the column lookups compare against. If two
	 * keys resolve to the same text, the earlier branch in each lookup wins.
	 */
	private static final String name = Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.name");
	private static final String info = Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.additional_information");
	private static final String cost = Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.cost");
	private static final String result_set = Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.result_set");
	private static final String data_length = Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.data_length");
	private static final String desc = Messages.getMessage("isql.editor.explain_plan_table_viewer.tv.desc");

	/**
	 * Maps a column index to its header; it starts in this declared order and is replaced by the
	 * displayed order whenever a column is moved.
	 */
	public String[] columnNames = {name, info,cost,result_set,data_length,desc};
	
	private PlanTree planTree;
	
	/**
	 * Gives the desc column its text by plan node name; a node missing from the map shows its own
	 * name instead.
	 */
	private Map<String,String> nodeMap;
	
	public ExplainPlanTableViewer(Composite parent,PlanTree planTree,Map<String,String> nodeMap) {
		super(parent, SWT.SINGLE | SWT.READ_ONLY | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		this.planTree=planTree;
		this.nodeMap=nodeMap;
		init();
	}

	private void init(){	
		PlanTreeNode rootNode = planTree.getRoot();
		setElements(columnNames, elements);
		// The input is an anonymous parent that always reports children and loads only the plan
		// root, so the root itself shows as the first visible row instead of being hidden as the
		// input.
		setInput(new AbstractTreeNode() {
			protected void loadChildren() {
				addChild(rootNode);
			}

			public boolean hasChildren() {
				return true;
			}
		});
		addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
			}
		});
		// Opens every level at once, so the whole plan is visible without manual expansion.
		expandAll();
	}

	public int getTableType() {
		return 4;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		// The index goes through columnNames, which follows moves, so a column keeps its alignment
		// wherever it is dragged; text columns are left-aligned and numeric ones centred.
		String columnName = columnNames[columnIndex];		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.name))
			return SWT.LEFT;	
		
		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.info))
			return SWT.LEFT;
		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.cost))
			return SWT.CENTER;
		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.result_set))
			return SWT.CENTER;
		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.data_length))
			return SWT.CENTER;
		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.desc))
			return SWT.LEFT;
		
		return super.getColumnStyle(columnIndex);
	}
	
	@Override
	protected int getColumnWidth(int columnIndex) {
		String columnName = columnNames[columnIndex];	
		// Only the three text columns get fixed widths (200, 300 and 200); the rest use the
		// parent's default.
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.name))
			return 200;
		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.info))
			return 300;
		
		if(StringUtil.equals(columnName, ExplainPlanTableViewer.desc))
			return 200;
		
		return super.getColumnWidth(columnIndex);
	}
	
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		// The cast is unchecked, so every row the viewer renders must be a PlanTreeNode.
		PlanTreeNode planTreeNode = (PlanTreeNode) element;		
		String columnName = columnNames[columnIndex];	
		
		if(StringUtil.equals(columnName, name))
			return planTreeNode.getName();
		
		if(StringUtil.equals(columnName, info))
			return planTreeNode.getContent();
		
		if(StringUtil.equals(columnName, cost))
			return planTreeNode.getCost();
		
		if(StringUtil.equals(columnName, result_set))
			return planTreeNode.getCard();
		
		if(StringUtil.equals(columnName, data_length))
			return planTreeNode.getCpuTime();
		
		// Uses the map's description when nodeMap has an entry for the node name, otherwise the
		// plain name.
		if(StringUtil.equals(columnName, desc))
			return nodeMap.get(planTreeNode.getName())==null?planTreeNode.getName():nodeMap.get(planTreeNode.getName());
				
		// Returned for a header that matches none of the titles.
		return null;
	}
	
	/**
	 * Every column can be dragged; onMovedColumn then records the new order.
	 */
	public boolean canMove(int columnIndex) {
		return true;
	}

	protected void onMovedColumn(int columnNum) {
		// getColumnsInOrder yields columns in display order, so the header texts collected here
		// become the new index-to-column mapping.
		Item[] columns = getColumnsInOrder();
		String[] currentColumnNames = new String[columns.length];
		for(int i=0;i<columns.length;i++){
			currentColumnNames[i] = ((GridColumn) columns[i]).getText();
		}
		// columnNames belongs to this viewer, so other plan viewers keep their own order; the
		// lookups that follow match by header text, not by index.
		columnNames = currentColumnNames;
	}
}
