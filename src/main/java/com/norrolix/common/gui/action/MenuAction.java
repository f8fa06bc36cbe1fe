package com.norrolix.common.gui.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * An action that stands for a sub-menu of actions; on a tool bar it is a drop-down. Menus built from
 * action lists show it as a sub-menu of {@link #getActions()}.
 */
public class MenuAction extends Action implements IMenuCreator {

	private final List<IAction> actions = new ArrayList<IAction>();

	private Menu menu;

	public MenuAction(String text) {
		super(text, IAction.AS_DROP_DOWN_MENU);
		setMenuCreator(this);
	}

	public void addAction(IAction action) {
		actions.add(action);
	}

	public void removeAction(IAction action) {
		actions.remove(action);
	}

	public void removeAll() {
		actions.clear();
	}

	/** the actions of the sub-menu, in order */
	public IAction[] getActions() {
		return actions.toArray(new IAction[0]);
	}

	@Override
	public Menu getMenu(Control parent) {
		disposeMenu();
		menu = new Menu(parent);
		fill(menu, getActions());
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		disposeMenu();
		menu = new Menu(parent);
		fill(menu, getActions());
		return menu;
	}

	private static void fill(Menu menu, IAction[] actions) {
		for (IAction action : actions) {
			if (action == null) {
				continue;
			}
			if (action instanceof SeparatorAction) {
				new MenuItem(menu, SWT.SEPARATOR);
			} else {
				new ActionContributionItem(action).fill(menu, -1);
			}
		}
	}

	private void disposeMenu() {
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = null;
	}

	@Override
	public void dispose() {
		disposeMenu();
	}
}
