/*
 * Lets the user choose between a named schedule, picked from the names the agent DAO returns, and
 * an inline schedule made of a start date-time, an end date-time and a repeat interval typed as
 * text. Selection listeners keep the controls consistent: the radio buttons enable one group and
 * disable the other, and each "no date" checkbox turns its date and time pickers off.
 * afterCurrentPageShow loads values once, using the database clock for action type 1 and the
 * existing job otherwise. checkFields copies the choice into the metadata's temp job and, when
 * asked to check, rejects a start that falls after the end.
 */
package com.norrolix.manager.job.dbmsschedule;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;

import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ScheduleSchedulePage extends AbstractWizardPage {
	private Button namedScheduleBtn, innerSchedulerBtn;
	private Combo scheduleCombo;
	private DateChooserCombo startDateCombo;
	private SWTTimeChooser startTimeChooser;
	private Button noStartDateButton;
	private DateChooserCombo endDateCombo;
	private SWTTimeChooser endTimeChooser;
	private Button noEndDateButton;
	private Text repeatIntervalText;
	/**
	 * The timer DAO is used only to read the database's current date; the agent DAO supplies the
	 * schedule names.
	 */
	private ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	private JobWizard wizard;
	private JobMetaData metaData;

	public ScheduleSchedulePage(JobWizard wizard) {
		super("SCHEDULER_SCHEDULE", Messages.getMessage("manager.job.shceduler.schedule_title"), null);
		this.wizard = wizard;
		this.metaData = this.wizard.getJobMetaData();
	}

	@Override
	public void lazyCreateControl(Composite parent) {

		// 创建根组件，进行布局
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 设置布局器
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.marginHeight = 0;
		gl.marginTop = 6;
		gl.marginBottom = 10;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		// Five columns: each date row holds a label, the date picker, the time picker, the "no
		// date" checkbox and a filler label.
		gl.numColumns = 5;

		rootComp.setLayout(gl);

		// 作业类型
		Label scheduleTypeLabel = new Label(rootComp, SWT.NONE);
		scheduleTypeLabel.setText(Messages.getMessage("manager.job.shceduler.label.schedule_type"));
		namedScheduleBtn = new Button(rootComp, SWT.RADIO);
		namedScheduleBtn.setText(Messages.getMessage("manager.job.shceduler.button.named_schedule"));
		namedScheduleBtn.setSelection(true);
		innerSchedulerBtn = new Button(rootComp, SWT.RADIO);
		innerSchedulerBtn.setText(Messages.getMessage("manager.job.shceduler.button.inner_schedule"));

		// Two empty labels pad the schedule type row to five cells and take up the spare width.
		Label label = new Label(rootComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		label = new Label(rootComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 调度名称
		label = new Label(rootComp, SWT.NONE);
		label.setText(Messages.getMessage("manager.job.shceduler.button.named_schedule"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 5;
		label.setLayoutData(gridData);
		scheduleCombo = new Combo(rootComp, SWT.BORDER | SWT.READ_ONLY);
		// The list is loaded once, when the controls are created; if it is empty, nothing is
		// selected and the combo text stays empty, which checkFields(true) rejects.
		scheduleCombo.setItems(agentDao.getScheduleNameList().toArray(new String[0]));
		scheduleCombo.select(0);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 4;
		scheduleCombo.setLayoutData(gridData);

		// 开始时间
		label = new Label(rootComp, SWT.NONE);
		label.setText(Messages.getMessage("manager.job.shceduler.label.begindate"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 5;
		label.setLayoutData(gridData);
		startDateCombo = new DateChooserCombo(rootComp, SWT.BORDER);
		// The yyyy-MM-dd pattern matches the one checkFields uses to parse the combo text and to
		// build the stored start and end strings.
		startDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		startDateCombo.setEnabled(true);
		startTimeChooser = new SWTTimeChooser(rootComp, SWT.BORDER);
		noStartDateButton = new Button(rootComp, SWT.CHECK);
		noStartDateButton.setText(Messages.getMessage("manager.job.shceduler.button.no_startdate"));
		label = new Label(rootComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 结束时间
		label = new Label(rootComp, SWT.NONE);
		label.setText(Messages.getMessage("manager.job.shceduler.label.enddate"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 5;
		label.setLayoutData(gridData);
		endDateCombo = new DateChooserCombo(rootComp, SWT.BORDER);
		endDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		endDateCombo.setEnabled(true);
		endTimeChooser = new SWTTimeChooser(rootComp, SWT.BORDER);
		noEndDateButton = new Button(rootComp, SWT.CHECK);
		noEndDateButton.setText(Messages.getMessage("manager.job.shceduler.button.no_enddate"));
		label = new Label(rootComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// 作业间隔
		Label repeatIntervalLabel = new Label(rootComp, SWT.NONE);
		repeatIntervalLabel.setText(Messages.getMessage("manager.job.shceduler.label.repeat_interval"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 10;
		repeatIntervalLabel.setLayoutData(gridData);

		repeatIntervalText = new Text(rootComp, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		gridData.horizontalSpan = 4;
		gridData.verticalSpan = 5;
		repeatIntervalText.setLayoutData(gridData);

		namedScheduleBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (namedScheduleBtn.getSelection()) {
					scheduleCombo.setEnabled(true);
					startDateCombo.setEnabled(false);
					startTimeChooser.setEnabled(false);
					noStartDateButton.setEnabled(false);
					endDateCombo.setEnabled(false);
					endTimeChooser.setEnabled(false);
					noEndDateButton.setEnabled(false);
					repeatIntervalText.setEnabled(false);
				}
			}
		});

		innerSchedulerBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (innerSchedulerBtn.getSelection()) {
					scheduleCombo.setEnabled(false);
					startDateCombo.setEnabled(true);
					startTimeChooser.setEnabled(true);
					noStartDateButton.setEnabled(true);
					endDateCombo.setEnabled(true);
					endTimeChooser.setEnabled(true);
					noEndDateButton.setEnabled(true);
					repeatIntervalText.setEnabled(true);
					// After everything is enabled, re-firing the checkbox listeners turns the date
					// and time pickers off again wherever the matching "no date" box is ticked.
					noStartDateButton.notifyListeners(SWT.Selection, null);
					noEndDateButton.notifyListeners(SWT.Selection, null);
				}
			}
		});

		// These listeners change only the pickers, never the checkbox itself.
		SelectionListener noStartDateSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				startDateCombo.setEnabled(!noStartDateButton.getSelection());
				startTimeChooser.setEnabled(!noStartDateButton.getSelection());
			}
		};
		noStartDateButton.addSelectionListener(noStartDateSelectionListener);

		SelectionListener noEndDateSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				endDateCombo.setEnabled(!noEndDateButton.getSelection());
				endTimeChooser.setEnabled(!noEndDateButton.getSelection());
			}
		};
		noEndDateButton.addSelectionListener(noEndDateSelectionListener);

		namedScheduleBtn.setSelection(true);
		// The checkbox listeners are called directly with a null event, which they do not read;
		// both boxes are unchecked here, so they enable the pickers, and then firing the named
		// radio disables every inline control, which is the starting state.
		noStartDateSelectionListener.widgetSelected(null);
		noEndDateSelectionListener.widgetSelected(null);
		namedScheduleBtn.notifyListeners(SWT.Selection, null);
	}

	protected void validatePage() {
		setPageComplete(checkFields(false));
	}

	private boolean checkFields(boolean check) {
		// The named branch sets both the boolean schedule flag and the schedule name; an empty
		// name is rejected only when check is true.
		if (namedScheduleBtn.getSelection()) {
			metaData.getTempJob().setSchedule(true);
			String schedule = scheduleCombo.getText();
			if (check && StringUtil.isEmpty(schedule)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.job.scheduler.error.named_schedule_can_not_be_null"));
				scheduleCombo.setFocus();
				return false;
			}
			metaData.getTempJob().setSchedule(schedule);
		}
		if (innerSchedulerBtn.getSelection()) {
			// 自定义调度则调度名称置为false和空
			metaData.getTempJob().setSchedule(false);
			metaData.getTempJob().setSchedule("");
			// Dates are compared only when both a start date and an end date are given.
			if (!noEndDateButton.getSelection() && !noStartDateButton.getSelection()) {
				// Dates are compared at day level first; a start day later than the end day is
				// rejected and focus moves to the end date.
				Date startDate = DateUtil.parse(startDateCombo.getText(), "yyyy-MM-dd");
				Date endDate = DateUtil.parse(endDateCombo.getText(), "yyyy-MM-dd");
				if (check && startDate != null && endDate != null && startDate.compareTo(endDate) > 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_begindatelaterthanenddate"));
					endDateCombo.setFocus();
					return false;
				}
				// Times are parsed on their own and compared only when both days are equal; for
				// example, on the same day a start of 10:00:00 and an end of 09:30:00 is rejected.
				Date startDateTime = DateUtil.parse(startTimeChooser.getTimeEditor().getText(), "HH:mm:ss");
				Date endDateTime = DateUtil.parse(endTimeChooser.getTimeEditor().getText(), "HH:mm:ss");
				if (check && startDate != null && endDate != null && startDate.compareTo(endDate) == 0
						&& startDateTime.compareTo(endDateTime) > 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_begintimethanendtime"));
					endTimeChooser.setFocus();
					return false;
				}

			}
			// Each bound is stored as the date text and the time text joined by a space, which
			// gives a yyyy-MM-dd HH:mm:ss string when the time editor shows HH:mm:ss; a ticked "no
			// date" box stores an empty string instead.
			metaData.getTempJob().setStartDate(
					noStartDateButton.getSelection() ? "" : startDateCombo.getText() + " "
							+ startTimeChooser.getTimeEditor().getText());
			metaData.getTempJob()
					.setEndDate(
							noEndDateButton.getSelection() ? "" : endDateCombo.getText() + " "
									+ endTimeChooser.getTimeEditor().getText());
			// The interval is stored exactly as typed; it is trimmed only when it is loaded from
			// an existing job.
			metaData.getTempJob().setRepeatInterval(repeatIntervalText.getText());
		}
		return true;
	}

	@Override
	public void afterCurrentPageShow() {
		((JobWizard) getWizard()).setCanFinish(false);
		// The refresh flag limits loading to once, so returning to this page keeps the user's
		// edits.
		if (!isNeedRefresh()) {
			return;
		}
		setNeedRefresh(false);

		Date datetime;
		Date dbDate = new Date();
		try {
			// If the database lookup throws, dbDate keeps the local time it was initialised with.
			dbDate = timerDao.getDatabaseDate();
		} catch (Exception e) {
		}

		// New jobs start with both pickers set to the database time, a start date turned on and no
		// end date; setSelection fires no event, so the pickers change state only when the inline
		// radio's listener re-fires the checkbox listeners.
		if (metaData.getActionType() == 1) {
			startDateCombo.setValue(dbDate);
			startTimeChooser.getTimeEditor().setTime(dbDate);
			endDateCombo.setValue(dbDate);
			endTimeChooser.getTimeEditor().setTime(dbDate);
			noEndDateButton.setSelection(true);
		} else {

			if (metaData.getJob().getStartDate() != null && !metaData.getJob().getStartDate().equals("")) {
				noStartDateButton.setSelection(false);
				// The start date is tried with the full date-time pattern first and then as a date
				// alone, so a stored value without a time still loads.
				datetime = DateUtil.parse(metaData.getJob().getStartDate(), "yyyy-MM-dd HH:mm:ss");
				if (datetime == null) {
					datetime = DateUtil.parse(metaData.getJob().getStartDate(), "yyyy-MM-dd");
				}

				startDateCombo.setValue(datetime);
				startTimeChooser.getTimeEditor().setTime(datetime);
			} else {
				noStartDateButton.setSelection(true);
			}
			if (metaData.getJob().getEndDate() != null && !metaData.getJob().getEndDate().equals("")) {
				noEndDateButton.setSelection(false);
				// The end date is parsed with the full pattern only, with no date-only fallback.
				datetime = DateUtil.parse(metaData.getJob().getEndDate(), "yyyy-MM-dd HH:mm:ss");
				endDateCombo.setValue(datetime);
				// The pickers are enabled or disabled explicitly here, because setSelection on the
				// checkbox does not notify its listener.
				endDateCombo.setEnabled(true);
				endTimeChooser.getTimeEditor().setTime(datetime);
				endTimeChooser.setEnabled(true);
			} else {
				noEndDateButton.setSelection(true);
				endDateCombo.setEnabled(false);
				endTimeChooser.setEnabled(false);
			}
			// A job without a named schedule keeps its inline schedule, and one with a named schedule
			// keeps that schedule selected.
			if (!metaData.getJob().isSchedule()) {
				namedScheduleBtn.setSelection(false);
				innerSchedulerBtn.setSelection(true);
				// setSelection does not fire events, so the radio's listener is triggered by hand
				// to enable the inline controls and apply the "no date" boxes.
				innerSchedulerBtn.notifyListeners(SWT.Selection, null);
				repeatIntervalText.setText(StringUtil.trimToEmpty(metaData.getJob().getRepeatInterval()));
			} else {
				// On a read-only combo this takes effect only when the name is one of the items
				// loaded at creation.
				scheduleCombo.setText(metaData.getJob().getSchedule());
			}
		}
		// Copies the loaded values into the temp job without showing any dialogs.
		validatePage();
	}

	@Override
	public boolean beforePreviousPageShow() {
		return true;
	}

	@Override
	public boolean beforeNextPageShow() {
		// Next runs the checks with error dialogs and stays on this page if one fails.
		if (!checkFields(true)) {
			return false;
		}
		return true;
	}
}
