/*
 * Fills a menu with the history entries reachable backward or forward, chosen by the contribution
 * id, and jumps to an entry when its item is picked. It is dynamic, so the items are rebuilt each
 * time the menu is shown.
 */
package com.norrolix.manager.command.location;

import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;

import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 编辑器历史位置命令Menu的动态填充(如：向前向后，回退前进命令)
 */
public class FindLocationMenu extends ContributionItem {
	
	protected final static String BACK_MENU_ID = "com.norrolix.manager.command.location.back_menu";
	
	protected final static String FORWARD_MENU_ID = "com.norrolix.manager.command.location.forward_menu";

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isDynamic() {return true;}

	@Override
	public void fill(Menu menu, int index) {
		// Prunes the history first so stale entries are not listed and the cursor is current.
		FindLocationHandler.update();
		// Only BACK_MENU_ID selects the backward list; any other id gets the forward list.
		List<Pair<EditorLoaction , Integer>> pairList = FindLocationHandler.getEditors(StringUtil.equals(getId(),BACK_MENU_ID));
		for (int i = 0; i < pairList.size(); i++) {
			Pair<EditorLoaction , Integer> pair = pairList.get(i);
			MenuItem menuItem = new MenuItem(menu , SWT.NULL);
			menuItem.setImage(pair.getKey().getImage());
			menuItem.setText(pair.getKey().getName());
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Uses the index captured at fill time; the rebuild on every show keeps it in
					// step with the list.
					FindLocationHandler.selectEditor(pair.getValue());
				}
			});
		}
	}
}
