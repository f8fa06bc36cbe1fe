/*
 * Shows a one-column table of RaftAndBpGroup names, where each cell is edited with a combo box.
 * The combo lists the distinct tablespace names loaded once from the DAO when the viewer is built.
 * Rows can be added, deleted and moved; delete and move both work by removing rows and adding them
 * back in a new order. The combo editor passes back a selected index, and `modify` turns it into a
 * name before storing it on the model.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditorExt;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.RaftAndBpGroup;
import com.norrolix.manager.model.TableSpace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class RaftAndBpGroupTableViewer extends CommonTableViewer{

	/**
	 * Its items are the distinct tablespace names; `modify` looks up the chosen index in these
	 * items.
	 */
	private TableComboBoxCellEditorExt comboCellEditor = null;
    
	private final String[] tableColumnNames = new String[] {
 		Messages.getMessage("manager.dialog.partition_group_dialog.col_storage") 
	};
	/**
	 * Field initializers run before the constructor body, so the DAO is ready when
	 * `initTableViewer` runs.
	 */
	private ITableSpaceDao tableSpaceDao = DaoFactory.getDao(ITableSpaceDao.class);
	private List<TableSpace> tableSpacesList ;
	
	public RaftAndBpGroupTableViewer(Composite parent){
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER );
		initTableViewer();
	}

	private void initTableViewer(){
		 setElements(tableColumnNames, null);
		 // Duplicates are dropped while keeping the order of first appearance; `contains` on a
		 // list makes this quadratic in the number of tablespaces.
		 tableSpacesList = tableSpaceDao.getTableSpaces(null, false);
		 List<String> tsNameList = new ArrayList<String>();
		 for(TableSpace ts : tableSpacesList){
			 if (tsNameList.contains(ts.getName())) {
				 continue;
			 }
			 tsNameList.add(ts.getName());
		 }
		 comboCellEditor = new TableComboBoxCellEditorExt(this,tsNameList.toArray(new String[0]),SWT.BORDER);
		 comboCellEditor.setVisibleItemCount(10);
		 setCellEditor(0, comboCellEditor);
	}
	
	/**
	 * Casts each row, so it needs every element to be a RaftAndBpGroup, which holds when rows come
	 * only through `addColumn`.
	 */
	public RaftAndBpGroup[] getColumns() {
		RaftAndBpGroup[] columns = new RaftAndBpGroup[elements.length];
		for (int i = 0; i < elements.length; i++) {
			columns[i] = (RaftAndBpGroup)elements[i];
		}
		return columns;
	}
	
	public RaftAndBpGroup addNewColumn() {
		RaftAndBpGroup model = new RaftAndBpGroup();
		// Defaults to the first tablespace name, which is also the first combo item because
		// deduplication keeps first occurrences. With no tablespaces it defaults to an empty name.
		model.setName(tableSpacesList!=null&&tableSpacesList.size()>0?tableSpacesList.get(0).getName():"");
		addColumn(model);
		selectElements(new Object[] { model });
		reveal(model);
		return model;
	}

	public void addColumn(Object element) {
		RaftAndBpGroup model = (RaftAndBpGroup)element;
		add(new Object[]{model});
	}
	
	/**
	 * Returns null when nothing is selected, otherwise the deleted elements. Example: with rows A
	 * B C D and B, D selected, index is 1 and kept is [C]. Rows D, C and B are removed, C is added
	 * back, leaving A C, and row 0 (A) is selected.
	 */
	public Object[] deleteSelectColumn(){
		Object[] selectElements = getSelectionElements();
		if (selectElements == null || selectElements.length == 0) {
			return null;
		}
		int fastIndex = indexOf(selectElements[0]);
		List<Object> unSelectElements = new ArrayList<Object>();
		int index = indexOf(selectElements[0]);
		for (int i = index + 1; i < getElementCount(); i++) {
			Object element = getElement(i);
			if (!isSelectElement(selectElements, element)) {
				unSelectElements.add(element);
			}
		}
		// Removes from the end backwards so the indexes still to be visited stay valid.
		for (int i = getElementCount() - 1; i >= index; i--) {
			remove(getElement(i));
		}
		if (unSelectElements.size() != 0) {
			remove(unSelectElements.toArray());
			for (int i = 0; i < unSelectElements.size(); i++) {
				addColumn(unSelectElements.get(i));
			}
		}
		// Selects the row just above the first deleted one, or row 0 when deletion started at the
		// top.
		if (fastIndex != 0) {
			setSelection(fastIndex - 1);
		} else {
			setSelection(0);
		}
		return selectElements;
	}

	/**
	 * `getElements` supplies the array that `newOrder` rearranges in place. The table is then
	 * cleared and refilled in the new order, and the same objects are selected and scrolled into
	 * view again.
	 */
	public void upAndDownSelectColumn(boolean up){
		Object[] selectElements = getSelectionElements();
		if (selectElements.length == 0) {
			return;
		}
		Object[] allElements = getElements();
		newOrder(allElements, selectElements, up);
		remove(elements);
		for (int i = 0; i < allElements.length; i++) {
			addColumn(allElements[i]);
		}
		selectElements(selectElements);
		reveal(selectElements[0]);
	}
	
	/**
	 * Compares by identity, not by `equals`, so two rows with the same name are still told apart.
	 */
	private boolean isSelectElement(Object[] selectElements,Object element){
		for (Object selected : selectElements) {
			if (selected == element) {
				return true;
			}
		}
		return false;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected int getTextEditorStyle(int columnIndex) {

		return SWT.LEFT;
	}

	protected int getColumnStyle(int columnIndex) {
		if(columnIndex==0){
			return SWT.LEFT;
		}
		return super.getColumnStyle(columnIndex);
	}
	
	protected int getColumnWidth(int columnIndex) {
		if(columnIndex==0){
			return 360;
		}
		return super.getColumnWidth(columnIndex);
	}

	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		RaftAndBpGroup rbGroup = (RaftAndBpGroup)element;
		switch (columnIndex) {
		case 0:
			text = rbGroup.getName();
			break;
		}
		return text;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return true;
	}

	/**
	 * Example with combo items [ts1, ts2]: "1" gives ts2, "-1" gives ts1, and "abc" fails to parse
	 * and also gives ts1. If the text has not changed, the method returns early without calling
	 * `super.modify`. An empty new text keeps the old name.
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		RaftAndBpGroup model = (RaftAndBpGroup)element;
		String oldText = getColumnText(element, columnIndex).toString();
		String newText = StringUtil.trimToEmpty(newValue.toString());
		if(columnIndex==0){
			try{
				// The combo editor reports a selected index; -1 (no selection) and any unparsable
				// or out-of-range value fall back to the first item, or to an empty text if the
				// combo has no items at all.
				if(StringUtil.equals(newValue.toString(), "-1")){
					newText = comboCellEditor.getItems()[0];
				}else {
					newText = comboCellEditor.getItems()[Integer.parseInt(newText
							.toString())];
				}
			}catch(Exception e){
				newText = comboCellEditor.getItems().length > 0 ? comboCellEditor.getItems()[0] : "";
			}
		}
		if(!StringUtil.equals(oldText, newText)){
			if (StringUtil.isEmpty(newText)) {
				newText =oldText;
			}
		}else {
			return;
		}
		
		switch (columnIndex) {
		case 0:
			model.setName(newText);
			refresh(element);
			break;
		}
		super.modify(element, columnIndex, newText);
		
	}
	public TableCellEditorValidator createTableCellEditorValidator() {
		return new TableCellEditorValidator(this);
	}
	
	public void processInvalidValue(Control editorControl, String errorMessage){
		SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
	}
	
	
	/**
	 * A selected item never swaps with a selected neighbour, so adjacent selections move as one
	 * block and stop at the edge. Example moving up: in [A,B,C] with B and C selected, B swaps
	 * with A to give [B,A,C], then C swaps with A to give [B,C,A]. Moving down walks the selection
	 * backwards for the same reason.
	 */
	protected void newOrder(Object[] objs, Object[] selObjs, boolean up){
		if(up){
			for(int i=0;i<selObjs.length;i++){
				int idx = getIndex(objs, selObjs[i]);
				if((idx-1)>=0){
					if(!contains(selObjs, objs[idx-1])){
						Object temp = objs[idx-1];
						objs[idx-1] = objs[idx];
						objs[idx] = temp;
					}
				}
			}
		}else{
			for(int i=selObjs.length-1;i>=0;i--){
				int idx = getIndex(objs, selObjs[i]);
				if((idx+1)<objs.length){
					if(!contains(selObjs, objs[idx+1])){
						Object temp = objs[idx+1];
						objs[idx+1] = objs[idx];
						objs[idx] = temp;
					}
				}
			}
		}
	}
	
	/**
	 * Looks up by identity and returns -1 when the object is absent.
	 */
	private int getIndex(Object[] objs, Object obj){
		for(int i=0;i<objs.length;i++){
			if(objs[i]==obj){
				return i;
			}
		}
		return -1;
	}
	private boolean contains(Object[] objs, Object obj){
		for(int i=0;i<objs.length;i++){
			if(objs[i]==obj){
				return true;
			}
		}
		return false;
	}
}
