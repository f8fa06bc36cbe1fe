/*
 * Selection listener that, on click or default selection, opens an exception dialog over the
 * table's shell for the throwable held by the given task, doing nothing when the task has none.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class LinkListener implements SelectionListener {

	private Task 			task;
	private CommonTableViewer taskTv;
	
	public LinkListener(CommonTableViewer taskTv, Task task) {
		this.task = task;
		this.taskTv = taskTv;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		Throwable t = task.getE();
		
		// instanceof is false for null, so this only skips tasks without a throwable.
		if (t instanceof Throwable)
			ExceptionDialog.showException(taskTv.getTable().getShell(), t.getMessage(), t, false);
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
