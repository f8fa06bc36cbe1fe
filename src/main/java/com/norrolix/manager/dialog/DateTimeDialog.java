/*
 * Shows a modal dialog where the user picks a date from a calendar combo and a time from a time
 * chooser, then keeps both as text. createDialogArea builds the two controls, and okPressed
 * validates them and copies their text into dateStr and timeStr before closing. The getters read
 * those fields afterwards, so they return null until OK has succeeded once.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.WorkbenchManager;

import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DateTimeDialog extends AbstractDialog {

    /**
     * Its text is read in okPressed rather than its Date value, so the formatter set below decides
     * the format that getDate returns.
     */
    private DateChooserCombo dateCombo;
    private SWTTimeChooser timeCombo;

    /**
     * Filled only in okPressed; the date is in yyyy-MM-dd form and the time is whatever text the
     * time editor shows.
     */
    private String dateStr;
    private String timeStr;

    public DateTimeDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("manager.dialog.date_time_dialog.title_choose_date_time"));
        // One fixed size is used when SystemUtil.getOS() returns 1, and a larger one for any other
        // value.
        if (SystemUtil.getOS() == 1) {
            newShell.setSize(460, 170);
        } else {
            newShell.setSize(600, 210);
        }
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.TimeDurationDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        // Two columns put each label to the left of its control, giving one row per field.
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SMALL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        comp.setLayout(gl);

        Label dateLabel = new Label(comp, SWT.NONE);
        dateLabel.setText(Messages.getMessage("manager.dialog.date_time_dialog.label.date"));

        dateCombo = new DateChooserCombo(comp, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.minimumWidth = 100;
        dateCombo.setLayoutData(gd);
        // Using the same yyyy-MM-dd pattern for editing and display keeps the text dash-separated,
        // which isDataValid relies on when it splits on "-".
        dateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        // Starts at the current date; the time chooser gets no initial value here.
        dateCombo.setValue(new Date());

        Label timeLabel = new Label(comp, SWT.NONE);
        timeLabel.setText(Messages.getMessage("manager.dialog.date_time_dialog.label.time"));

        timeCombo = new SWTTimeChooser(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.minimumWidth = 100;
        timeCombo.setLayoutData(gd);

        return comp;
    }

    @Override
    protected void okPressed() {
        // The date is checked before the time, and the first failure shows an error, focuses the
        // bad field and returns without calling super.okPressed, so the dialog stays open.
        this.dateStr = dateCombo.getText();
        if (!isDataValid(dateStr)) {
            SimpleMessageDialog.openError(getShell(),
                Messages.getMessage("manager.dialog.date_time_dialog.error.invalid_date"));
            dateCombo.setFocus();
            return;
        }
        this.timeStr = timeCombo.getTimeEditor().getText();
        if (StringUtil.isEmpty(timeStr)) {
            SimpleMessageDialog.openError(getShell(),
                Messages.getMessage("manager.dialog.date_time_dialog.error.invalid_time"));
            timeCombo.setFocus();
            return;
        }
        super.okPressed();
    }

    /**
     * Checks only the shape of the text, not that it is a real calendar date: it must split on "-"
     * into exactly three non-blank parts. For example "1-2-3" passes, "1--3" fails on its empty
     * middle part, and "1-2-" fails because String.split drops the trailing empty string and
     * leaves only two parts.
     */
    private boolean isDataValid(String dateStr) {
        if (StringUtil.isEmpty(dateStr)) {
            return false;
        }
        String[] sps = dateStr.split("-");
        if (sps.length != 3) {
            return false;
        }
        for (int i = 0; i < sps.length; i++) {
            if (StringUtil.isEmpty(StringUtil.trimToEmpty(sps[i]))) {
                return false;
            }
        }
        return true;
    }

    public String getDate() {
        return dateStr;
    }

    public String getTime() {
        return timeStr;
    }

    public String getDT() {
        // Joins the date and time with no separator between them; String.valueOf turns a null date
        // into the text "null".
        return new StringBuilder(String.valueOf(dateStr)).append(timeStr).toString();
    }

    public String getSqlDT() {
        // Wraps the values as datetime'<date> <time>' with a single space between them; a null
        // field is appended as "null".
        return new StringBuilder("datetime'").append(dateStr).append(" ").append(timeStr).append("'").toString();
    }

}
