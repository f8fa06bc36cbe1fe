/*
 * Edits an agent job in a tabbed dialog with four pages: general settings (name, enabled flag,
 * description, email and net notification), ordered job steps, job schedules, and a DDL preview.
 * In modify mode the edits go into a separate tempJob that starts with only the original id and
 * name, and the caller's job is overwritten by resetJob only after the save succeeds. In new mode
 * tempJob and job are the same object. Steps and schedules loaded from the DAO are cloned into the
 * tables, and the loaded lists are passed to the DAO next to the edited ones. checkField copies
 * the widget state into tempJob, steps and sches, and must run before service or buildDDL read
 * those fields.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JobDialog extends DatabaseObjectDialog
{
	// General
	private CaseTextViewer jobNameTv;
	/**
	 * Text control owned by jobNameTv. Its value is only read back in new mode, because modify
	 * mode makes it read-only.
	 */
	private Text jobNameText;

	private Button enabledBtn;
	private Combo emailOptCombo;
	private Combo netOptCombo;
	private Combo emailCondCombo;
	private Combo netCondCombo;
	private Button emailBtn;
	private Button netBtn;
	private Text descText;

	// Job Step
	private JobStepTableViewer stepTv;
	/**
	 * Recomputes which step buttons are enabled. The button handlers call its widgetSelected(null)
	 * directly after changing the table. It is assigned after those handlers are built, but they
	 * only dereference it when they fire, and by then it is set.
	 */
	private SelectionListener stepTvListener;
	private Button stepUpBtn;
	private Button stepDownBtn;
	private Button stepEditBtn;
	private Button stepAddBtn;
	private Button stepDelBtn;

	// Job Schedule
	private JobScheduleTableViewer scheTv;
	private SelectionListener scheTvListener;
	private Button scheAddBtn;
	private Button scheEditBtn;
	private Button scheDelBtn;

	/**
	 * Loaded once in the constructor. Its order fixes the item order of both operator combos, so
	 * combo index i is operatorList.get(i).
	 */
	private List<Operator> operatorList;
	private List<JobStep> steps;
	/**
	 * Steps as returned by the DAO. The table holds clones of them, so these keep the loaded
	 * values while the user edits.
	 */
	private List<JobStep> orgSteps;
	private List<JobSchedule> sches;
	/**
	 * Schedules as returned by the DAO, kept unchanged next to the edited clones in the schedule
	 * table.
	 */
	private List<JobSchedule> orgSches;
	private IAgentDao agentDao = (IAgentDao) DaoFactory.getDao(IAgentDao.class);
	// 1 = new job, 2 = modify job
	private int actionType;
	private Job job;
	/**
	 * Receives the edited general fields. In new mode it is the same object as job; in modify mode
	 * it is a separate copy.
	 */
	private Job tempJob;

	public JobDialog(Job job, int actionType)
	{
		super();
		// Captures the session current at construction, so the init methods can restore it before
		// querying the DAO.
		this.session = SessionContext.currentSession();

		this.job = job;
		this.actionType = actionType;
		// New mode aliases tempJob to job, so checkField writes straight onto the caller's object.
		// Modify mode copies only id and name, which leaves job untouched until resetJob.
		if (actionType == 1)
		{
			this.tempJob = job;
		}
		else
		{
			this.tempJob = new Job();
			this.tempJob.setId(job.getId());
			this.tempJob.setName(job.getName());
		}
		this.operatorList = this.agentDao.getOperators(null, false);
	}

	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);

		StringBuilder title = new StringBuilder();
		if (this.actionType == 1)
		{
			title.append(Messages.getMessage("manager.dialog.job_dialog.title.new_job"));
		}
		else
		{
			title.append(Messages.getMessage("manager.dialog.job_dialog.title.modify_job",
					new Object[] { job.getFullName() }));
		}
		newShell.setText(title.toString());
		newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.JobDialog");
	}

	protected void addPages()
	{
		addGeneralPage();
		addJobStepPage();
		addJobSchedulePage();
		addDDLPage();
	}

	private void addGeneralPage()
	{
		Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page_general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		// Four columns. The name row is label, name field spanning two, and the enabled check;
		// each notification row is label, operator combo, condition combo, and check box.
		gl.numColumns = 4;

		Label jobNameLabel = new Label(comp, SWT.NONE);
		jobNameLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.job"));
		this.jobNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		this.jobNameText = this.jobNameTv.getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		this.jobNameText.setLayoutData(gd);
		this.enabledBtn = new Button(comp, SWT.CHECK);
		this.enabledBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.enable"));
		// Defaults to enabled for a new job. initGeneralPage overwrites this in modify mode.
		this.enabledBtn.setSelection(true);

		Label descLabel = new Label(comp, SWT.NONE);
		descLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.job_desc"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.verticalIndent = 10;
		descLabel.setLayoutData(gd);
		this.descText = new Text(comp, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 10;
		gd.horizontalSpan = 3;
		gd.verticalSpan = 5;
		this.descText.setLayoutData(gd);

		Label noticeLabel = new Label(comp, SWT.NONE);
		noticeLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.notify"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		noticeLabel.setLayoutData(gd);

		Label emailLabel = new Label(comp, SWT.NONE);
		emailLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.email"));
		this.emailOptCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.emailOptCombo.setLayoutData(gd);
		// If operatorList is empty, select(0) is out of range and SWT ignores it, so the combo
		// text stays empty. checkField then reports a missing operator if email is switched on.
		this.emailOptCombo.setItems(getOperatorNames());
		this.emailOptCombo.select(0);
		this.emailOptCombo.setEnabled(false);
		this.emailCondCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumWidth = 120;
		this.emailCondCombo.setLayoutData(gd);
		// The selected index of this combo is stored as the job's email type, so the order of
		// SEND_TYPES fixes the stored numbers.
		this.emailCondCombo.setItems(Property.SEND_TYPES);
		this.emailCondCombo.select(0);
		// Operator and condition stay disabled until the email check box is ticked.
		this.emailCondCombo.setEnabled(false);
		this.emailBtn = new Button(comp, SWT.CHECK);
		this.emailBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.open_email"));

		Label netLabel = new Label(comp, SWT.NONE);
		netLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.net"));
		this.netOptCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.netOptCombo.setLayoutData(gd);
		this.netOptCombo.setItems(getOperatorNames());
		this.netOptCombo.select(0);
		this.netOptCombo.setEnabled(false);
		this.netCondCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumWidth = 120;
		this.netCondCombo.setLayoutData(gd);
		this.netCondCombo.setItems(Property.SEND_TYPES);
		this.netCondCombo.select(0);
		this.netCondCombo.setEnabled(false);
		this.netBtn = new Button(comp, SWT.CHECK);
		this.netBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.open_net"));

		String info = Messages.getMessage("manager.dialog.job_dialog.label.info");
		Label infoLabel = new Label(comp, SWT.NONE);
		infoLabel.setText(info);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		infoLabel.setLayoutData(gd);

		// Listener
		this.emailBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Both combos follow the check box state, so unticking greys them out again.
				emailOptCombo.setEnabled(emailBtn.getSelection());
				emailCondCombo.setEnabled(emailBtn.getSelection());
			}
		});

		this.netBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				netOptCombo.setEnabled(netBtn.getSelection());
				netCondCombo.setEnabled(netBtn.getSelection());
			}
		});
	}

	private void addJobStepPage()
	{
		Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page.job_step"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;
		this.stepTv = new JobStepTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.stepTv.getTable().setLayoutData(gd);

		Composite tcomp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		tcomp.setLayoutData(gd);
		// Six columns: a filler label that takes all spare width, then five buttons, which pushes
		// the buttons to the right edge.
		gl = new GridLayout(6, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tcomp.setLayout(gl);
		new Label(tcomp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false)); // place holder
		this.stepUpBtn = new Button(tcomp, SWT.PUSH);
		this.stepUpBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_up"));
		this.stepDownBtn = new Button(tcomp, SWT.PUSH);
		this.stepDownBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_down"));
		this.stepEditBtn = new Button(tcomp, SWT.PUSH);
		this.stepEditBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_edit"));
		this.stepAddBtn = new Button(tcomp, SWT.PUSH);
		this.stepAddBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_add"));
		this.stepDelBtn = new Button(tcomp, SWT.PUSH);
		this.stepDelBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_delete"));

		// Listener
		this.stepUpBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The selected row's index changes, so the button state is recomputed right after
				// the move.
				stepTv.upAndDown(true);
				stepTvListener.widgetSelected(null);
			}
		});
		this.stepDownBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				stepTv.upAndDown(false);
				stepTvListener.widgetSelected(null);
			}
		});
		// Kept in a local so that stepTvListener can reuse it when a row is double-clicked or
		// Enter is pressed.
		final SelectionListener stepEditListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selObjs = stepTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0)
				{
					return;
				}
				// The table's own element is passed to the dialog. On OK the viewer is refreshed
				// to show the new values and the same element is reselected.
				JobStepDialog dialog = new JobStepDialog((JobStep) selObjs[0], 2);
				if (dialog.open() == IDialogConstants.OK_ID)
				{
					stepTv.refresh();
					stepTv.selectElement(selObjs[0]);
				}
				stepTvListener.widgetSelected(null);
			}
		};
		this.stepEditBtn.addSelectionListener(stepEditListener);
		this.stepAddBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				JobStep step = new JobStep();
				// In new mode the name typed so far is put on job, which is tempJob here, before
				// the step is tied to it. In modify mode job already has its name.
				if (actionType == 1)
				{
					job.setName(StringUtil.trimToEmpty(jobNameText.getText()));
				}
				step.setJob(job);
				JobStepDialog dialog = new JobStepDialog(step, 1);
				if (dialog.open() == IDialogConstants.OK_ID)
				{
					stepTv.add(step);
					stepTv.selectElement(step);
				}
				stepTvListener.widgetSelected(null);
			}
		});
		this.stepDelBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selObjs = stepTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0)
				{
					return;
				}
				// The index is read before removal so the row above can be selected afterwards.
				// Deleting index 3 selects index 2; deleting index 0 selects the new first row.
				int index = stepTv.indexOf(selObjs[0]);
				stepTv.remove(selObjs[0]);
				if (index - 1 < 0)
				{
					stepTv.setSelection(0);
				}
				else
				{
					stepTv.setSelection(index - 1);
				}
				stepTvListener.widgetSelected(null);
			}
		});
		this.stepTvListener = new SelectionAdapter()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				Object[] objs = stepTv.getSelectionElements();
				if (objs == null || objs.length == 0)
				{
					return;
				}
				// A default selection (double-click or Enter) with a row selected opens the same
				// edit flow as the Edit button.
				stepEditListener.widgetSelected(null);
			}

			public void widgetSelected(SelectionEvent e)
			{
				int selectionIndex = 0;
				Object[] objs = stepTv.getSelectionElements();
				if (objs == null || objs.length == 0)
				{
					// With nothing selected only Add stays usable.
					stepUpBtn.setEnabled(false);
					stepDownBtn.setEnabled(false);
					stepEditBtn.setEnabled(false);
					stepDelBtn.setEnabled(false);
					return;
				}
				selectionIndex = stepTv.indexOf(objs[0]);
				stepEditBtn.setEnabled(true);
				stepDelBtn.setEnabled(true);
				// With three steps, index 0 enables only Down, index 2 enables only Up, and index
				// 1 enables both. A single step disables both.
				stepUpBtn.setEnabled(selectionIndex > 0);
				stepDownBtn.setEnabled(selectionIndex < stepTv.getElementCount() - 1);
			}
		};
		stepTv.addSelectionListener(this.stepTvListener);
	}

	private void addJobSchedulePage()
	{
		Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page.job_schedule"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;
		this.scheTv = new JobScheduleTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.scheTv.getTable().setLayoutData(gd);

		Composite tcomp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		tcomp.setLayoutData(gd);
		// Four columns: a filler label followed by the three buttons, right-aligned like the step
		// page.
		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tcomp.setLayout(gl);
		new Label(tcomp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false)); // place holder
		this.scheAddBtn = new Button(tcomp, SWT.PUSH);
		this.scheAddBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_schedule_new"));
		this.scheEditBtn = new Button(tcomp, SWT.PUSH);
		this.scheEditBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_edit"));
		this.scheDelBtn = new Button(tcomp, SWT.PUSH);
		this.scheDelBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_delete"));

		// Listener
		this.scheAddBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Same name sync as adding a step, so the schedule dialog gets the job with the
				// current typed name in new mode.
				if (actionType == 1)
				{
					job.setName(StringUtil.trimToEmpty(jobNameText.getText()));
				}
				// Created with a null schedule in mode 1. The new schedule is taken from getSche()
				// only when the dialog returns OK.
				JobScheduleDialog dialog = new JobScheduleDialog(job, null, 1);
				if (dialog.open() == IDialogConstants.OK_ID)
				{
					JobSchedule sche = dialog.getSche();
					scheTv.add(sche);
					scheTv.selectElement(sche);
				}
				scheTvListener.widgetSelected(null);
			}
		});
		final SelectionListener scheEditListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selObjs = scheTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0)
				{
					return;
				}
				// Hands the table's element to the dialog in mode 2, then refreshes and reselects
				// it on OK.
				JobScheduleDialog dialog = new JobScheduleDialog(job, (JobSchedule) selObjs[0], 2);
				if (dialog.open() == IDialogConstants.OK_ID)
				{
					scheTv.refresh();
					scheTv.selectElement(selObjs[0]);
				}
				scheTvListener.widgetSelected(null);
			}
		};
		this.scheEditBtn.addSelectionListener(scheEditListener);
		this.scheDelBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selObjs = scheTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0)
				{
					return;
				}
				// Same neighbour selection as step deletion: the row above the deleted one, or the
				// first row when the top row was removed.
				int index = scheTv.indexOf(selObjs[0]);
				scheTv.remove(selObjs[0]);
				if (index - 1 < 0)
				{
					scheTv.setSelection(0);
				}
				else
				{
					scheTv.setSelection(index - 1);
				}
				scheTvListener.widgetSelected(null);
			}
		});
		this.scheTvListener = new SelectionAdapter()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				Object[] objs = scheTv.getSelectionElements();
				if (objs == null || objs.length == 0)
				{
					return;
				}
				scheEditListener.widgetSelected(null);
			}

			public void widgetSelected(SelectionEvent e)
			{
				Object[] objs = scheTv.getSelectionElements();
				if (objs == null || objs.length == 0)
				{
					// Without a selection only the New button remains enabled.
					scheEditBtn.setEnabled(false);
					scheDelBtn.setEnabled(false);
					return;
				}
				scheEditBtn.setEnabled(true);
				scheDelBtn.setEnabled(true);
			}
		};
		scheTv.addSelectionListener(this.scheTvListener);
	}

	protected void initDialog()
	{
		super.initDialog();

		// These fill widgets built by the page methods, so they run after super.initDialog().
		initGeneralPage();
		initJobStepPage();
		initJobSchedulePage();
	}

	private void initGeneralPage()
	{
		// New mode keeps the defaults set while the page was built.
		if (this.actionType == 1)
		{
			return;
		}
		this.jobNameText.setText(this.job.getName());
		this.jobNameText.setEditable(false); // Don't support rename
		this.enabledBtn.setSelection(this.job.isEnable());
		this.descText.setText(this.job.getDesc());
		if (this.job.isEnableEmail())
		{
			this.emailBtn.setSelection(true);
			this.emailOptCombo.setEnabled(true);
			this.emailCondCombo.setEnabled(true);
			if (this.job.getEmailOptName() != null)
			{
				// indexOf returns -1 when the stored operator is no longer in operatorList. SWT
				// ignores select(-1), so the first operator stays selected.
				this.emailOptCombo.select(this.emailOptCombo.indexOf(this.job.getEmailOptName()));
			}
			// The stored type is used directly as the condition combo index, mirroring how
			// checkField saves it.
			this.emailCondCombo.select(this.job.getEmailType());
		}
		if (this.job.isEnableNet())
		{
			this.netBtn.setSelection(true);
			this.netOptCombo.setEnabled(true);
			this.netCondCombo.setEnabled(true);
			if (this.job.getNetOptName() != null)
			{
				this.netOptCombo.select(this.netOptCombo.indexOf(this.job.getNetOptName()));
			}
			this.netCondCombo.select(this.job.getNetType());
		}
	}

	private void initJobStepPage()
	{
		// Restores the session captured in the constructor before the DAO call.
		SessionContext.setCurrentSession(this.session);
		this.stepUpBtn.setEnabled(false);
		this.stepDownBtn.setEnabled(false);
		this.stepEditBtn.setEnabled(false);
		this.stepDelBtn.setEnabled(false);
		this.orgSteps = this.agentDao.getJobSteps(this.job);
		for (JobStep orgStep : this.orgSteps)
		{
			// Cloned so that edits in the table leave orgSteps as loaded.
			this.stepTv.add((JobStep) orgStep.clone());
		}
	}

	private void initJobSchedulePage()
	{
		SessionContext.setCurrentSession(this.session);
		this.scheEditBtn.setEnabled(false);
		this.scheDelBtn.setEnabled(false);
		this.orgSches = this.agentDao.getJobSchedules(job);
		for (JobSchedule orgSche : orgSches)
		{
			// Clones again, so orgSches stays as the DAO returned it.
			this.scheTv.add((JobSchedule) orgSche.clone());
		}
	}

	protected void okPressed()
	{
		// On a validation error checkField has already shown the message and moved focus, so the
		// dialog simply stays open.
		if (!checkField(true))
		{
			return;
		}
		// A non-null result means the save failed. The error is shown with a message for create or
		// modify, and the dialog stays open with job unchanged.
		Throwable t = doService();
		if (t != null)
		{
			if (1 == this.actionType)
			{
				ExceptionDialog.showException(this.getShell(), Messages
						.getMessage("manager.dialog.job_dialog.error.job_create_fail"), t);
			}
			else
			{
				ExceptionDialog.showException(this.getShell(), Messages
						.getMessage("manager.dialog.job_dialog.error.job_modify_fail"), t);
			}
			return;
		}
		// Only modify mode needs the copy back; in new mode tempJob already is job.
		if (this.actionType == 2)
		{
			resetJob();
		}
		super.okPressed();
	}

	protected void service()
	{
		beforeService();
		if (1 == this.actionType)
		{
			// Create gets the edited job plus both the edited and loaded step and schedule lists.
			this.agentDao.createJob(this.tempJob, this.steps, this.orgSteps, this.sches, this.orgSches);
		}
		else
		{
			// Modify also receives the original job, so the DAO sees the values before and after
			// editing.
			this.agentDao.modifyJob(this.tempJob, this.job, this.steps, this.orgSteps, this.sches, this.orgSches);
		}
	}

	protected String buildDDL()
	{
		// Passing false copies widget state without validation or error dialogs, so the preview
		// also works with an empty name or duplicate names.
		checkField(false);
		List<String> sqlList = null;
		if (1 == this.actionType)
		{
			sqlList = this.agentDao.buildJobCreateDDL(this.tempJob, this.steps, this.orgSteps, this.sches,
					this.orgSches);
		}
		else
		{
			sqlList = this.agentDao.buildJobModifyDDL(this.tempJob, this.job, this.steps, this.orgSteps, this.sches,
					this.orgSches);
		}
		// No statements gives an empty preview rather than blank lines.
		if (sqlList == null || sqlList.size() == 0)
		{
			return "";
		}
		StringBuilder sql = new StringBuilder();
		for (String ddl : sqlList)
		{
			// Each statement is followed by two line separators. Two statements A and B become A,
			// blank line, B, blank line.
			sql.append(ddl + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		return sql.toString();
	}

	/**
	 * With check false every validation is skipped, but fields, steps and sches are still filled
	 * from the widgets.
	 */
	private boolean checkField(boolean check)
	{
		if (this.actionType == 1)
		{
			String val = StringUtil.trimToEmpty(this.jobNameText.getText());
			if (check && StringUtil.isEmpty(val))
			{
				SimpleMessageDialog.openError(this.getShell(),
						Messages.getMessage("manager.dialog.job_dialog.error.job_name_can_not_be_null"));
				this.selectPage(0);
				this.jobNameText.setFocus();
				return false;
			}
			// Only new mode takes the name from the field. Modify keeps the name copied in the
			// constructor.
			this.tempJob.setName(val);
		}

		// General
		this.tempJob.setEnable(this.enabledBtn.getSelection());
		this.tempJob.setDesc(StringUtil.trimToEmpty(this.descText.getText()));
		if (this.emailBtn.getSelection())
		{
			String val = StringUtil.trimToEmpty(this.emailOptCombo.getText());
			if (check && StringUtil.isEmpty(val))
			{
				SimpleMessageDialog.openError(this.getShell(),
						Messages.getMessage("manager.dialog.job_dialog.error.operator_can_not_be_null"));
				this.selectPage(0);
				this.emailOptCombo.setFocus();
				return false;
			}
			this.tempJob.setEnableEmail(true);
			this.tempJob.setEmailOptName(val);
			// The condition combo index becomes the stored email type.
			this.tempJob.setEmailType(this.emailCondCombo.getSelectionIndex());
		}
		else
		{
			this.tempJob.setEnableEmail(false);
			// A disabled notification is stored as an empty operator name and type 0.
			this.tempJob.setEmailOptName("");
			this.tempJob.setEmailType(0);
		}
		if (this.netBtn.getSelection())
		{
			String val = StringUtil.trimToEmpty(this.netOptCombo.getText());
			if (check && StringUtil.isEmpty(val))
			{
				SimpleMessageDialog.openError(this.getShell(),
						Messages.getMessage("manager.dialog.job_dialog.error.operator_can_not_be_null"));
				this.selectPage(0);
				this.netOptCombo.setFocus();
				return false;
			}
			this.tempJob.setEnableNet(true);
			this.tempJob.setNetOptName(val);
			this.tempJob.setNetType(this.netCondCombo.getSelectionIndex());
		}
		else
		{
			this.tempJob.setEnableNet(false);
			this.tempJob.setNetOptName("");
			this.tempJob.setNetType(0);
		}

		// Step
		this.steps = new ArrayList<JobStep>();
		Object[] objs = this.stepTv.getElements();
		if (objs != null && objs.length != 0)
		{
			for (int i = 0; i < objs.length; i++)
			{
				// Each step is compared with all earlier ones, ignoring case. With "Load" at 0 and
				// "LOAD" at 2, the error fires at i=2 and selects the row at index 2.
				for (int j = 0; j < i; j++)
				{
					if (check
							&& StringUtil.equalsIgnoreCase(((JobStep) objs[i]).getName(), ((JobStep) objs[j]).getName()))
					{
						SimpleMessageDialog
								.openError(this.getShell(), Messages
										.getMessage("manager.dialog.job_dialog.error.exist_job_step_with_the_same_name"));
						this.selectPage(1);
						this.stepTv.selectElement(objs[i]);
						this.stepTvListener.widgetSelected(null);
						return false;
					}
				}
				// A step is added only after passing the check against every earlier step. With
				// check false, all steps are added.
				this.steps.add((JobStep) objs[i]);
			}
		}

		// Schedule
		this.sches = new ArrayList<JobSchedule>();
		objs = this.scheTv.getElements();
		// No schedules is valid and leaves sches empty.
		if (objs == null || objs.length == 0)
		{
			return true;
		}
		for (int i = 0; i < objs.length; i++)
		{
			for (int j = 0; j < i; j++)
			{
				// Case-insensitive duplicate check over schedule names, the same pairwise scheme
				// as for steps.
				if (check
						&& StringUtil.equalsIgnoreCase(((JobSchedule) objs[i]).getName(),
								((JobSchedule) objs[j]).getName()))
				{
					SimpleMessageDialog.openError(this.getShell(),
							Messages.getMessage("manager.dialog.job_dialog.error.exist_job_step_with_the_same_name"));
					this.selectPage(2);
					this.scheTv.selectElement(objs[i]);
					this.scheTvListener.widgetSelected(null);
					return false;
				}
			}
			this.sches.add((JobSchedule) objs[i]);
		}
		return true;
	}

	private void resetJob()
	{
		// Copies every general field from tempJob back into the caller's job so it shows the saved
		// values. Steps and schedules are not put onto job.
		this.job.setId(this.tempJob.getId());
		this.job.setName(this.tempJob.getName());
		this.job.setEnable(this.tempJob.isEnable());
		this.job.setDesc(this.tempJob.getDesc());
		this.job.setEnableEmail(this.tempJob.isEnableEmail());
		this.job.setEmailOptName(this.tempJob.getEmailOptName());
		this.job.setEmailType(this.tempJob.getEmailType());
		this.job.setEnableNet(this.tempJob.isEnableNet());
		this.job.setNetOptName(this.tempJob.getNetOptName());
		this.job.setNetType(this.tempJob.getNetType());
	}

	/**
	 * Linear search of operatorList, matching symbo against the name when name is true and against
	 * the id otherwise. Returns null when nothing matches.
	 */
	private Operator getOperator(String symbo, boolean name)
	{
		for (Operator opt : this.operatorList)
		{
			if (name)
			{
				if (StringUtil.equals(symbo, opt.getName()))
				{
					return opt;
				}
			}
			else
			{
				if (StringUtil.equals(symbo, opt.getId()))
				{
					return opt;
				}
			}
		}
		return null;
	}

	private String[] getOperatorNames()
	{
		// Keeps operatorList order, which is what makes combo indices line up with list positions.
		String[] names = new String[this.operatorList.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = this.operatorList.get(i).getName();
		}
		return names;
	}
}
