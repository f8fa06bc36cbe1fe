/*
 * Table viewer for IndexColumn rows on either side of the index column chooser. The left flag, set
 * in the constructor before init runs, picks between two layouts. One has two read-only columns,
 * name and data type. The other has a third column that shows and edits the sort order through a
 * read-only combo of the localized ascending and descending labels. Edits write the chosen
 * direction straight into the IndexColumn's asc flag.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.IndexColumn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class IndexColumnChooseTableViewer extends ItemChooseTableViewer {
	
	private boolean left;
	
	private String[] leftColumnNames=new String[]{
			Messages.getMessage("manager.dialog.index_dialog.column_name"),
			Messages.getMessage("manager.dialog.index_dialog.data_type")
			
	};
	
	private String[] rightColumnNames=new String[]{
			Messages.getMessage("manager.dialog.index_dialog.column_name"),
			Messages.getMessage("manager.dialog.index_dialog.data_type"),
			Messages.getMessage("manager.dialog.index_dialog.sort")
	};
	
	private String[] ascDesc=new String[]{
			Messages.getMessage("manager.dialog.index_dialog.asc"),
			Messages.getMessage("manager.dialog.index_dialog.desc")
	};
	
	private TableComboBoxCellEditor comboCellEditor;

	/**
	 * left is assigned after super(parent) and before init because init and canModify read it; the
	 * column-name arrays are field initializers, so they are filled by the time init runs but not
	 * while the super constructor runs.
	 */
	public IndexColumnChooseTableViewer(Composite parent, boolean left) {
		super(parent);
		this.left=left;
		init();
	}
	
	private void init(){
		if(left){
			initLeft();
		}else{
			initRight();
		}
	}
	
	private void initLeft(){
		this.setElements(leftColumnNames, null);
	}
	
	private void initRight(){
		this.setElements(rightColumnNames, null);
		comboCellEditor=new TableComboBoxCellEditor(this.getTable(),ascDesc,SWT.READ_ONLY);
		this.setCellEditor(2, comboCellEditor);
	}
	
	/**
	 * Only the sort column of the right viewer can be edited.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		if(left)
			return false;
		if(columnIndex!=2){
			return false;
		}
		return true;
	}

	protected Object getColumnText(Object element, int columnIndex) {
		IndexColumn column=(IndexColumn)element;
		String text="";
		switch (columnIndex) {
		case 0:
			text=column.getName();
			break;
		case 1:
			text=column.getTypeName();
			break;
		case 2:
			// Shows the first ascDesc label for ascending and the second for descending.
			text=column.isAsc()?ascDesc[0]:ascDesc[1];
		default:
			break;
		}
		return text;
	}
	
	protected void modify(Object element, int columnIndex, Object newValue) {
		IndexColumn column=(IndexColumn)element;
		// The direction is read from the combo's text rather than from newValue; any text other
		// than the ascending label, compared case-insensitively, sets descending.
		String newText=comboCellEditor.getText();
		if(newText.equalsIgnoreCase(ascDesc[0])){
			column.setAsc(true);
		}else{
			column.setAsc(false);
		}
		super.modify(element, columnIndex, newText);
	}
	protected int getColumnWidth(int columnIndex) {
		if(columnIndex==2)
			return 80;
		return super.getColumnWidth(columnIndex);
	}
	
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

}
