/*
 * A table with three columns for picking range or group names: a checkbox cell, an icon and the
 * name. The `range` flag, set in the constructor before `initTableViewer` runs, chooses both the
 * name column header and the icon. Every row is a RangeGroupChooseModel, and only column 2 shows
 * text.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * range或group名称选择表格浏览器
 */
class RangeGroupChooseTableViewer extends CommonTableViewer {
	
	private boolean range = true;
	/**
	 * The two empty headers belong to the checkbox column and the icon column.
	 */
	private String[] columnNamesForRange = 
		new String[] {"", "", Messages.getMessage("manager.dialog.choose_label_dialog.range_name")};
	private String[] columnNamesForGroup = 
		new String[] {"", "", Messages.getMessage("manager.dialog.choose_label_dialog.group_name")};
	
    private TableButtonCellEditor checkButtonCellEditor = null;

	
	public RangeGroupChooseTableViewer(Composite parent, boolean range){
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		this.range = range;
		initTableViewer();
	}
	
	/**
	 * 表格初始化
	 */
	private void initTableViewer() {
		if (range) {
			setElements(columnNamesForRange, null);
		} else {
			setElements(columnNamesForGroup, null);
		}
		// The checkbox editor is attached to column 0 only, and its listener gets both this viewer
		// and the editor.
		checkButtonCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		setCellEditor(0, checkButtonCellEditor);
		checkButtonCellEditor.addSelectionListener(0, new CellEditorListener(this, checkButtonCellEditor));
	}
	
	/**
	 * 增加Model并将其第一列设置为可编辑（选中状态）
	 * @param model
	 */
	public void addElement(RangeGroupChooseModel model){
		add(model);
		// `indexOf` only finds the model after `add`, so these two calls must stay in this order.
		activeCellEditor(0, indexOf(model));
	}
	/**
	 * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnText(java.lang.Object, int)
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		RangeGroupChooseModel model = (RangeGroupChooseModel)element;
		if(columnIndex == 2)	//范围名称列
			return model.getName();
		else
			return "";
	}
	
	/**
	 * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnImage(java.lang.Object, int)
	 */
	protected Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 1) {
			if (range) {
				return ImageFactory.getImage(Images.RANGE);
			} else {
				return ImageFactory.getImage(Images.GROUP);
			}
		}
		else
			return null;		
	}

	/**
	 * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnWidth(int)
	 */
	protected int getColumnWidth(int columnIndex) {
		// Any column index other than 0, 1 or 2 gets width 0.
		int wth = 0;
		switch(columnIndex) {
			case 0:
				wth = 25;
				break;
			case 1:
				wth = 25;
				break;
			case 2:
				wth = 350;
				break;	
		}
		return wth;
	}

	/**
	 * The name column is left-aligned; the checkbox and icon columns are centered.
	 */
	protected int getColumnStyle(int columnIndex) {
		if(columnIndex == 2)
			return SWT.LEFT;
		else
			return SWT.CENTER;
	}
	
	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * @see com.norrolix.common.gui.table.CommonTableViewer#canModify(java.lang.Object, int)
	 */
	protected boolean canModify(Object element, int columnIndex) {
		// Returns false for every cell and column.
		return false;
	}
}
