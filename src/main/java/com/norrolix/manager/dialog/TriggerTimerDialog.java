/*
 * A timer dialog for a trigger's timer: it attaches its own help context, sets a localized title
 * and supplies weekday names starting with Sunday. It hides the name, enable and description
 * fields, shows only the general page, and copies those hidden values from the old timer.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Timer;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.widgets.Shell;

public class TriggerTimerDialog extends TimerDialog {

    public TriggerTimerDialog(Timer timer) {
        super(timer);
    }
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.TimerDialog");
    }

    @Override
    protected String getTitle() {
        return Messages.getMessage("manager.dialog.trigger_timer_dialog.title");
    }

    @Override
    protected String[] getWeeks() {
        // Index 0 is Sunday and index 6 is Saturday.
        return new String[] { 
                Messages.getMessage("time.string.week.sunday"),
                Messages.getMessage("time.string.week.monday"),
                Messages.getMessage("time.string.week.tuesday"),
                Messages.getMessage("time.string.week.wednesday"),
                Messages.getMessage("time.string.week.thursday"),
                Messages.getMessage("time.string.week.friday"),
                Messages.getMessage("time.string.week.saturday")};
    }
    
    /**
     * These three methods all return false, so the name, enable and description inputs are not
     * offered.
     */
    protected boolean showTimerName() {
        return false;
    }
    
    protected boolean showTimerEnable() {
        return false;
    }
    
    protected boolean showDescription() {
        return false;
    }

    @Override
    protected void addPages() {
        // Only the general page is added.
        addGeneralPage();
    }

    /**
     * A trigger's timer is written with the trigger, so nothing goes to the server here; the timer
     * keeps the name, state and description of the one it replaces, whose fields are hidden.
     */
    @Override
    protected void service() {
        // When there is no old timer, newTimer keeps whatever name, state and description it
        // already has.
        if (oldTimer != null) {
            newTimer.setName(oldTimer.getName());
            newTimer.setEnable(oldTimer.isEnable());
            newTimer.setDescription(oldTimer.getDescription());
        }
    }

}
