/*
 * Builds and runs an SWT dialog that creates, modifies or shows a database timer, which is either
 * a one-time run or a recurring daily, weekly or monthly schedule. addGeneralPage builds the
 * controls and wires listeners that switch the stacked panels and enable or disable the dependent
 * inputs. It then seeds every date and time chooser with the database clock and, when a timer was
 * passed in, decodes that timer into the controls. checkFields reads the controls back into a
 * fresh newTimer, encoding the schedule as a type code plus interval fields. okPressed and
 * buildDDL both depend on that result, and all of these share oldTimer, newTimer and actionType.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.HideEnabledComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.model.Timer;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for one timer; the timer passed in is kept as oldTimer and only read, while every save or
 * preview builds a separate newTimer from the controls.
 */
public class TimerDialog extends DatabaseObjectDialog {

	// timer name

	private CaseTextViewer timerNameTv;

	/**
	 * Name input; it stays null when showTimerName() is false, so every later use checks it first.
	 */
	protected Text timerNameText;

	/**
	 * Enable check box; it exists only when both the name row and showTimerEnable() are on,
	 * otherwise it stays null and the built timer's enable flag is left untouched.
	 */
	private Button enableButton;

	// timer type

	private Combo typeCombo;

	// description

	private Text descText;

	// once

	private DateChooserCombo onceDateCombo;

	/**
	 * Time part of the one-time schedule, read together with onceDateCombo as "yyyy-MM-dd
	 * HH:mm:ss".
	 */
	private SWTTimeChooser onceTimeCombo;

	// recurring
	// frequency

	private Combo frequencyTypeCombo;

	/**
	 * Interval in days for the daily frequency; its minimum is 1 and it becomes the freqence
	 * interval of a daily timer.
	 */
	private Spinner frequencyDailySpinner;

	private Spinner frequencyWeeklySpinner;

	/**
	 * Check table with one row per weekday, Sunday first; the row index is the bit position of
	 * that day in the weekly sub-interval mask.
	 */
	private CommonTableViewer weeklyWeekTableViewer;

	private Spinner frequencyMonthlySpinner;

	private Button dayRadio;

	/**
	 * Day of month (1 to 31) used when dayRadio is chosen; it becomes the sub-interval of a
	 * monthly one-day timer.
	 */
	private Spinner dayOfMonthFrequencySpinner;

	private Button weekRadio;

	/**
	 * Which week of the month (first to last); its selection index picks one of the five monthly
	 * week type codes.
	 */
	private Combo weekOfMonthFrequencyCombo;

	/**
	 * Weekday choice for monthly week schedules, filled from getWeeks(); its index plus one is
	 * stored as the sub-interval.
	 */
	private Combo monthlyWeekCombo;

	// dailyFrequency

	private Button dailyFrequencyOnceRadioButton;

	/**
	 * Time of the single run per day when the "once" daily frequency is chosen; checkFields stores
	 * it as startTime with a minute interval of 0.
	 */
	private SWTTimeChooser dailyFrequencyOnceTimeCombo;

	private Button dailyFrequencyEveryRadioButton;

	private Spinner dailyFrequencyEverySpinner;

	/**
	 * Unit for dailyFrequencyEverySpinner: index 0 is minutes and index 1 is hours, and
	 * checkFields multiplies by 1 or 60.
	 */
	private Combo dailyFrequencyMinuteOrHourCombo;

	private SWTTimeChooser dailyFrequencyStartTimeCombo;

	/**
	 * End of the daily repeat window; it must be strictly later than dailyFrequencyStartTimeCombo.
	 */
	private SWTTimeChooser dailyFrequencyEndTimeCombo;

	// duration

	private DateChooserCombo durationStartDateCombo;

	/**
	 * Time part of the duration start; it is joined with durationStartDateCombo into
	 * duringStartDate.
	 */
	private SWTTimeChooser durationStartDateChooser;

	private DateChooserCombo durationEndDateCombo;

	private SWTTimeChooser durationEndDateChooser;

	/**
	 * When checked, the schedule has no end; checkFields then stores an empty duringEndDate and
	 * loading treats an empty or null value the same way.
	 */
	private Button durationNoEndDateButton;

	/**
	 * DAO used for the database clock, for creating the timer in service() and for building the
	 * DDL text.
	 */
	private ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);

	/**
	 * Timer rebuilt from the controls on each checkFields call; it is null until the first call.
	 */
	protected Timer newTimer;

	/**
	 * Timer handed to the constructor, or null for a brand-new one; it is the source of initial
	 * values and of the DDL in view mode.
	 */
	protected Timer oldTimer;

	// 1: new, 2: modify, 3: view
	protected int actionType = 1;

	/**
	 * Creates a dialog for a new timer.
	 * 
	 * @param timer
	 *            the timer to show, or null
	 */
	public TimerDialog(Timer timer) {
		super();
		// With this constructor actionType keeps its default of 1, so a passed timer only
		// pre-fills the controls, the title reads as new and the enable box starts checked instead
		// of taking the timer's flag.
		this.oldTimer = timer;
	}

	/**
	 * Creates a dialog to create, modify or view a timer.
	 * 
	 * @param timer
	 *            the timer to show, or null
	 * @param actionType
	 *            1: new timer, 2: modify timer, 3: view timer
	 */
	public TimerDialog(Timer timer, int actionType) {
		super();
		this.oldTimer = timer;
		this.actionType = actionType;
	}

	/**
	 * Sets the window title from getTitle(), the timer icon and the help context id for the shell.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
		newShell.setImage(ImageFactory.getImage(Images.TIMER));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.TimerDialog");
	}

	protected String getTitle() {
		// Mode 1 yields the "new" title and mode 2 the "modify" title; any other value, including
		// view mode 3, shows just the object name.
		if (actionType == 1) {
			return Messages.getMessage("manager.dialog.timer_dialog.title_new", new Object[] { getObjectName() });
		}
		if (actionType == 2) {
			return Messages.getMessage("manager.dialog.timer_dialog.title_modify", new Object[] { getObjectName() });
		}
		return getObjectName();
	}

	/**
	 * Returns nine labels: the seven weekdays starting with Sunday, then workday and weekend. The
	 * order is part of the stored format, because monthly week timers save index plus one, so
	 * Sunday is 1, Saturday is 7, workday is 8 and weekend is 9.
	 */
	protected String[] getWeeks() {
		return new String[] { Messages.getMessage("time.string.week.sunday"),
				Messages.getMessage("time.string.week.monday"), Messages.getMessage("time.string.week.tuesday"),
				Messages.getMessage("time.string.week.wednesday"), Messages.getMessage("time.string.week.thursday"),
				Messages.getMessage("time.string.week.friday"), Messages.getMessage("time.string.week.saturday"),
				Messages.getMessage("time.string.workday"), Messages.getMessage("time.string.weekend") };
	}

	/**
	 * Hook that subclasses can override; returning false leaves timerNameText and enableButton
	 * null, and the rest of the dialog checks for that.
	 */
	protected boolean showTimerName() {
		return true;
	}

	/**
	 * Hook used only when the name row is shown; false replaces the name viewer and check box with
	 * a plain text field spanning two columns.
	 */
	protected boolean showTimerEnable() {
		return true;
	}

	/**
	 * Hook; false skips the description field, leaving descText null so it is neither filled nor
	 * copied into the timer.
	 */
	protected boolean showDescription() {
		return true;
	}

	protected String getObjectName() {
		return Messages.getMessage("manager.dialog.timer_dialog.objectname");
	}

	/**
	 * The general page is added before the DDL page, so the controls that buildDDL reads already
	 * exist when it runs.
	 */
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	/**
	 * Empty hook called after the page grid is configured and before any timer controls, so
	 * controls a subclass adds here appear at the top of the three-column grid.
	 */
	protected void addHeaderPageArea(Composite rootPage) {
	}

	private Composite generalPage;

	protected void addGeneralPage() {
		generalPage = newPage(Messages.getMessage("manager.dialog.timer_dialog.page_general"));
		GridData gridData = null;
		// newPage must give the page a GridLayout, since this cast fails for any other layout.
		GridLayout gridLayout = (GridLayout) generalPage.getLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		addHeaderPageArea(generalPage);

		// GROUP 0: timer definition (name,enable)
		if (showTimerName()) {
			Label label = new Label(generalPage, SWT.NONE);
			label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_timer"));

			if (showTimerEnable()) {
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				timerNameTv = new CaseTextViewer(generalPage, SWT.BORDER,
						ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
				timerNameText = timerNameTv.getControl();
				timerNameText.setLayoutData(gridData);

				enableButton = new Button(generalPage, SWT.CHECK);
				enableButton.setText(Messages.getMessage("manager.dialog.timer_dialog.button_text_enable"));
			} else {
				gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				gridData.horizontalSpan = 2;
				timerNameText = new Text(generalPage, SWT.BORDER);
				timerNameText.setLayoutData(gridData);
			}

		}

		Label typeLabel = new Label(generalPage, SWT.NONE);
		typeLabel.setText(Messages.getMessage("manager.dialog.timer_dialog.label_type"));
		typeCombo = new Combo(generalPage, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		typeCombo.setLayoutData(gridData);
		typeCombo.add(Messages.getMessage("manager.dialog.timer_dialog.combo_type_once"));
		typeCombo.add(Messages.getMessage("manager.dialog.timer_dialog.combo_type_repeat"));

		// Filler for the third grid column so the schedule panel below starts on a fresh row,
		// spanning all three columns.
		new Label(generalPage, SWT.NONE);

		// The schedule area stacks the one-time panel and the recurring panel; only the
		// StackLayout's topControl is shown, and timerTypeSelectionListener switches it.
		final StackLayout scheduleStackLayout = new StackLayout();
		final HideEnabledComposite scheduleComposite = new HideEnabledComposite(generalPage, SWT.NONE);
		scheduleComposite.setLayout(scheduleStackLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.horizontalSpan = 3;
		scheduleComposite.setLayoutData(gridData);

		// ONCE
		final Composite onceTimeComposite = new Composite(scheduleComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		onceTimeComposite.setLayout(gridLayout);

		Label label = new Label(onceTimeComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_time"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// The label's width is the type label's width plus the page's spacing minus this inner
		// grid's spacing of 2, so the date chooser starts at the same x position as typeCombo
		// above it, since this nested grid has no margin.
		gridData.widthHint = typeLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
				+ ((GridLayout) generalPage.getLayout()).horizontalSpacing - gridLayout.horizontalSpacing;
		label.setLayoutData(gridData);
		onceDateCombo = new DateChooserCombo(onceTimeComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 100;
		onceDateCombo.setLayoutData(gridData);
		// Display and edit pattern "yyyy-MM-dd" matches the format checkFields parses, so
		// getText() can be joined with the time text and parsed directly.
		onceDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		onceTimeCombo = new SWTTimeChooser(onceTimeComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 100;
		onceTimeCombo.setLayoutData(gridData);

		// RECURRING
		final Composite recurringComposite = new Composite(scheduleComposite, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 10;
		recurringComposite.setLayout(gridLayout);

		// FREQUENCY
		final Group frequencyGroup = new Group(recurringComposite, SWT.FLAT);
		frequencyGroup.setText(Messages.getMessage("manager.dialog.timer_dialog.group_frequency"));
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SMALL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		frequencyGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		frequencyGroup.setLayoutData(gridData);

		label = new Label(frequencyGroup, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_frequencytype"));
		frequencyTypeCombo = new Combo(frequencyGroup, SWT.BORDER | SWT.READ_ONLY);
		frequencyTypeCombo.setItems(new String[] { Messages.getMessage("manager.dialog.timer_dialog.frequency_type_day"),
				Messages.getMessage("manager.dialog.timer_dialog.frequency_type_week"),
				Messages.getMessage("manager.dialog.timer_dialog.frequency_type_month") });

		// Second stack; frequencyTypeSelectionListener makes one of dayComposite, weekComposite or
		// monthComposite its topControl according to frequencyTypeCombo.
		final StackLayout frequencyStackLayout = new StackLayout();
		final HideEnabledComposite frequencyComposite = new HideEnabledComposite(frequencyGroup, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		frequencyComposite.setLayoutData(gridData);
		frequencyComposite.setLayout(frequencyStackLayout);

		// Daily
		final Composite dayComposite = new Composite(frequencyComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		dayComposite.setLayout(gridLayout);
		label = new Label(dayComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_per"));
		frequencyDailySpinner = new Spinner(dayComposite, SWT.BORDER);
		frequencyDailySpinner.setIncrement(1);
		frequencyDailySpinner.setPageIncrement(1);
		frequencyDailySpinner.setMinimum(1);
		gridData = new GridData();
		gridData.widthHint = 57;
		frequencyDailySpinner.setLayoutData(gridData);
		label = new Label(dayComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_type_day"));

		// Weekly
		final Composite weekComposite = new Composite(frequencyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		weekComposite.setLayout(gridLayout);

		// Inner three-column row holding "per", the spinner and the unit label, so the weekday
		// table sits beside it in the outer two-column grid.
		Composite tempComposite = new Composite(weekComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		tempComposite.setLayout(gridLayout);
		tempComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label = new Label(tempComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_per"));
		label.setLayoutData(gridData);
		frequencyWeeklySpinner = new Spinner(tempComposite, SWT.BORDER);
		frequencyWeeklySpinner.setIncrement(1);
		frequencyWeeklySpinner.setPageIncrement(1);
		frequencyWeeklySpinner.setMinimum(1);
		// Weekly interval is limited to 1 to 99 weeks.
		frequencyWeeklySpinner.setMaximum(99);
		gridData = new GridData();
		gridData.widthHint = 57;
		frequencyWeeklySpinner.setLayoutData(gridData);
		label = new Label(tempComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_type_week"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);

		weeklyWeekTableViewer = new CommonTableViewer(weekComposite,
				SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.CHECK | SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY) {

			// The anonymous subclass configures the table as one bare checkable column without
			// header, row header or grid lines.
			public int getTableType() {
				return 1;
			}

			public boolean isHeaderVisible() {
				return false;
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			public boolean isLinesVisible() {
				return false;
			}

			protected Object getColumnText(Object element, int columnIndex) {
				// Each row element is its weekday label string, so returning the element itself
				// shows that name in the single column.
				return element; // Little tricky
			}

			protected int getColumnWidth(int columnIndex) {
				return 90;
			}
		};
		// One unnamed column and seven rows, Sunday first; the row order has to match the bit
		// order used when the weekday mask is built and decoded.
		weeklyWeekTableViewer.setElements(new String[] { "" }, new String[] {
				Messages.getMessage("time.string.week.sunday"),
						Messages.getMessage("time.string.week.monday"),
						Messages.getMessage("time.string.week.tuesday"),
						Messages.getMessage("time.string.week.wednesday"),
						Messages.getMessage("time.string.week.thursday"),
						Messages.getMessage("time.string.week.friday"),
						Messages.getMessage("time.string.week.saturday") });
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 100;
		gridData.heightHint = 50;
		weeklyWeekTableViewer.getTable().setLayoutData(gridData);

		// Monthly
		final Composite monthComposite = new Composite(frequencyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 20;
		gridLayout.verticalSpacing = 0;
		monthComposite.setLayout(gridLayout);

		// --- Sub 1
		final Composite subMonthComposite1 = new Composite(monthComposite, SWT.NONE);
		subMonthComposite1.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		subMonthComposite1.setLayout(gridLayout);

		label = new Label(subMonthComposite1, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_per"));
		frequencyMonthlySpinner = new Spinner(subMonthComposite1, SWT.BORDER);
		frequencyMonthlySpinner.setIncrement(1);
		frequencyMonthlySpinner.setPageIncrement(1);
		frequencyMonthlySpinner.setMinimum(1);
		gridData = new GridData();
		gridData.widthHint = 57;
		frequencyMonthlySpinner.setLayoutData(gridData);
		label = new Label(subMonthComposite1, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_type_month"));

		// --- Sub 2
		final Composite subMonthComposite2 = new Composite(monthComposite, SWT.NONE);
		subMonthComposite2.setLayoutData(new GridData(GridData.FILL_BOTH));
		gridLayout = new GridLayout(8, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		subMonthComposite2.setLayout(gridLayout);

		// The spinner's preferred height is reused as the height hint of the radio buttons so they
		// line up with the spinner and combo rows beside them.
		int height = frequencyMonthlySpinner.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

		dayRadio = new Button(subMonthComposite2, SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.heightHint = height;
		dayRadio.setLayoutData(gridData);
		tempComposite = new Composite(subMonthComposite2, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		tempComposite.setLayout(gridLayout);
		tempComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		label = new Label(tempComposite, SWT.CENTER);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_the"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		dayOfMonthFrequencySpinner = new Spinner(tempComposite, SWT.BORDER);
		dayOfMonthFrequencySpinner.setIncrement(1);
		dayOfMonthFrequencySpinner.setPageIncrement(1);
		dayOfMonthFrequencySpinner.setMinimum(1);
		// Day-of-month choices run from 1 to 31; values outside that range are clamped by the
		// spinner when a stored timer is loaded.
		dayOfMonthFrequencySpinner.setMaximum(31);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.widthHint = 30;
		dayOfMonthFrequencySpinner.setLayoutData(gridData);
		label = new Label(tempComposite, SWT.CENTER);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.frequency_dayofmonth"));
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		label = new Label(subMonthComposite2, SWT.NONE);
		// Blank label used as a gap between the day option and the week option; together with the
		// other children it forms six cells, which fit a single row of the eight-column grid.
		label.setText("   ");
		weekRadio = new Button(subMonthComposite2, SWT.RADIO);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.heightHint = height;
		weekRadio.setLayoutData(gridData);

		// Item order matters: index 0 to 4 map to the first, second, third, fourth and last week
		// type codes both in checkFields and when a stored timer is loaded.
		weekOfMonthFrequencyCombo = new Combo(subMonthComposite2, SWT.BORDER | SWT.READ_ONLY);
		weekOfMonthFrequencyCombo.setItems(new String[] {
				Messages.getMessage("manager.dialog.timer_dialog.frequency_week_first"),
						Messages.getMessage("manager.dialog.timer_dialog.frequency_week_second"),
						Messages.getMessage("manager.dialog.timer_dialog.frequency_week_third"),
						Messages.getMessage("manager.dialog.timer_dialog.frequency_week_four"),
						Messages.getMessage("manager.dialog.timer_dialog.frequency_week_last") });
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		weekOfMonthFrequencyCombo.setLayoutData(gridData);

		monthlyWeekCombo = new Combo(subMonthComposite2, SWT.BORDER | SWT.READ_ONLY);
		monthlyWeekCombo.setItems(getWeeks());
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		monthlyWeekCombo.setLayoutData(gridData);

		// DAILY FREQUENCY
		final Group dailyFrequencyGroup = new Group(recurringComposite, SWT.FLAT);
		dailyFrequencyGroup.setText(Messages.getMessage("manager.dialog.timer_dialog.group_dailyfrequency"));
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);
		dailyFrequencyGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		dailyFrequencyGroup.setLayoutData(gridData);

		gridData = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		dailyFrequencyOnceRadioButton = new Button(dailyFrequencyGroup, SWT.RADIO);
		dailyFrequencyOnceRadioButton.setText(Messages.getMessage("manager.dialog.timer_dialog.radiobtn_dailyfre_once"));
		dailyFrequencyOnceRadioButton.setLayoutData(gridData);
		dailyFrequencyOnceTimeCombo = new SWTTimeChooser(dailyFrequencyGroup, SWT.BORDER);
		dailyFrequencyOnceTimeCombo.setLayoutData(gridData);
		dailyFrequencyEveryRadioButton = new Button(dailyFrequencyGroup, SWT.RADIO);
		dailyFrequencyEveryRadioButton.setText(Messages.getMessage("manager.dialog.timer_dialog.radiobtn_dailyfre_every"));
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		gridData.heightHint = height;
		dailyFrequencyEveryRadioButton.setLayoutData(gridData);
		Composite everyComposite = new Composite(dailyFrequencyGroup, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		everyComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		everyComposite.setLayoutData(gridData);

		tempComposite = new Composite(everyComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.horizontalSpan = 2;
		tempComposite.setLayoutData(gridData);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		tempComposite.setLayout(gridLayout);
		label = new Label(tempComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.everyinterval"));
		dailyFrequencyEverySpinner = new Spinner(tempComposite, SWT.BORDER);
		dailyFrequencyEverySpinner.setIncrement(1);
		dailyFrequencyEverySpinner.setPageIncrement(1);
		dailyFrequencyEverySpinner.setMinimum(1);
		gridData = new GridData();
		gridData.widthHint = 30;
		dailyFrequencyEverySpinner.setLayoutData(gridData);
		dailyFrequencyMinuteOrHourCombo = new Combo(tempComposite, SWT.BORDER | SWT.READ_ONLY);
		dailyFrequencyMinuteOrHourCombo.setItems(new String[] {
				Messages.getMessage("time.minute"), Messages.getMessage("time.hour") });
		// Caps the repeat count by unit so the interval stays under one day: 1439 minutes is
		// 23:59, and 23 hours is 1380 minutes, both below the 1440 limit checked in checkFields.
		final SelectionListener dailyFrequencyMinuteOrHourListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (dailyFrequencyMinuteOrHourCombo.getSelectionIndex() == 0) {
					dailyFrequencyEverySpinner.setMaximum(1439);
				} else {
					dailyFrequencyEverySpinner.setMaximum(23);
				}
			}
		};
		dailyFrequencyMinuteOrHourCombo.addSelectionListener(dailyFrequencyMinuteOrHourListener);

		Composite startComposite = new Composite(everyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		startComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		startComposite.setLayoutData(gridData);
		label = new Label(startComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_begintime"));
		dailyFrequencyStartTimeCombo = new SWTTimeChooser(startComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		dailyFrequencyStartTimeCombo.setLayoutData(gridData);

		// From here on, everyComposite refers to the nested end-time row, no longer to the outer
		// container made above.
		everyComposite = new Composite(everyComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		everyComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		everyComposite.setLayoutData(gridData);
		label = new Label(everyComposite, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_endtime"));
		dailyFrequencyEndTimeCombo = new SWTTimeChooser(everyComposite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		dailyFrequencyEndTimeCombo.setLayoutData(gridData);

		// DURATION
		Group durationGroup = new Group(recurringComposite, SWT.FLAT);
		durationGroup.setText(Messages.getMessage("manager.dialog.timer_dialog.group.continuance"));
		gridLayout = new GridLayout(4, false);
		gridLayout.marginWidth = GUIConstant.GROUP_HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.GROUP_VERTICAL_MAGIN;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SMALL_SPACING;
		gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(6);
		durationGroup.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		durationGroup.setLayoutData(gridData);

		label = new Label(durationGroup, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_begindate"));
		durationStartDateCombo = new DateChooserCombo(durationGroup, SWT.BORDER);
		durationStartDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		durationStartDateCombo.setEnabled(true);
		durationStartDateChooser = new SWTTimeChooser(durationGroup, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		durationStartDateChooser.setLayoutData(gridData);
		label = new Label(durationGroup, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		label = new Label(durationGroup, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_enddate"));
		durationEndDateCombo = new DateChooserCombo(durationGroup, SWT.BORDER);
		durationEndDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		durationEndDateCombo.setEnabled(true);
		durationEndDateChooser = new SWTTimeChooser(durationGroup, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		durationEndDateChooser.setLayoutData(gridData);
		durationNoEndDateButton = new Button(durationGroup, SWT.CHECK);
		durationNoEndDateButton.setText(Messages.getMessage("manager.dialog.timer_dialog.button_text_noenddate"));

		// Description

		if (showDescription()) {
			label = new Label(generalPage, SWT.NONE);
			label.setText(Messages.getMessage("manager.dialog.timer_dialog.label_text_desc"));
			gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
			label.setLayoutData(gridData);
			descText = new Text(generalPage, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			GridData descGridData = new GridData(GridData.FILL_BOTH);
			descGridData.grabExcessHorizontalSpace = true;
			descGridData.grabExcessVerticalSpace = true;
			descGridData.horizontalSpan = 2;
			descGridData.verticalSpan = 4;
			descText.setLayoutData(descGridData);
		}

		// initialize
		final SelectionListener timerTypeSelectionListener = new SelectionAdapter() {

			// Index 0 shows the one-time panel; any other index, including -1 when nothing is
			// selected, shows the recurring panel. The page is laid out again because the two
			// panels differ in height.
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = typeCombo.getSelectionIndex();
				if (selectionIndex == 0) {
					scheduleStackLayout.topControl = onceTimeComposite;
					scheduleComposite.show(onceTimeComposite);
					scheduleComposite.hide(recurringComposite);
				} else {
					scheduleStackLayout.topControl = recurringComposite;
					scheduleComposite.hide(onceTimeComposite);
					scheduleComposite.show(recurringComposite);
				}
				scheduleComposite.layout();
				generalPage.layout();
			}
		};

		typeCombo.addSelectionListener(timerTypeSelectionListener);

		final SelectionListener frequencyTypeSelectionListener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Index 0 shows the daily panel, 1 the weekly panel and any other value the
				// monthly panel; the combo, the group and the page are each laid out again so the
				// group resizes to the new panel.
				int selectionIndex = frequencyTypeCombo.getSelectionIndex();
				if (selectionIndex == 0) {
					frequencyStackLayout.topControl = dayComposite;
					frequencyComposite.show(dayComposite);
					frequencyComposite.hide(weekComposite);
					frequencyComposite.hide(monthComposite);
				} else if (selectionIndex == 1) {
					frequencyStackLayout.topControl = weekComposite;
					frequencyComposite.show(weekComposite);
					frequencyComposite.hide(dayComposite);
					frequencyComposite.hide(monthComposite);
					if (!dayRadio.getSelection() && !weekRadio.getSelection()) {
						dayRadio.setSelection(true);
					}
					if (monthlyWeekCombo.getSelectionIndex() == -1) {
						monthlyWeekCombo.select(0);
					}
				} else {
					frequencyStackLayout.topControl = monthComposite;
					frequencyComposite.show(monthComposite);
					frequencyComposite.hide(dayComposite);
					frequencyComposite.hide(weekComposite);
				}
				frequencyComposite.layout();
				frequencyGroup.layout();
				generalPage.layout();

			}
		};

		frequencyTypeCombo.addSelectionListener(frequencyTypeSelectionListener);

		final SelectionListener dayWeekRadioSelectionListener = new SelectionAdapter() {

			// The day and week options of the monthly panel are exclusive: only the inputs
			// belonging to the selected option stay enabled.
			public void widgetSelected(SelectionEvent e) {
				if (dayRadio.getSelection()) {
					dayOfMonthFrequencySpinner.setEnabled(true);
					weekOfMonthFrequencyCombo.setEnabled(false);
					monthlyWeekCombo.setEnabled(false);
				} else {
					dayOfMonthFrequencySpinner.setEnabled(false);
					weekOfMonthFrequencyCombo.setEnabled(true);
					monthlyWeekCombo.setEnabled(true);
				}
			}

		};

		dayRadio.addSelectionListener(dayWeekRadioSelectionListener);

		weekRadio.addSelectionListener(dayWeekRadioSelectionListener);

		final SelectionListener dailyFrequencyRadioSelectionListener = new SelectionAdapter() {

			// "Once" enables only its time chooser; "every" enables the interval, its unit and the
			// start and end window instead.
			public void widgetSelected(SelectionEvent e) {
				if (dailyFrequencyOnceRadioButton.getSelection()) {
					dailyFrequencyOnceTimeCombo.setEnabled(true);
					dailyFrequencyEverySpinner.setEnabled(false);
					dailyFrequencyMinuteOrHourCombo.setEnabled(false);
					dailyFrequencyStartTimeCombo.setEnabled(false);
					dailyFrequencyEndTimeCombo.setEnabled(false);
				} else {
					dailyFrequencyOnceTimeCombo.setEnabled(false);
					dailyFrequencyEverySpinner.setEnabled(true);
					dailyFrequencyMinuteOrHourCombo.setEnabled(true);
					dailyFrequencyStartTimeCombo.setEnabled(true);
					dailyFrequencyEndTimeCombo.setEnabled(true);
				}
			}

		};

		dailyFrequencyOnceRadioButton.addSelectionListener(dailyFrequencyRadioSelectionListener);

		dailyFrequencyEveryRadioButton.addSelectionListener(dailyFrequencyRadioSelectionListener);

		final SelectionListener durationEndDateSelectionListener = new SelectionAdapter() {

			// The end date and time choosers are editable only while "no end date" is unchecked.
			public void widgetSelected(SelectionEvent e) {
				durationEndDateCombo.setEnabled(!durationNoEndDateButton.getSelection());
				durationEndDateChooser.setEnabled(!durationNoEndDateButton.getSelection());
			}

		};

		durationNoEndDateButton.addSelectionListener(durationEndDateSelectionListener);

		// Initial
		Date dbDate = new Date();
		// The database clock is preferred as the default for every chooser; if the DAO call
		// throws, the local time created just above is kept.
		try {
			dbDate = timerDao.getDatabaseDate();
		} catch (Exception e) {
			// ignore
		}
		onceDateCombo.setValue(dbDate);
		onceTimeCombo.getTimeEditor().setTime(dbDate);
		dailyFrequencyOnceTimeCombo.getTimeEditor().setTime(dbDate);
		durationStartDateCombo.setValue(dbDate);
		durationStartDateChooser.getTimeEditor().setTime(dbDate);
		durationEndDateCombo.setValue(dbDate);
		durationEndDateChooser.getTimeEditor().setTime(dbDate);

		// Defaults before any timer is loaded: weekly frequency, one run per day, hour unit, a
		// window from 00:00:00 to 23:59:59, no end date, day-of-month option, first week and
		// Sunday.
		frequencyTypeCombo.select(1);
		dailyFrequencyOnceRadioButton.setSelection(true);
		dailyFrequencyMinuteOrHourCombo.select(1);
		dailyFrequencyEverySpinner.setMaximum(11);
		dailyFrequencyStartTimeCombo.getTimeEditor().setHour(0);
		dailyFrequencyStartTimeCombo.getTimeEditor().setMinute(0);
		dailyFrequencyStartTimeCombo.getTimeEditor().setSecond(0);
		dailyFrequencyEndTimeCombo.getTimeEditor().setHour(23);
		dailyFrequencyEndTimeCombo.getTimeEditor().setMinute(59);
		dailyFrequencyEndTimeCombo.getTimeEditor().setSecond(59);
		durationNoEndDateButton.setSelection(true);
		dayRadio.setSelection(true);
		weekOfMonthFrequencyCombo.select(0);
		monthlyWeekCombo.select(0); // select first day

		// The listeners are called directly with a null event to bring the stacks and enabled
		// states in line with the defaults just set. Their bodies never read the event, so null is
		// accepted. At this point typeCombo has no selection, index -1, so the last call shows the
		// recurring panel, which matches the select(1) used for new timers below.
		frequencyTypeSelectionListener.widgetSelected(null);

		dayWeekRadioSelectionListener.widgetSelected(null);

		dailyFrequencyRadioSelectionListener.widgetSelected(null);

		durationEndDateSelectionListener.widgetSelected(null);

		timerTypeSelectionListener.widgetSelected(null);

		// Default is new
		if (enableButton != null) {
			// New timers start enabled; in the other modes the check box mirrors the stored
			// timer's flag.
			if (actionType == 1) {
				enableButton.setSelection(true);
			} else {
				enableButton.setSelection(oldTimer.isEnable());
			}
		}
		// No stored timer: the defaults are applied again, choosing recurring, weekly, once per
		// day, every 1 hour and a full-day window, with all dates taken from the database clock.
		if (oldTimer == null) {
			typeCombo.select(1);
			frequencyTypeCombo.select(1);
			weekOfMonthFrequencyCombo.select(0);
			dailyFrequencyOnceRadioButton.setSelection(true);
			dailyFrequencyEverySpinner.setSelection(1);
			dailyFrequencyMinuteOrHourCombo.select(1);
			dailyFrequencyStartTimeCombo.getTimeEditor().setHour(0);
			dailyFrequencyStartTimeCombo.getTimeEditor().setMinute(0);
			dailyFrequencyStartTimeCombo.getTimeEditor().setSecond(0);
			dailyFrequencyEndTimeCombo.getTimeEditor().setHour(23);
			dailyFrequencyEndTimeCombo.getTimeEditor().setMinute(59);
			dailyFrequencyEndTimeCombo.getTimeEditor().setSecond(59);
			onceDateCombo.setValue(dbDate);
			onceTimeCombo.getTimeEditor().setTime(dbDate);
			dailyFrequencyOnceTimeCombo.getTimeEditor().setTime(dbDate);
			durationStartDateCombo.setValue(dbDate);
			durationStartDateChooser.getTimeEditor().setTime(dbDate);
			durationEndDateCombo.setValue(dbDate);
			durationEndDateChooser.getTimeEditor().setTime(dbDate);
			durationNoEndDateButton.setSelection(true);
		} else {
			if (showTimerName()) {
				timerNameText.setText(oldTimer.getName());
			}
			// The stored type code selects the panel and the fields to fill; the codes match those
			// written by checkFields, so reading and writing have to change together.
			int type = oldTimer.getType();
			try {
				int subInterval = oldTimer.getFreqenceSubInterval();
				Date datetime;

				// The stored type code picks the schedule. checkFields produces the same codes.
				switch (type) {
				case Timer.TIMER_TYPE_EXEC_ONE:
					typeCombo.select(0);
					datetime = DateUtil.parse(oldTimer.getDuringStartDate() + " " + oldTimer.getStartTime(),
							"yyyy-MM-dd HH:mm:ss");
					// The parsed moment is copied into the time editor field by field: hour of
					// day, minute and second.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(datetime);
					onceDateCombo.setValue(datetime);
					onceTimeCombo.getTimeEditor().setHour(calendar.get(Calendar.HOUR_OF_DAY));
					onceTimeCombo.getTimeEditor().setMinute(calendar.get(Calendar.MINUTE));
					onceTimeCombo.getTimeEditor().setSecond(calendar.get(Calendar.SECOND));
					break;
				case Timer.TIMER_TYPE_EXEC_DAILY:
					typeCombo.select(1);
					frequencyTypeCombo.select(0);
					// The daily interval goes straight back into the spinner, which clamps it to
					// its range.
					frequencyDailySpinner.setSelection(oldTimer.getFreqenceInterval());
					break;
				case Timer.TIMER_TYPE_EXEC_WEEKLY:
					typeCombo.select(1);
					frequencyTypeCombo.select(1);
					frequencyWeeklySpinner.setSelection(oldTimer.getFreqenceInterval());
					// one bit per day of week, Sunday first
					int day = 0;
					for (int i = 0; i < weeklyWeekTableViewer.getElementCount(); i++) {
						// The shift is applied before the mask, since >> binds tighter than &.
						// Example: a stored mask of 10 gives (10 >> 1) & 1 = 1, so Monday is
						// checked, and (10 >> 2) & 1 = 0, so Tuesday is unchecked.
						day = subInterval >> i & 1;
						if (day == 1) {
							weeklyWeekTableViewer.setChecked(i, true);
						} else {
							weeklyWeekTableViewer.setChecked(i, false);
						}
					}
					break;
				case Timer.TIMER_TYPE_EXEC_MONTHLY_ONE_DAY:
					typeCombo.select(1);
					frequencyTypeCombo.select(2);
					dayRadio.setSelection(true);
					weekRadio.setSelection(false);
					frequencyMonthlySpinner.setSelection(oldTimer.getFreqenceInterval());
					// The stored sub-interval is the day of the month here, not a weekday index.
					dayOfMonthFrequencySpinner.setSelection(oldTimer.getFreqenceSubInterval());
					break;
				case Timer.TIMER_TYPE_EXEC_MONTHLY_FIRST_WEEK:
					typeCombo.select(1);
					frequencyTypeCombo.select(2);
					dayRadio.setSelection(false);
					weekRadio.setSelection(true);
					frequencyMonthlySpinner.setSelection(oldTimer.getFreqenceInterval());
					weekOfMonthFrequencyCombo.select(0);
					// The stored weekday number is one-based and the combo index is zero-based;
					// for example, 8 selects index 7, the workday entry.
					monthlyWeekCombo.select(subInterval - 1);
					break;
				case Timer.TIMER_TYPE_EXEC_MONTHLY_SECOND_WEEK:
					typeCombo.select(1);
					frequencyTypeCombo.select(2);
					dayRadio.setSelection(false);
					weekRadio.setSelection(true);
					frequencyMonthlySpinner.setSelection(oldTimer.getFreqenceInterval());
					weekOfMonthFrequencyCombo.select(1);
					monthlyWeekCombo.select(subInterval - 1);
					break;
				case Timer.TIMER_TYPE_EXEC_MONTHLY_THIRD_WEEK:
					typeCombo.select(1);
					frequencyTypeCombo.select(2);
					dayRadio.setSelection(false);
					weekRadio.setSelection(true);
					frequencyMonthlySpinner.setSelection(oldTimer.getFreqenceInterval());
					weekOfMonthFrequencyCombo.select(2);
					monthlyWeekCombo.select(subInterval - 1);
					break;
				case Timer.TIMER_TYPE_EXEC_MONTHLY_FORTH_WEEK:
					typeCombo.select(1);
					frequencyTypeCombo.select(2);
					dayRadio.setSelection(false);
					weekRadio.setSelection(true);
					frequencyMonthlySpinner.setSelection(oldTimer.getFreqenceInterval());
					weekOfMonthFrequencyCombo.select(3);
					monthlyWeekCombo.select(subInterval - 1);
					break;
				case Timer.TIMER_TYPE_EXEC_MONTHLY_LAST_WEEK:
					typeCombo.select(1);
					frequencyTypeCombo.select(2);
					dayRadio.setSelection(false);
					weekRadio.setSelection(true);
					frequencyMonthlySpinner.setSelection(oldTimer.getFreqenceInterval());
					weekOfMonthFrequencyCombo.select(4);
					monthlyWeekCombo.select(subInterval - 1);
					break;
				}

				Calendar calendar;
				// A minute interval of 0 means one run per day at startTime; any other value means
				// repeated runs inside a start and end window.
				if (oldTimer.getFreqenceMinuteInterval() == 0) {
					dailyFrequencyOnceRadioButton.setSelection(true);
					dailyFrequencyEveryRadioButton.setSelection(false);

					// Show StartTime
					Date datetime1 = DateUtil.parse(oldTimer.getStartTime(), "HH:mm:ss");
					// If startTime does not parse as a time of day, the time part of the duration
					// start is used instead.
					if (datetime1 == null) {
						datetime1 = DateUtil.parse(oldTimer.getDuringStartDate(), "yyyy-MM-dd HH:mm:ss");
					}
					calendar = Calendar.getInstance();
					calendar.setTime(datetime1);
					dailyFrequencyOnceTimeCombo.getTimeEditor().setHour(calendar.get(Calendar.HOUR_OF_DAY));
					dailyFrequencyOnceTimeCombo.getTimeEditor().setMinute(calendar.get(Calendar.MINUTE));
					dailyFrequencyOnceTimeCombo.getTimeEditor().setSecond(calendar.get(Calendar.SECOND));
				} else {
					dailyFrequencyOnceRadioButton.setSelection(false);
					dailyFrequencyEveryRadioButton.setSelection(true);
					// Minutes are chosen, and the listener is called first to raise the spinner
					// maximum to 1439, because the spinner clamps setSelection to its current
					// maximum. For example, 120 stored minutes would otherwise be cut to the hour
					// maximum and show as 23; this way 120 shows as 120 minutes.
					dailyFrequencyMinuteOrHourCombo.select(0);
					dailyFrequencyMinuteOrHourListener.widgetSelected(null);
					dailyFrequencyEverySpinner.setSelection(oldTimer.getFreqenceMinuteInterval());

					// Show Begin
					datetime = DateUtil.parse(oldTimer.getStartTime(), "HH:mm:ss");
					calendar = Calendar.getInstance();
					calendar.setTime(datetime);
					dailyFrequencyStartTimeCombo.getTimeEditor().setHour(calendar.get(Calendar.HOUR_OF_DAY));
					dailyFrequencyStartTimeCombo.getTimeEditor().setMinute(calendar.get(Calendar.MINUTE));
					dailyFrequencyStartTimeCombo.getTimeEditor().setSecond(calendar.get(Calendar.SECOND));

					// Show End
					datetime = DateUtil.parse(oldTimer.getEndTime(), "HH:mm:ss");
					calendar = Calendar.getInstance();
					// If the end time does not parse, the calendar keeps the current local time,
					// and the end chooser shows that.
					if (datetime != null) {
						calendar.setTime(datetime);
					}
					dailyFrequencyEndTimeCombo.getTimeEditor().setHour(calendar.get(Calendar.HOUR_OF_DAY));
					dailyFrequencyEndTimeCombo.getTimeEditor().setMinute(calendar.get(Calendar.MINUTE));
					dailyFrequencyEndTimeCombo.getTimeEditor().setSecond(calendar.get(Calendar.SECOND));
				}

				// Duration
				datetime = DateUtil.parse(oldTimer.getDuringStartDate(), "yyyy-MM-dd HH:mm:ss");
				if (datetime == null) {
					datetime = DateUtil.parse(oldTimer.getDuringStartDate(), "yyyy-MM-dd");
				}
				durationStartDateCombo.setValue(datetime);
				durationStartDateChooser.getTimeEditor().setTime(datetime);
				// An empty or null end date means the schedule never ends, matching the empty
				// string checkFields stores when "no end date" is checked.
				if (oldTimer.getDuringEndDate() == null || oldTimer.getDuringEndDate().equals("")) {
					durationNoEndDateButton.setSelection(true);
					durationEndDateCombo.setEnabled(false);
					durationEndDateChooser.setEnabled(false);
				} else {
					durationNoEndDateButton.setSelection(false);
					datetime = DateUtil.parse(oldTimer.getDuringEndDate(), "yyyy-MM-dd HH:mm:ss");
					durationEndDateCombo.setValue(datetime);
					durationEndDateChooser.getTimeEditor().setTime(datetime);
					durationEndDateCombo.setEnabled(true);
					durationEndDateChooser.setEnabled(true);
				}

			} catch (Exception ex) {
				// Any exception while decoding the stored timer is reported in an error dialog;
				// controls that were already set keep their values, and the listener sync below
				// still runs.
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.timer_dialog.error_initdata_fail"), ex);
			}

			// For recurring timers the nested listeners are run again so the frequency stack and
			// the enabled states follow the loaded values; the timer type listener then picks the
			// top panel for both kinds of timer.
			if (typeCombo.getSelectionIndex() == 1) {
				frequencyTypeSelectionListener.widgetSelected(null);
				dayWeekRadioSelectionListener.widgetSelected(null);
				dailyFrequencyRadioSelectionListener.widgetSelected(null);
				durationEndDateSelectionListener.widgetSelected(null);
			}
			timerTypeSelectionListener.widgetSelected(null);
			if (descText != null) {
				descText.setText(oldTimer.getDescription());
			}
		}

		if (timerNameText != null) {
			timerNameText.setFocus();
		}

		// View mode leaves the values visible but blocks editing: the name and description become
		// read-only and the type combo and the whole schedule area are disabled.
		if (actionType == 3) {
			if (timerNameText != null) {
				timerNameText.setEditable(false);
			}
			if (enableButton != null) {
				enableButton.setEnabled(false);
			}
			typeCombo.setEnabled(false);
			scheduleComposite.setEnabled(false);
			if (descText != null) {
				descText.setEditable(false);
			}
		}

	}

	/**
	 * Returns the timer built by the most recent checkFields call, or null if it has never run.
	 */
	public Timer getTimer() {
		return newTimer;
	}

	/**
	 * Builds a fresh Timer from the controls and returns false at the first failed check, after
	 * showing an error and focusing the control at fault. The validate flag gates only some of the
	 * checks: the name checks, the one-time date, the weekday choice, the weekly interval limit
	 * and the minute-interval limit.
	 */
	protected boolean checkFields(boolean validate) {

		// A new object is made on every call, so fields that a given schedule does not set keep
		// the Timer defaults; for example, endTime is set only for "every" daily frequencies.
		newTimer = new Timer();
		if (timerNameText != null) {
			String timerName = timerNameText.getText().trim();
			if (validate) {
				if (StringUtil.isEmpty(timerName)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.check_timername_empty",
									new Object[] { getObjectName() }));
					timerNameText.setFocus();
					return false;
				}

				// Names that StringUtil.isDigit accepts are rejected, in addition to empty names.
				if (StringUtil.isDigit(timerName)) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.check_timername_digit",
									new Object[] { getObjectName() }));
					timerNameText.setFocus();
					return false;
				}
			}
			newTimer.setName(timerName);

		}
		if (enableButton != null) {
			newTimer.setEnable(enableButton.getSelection());
		}
		if (descText != null) {
			newTimer.setDescription(descText.getText());
		}

		// Check
		String time;
		// A one-time schedule needs the date and time text to parse together as "yyyy-MM-dd
		// HH:mm:ss".
		if (typeCombo.getSelectionIndex() == 0) {
			time = onceDateCombo.getText() + " " + onceTimeCombo.getTimeEditor().getText();
			Date startDate = DateUtil.parse(time, "yyyy-MM-dd HH:mm:ss");
			if (validate && startDate == null) {
				SimpleMessageDialog
						.openError(getShell(), Messages.getMessage("manager.dialog.timer_dialog.error_invalidtime"));
				onceDateCombo.setFocus();
				return false;
			}
		} else {
			// Weekly
			if (frequencyTypeCombo.getSelectionIndex() == 1) {
				// A weekly schedule needs at least one checked weekday; the loop stops at the
				// first one it finds.
				boolean checked = false;
				int count = weeklyWeekTableViewer.getElementCount();
				for (int i = 0; i < count; i++) {
					if (weeklyWeekTableViewer.isChecked(i)) {
						checked = true;
						break;
					}
				}
				if (validate && !checked) {
					SimpleMessageDialog
							.openError(getShell(), Messages.getMessage("manager.dialog.timer_dialog.check_week_nochoose"));
					weeklyWeekTableViewer.getTable().setFocus();
					return false;
				}
			}

			// DailyFrequency
			if (dailyFrequencyOnceRadioButton.getSelection()) {
				time = dailyFrequencyOnceTimeCombo.getTimeEditor().getText();
				if (DateUtil.parse(time, "HH:mm:ss") == null) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_invalidoncetime"));
					dailyFrequencyOnceTimeCombo.setFocus();
					return false;
				}
			} else {

				time = dailyFrequencyStartTimeCombo.getTimeEditor().getText();
				Date startDate = DateUtil.parse(time, "HH:mm:ss");
				if (startDate == null) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_invalidbegintime"));
					dailyFrequencyStartTimeCombo.setFocus();
					return false;
				}

				time = dailyFrequencyEndTimeCombo.getTimeEditor().getText();
				Date endDate = DateUtil.parse(time, "HH:mm:ss");
				if (endDate == null) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_invalidendtime"));
					dailyFrequencyEndTimeCombo.setFocus();
					return false;
				}

				// The daily window must be strictly increasing: 08:00:00 to 08:00:00 is rejected,
				// while 08:00:00 to 08:00:01 passes.
				if (startDate.compareTo(endDate) >= 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_begintimelaterthanendtime"));
					dailyFrequencyStartTimeCombo.setFocus();
					return false;
				}
			}

			// Duration
			if (!durationNoEndDateButton.getSelection()) {
				Date startDate = DateUtil.parse(durationStartDateCombo.getText(), "yyyy-MM-dd");
				Date endDate = DateUtil.parse(durationEndDateCombo.getText(), "yyyy-MM-dd");
				// Dates are compared first: an end date before the start date is rejected, and
				// equal dates go on to the time check below.
				if (startDate.compareTo(endDate) > 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_begindatelaterthanenddate"));
					durationEndDateCombo.setFocus();
					return false;
				}

				Date startDateTime = DateUtil.parse(durationStartDateChooser.getTimeEditor().getText(), "HH:mm:ss");
				Date endDateTime = DateUtil.parse(durationEndDateChooser.getTimeEditor().getText(), "HH:mm:ss");
				// On the same day only a start time later than the end time is rejected; for
				// example, 18:00:00 to 09:00:00 fails, while equal times pass.
				if (startDate.compareTo(endDate) == 0 && startDateTime.compareTo(endDateTime) > 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_begintimethanendtime"));
					durationEndDateChooser.setFocus();
					return false;
				}
			}

		}

		// Build Timer
		if (typeCombo.getSelectionIndex() == 0) {
			// A one-time timer stores the full date and time in duringStartDate and the time alone
			// in startTime; loading reads both.
			newTimer.setType(Timer.TIMER_TYPE_EXEC_ONE);
			newTimer.setDuringStartDate(
					onceDateCombo.getText() + " " + onceTimeCombo.getTimeEditor().getText());
			newTimer.setStartTime(onceTimeCombo.getTimeEditor().getText());
		} else {
			switch (frequencyTypeCombo.getSelectionIndex()) {
			case 0:
				newTimer.setType(Timer.TIMER_TYPE_EXEC_DAILY);
				newTimer.setFreqenceInterval(frequencyDailySpinner.getSelection());
				break;
			case 1:
				newTimer.setType(Timer.TIMER_TYPE_EXEC_WEEKLY);
				newTimer.setFreqenceInterval(frequencyWeeklySpinner.getSelection());
				if (validate && newTimer.getFreqenceInterval() >= 100) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.check_weekintervalmax"));
					frequencyWeeklySpinner.setFocus();
					return false;
				}

				// one bit per checked day of week, Sunday first
				int bit, freqenceSubInterval = 0, index = 0;
				int count = weeklyWeekTableViewer.getElementCount();
				for (int i = 0; i < count; i++) {
					if (weeklyWeekTableViewer.isChecked(i)) {
						bit = 1 << index;
						freqenceSubInterval |= bit;
					}
					index++;
				}
				newTimer.setFreqenceSubInterval(freqenceSubInterval);
				break;
			case 2:
				// The monthly interval is set before branching, so both the day option and the
				// week option share it.
				newTimer.setFreqenceInterval(frequencyMonthlySpinner.getSelection());
				if (dayRadio.getSelection()) {
					newTimer.setType(Timer.TIMER_TYPE_EXEC_MONTHLY_ONE_DAY);
					newTimer.setFreqenceSubInterval(dayOfMonthFrequencySpinner.getSelection());
				} else {
					// Each week-of-month entry maps to its own type code. Cases 5 to 9 in addGeneralPage
					// depend on this order of the combo items.
					int weekIndex = weekOfMonthFrequencyCombo.getSelectionIndex();
					switch (weekIndex) {
					case 0:
						newTimer.setType(Timer.TIMER_TYPE_EXEC_MONTHLY_FIRST_WEEK);
						break;
					case 1:
						newTimer.setType(Timer.TIMER_TYPE_EXEC_MONTHLY_SECOND_WEEK);
						break;
					case 2:
						newTimer.setType(Timer.TIMER_TYPE_EXEC_MONTHLY_THIRD_WEEK);
						break;
					case 3:
						newTimer.setType(Timer.TIMER_TYPE_EXEC_MONTHLY_FORTH_WEEK);
						break;
					case 4:
						newTimer.setType(Timer.TIMER_TYPE_EXEC_MONTHLY_LAST_WEEK);
						break;
					}
					// The zero-based combo index is stored plus one; for example, weekend at index
					// 8 is saved as 9.
					int freqenceWeeklyInterval = monthlyWeekCombo.getSelectionIndex();
					newTimer.setFreqenceSubInterval(freqenceWeeklyInterval + 1);
				}
				break;
			}

			if (dailyFrequencyOnceRadioButton.getSelection()) {
				newTimer.setFreqenceMinuteInterval(0);
				newTimer.setStartTime(dailyFrequencyOnceTimeCombo.getTimeEditor().getText());
			} else {
				// The interval is always stored in minutes: 2 with the hour unit gives 2 * 60 =
				// 120, and 45 with the minute unit gives 45.
				newTimer.setFreqenceMinuteInterval(dailyFrequencyEverySpinner.getSelection()
						* (dailyFrequencyMinuteOrHourCombo.getSelectionIndex() == 0 ? 1 : 60));
				// A day has 1440 minutes, so an interval of a full day or more is rejected.
				if (validate && newTimer.getFreqenceMinuteInterval() >= 1440) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.check_frequenceminuteintervalmax"));
					dailyFrequencyEverySpinner.setFocus();
					return false;
				}
				newTimer.setStartTime(dailyFrequencyStartTimeCombo.getTimeEditor().getText());
				newTimer.setEndTime(dailyFrequencyEndTimeCombo.getTimeEditor().getText());
			}
			// Recurring timers store their duration as date and time text; an empty end string
			// marks "no end date".
			newTimer.setDuringStartDate(durationStartDateCombo.getText() + " "
					+ durationStartDateChooser.getTimeEditor().getText());
			newTimer.setDuringEndDate(
					durationNoEndDateButton.getSelection() ? "" : durationEndDateCombo.getText() + " "
							+ durationEndDateChooser.getTimeEditor().getText());
		}
		return true;
	}

	/**
	 * Only validated input reaches doService; a returned error is shown with its own message or a
	 * generic one, and the dialog stays open, while success closes it through super.okPressed().
	 */
	protected void okPressed() {
		if (checkFields(true)) {
			Throwable t = doService();
			if (t != null) {
				if (t.getMessage() != null) {
					ExceptionDialog.showException(getShell(), t.getMessage(), t);
				} else {
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_create_fail"), t);
				}
				return;
			}
			super.okPressed();
		}
	}

	/**
	 * Runs beforeService first; in view mode nothing is written, otherwise newTimer is created
	 * through the DAO.
	 */
	protected void service() {
		beforeService();
		if (actionType != 3) {
			timerDao.createTimer(newTimer);
		}
	}

	/**
	 * View mode builds the DDL from the stored timer unchanged; the other modes rebuild newTimer
	 * from the current controls with validate off, so the preview tracks unsaved edits without the
	 * name and limit error dialogs.
	 */
	protected String buildDDL() {
		if (actionType == 3) {
			return timerDao.buildDDL(oldTimer);
		}
		// Check Field only
		checkFields(false);
		return timerDao.buildDDL(newTimer);
	}

}
