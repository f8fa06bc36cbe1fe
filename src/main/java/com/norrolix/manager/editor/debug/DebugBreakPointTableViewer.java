/*
 * Lists the breakpoints in a checkbox table. Column 0 holds only the checkbox; column 1 shows the
 * breakpoint's full name with an icon chosen from its status by BreakPointImageHandle. Checking a
 * row writes the user-enable flag to the BreakPoint. Once the form is initialized, it also
 * refreshes the form's SQL viewer for that breakpoint and the breakpoint table in the bottom tab
 * folder. Header, row header and grid lines are hidden.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.BreakPoint;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class DebugBreakPointTableViewer extends CommonTableViewer {

	private DebugForm form;

	public DebugBreakPointTableViewer(Composite parent, DebugForm form) {
		super(parent, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.CHECK);
		this.form = form;
		initTableViewer();
	}

	private void initTableViewer() {
		// The first header is empty because that column only holds the checkbox.
		setElements(new String[] { "", Messages.getMessage("manager.editor.debug.debug_break_point_table_viewer.breakpoint") }, null);
		addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// 需要界面刷新
				BreakPoint bp = (BreakPoint) event.getElement();
				bp.setUserEnable(event.getChecked());
				// 初始化时先不刷新
				if (!form.isInited())
					return;
				// Both views are refreshed so they show the breakpoint's new enabled state.
				form.refreshDebugSqlTextViewer(bp);
				form.getDebugBottomTabFolder().refreshBreakPointTv();
			}
		});
	}

	/**
	 * Each time a cell label is fetched, the checkbox is reset from isUserEnable, so the check
	 * mark follows the model even when it changes somewhere else.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		// 刷新checkbox勾选情况
		setChecked(element, ((BreakPoint) element).isUserEnable());
		if (columnIndex == 0)
			return "";
		return ((BreakPoint) element).getFullName();
	}

	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// 20 pixels fits just the checkbox; 1000 lets long breakpoint names show without cutting.
		if (columnIndex == 0)
			return 20;
		return 1000;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected Image getColumnImage(Object element, int columnIndex) {
		// Only the name column gets the status icon.
		if (columnIndex == 1) {
			BreakPoint bp = (BreakPoint) element;
			return ImageFactory.getImage(BreakPointImageHandle.getImage(bp.getBreakPointStatus()));
		}
		return null;
	}

	public boolean isHeaderVisible() {
		return false;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	public boolean isLinesVisible() {
		return false;
	}

}
