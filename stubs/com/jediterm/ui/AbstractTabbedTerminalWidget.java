/*
 * Stands in for JediTerm's AbstractTabbedTerminalWidget (JediTerm is not served from Maven Central): terminal
 * sessions in tabs. The tab menu opens a new session (through the new-session action given) or closes one;
 * a tab also closes when its process ends.
 */
package com.jediterm.ui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.ui.JediTermWidget;
import com.jediterm.terminal.ui.TerminalWidget;
import com.jediterm.terminal.ui.settings.TabbedSettingsProvider;

public abstract class AbstractTabbedTerminalWidget<T extends JediTermWidget> implements TerminalWidget {

	/** Told when the selected tab changes and when a tab closes. */
	public interface TabListener<T> {

		void onSelectedTabChanged(T terminal);

		void tabClosed(T terminal);
	}

	private final TabbedSettingsProvider settingsProvider;

	private final Function<TerminalWidget, ? extends JediTermWidget> createNewSessionAction;

	private final AbstractTabs<T> tabs = new AbstractTabs<T>();

	private final JPanel panel = new JPanel(new BorderLayout());

	private final List<TabListener<T>> tabListeners = new ArrayList<TabListener<T>>();

	private Consumer<String> terminalTitleListener;

	protected AbstractTabbedTerminalWidget(TabbedSettingsProvider settingsProvider,
			Function<TerminalWidget, ? extends JediTermWidget> createNewSessionAction) {
		this.settingsProvider = settingsProvider;
		this.createNewSessionAction = createNewSessionAction;
		panel.add(tabs.getComponent(), BorderLayout.CENTER);
		tabs.getComponent().addChangeListener(event -> {
			T selected = tabs.getSelectedTab();
			for (TabListener<T> listener : new ArrayList<TabListener<T>>(tabListeners)) {
				listener.onSelectedTabChanged(selected);
			}
		});
		tabs.getComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showTabMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showTabMenu(e);
			}
		});
	}

	private void showTabMenu(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		JMenuItem newSession = new JMenuItem("New Session");
		newSession.addActionListener(event -> createNewSessionAction.apply(this));
		menu.add(newSession);
		T selected = tabs.getSelectedTab();
		if (selected != null) {
			JMenuItem closeSession = new JMenuItem("Close Session");
			closeSession.addActionListener(event -> selected.close());
			menu.add(closeSession);
		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	/** The widget of a new session, not yet connected. */
	public abstract T createInnerTerminalWidget();

	public TabbedSettingsProvider getSettingsProvider() {
		return settingsProvider;
	}

	@Override
	public boolean canOpenSession() {
		return true;
	}

	@Override
	public T createTerminalSession(TtyConnector ttyConnector) {
		T terminal = createInnerTerminalWidget();
		terminal.setTtyConnector(ttyConnector);
		terminal.setTitleListener(title -> {
			tabs.setTitle(terminal, title);
			if (terminalTitleListener != null && tabs.getSelectedTab() == terminal) {
				terminalTitleListener.accept(title);
			}
		});
		terminal.addCloseListener(closed -> SwingUtilities.invokeLater(() -> closeTab(terminal)));
		tabs.addTab(ttyConnector.getName(), terminal);
		return terminal;
	}

	private void closeTab(T terminal) {
		if (!tabs.getTabs().contains(terminal)) {
			return;
		}
		tabs.removeTab(terminal);
		for (TabListener<T> listener : new ArrayList<TabListener<T>>(tabListeners)) {
			listener.tabClosed(terminal);
		}
	}

	public void addTabListener(TabListener<T> listener) {
		tabListeners.add(listener);
	}

	public JComponent getComponent() {
		return panel;
	}

	public AbstractTabs<T> getTerminalTabs() {
		return tabs;
	}

	/** Told the title the selected session's process sets. */
	public void setTerminalTitleListener(Consumer<String> terminalTitleListener) {
		this.terminalTitleListener = terminalTitleListener;
	}
}
