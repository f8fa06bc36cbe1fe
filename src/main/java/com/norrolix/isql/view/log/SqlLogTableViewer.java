/*
 * Table viewer for SQL execution log entries, with three columns: a success or error icon, the SQL
 * text, and a formatted date-time. These three columns get fixed widths, and only the icon column
 * is centered.
 */
package com.norrolix.isql.view.log;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.isql.executor.ExecuteLog.LogItem;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * SQL执行日志表格控件
 */
public class SqlLogTableViewer extends CommonTableViewer {
	public SqlLogTableViewer(Composite parent) {
		super(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * Returns the fixed type code 3 to the base viewer.
	 */
	public int getTableType() {
		return 3;
	}

	protected int getColumnWidth(int columnIndex) {
		if (columnIndex == 0)
			return 60;
		else if (columnIndex == 1)
			return 200;
		else if (columnIndex == 2)
			return 130;
		else
			return super.getColumnWidth(columnIndex);
	}

	/**
	 * Column 0 shows an OK or error icon depending on whether the log item succeeded; no other
	 * column has an image.
	 */
	protected Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			if (((LogItem) element).isSuccess())
				return ImageFactory.getImage(Images.OK);
			else
				return ImageFactory.getImage(Images.ERROR);
		}

		return null;
	}

	/**
	 * Column 0 yields an empty string so only its icon shows, and the date column is formatted
	 * through DateUtil.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		LogItem item = (LogItem) element;
		if (columnIndex == 1)
			return item.getSql();
		else if (columnIndex == 2)
			return DateUtil.getDateTime(item.getDate());
		return "";
	}

	protected int getColumnStyle(int columnIndex) {
		if (columnIndex == 0)
			return SWT.CENTER;
		else
			return SWT.LEFT;
	}
}
