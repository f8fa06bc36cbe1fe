/*
 * Stands in for JediTerm's AbstractTabs (JediTerm is not served from Maven Central): the tabs of a tabbed
 * terminal widget, one per session.
 */
package com.jediterm.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

public class AbstractTabs<T extends Component> {

	private final JTabbedPane tabbedPane = new JTabbedPane();

	private final List<T> tabs = new ArrayList<T>();

	public int getTabCount() {
		return tabs.size();
	}

	public List<T> getTabs() {
		return tabs;
	}

	void addTab(String title, T tab) {
		tabs.add(tab);
		tabbedPane.addTab(title, tab);
		tabbedPane.setSelectedComponent(tab);
	}

	void removeTab(T tab) {
		tabs.remove(tab);
		tabbedPane.remove(tab);
	}

	void setTitle(T tab, String title) {
		int index = tabbedPane.indexOfComponent(tab);
		if (index >= 0) {
			tabbedPane.setTitleAt(index, title);
		}
	}

	@SuppressWarnings("unchecked")
	T getSelectedTab() {
		return (T) tabbedPane.getSelectedComponent();
	}

	JTabbedPane getComponent() {
		return tabbedPane;
	}
}
