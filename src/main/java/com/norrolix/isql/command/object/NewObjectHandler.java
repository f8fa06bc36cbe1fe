/*
 * Turns a command fired from a toolbar item into a synthetic selection event on that same item,
 * flagged as a click on its drop-down arrow, so the item's own selection listeners run. A trigger
 * that is not an SWT event from a ToolItem is ignored, and execute always returns null.
 */
package com.norrolix.isql.command.object;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 新建对象的工具栏按钮处理器
 */
public class NewObjectHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(!(event.getTrigger() instanceof Event)){
			return null;
		}
		Event trigger = (Event)event.getTrigger();
		if(!(trigger.widget instanceof ToolItem)){
			return null;
		}
		ToolItem newObjectItem = (ToolItem)trigger.widget;
		Rectangle bounds = newObjectItem.getBounds();
		//自行构造鼠标点击触发的事件
		Event selectionEvent = new Event ();
		// Listeners that test detail == SWT.ARROW see an arrow click. x is the item's left edge
		// and y is its height, so bounds (40, 0, 24, 22) give the point (40, 22).
		selectionEvent.detail = SWT.ARROW;
		selectionEvent.x = bounds.x;
		selectionEvent.y = bounds.height;
		newObjectItem.notifyListeners (SWT.Selection, selectionEvent);
		return null;
	}

}
