/*
 * Builds a dynamic menu that lists terminal sessions from the terminal service, plus entries to
 * create a configured session or open a local shell. Because isDynamic returns true, fill runs
 * each time the menu is shown, so the list reflects the service's current sessions. Selecting a
 * session item opens that model. The new-session entry opens only after its dialog is confirmed
 * with OK, while the local-shell entry opens at once.
 */
package com.norrolix.manager.command.terminal;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.manager.editor.terminal.TerminalSessionDialog;
import com.norrolix.manager.editor.terminal.TerminalSessionModel;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.ITerminalService;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TerminalMenu extends ContributionItem {
	
	public static final String TERMINAL_MENU_ID = "com.norrolix.manager.command.terminal.terminal_menu"; //$NON-NLS-1$
	
	public TerminalMenu() {
		this.setId(TERMINAL_MENU_ID);
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	public boolean isDynamic() {
		return true;
	}

	public void fill(Menu menu, int index) {
		ITerminalService terminalService = ServiceLocator.getService(ITerminalService.class);
		List<TerminalSessionModel> sessions = terminalService.getTerminalSessionModels();
		// Stops at the smaller of the session count and the configured menu maximum, and the
		// preference is read on every pass. For example, 12 sessions with a maximum of 10 show the
		// first 10.
		for(int i=0;i<sessions.size() && i<ManagerPreference.getMaxItemCountInMenu();i++) {
			TerminalSessionModel session = sessions.get(i);
			MenuItem sessionItem = new MenuItem(menu,SWT.NONE);
			sessionItem.setText(session.getName());
			sessionItem.setImage(ImageFactory.getImage(Images.CONSOLE_VIEW));
			sessionItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					session.open();
				}
			});
		}
		// The separator and both creation entries are added even when there are no sessions, so
		// the menu always has entries.
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem newSessionItem = new MenuItem(menu, SWT.NONE);
		newSessionItem.setText(Messages.getMessage("manager.terminalMenu.new_session")); //$NON-NLS-1$
		newSessionItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TerminalSessionModel session = new TerminalSessionModel();
				TerminalSessionDialog dialog = new TerminalSessionDialog(null, 1, session, true);
				int result = dialog.open();
				// Cancelling the dialog discards the new model without opening it.
				if(result==IDialogConstants.OK_ID) {
					session.open();
				}
			}
		});
		MenuItem newLocalSessionItem = new MenuItem(menu, SWT.NONE);
		newLocalSessionItem.setText(Messages.getMessage("manager.terminalMenu.open_local_shell")); //$NON-NLS-1$
		newLocalSessionItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TerminalSessionModel session = new TerminalSessionModel();
				session.setCmd(""); //$NON-NLS-1$
				session.open();
			}
		});
	}

}
