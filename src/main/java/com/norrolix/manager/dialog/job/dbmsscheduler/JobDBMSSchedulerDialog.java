/*
 * Builds a tabbed dialog for creating a scheduler job, or for opening an existing one for
 * modification, and turns its inputs into a Job. The constructor records the session, the job and
 * actionType (1 for a new job, anything else for an existing one). The add*Page methods build the
 * widgets and wire listeners that enable or disable controls and switch panes. The init*Page
 * methods then fill those widgets from the job. checkField copies the widget values into tempJob;
 * okPressed calls it with validation before running the service, and buildDDL calls it without
 * validation to build the DDL for a new job.
 */
package com.norrolix.manager.dialog.job.dbmsscheduler;

import com.norrolix.common.gui.calendar.SWTTimeChooser;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.ITimerDao;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JobDBMSSchedulerDialog extends DatabaseObjectDialog {
	private Text jobNameText;
	private Button enabledBtn;
	private Text commentsText;

	private Button namedProgramBtn;
	private Button innerProgramBtn;
	private Combo programCombo;

	private Combo actionTypeCombo;

	/**
	 * Holds the PL/SQL block pane and the stored procedure pane; stackLayout.topControl decides
	 * which one is visible.
	 */
	private Composite stackLayoutComp;
	private StackLayout stackLayout;

	private Composite plsqlBlockComp;
	private SqlTextViewer plsqlBlockTv;
	private Button plsqlBlockViewBtn;

	private Composite storedProceureComp;
	private SqlTextViewer storedProceureTv;
	private Button storedProceureViewBtn;

	private Button namedScheduleBtn;
	private Button innerSchedulerBtn;
	private Combo scheduleCombo;

	private DateChooserCombo startDateCombo;
	private SWTTimeChooser startTimeChooser;
	private Button noStartDateButton;

	private DateChooserCombo endDateCombo;
	private SWTTimeChooser endTimeChooser;
	private Button noEndDateButton;

	private Text repeatIntervalText;

	/**
	 * The service and both DAOs are looked up once, when the dialog object is constructed, and are
	 * shared by every page and method.
	 */
	private IAgentService agentService = ServiceLocator
			.getService(IAgentService.class);
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	private ITimerDao timerDao = DaoFactory.getDao(ITimerDao.class);

	/**
	 * 1 means create a new job; buildDDL also tests for 2, and any value other than 1 is treated
	 * as modifying job.
	 */
	private int actionType;
	private Job job;
	/**
	 * Receives the values that checkField reads from the widgets and is the object passed to the
	 * create and DDL calls. For a new job it is the same instance as job, so those values are
	 * written into the caller's object.
	 */
	private Job tempJob;

	/**
	 * Captures the current session so that initJobSchedulePage can reinstall it before querying
	 * the database date.
	 */
	public JobDBMSSchedulerDialog(Job job, int actionType) {
		session = SessionContext.currentSession();
		this.job = job;
		this.actionType = actionType;

		// When modifying, a fresh Job carries over only the id and name, so fields that checkField
		// does not set stay at their defaults rather than copying job.
		if (1 == actionType) {
			this.tempJob = job;
		} else {
			this.tempJob = new Job();
			this.tempJob.setId(job.getId());
			this.tempJob.setName(job.getName());
		}
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(1050, 660);
		StringBuilder title = new StringBuilder();
		// The title for modification includes job.getFullName(), so job must not be null in that
		// case.
		if (1 == actionType) {
			title.append(Messages
					.getMessage("manager.dialog.job_dialog.title.new_job"));
		} else {
			title.append(Messages.getMessage(
					"manager.dialog.job_dialog.title.modify_job",
					new Object[] { job.getFullName() }));
		}
		newShell.setText(title.toString());
		newShell.setImage(ImageFactory
				.getImage(Images.AGENT_JOB));
		WorkbenchManager.setHelp(newShell,
				"com.norrolix.manager.JobDBMSSchedulerDialog");
	}

	protected void addPages() {
		addGeneralPage();
		addJobStepPage();
		addJobSchedulePage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages
				.getMessage("manager.dialog.job_dialog.page_general"));

		// The cast assumes the composite returned by newPage uses a GridLayout; any other layout
		// throws ClassCastException here.
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.marginHeight = 0;
		gl.marginTop = 6;
		gl.marginBottom = 10;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 4;

		Label jobNameLabel = new Label(comp, SWT.NONE);
		jobNameLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.job"));
		CaseTextViewer jobNameTv = new CaseTextViewer(comp, SWT.BORDER, 1);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		jobNameText = jobNameTv.getControl();
		jobNameText.setLayoutData(gd);

		enabledBtn = new Button(comp, SWT.CHECK);
		enabledBtn.setText(Messages
				.getMessage("manager.job.shceduler.button.enable"));
		// New jobs default to enabled; initGeneralPage overwrites this with job.isEnable() when
		// modifying.
		enabledBtn.setSelection(true);

		Label descLabel = new Label(comp, SWT.NONE);
		descLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.job_desc"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.verticalIndent = 10;
		descLabel.setLayoutData(gd);

		commentsText = new Text(comp, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP
				| SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 10;
		gd.horizontalSpan = 3;
		gd.verticalSpan = 5;
		commentsText.setLayoutData(gd);
	}

	private void addJobStepPage() {
		Composite comp = newPage(Messages
				.getMessage("manager.job.shceduler.action_title"));

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.marginHeight = 0;
		gl.marginTop = 6;
		gl.marginBottom = 10;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;

		Label programTypeLabel = new Label(comp, SWT.NONE);
		programTypeLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.program_type"));

		namedProgramBtn = new Button(comp, SWT.RADIO);
		namedProgramBtn.setText(Messages
				.getMessage("manager.job.shceduler.button.named_program"));
		namedProgramBtn.setSelection(true);

		innerProgramBtn = new Button(comp, SWT.RADIO);
		innerProgramBtn.setText(Messages
				.getMessage("manager.job.shceduler.button.inner_program"));

		Label programLabel = new Label(comp, SWT.NONE);
		programLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.named_program"));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		programLabel.setLayoutData(gd);

		programCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);

		// If the DAO returns no program names, select(0) on the empty combo has no effect in SWT.
		// The text then stays empty, and checkField(true) rejects it while a named program is
		// selected.
		programCombo.setItems(agentDao.getProgramNameList()
				.toArray(new String[0]));
		programCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		programCombo.setLayoutData(gd);

		Label actionTypeLabel = new Label(comp, SWT.NONE);
		actionTypeLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.job_type"));

		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd.widthHint = 100;
		actionTypeLabel.setLayoutData(gd);

		actionTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		// The item order must match the index mapping used below and in checkField: index 0 is
		// PLSQL_BLOCK and index 1 is STORED_PROCEDURE.
		actionTypeCombo.setItems(Property.JOB_ACTIONS_TYPES);
		actionTypeCombo.select(0);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		actionTypeCombo.setLayoutData(gd);

		stackLayoutComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		stackLayoutComp.setLayoutData(gd);
		stackLayout = new StackLayout();
		stackLayoutComp.setLayout(stackLayout);

		// PlSQL block
		plsqlBlockComp = new Composite(stackLayoutComp, SWT.SINGLE);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;

		plsqlBlockComp.setLayout(gl);

		Label plsqlLabel = new Label(plsqlBlockComp, SWT.NONE);
		plsqlLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.plsql_block"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
		plsqlLabel.setLayoutData(gd);

		plsqlBlockTv = new SqlTextViewer(plsqlBlockComp, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 4;
		gd.horizontalSpan = 3;
		plsqlBlockTv.getControl().setLayoutData(gd);
		// An empty label that grabs the horizontal space, so the open button sits at the right end
		// of the row under the editor.
		Composite plsqlBlockViewComp = new Composite(plsqlBlockComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		plsqlBlockViewComp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		plsqlBlockViewComp.setLayout(gl);
		new Label(plsqlBlockViewComp, SWT.NONE).setLayoutData(new GridData(
				SWT.FILL, SWT.FILL, true, false));
		plsqlBlockViewBtn = new Button(plsqlBlockViewComp, SWT.PUSH);
		plsqlBlockViewBtn.setText(Messages
				.getMessage("manager.job.shceduler.button.plsql_block_open"));

		// Stored procedure
		storedProceureComp = new Composite(stackLayoutComp, SWT.SINGLE);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;

		storedProceureComp.setLayout(gl);

		Label storedProceureLabel = new Label(storedProceureComp, SWT.NONE);
		storedProceureLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.stored_procedure"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
		storedProceureLabel.setLayoutData(gd);

		storedProceureTv = new SqlTextViewer(storedProceureComp,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.verticalSpan = 4;
		gd.horizontalSpan = 3;
		storedProceureTv.getControl().setLayoutData(gd);
		Composite storedProceureViewComp = new Composite(storedProceureComp,
				SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		storedProceureViewComp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		storedProceureViewComp.setLayout(gl);
		new Label(storedProceureViewComp, SWT.NONE).setLayoutData(new GridData(
				SWT.FILL, SWT.FILL, true, false));
		storedProceureViewBtn = new Button(storedProceureViewComp, SWT.PUSH);
		storedProceureViewBtn.setText(Messages
				.getMessage("manager.job.shceduler.label.stored_procedure_open"));

		// SWT sends a selection event to both the radio button being unchecked and the one being
		// checked. The getSelection guard lets only the newly checked button apply its enable
		// state.
		namedProgramBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (namedProgramBtn.getSelection()) {
					programCombo.setEnabled(true);
					actionTypeCombo.setEnabled(false);
					stackLayoutComp.setEnabled(false);
					plsqlBlockComp.setEnabled(false);
					plsqlBlockTv.getControl().setEnabled(false);
					plsqlBlockViewBtn.setEnabled(false);
					storedProceureComp.setEnabled(false);
					storedProceureTv.getControl().setEnabled(false);
					storedProceureViewBtn.setEnabled(false);
				}
			}
		});
		innerProgramBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (innerProgramBtn.getSelection()) {
					programCombo.setEnabled(false);
					actionTypeCombo.setEnabled(true);
					stackLayoutComp.setEnabled(true);
					plsqlBlockComp.setEnabled(true);
					plsqlBlockTv.getControl().setEnabled(true);
					plsqlBlockViewBtn.setEnabled(true);
					storedProceureComp.setEnabled(true);
					storedProceureTv.getControl().setEnabled(true);
					storedProceureViewBtn.setEnabled(true);
				}
			}
		});
		// Switches the visible pane to match the chosen action type. Any index other than 0 or 1
		// leaves the current pane in place, and layout() is still called so a change becomes
		// visible.
		actionTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (actionTypeCombo.getSelectionIndex()) {
				case 0:
					stackLayout.topControl = plsqlBlockComp;
					break;
				case 1:
					stackLayout.topControl = storedProceureComp;
					break;
				}

				stackLayoutComp.layout();
			}
		});
		// dialog.open() returns null when the user cancels, which leaves the editor untouched. A
		// read failure shows an error and also keeps the existing text.
		plsqlBlockViewBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				String path = dialog.open();
				if (path != null) {
					String content = "";
					try {
						content = FileUtil.readText(new File(path));
						plsqlBlockTv.setText(content);
					} catch (IOException e1) {
						SimpleMessageDialog.openError(getShell(), Messages
								.getMessage("manager.job.scheduler.error.file_read_fail"));
					}

				}
			}
		});
		storedProceureViewBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				String path = dialog.open();
				if (path != null) {
					String content = "";
					try {
						content = FileUtil.readText(new File(path));
						storedProceureTv.setText(content);
					} catch (IOException e1) {
						SimpleMessageDialog.openError(getShell(), Messages
								.getMessage("manager.job.scheduler.error.file_read_fail"));
					}
				}
			}
		});

		// setSelection does not fire listeners in SWT, so the event is sent by hand to apply the
		// named-program enable state. The PL/SQL pane is shown first, matching the combo's initial
		// index 0.
		namedProgramBtn.setSelection(true);
		namedProgramBtn.notifyListeners(SWT.Selection, null);
		stackLayout.topControl = plsqlBlockComp;
		stackLayoutComp.layout();

	}

	private void addJobSchedulePage() {
		Composite comp = newPage(Messages
				.getMessage("manager.job.shceduler.schedule_title"));

		GridLayout gl = (GridLayout) comp.getLayout();
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.marginHeight = 0;
		gl.marginTop = 6;
		gl.marginBottom = 10;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 5;

		Label scheduleTypeLabel = new Label(comp, SWT.NONE);
		scheduleTypeLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.schedule_type"));
		namedScheduleBtn = new Button(comp, SWT.RADIO);
		namedScheduleBtn.setText(Messages
				.getMessage("manager.job.shceduler.button.named_schedule"));
		namedScheduleBtn.setSelection(true);

		innerSchedulerBtn = new Button(comp, SWT.RADIO);
		innerSchedulerBtn.setText(Messages
				.getMessage("manager.job.shceduler.button.inner_schedule"));

		// Two filler labels take the last two of the five columns, so the named schedule label
		// starts a new row.
		Label label = new Label(comp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		label = new Label(comp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		label = new Label(comp, SWT.NONE);
		label.setText(Messages
				.getMessage("manager.job.shceduler.label.named_schedule"));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 5;
		label.setLayoutData(gridData);
		scheduleCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		scheduleCombo.setItems(agentDao.getScheduleNameList().toArray(
				new String[0]));
		scheduleCombo.select(0);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 4;
		scheduleCombo.setLayoutData(gridData);

		label = new Label(comp, SWT.NONE);
		label.setText(Messages
				.getMessage("manager.job.shceduler.label.begindate"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 5;
		label.setLayoutData(gridData);

		startDateCombo = new DateChooserCombo(comp, SWT.BORDER);
		// The display format yyyy-MM-dd is the same pattern checkField uses to parse these combos'
		// text back into dates.
		startDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd",
				"yyyy-MM-dd"));
		startDateCombo.setEnabled(true);
		startTimeChooser = new SWTTimeChooser(comp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 30;
		startTimeChooser.setLayoutData(gridData);
		noStartDateButton = new Button(comp, SWT.CHECK);
		noStartDateButton.setText(Messages
				.getMessage("manager.job.shceduler.button.no_startdate"));

		label = new Label(comp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		label = new Label(comp, SWT.NONE);
		label.setText(Messages.getMessage("manager.job.shceduler.label.enddate"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 5;
		label.setLayoutData(gridData);

		endDateCombo = new DateChooserCombo(comp, SWT.BORDER);
		endDateCombo.setFormatter(new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd"));
		endDateCombo.setEnabled(true);

		endTimeChooser = new SWTTimeChooser(comp, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 30;

		endTimeChooser.setLayoutData(gridData);
		noEndDateButton = new Button(comp, SWT.CHECK);
		noEndDateButton.setText(Messages
				.getMessage("manager.job.shceduler.button.no_enddate"));

		label = new Label(comp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Label repeatIntervalLabel = new Label(comp, SWT.NONE);
		repeatIntervalLabel.setText(Messages
				.getMessage("manager.job.shceduler.label.repeat_interval"));
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		gridData.verticalIndent = 10;
		repeatIntervalLabel.setLayoutData(gridData);

		repeatIntervalText = new Text(comp, SWT.MULTI | SWT.V_SCROLL
				| SWT.WRAP | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalIndent = 10;
		gridData.horizontalSpan = 4;
		gridData.verticalSpan = 5;
		repeatIntervalText.setLayoutData(gridData);

		// Named schedule mode disables every inline schedule control, including both "no date"
		// check boxes.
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

					// After enabling all inline controls, the check boxes' listeners are fired
					// again. If "no start date" or "no end date" is checked, the matching date and
					// time fields are disabled once more.
					noStartDateButton.notifyListeners(SWT.Selection, null);
					noEndDateButton.notifyListeners(SWT.Selection, null);

				}
			}
		});

		// These listeners ignore their event argument, which lets them also be called directly
		// with null below.
		SelectionListener noStartDateSelectionListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				startDateCombo.setEnabled(!noStartDateButton.getSelection());
				startTimeChooser.setEnabled(!noStartDateButton.getSelection());
			}
		};

		noStartDateButton.addSelectionListener(noStartDateSelectionListener);
		SelectionListener noEndDateSelectionListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				endDateCombo.setEnabled(!noEndDateButton.getSelection());
				endTimeChooser.setEnabled(!noEndDateButton.getSelection());
			}
		};

		noEndDateButton.addSelectionListener(noEndDateSelectionListener);
		// The check box listeners run first and the named schedule listener runs last. The dialog
		// therefore opens in named schedule mode with every inline control disabled, whatever the
		// check boxes' states are.
		namedScheduleBtn.setSelection(true);
		noStartDateSelectionListener.widgetSelected(null);
		noEndDateSelectionListener.widgetSelected(null);
		namedScheduleBtn.notifyListeners(SWT.Selection, null);
	}

	/**
	 * The pages are filled only after the superclass initialisation has run.
	 */
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
		initJobStepPage();
		initJobSchedulePage();
	}

	/**
	 * For a new job the defaults set while building the page stay. When modifying, the name is
	 * shown but cannot be edited, and checkField never writes a new name.
	 */
	private void initGeneralPage() {
		if (1 == actionType) {
			return;
		}

		jobNameText.setText(job.getName());
		jobNameText.setEditable(false);
		enabledBtn.setSelection(job.isEnable());
		commentsText.setText(job.getDesc());
	}

	/**
	 * The combo is selected from the job type and the pane is switched separately. A type that is
	 * neither PLSQL_BLOCK nor STORED_PROCEDURE leaves the combo at index 0 and the pane unchanged.
	 */
	private void initJobStepPage() {
		if (1 == actionType) {
			return;
		}
		if (StringUtil.equals(job.getJobType(), "PLSQL_BLOCK")) {
			actionTypeCombo.select(0);
		} else if (StringUtil.equals(job.getJobType(),
				"STORED_PROCEDURE")) {
			actionTypeCombo.select(1);
		}

		String action = job.getAction();
		// A switch on a String throws NullPointerException when the value is null, so a missing
		// job type is switched on as an empty string.
		switch (job.getJobType() == null ? "" : job.getJobType()) {
		case "PLSQL_BLOCK":
			stackLayout.topControl = plsqlBlockComp;
			plsqlBlockTv.setText(action);
			break;
		case "STORED_PROCEDURE":
			stackLayout.topControl = storedProceureComp;
			storedProceureTv.setText(action);
			break;
		}

		stackLayoutComp.layout();
	}

	private void initJobSchedulePage() {
		// Reinstalls the session captured in the constructor, so that it is the current session
		// while timerDao queries the database date.
		SessionContext.setCurrentSession(session);

		// If the database date cannot be read, the exception is swallowed and the local clock time
		// from this line is used instead.
		Date dbDate = new Date();
		try {
			dbDate = timerDao.getDatabaseDate();
		} catch (Exception e) {
		}

		// A new job starts and ends at the database time, and "no end date" is checked. That check
		// has no visible effect until the inline schedule radio re-fires the check box listener.
		if (1 == actionType) {
			startDateCombo.setValue(dbDate);

			startTimeChooser.getTimeEditor().setTime(dbDate);
			endDateCombo.setValue(dbDate);
			endTimeChooser.getTimeEditor().setTime(dbDate);
			noEndDateButton.setSelection(true);

		} else {
			// Start dates stored with a time parse with the full pattern. If that parse returns
			// null, a date-only value is tried, which gives midnight of that day.
			Date datetime = DateUtil.parse(job.getStartDate(),
					"yyyy-MM-dd HH:mm:ss");
			if (null == datetime)
				datetime = DateUtil.parse(job.getStartDate(), "yyyy-MM-dd");

			startDateCombo.setValue(datetime);

			startTimeChooser.getTimeEditor().setTime(datetime);

			// An empty or null end date means the job has no end. In that case the check box is
			// set and the end fields are disabled directly, because setSelection does not fire the
			// listener.
			if (job.getEndDate() != null && !job.getEndDate().equals("")) {
				noEndDateButton.setSelection(false);
				datetime = DateUtil
						.parse(job.getEndDate(), "yyyy-MM-dd HH:mm:ss");
				endDateCombo.setValue(datetime);
				endDateCombo.setEnabled(true);
				endTimeChooser.getTimeEditor().setTime(datetime);
				endTimeChooser.setEnabled(true);
			} else {
				noEndDateButton.setSelection(true);
				endDateCombo.setEnabled(false);
				endTimeChooser.setEnabled(false);
			}
		}
	}

	/**
	 * Validates and fills tempJob first, then runs doService. A non-null Throwable is shown with a
	 * create or modify message and keeps the dialog open; only success reaches the superclass OK
	 * handling.
	 */
	protected void okPressed() {
		if (!checkField(true)) {
			return;
		}

		Throwable t;
		if ((t = doService()) != null) {
			if (1 == actionType)
				ExceptionDialog.showException(
						getShell(),
						Messages.getMessage("manager.dialog.job_dialog.error.job_create_fail"),
						t);
			else
				ExceptionDialog.showException(
						getShell(),
						Messages.getMessage("manager.dialog.job_dialog.error.job_modify_fail"),
						t);

			return;
		}

		super.okPressed();
	}

	/**
	 * Only a new job (actionType 1) is passed to the DAO for creation; other action types stop
	 * after beforeService.
	 */
	protected void service() {
		beforeService();

		if (1 == actionType) {
			agentDao.createJobDBMSSchduler(tempJob);
		}
	}

	/**
	 * With actionType 2 there is no DDL. Otherwise tempJob is filled without validation messages
	 * and its creation DDL is built from whatever the widgets hold.
	 */
	protected String buildDDL() {
		if (2 == actionType) {
			return "";
		}

		checkField(false);
		return agentDao.buildJobCreateDDLDBMSScheduler(tempJob);
	}

	/**
	 * Copies widget values into tempJob in page order: general, then program, then schedule. When
	 * check is true, the first invalid field shows an error, gets focus and makes the method
	 * return false. When check is false, the empty and date-order checks are skipped, but the
	 * values are still copied.
	 */
	private boolean checkField(boolean check) {
		String val = "";
		// Only a new job's name is read. It is trimmed, must be non-empty, and must not be a value
		// StringUtil.isDigit accepts.
		if (actionType == 1) {
			val = StringUtil.trimToEmpty(jobNameText.getText());
			if (check && (StringUtil.isEmpty(val))) {

				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.job.shceduler.error.job_name_can_not_be_null"));
				jobNameText.setFocus();
				return false;
			}

			if (check && StringUtil.isDigit(val)) {

				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.job.shceduler.error.job_name_can_not_be_digit"));
				jobNameText.setFocus();
				return false;
			}
			tempJob.setName(val);
		}

		// Enabled state and comments are written for both new and modified jobs, and the comments
		// are trimmed.
		tempJob.setEnable(enabledBtn.getSelection());

		tempJob.setComments(StringUtil.trimToEmpty(commentsText.getText()));
		// Named program mode stores the program name and sets the program flag to true. Inline
		// mode clears the name, sets the flag to false, and instead sets the job type and the
		// action text.
		if (namedProgramBtn.getSelection()) {
			tempJob.setProgram(true);
			val = programCombo.getText();
			if (check && StringUtil.isEmpty(val)) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.job.scheduler.error.named_program_can_not_be_null"));
				programCombo.setFocus();
				return false;

			}

			tempJob.setProgram(val);
		}
		if (innerProgramBtn.getSelection()) {
			tempJob.setProgram(false);
			tempJob.setProgram("");
			if (actionTypeCombo.getSelectionIndex() == 0) {
				tempJob.setJobType("PLSQL_BLOCK");
			} else if (actionTypeCombo.getSelectionIndex() == 1) {
				tempJob.setJobType("STORED_PROCEDURE");

			} else {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.job.scheduler.error.job_type_can_not_be_invalid"));
				actionTypeCombo.setFocus();
				return false;
			}

			// The switch cannot see a null value, because the if-chain above has just set the job
			// type or returned. The action text is trimmed, and an empty action is rejected only
			// when check is true.
			switch (tempJob.getJobType()) {
			case "PLSQL_BLOCK":
				val = StringUtil.trimToEmpty(plsqlBlockTv.getText());
				if (check && StringUtil.isEmpty(val)) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("manager.job.scheduler.error.plsql_block_can_not_be_null"));
					plsqlBlockTv.setFocus();
					return false;
				}
				break;
			case "STORED_PROCEDURE":
				val = StringUtil.trimToEmpty(storedProceureTv.getText());
				if (check && StringUtil.isEmpty(val)) {
					SimpleMessageDialog
							.openError(
									getShell(),
									Messages.getMessage("manager.job.scheduler.error.stored_procedure_can_not_be_null"));
					storedProceureTv.setFocus();
					return false;
				}
				break;

			}

			tempJob.setAction(val);

		}

		// The two radio buttons exclude each other, so exactly one of this block and the next
		// writes the schedule fields.
		if (namedScheduleBtn.getSelection()) {
			tempJob.setSchedule(true);

			String schedule = scheduleCombo.getText();
			if (check && StringUtil.isEmpty(schedule)) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("manager.job.scheduler.error.named_schedule_can_not_be_null"));
				scheduleCombo.setFocus();
				return false;

			}

			tempJob.setSchedule(schedule);
		}

		if (innerSchedulerBtn.getSelection()) {
			tempJob.setSchedule(false);

			tempJob.setSchedule("");
			// Date order is checked only when an end date is given; with "no end date" any start
			// is accepted.
			if (!noEndDateButton.getSelection()) {
				Date startDate = DateUtil.parse(startDateCombo.getText(),
						"yyyy-MM-dd");
				Date endDate = DateUtil.parse(endDateCombo.getText(),
						"yyyy-MM-dd");
				// The dates are compared first and the times only on the same day. For example,
				// start 10:00:00 and end 09:00:00 on the same date fails at the second check,
				// while the same times on a later end date pass.
				if (check && startDate.compareTo(endDate) > 0) {
					SimpleMessageDialog.openError(
							getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_begindatelaterthanenddate"));
					endDateCombo.setFocus();
					return false;
				}
				Date startDateTime = DateUtil.parse(startTimeChooser
						.getTimeEditor().getText(), "HH:mm:ss");
				Date endDateTime = DateUtil.parse(endTimeChooser
						.getTimeEditor().getText(), "HH:mm:ss");

				if (check && startDate.compareTo(endDate) == 0
						&& startDateTime.compareTo(endDateTime) > 0) {
					SimpleMessageDialog.openError(
							getShell(),
							Messages.getMessage("manager.dialog.timer_dialog.error_begintimethanendtime"));
					endTimeChooser.setFocus();
					return false;
				}
			}

			// Each bound is stored as the date text, a space and the time text, or as an empty
			// string when its "no date" box is checked. This is the form initJobSchedulePage
			// parses back with yyyy-MM-dd HH:mm:ss.
			tempJob.setStartDate(!noStartDateButton.getSelection() ? startDateCombo
					.getText()
					+ " "
					+ startTimeChooser.getTimeEditor().getText()
					: "");
			tempJob.setEndDate(!noEndDateButton.getSelection() ? endDateCombo
					.getText()
					+ " "
					+ endTimeChooser.getTimeEditor().getText()
					: "");

			// The repeat interval is stored exactly as typed, without trimming or validation.
			tempJob.setRepeatInterval(repeatIntervalText.getText());
		}

		// The running status is looked up for the original job, not tempJob. If that job is
		// running, the user's answer to the confirmation becomes the result, so cancelling stops
		// okPressed even though all fields passed.
		JobRunningStatus status = agentService.getJobRunningStatus(job);
		if (status != null && status.getStatus() == JobRunningStatus.RUNNING_STATUS_RUNNING) {
			return SimpleMessageDialog
					.openConfirm(
							getShell(),
							Messages.getMessage("manager.dialog.job_dialog.confirm.job_is_running"));
		}
		return true;
	}

}
