/*
 * Read-only table of ConnectionLimit rows in one of two layouts chosen by the constructor's type.
 * IP shows a single column of limited addresses, and DT shows a start-time and an end-time column.
 * The same type field picks the headers in initTableViewer and the getter in getColumnText. Every
 * column is 150 wide and left-aligned.
 */
package com.norrolix.manager.editor.audit;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.ConnectionLimit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ConnectionLimitTableViewer extends CommonTableViewer
{

	/**
	 * Table不同列的header名称
	 */
	private String[] ipLimitColumnNames = new String[] {
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.limit_ip"),
	};
	
	/**
	 * Table不同列的header名称
	 */
	private String[] dtLimitColumnNames = new String[] {
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.stat_time"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.end_time")
	};
	public static final int IP = 1;
	public static final int DT = 2;
	/**
	 * The IP default is always replaced by the constructor argument.
	 */
	private int type = IP;
	
	public ConnectionLimitTableViewer(Composite parent, int type)
	{
		super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		// Must be assigned before initTableViewer, which reads it to choose the headers.
		this.type = type;
		initTableViewer();
	}

	private void initTableViewer(){
		// A type other than IP or DT sets no headers at all.
		switch (type) {
		case IP:
			setElements(ipLimitColumnNames, null);
			break;
		case DT:
			setElements(dtLimitColumnNames, null);
			break;
		}
	}

	/**
	 * 获得指定行和列的显示值
	 * 
	 * @param element
	 *            行对象
	 * @param columnIndex
	 *            列索引
	 * @return
	 */
	@Override
	protected Object getColumnText(Object element, int columnIndex)
	{
		// 显示的文字
		String text = "";
		ConnectionLimit model = (ConnectionLimit) element;
		
		// An unknown type, or a column index past the layout's width, leaves the cell as an empty
		// string.
		switch (type) {
		case IP:
			switch (columnIndex)
			{
				// IP
				case 0:
					text = model.getIp();//IP
					break;
				default:
					break;
			}
			break;
		case DT:
			switch (columnIndex)
			{
				//开始时间	
				case 0:
					text = model.getDt_start();
					break;
				// 结束时间
				case 1:
					text = model.getDt_end();
					break;
				default:
					break;
			}
			break;
		}
		return text;

	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// Every column gets the same fixed width, whichever layout is used.
		return 150;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex){
		return SWT.LEFT;
	}
	
	protected int getTextEditorStyle(int columnIndex){
		return SWT.LEFT;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

}
