/*
 * Dynamic menu listing the history entries reachable by going back.
 */
package com.norrolix.manager.command.location;

/**
 * 回退Menu
 */
public class BackMenu extends FindLocationMenu {
	public BackMenu() {
		setId(BACK_MENU_ID);
	}
}
