/*
 * Lets the user pick a time range and turns it into a TimeDuration. The range is either a specific
 * date plus time for start and end, or a weekday index plus time taken from FormulaDateTime's
 * weekday labels. In justSpecify mode only the specific pickers are built, under a plain label
 * instead of a radio button. Otherwise two radio buttons switch which group is enabled via
 * setSepecificTimeEnable. On OK, okPressed builds tempTimeDuration with setSpecifyTD or
 * setFormulatTD and keeps the dialog open while isValid fails. The caller then reads the result
 * with getTimeDuration.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.model.DMDateTime;
import com.norrolix.manager.model.FormulaDateTime;
import com.norrolix.manager.model.TimeDuration;
import com.norrolix.tool.WorkbenchManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 时间段设置对话框
 */
public class TimeDurationDialog extends AbstractDialog {


    /**
     * Created only when justSpecify is false; it stays null in justSpecify mode.
     */
    private Button specificTimeButton;

    /**
     * The four specific-range pickers are created in both modes.
     */
    private SWTTimeChooser specificDurationEndTimeCombo;

    private DateChooserCombo specificDurationEndDateCombo;

    private SWTTimeChooser specificDurationBeginTimeCombo;

    private DateChooserCombo specificDurationBeginDateCombo;

    /**
     * This radio button and the four formula widgets below are null in justSpecify mode.
     */
    private Button formulaTimeButton;

    private SWTTimeChooser formulaDurationEndTimeCombo;

    private Combo formulaDurationEndDateCombo;

    private SWTTimeChooser formulaDurationBeginTimeCombo;

    private Combo formulaDurationBeginDateCombo;

    /**
     * Null until OK is pressed. It is assigned before validation, so after a rejected OK it holds
     * the invalid duration that was built.
     */
    private TimeDuration tempTimeDuration = null;

    /**
     * Same list object as FormulaDateTime.daysOfWeekShow; its order defines the dayIndex values
     * stored in FormulaDateTime.
     */
    private List<String> daysOfWeekShow = FormulaDateTime.daysOfWeekShow;

    // 此Dialog是否只适用于指定时间
    private boolean justSpecify = false;

    /**
     * 构造TimeDurationDialog的实例
     *
     * @param parent
     */
    public TimeDurationDialog(Shell parent, boolean justSpecify) {
        // Stored for configureShell, createDialogArea and okPressed, which all branch on it.
        super(parent);
        this.justSpecify = justSpecify;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(
                Messages.getMessage("manager.dialog.time_duration_dialog.title"));
        // The specific-only layout needs less height. Off Windows the height is scaled by 1.3, so
        // 200 becomes 260 and 280 becomes 364.
        int height = justSpecify ? 200 : 280;
        if (!SystemUtil.isWindows()) {
            height = (int) (height * 1.3);
        }
        // Size is set before centering so the shell is centered at its final size.
        newShell.setSize(600, height);
        SWTUtility.centerShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.TimeDurationDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootContainer = (Composite) super.createDialogArea(parent);

        // Three columns: label, date control, time control. Every row must fill three cells, which
        // is why empty labels are added as padding.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SMALL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        rootContainer.setLayout(gridLayout);

        // 如果此Dialog只适用于指定时间
        if (justSpecify) {
            // Plain label instead of a radio button, since there is no second option to choose.
            Label label = new Label(rootContainer, SWT.NONE);
            label.setText(Messages.getMessage("manager.dialog.time_duration_dialog.button_specifictime"));
            // Two empty labels complete the three-cell heading row.
            new Label(rootContainer, SWT.NONE);
            new Label(rootContainer, SWT.NONE);

        } else {// 如果此Dialog为表示时间段或者时间表达式形式
            // The radio button heading the specific section; its listener is attached further
            // down, once the formula widgets exist.
            specificTimeButton = new Button(rootContainer, SWT.RADIO);
            specificTimeButton.setText(
                    Messages.getMessage("manager.dialog.time_duration_dialog.button_specifictime"));
            new Label(rootContainer, SWT.NONE);
            new Label(rootContainer, SWT.NONE);
        }

        // Start-time row, indented 10 px under the heading.
        Label label = new Label(rootContainer, SWT.NONE);
        GridData labelSpecifflcGridData = new GridData();
        labelSpecifflcGridData.horizontalIndent = 10;
        label.setLayoutData(labelSpecifflcGridData);
        label.setText(
                Messages.getMessage("manager.dialog.time_duration_dialog.label_starttime"));
        specificDurationBeginDateCombo = new DateChooserCombo(rootContainer, SWT.BORDER);
        // Same pattern for editing and display, so the field shows year-month-day only.
        specificDurationBeginDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        specificDurationBeginDateCombo
                .setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // Defaults to today; setEditable(false) stops direct typing in the field.
        specificDurationBeginDateCombo.setValue(new Date());
        specificDurationBeginDateCombo.setEditable(false);
        specificDurationBeginTimeCombo = new SWTTimeChooser(rootContainer, SWT.BORDER);
        specificDurationBeginTimeCombo
                .setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // End-time row, built the same way as the start row.
        label = new Label(rootContainer, SWT.NONE);
        GridData labelGridData = new GridData();
        labelGridData.horizontalIndent = 10;
        label.setLayoutData(labelGridData);
        label.setText(Messages.getMessage("manager.dialog.time_duration_dialog.label_endtime"));
        specificDurationEndDateCombo = new DateChooserCombo(rootContainer, SWT.BORDER);
        specificDurationEndDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
        specificDurationEndDateCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        specificDurationEndDateCombo.setEditable(false);
        specificDurationEndDateCombo.setValue(new Date());
        specificDurationEndTimeCombo = new SWTTimeChooser(rootContainer, SWT.BORDER);
        specificDurationEndTimeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));


        // The formula section, the radio listeners and the initial enable state exist only in
        // two-option mode.
        if (!justSpecify) {
            formulaTimeButton = new Button(rootContainer, SWT.RADIO);
            formulaTimeButton
                    .setText(
                            Messages.getMessage("manager.dialog.time_duration_dialog.label_formulatime"));
            new Label(rootContainer, SWT.NONE);
            new Label(rootContainer, SWT.NONE);

            Label labelWeek = new Label(rootContainer, SWT.NONE);
            GridData labelWeekGridData = new GridData();
            labelWeekGridData.horizontalIndent = 10;
            labelWeek.setLayoutData(labelWeekGridData);
            labelWeek.setText(Messages
                    .getMessage("manager.dialog.time_duration_dialog.label_formula_starttime"));
            // READ_ONLY means only entries from the list can be chosen, never free text.
            formulaDurationBeginDateCombo = new Combo(rootContainer, SWT.READ_ONLY);
            formulaDurationBeginDateCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
            formulaDurationBeginTimeCombo = new SWTTimeChooser(rootContainer, SWT.BORDER);
            formulaDurationBeginTimeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
            labelWeek = new Label(rootContainer, SWT.NONE);
            labelWeekGridData = new GridData();
            labelWeekGridData.horizontalIndent = 10;
            labelWeek.setLayoutData(labelWeekGridData);
            labelWeek.setText(Messages
                    .getMessage("manager.dialog.time_duration_dialog.label_formula_endtime"));
            formulaDurationEndDateCombo = new Combo(rootContainer, SWT.READ_ONLY);
            formulaDurationEndDateCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
            formulaDurationEndTimeCombo = new SWTTimeChooser(rootContainer, SWT.BORDER);
            formulaDurationEndTimeCombo.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

            // Both combos get the same weekday labels in list order, and select(0) makes index 0
            // the default. If the list were empty, nothing would be selected and getSelectionIndex
            // would return -1.
            for (String temp : daysOfWeekShow) {
                formulaDurationBeginDateCombo.add(temp);
                formulaDurationEndDateCombo.add(temp);
            }
            formulaDurationBeginDateCombo.select(0);
            formulaDurationEndDateCombo.select(0);
            // Choosing either radio button enables its own group and disables the other.
            specificTimeButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    setSepecificTimeEnable(true);
                }

            });
            formulaTimeButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    setSepecificTimeEnable(false);
                }

            });
            // SWT does not fire selection listeners for a programmatic setSelection, so the enable
            // state is applied explicitly here.
            specificTimeButton.setSelection(true);
            setSepecificTimeEnable(true);
            return rootContainer;
        }
        return rootContainer;
    }


    /**
     * Enables one group and disables the other. It touches all eight widgets, so it may only run
     * when justSpecify is false.
     */
    private void setSepecificTimeEnable(boolean isEnabled) {
        specificDurationBeginDateCombo.setEnabled(isEnabled);
        specificDurationBeginTimeCombo.setEnabled(isEnabled);
        specificDurationEndDateCombo.setEnabled(isEnabled);
        specificDurationEndTimeCombo.setEnabled(isEnabled);

        formulaDurationBeginDateCombo.setEnabled(!isEnabled);
        formulaDurationBeginTimeCombo.setEnabled(!isEnabled);
        formulaDurationEndDateCombo.setEnabled(!isEnabled);
        formulaDurationEndTimeCombo.setEnabled(!isEnabled);
    }

    @Override
    protected void okPressed() {

        // justSpecify is tested first because specificTimeButton is null in that mode.
        if (justSpecify) {
            // 指定时间
            setSpecifyTD();
        } else if (specificTimeButton.getSelection()) {
            // 指定时间/日期段
            setSpecifyTD();
        } else {
            // 公式时间段
            setFormulatTD();
        }
        // On an invalid range an error is shown and the method returns without calling
        // super.okPressed, so the dialog stays open for correction.
        if (!tempTimeDuration.isValid()) {
            //  错误信息
            SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                    "manager.dialog.time_duration_dialog.error_time_invalid"));
            return;
        }
        // Only a valid tempTimeDuration reaches here and closes the dialog.
        super.okPressed();
    }

    /**
     * 将指定时间/日期的表示存储在DMDateTime中
     */
    private void setSpecifyTD() {
        // Replaces tempTimeDuration with a new specific-type duration whose begin and end come
        // from the date and time pickers.
        DMDateTime tempDateTime = null;
        Calendar tempSpecificDateTime = null;
        tempTimeDuration = new TimeDuration(TimeDuration.SPECIFIC_DURATION);
        // 指定时间起始时间
        tempDateTime = new DMDateTime(DMDateTime.SPECIFIC_DURATION);
        // The Calendar is seeded with the chosen date, then hour, minute and second are
        // overwritten from the time picker. For example, the chosen day with 14:05:30 in the
        // picker gives that day at 14:05:30.
        tempSpecificDateTime = Calendar.getInstance();
        tempSpecificDateTime.setTime(specificDurationBeginDateCombo.getValue());
        tempSpecificDateTime.set(Calendar.HOUR_OF_DAY,
                specificDurationBeginTimeCombo.getTimeEditor().getHour());
        tempSpecificDateTime.set(Calendar.MINUTE,
                specificDurationBeginTimeCombo.getTimeEditor().getMinute());
        tempSpecificDateTime.set(Calendar.SECOND,
                specificDurationBeginTimeCombo.getTimeEditor().getSecond());
        tempDateTime.setSpecificDateTime(tempSpecificDateTime);
        tempTimeDuration.setBeginTime(tempDateTime);
        // 指定时间结束时间
        tempDateTime = new DMDateTime(DMDateTime.SPECIFIC_DURATION);
        tempSpecificDateTime = Calendar.getInstance();
        tempSpecificDateTime.setTime(specificDurationEndDateCombo.getValue());
        tempSpecificDateTime.set(Calendar.HOUR_OF_DAY,
                specificDurationEndTimeCombo.getTimeEditor().getHour());
        tempSpecificDateTime.set(Calendar.MINUTE,
                specificDurationEndTimeCombo.getTimeEditor().getMinute());
        tempSpecificDateTime
                .set(Calendar.SECOND, specificDurationEndTimeCombo.getTimeEditor().getSecond());
        tempDateTime.setSpecificDateTime(tempSpecificDateTime);
        tempTimeDuration.setEndTime(tempDateTime);
    }

    /**
     * 设置公式时间TimeDuration实例的参数
     */
    private void setFormulatTD() {
        DMDateTime tempDateTime = null;
        FormulaDateTime tempFormulaDateTime = null;
        // Replaces tempTimeDuration with a new formula-type duration.
        tempTimeDuration = new TimeDuration(TimeDuration.FORMULA_DURATION);
        // 公式时间起始时间
        tempDateTime = new DMDateTime(DMDateTime.FORMULA_DURATION);
        // dayIndex is the position of the chosen label in daysOfWeekShow. For example, the third
        // label with 08:00:00 gives FormulaDateTime(2, 8, 0, 0).
        int dayIndex = formulaDurationBeginDateCombo.getSelectionIndex();
        int hours = formulaDurationBeginTimeCombo.getTimeEditor().getHour();
        int minutes = formulaDurationBeginTimeCombo.getTimeEditor().getMinute();
        int seconds = formulaDurationBeginTimeCombo.getTimeEditor().getSecond();
        tempFormulaDateTime = new FormulaDateTime(dayIndex, hours, minutes, seconds);
        tempDateTime.setFormulaDateTime(tempFormulaDateTime);
        tempTimeDuration.setBeginTime(tempDateTime);
        // 公式时间结束时间
        tempDateTime = new DMDateTime(DMDateTime.FORMULA_DURATION);
        dayIndex = formulaDurationEndDateCombo.getSelectionIndex();
        hours = formulaDurationEndTimeCombo.getTimeEditor().getHour();
        minutes = formulaDurationEndTimeCombo.getTimeEditor().getMinute();
        seconds = formulaDurationEndTimeCombo.getTimeEditor().getSecond();
        tempFormulaDateTime = new FormulaDateTime(dayIndex, hours, minutes, seconds);
        tempDateTime.setFormulaDateTime(tempFormulaDateTime);
        tempTimeDuration.setEndTime(tempDateTime);
    }

    /**
     * This method get TimeDuration
     *
     * @return Returns the tempTimeDuration.
     */
    public TimeDuration getTimeDuration() {
        // Null if OK was never pressed; callers should read it only after the dialog closed with
        // OK.
        return tempTimeDuration;
    }

}
