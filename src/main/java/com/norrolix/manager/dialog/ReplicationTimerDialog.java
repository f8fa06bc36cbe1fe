/*
 * Sets up the timer dialog for a replication. The enable switch and the name field are hidden, the
 * description is shown, and only the general page is built. Building DDL only refreshes the fields
 * and returns an empty string. OK validates the fields, runs the service, and keeps the dialog
 * open with an error dialog if the service fails.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Timer;
import com.norrolix.tool.dialog.ExceptionDialog;

public class ReplicationTimerDialog extends TimerDialog {
	
	public ReplicationTimerDialog(Timer oldTimer) {
		super(oldTimer);
		this.oldTimer = oldTimer;
	}
	
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.replication_timer_dialog.title");
	}
	@Override
	protected boolean showTimerEnable() {
		return false;
	}
	@Override
	protected boolean showTimerName() {
		return false;
	}
	@Override
	protected boolean showDescription() {
		return true;
	}
	@Override
	protected void addPages() {
		addGeneralPage();
	}
	@Override
	protected String buildDDL() {
		checkFields(false);
		return "";
	}

	@Override
	protected void service() {
		beforeService();
	}
	
	@Override
	protected void okPressed() {
		if(checkFields(true)){
			Throwable t = doService();
			if(t != null){
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.replication_timer_dialog.error_create_fail"), t);
				return;
			}
			super.okPressed();
		}
	}

	

}
