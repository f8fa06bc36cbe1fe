/*
 * Two-column table listing AUTOTRACE items by name and additional information. The item list is
 * given to the constructor and applied right away by init, and getColumnText then reads each
 * AutoTraceItem by column index.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.model.AutoTraceItem;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * AUTOTRACE信息显示Table
 * 
 * 
 */
public class AutoTraceTableViewer extends CommonTableViewer {

	private List<AutoTraceItem> autoTraceItemList;

	/**
	 * 构造函数
	 * 
	 * @param parent
	 *            父窗口
	 * @param autoTraceItemList
	 *            自动跟踪信息
	 */
	public AutoTraceTableViewer(Composite parent, List<AutoTraceItem> autoTraceItemList) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		this.autoTraceItemList = autoTraceItemList;
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// A null or empty list sets no headers and no rows, which leaves an empty table.
		if (autoTraceItemList != null && autoTraceItemList.size() > 0) {
			setElements(new String[] { Messages.getMessage("isql.editor.autotrace_table_viewer.tv.name"), //$NON-NLS-1$
			Messages.getMessage("isql.editor.autotrace_table_viewer.tv.additional_information") }, autoTraceItemList.toArray());//$NON-NLS-1$
		} else {
			setElements(new Object[0]);
		}
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// The name column is 200 wide and the information column 300; any other index falls back
		// to the base width.
		switch (columnIndex) {
		case 0:
			return 200;
		case 1:
			return 300;
		default:
			return super.getColumnWidth(columnIndex);
		}
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		AutoTraceItem item = (AutoTraceItem) element;
		switch (columnIndex) {
		case 0:
			return item.getName();
		case 1:
			return item.getInfo();
		default:
			// Indexes beyond the two defined columns show no text.
			return null;
		}
	}
}
