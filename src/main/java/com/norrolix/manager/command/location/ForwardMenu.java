/*
 * Dynamic menu listing the history entries reachable by going forward.
 */
package com.norrolix.manager.command.location;

/**
 * 前进Menu
 */
public class ForwardMenu extends FindLocationMenu {
	public ForwardMenu() {
		setId(FORWARD_MENU_ID);
	}
}
