/*
 * Builds a tabbed dialog that creates a job when actionType is 1 and modifies an existing one
 * otherwise, with pages for general settings, steps, schedules, an optional RAFT page and the DDL
 * page. The constructor loads operators and RAFT names, addPages builds the widgets, and
 * initDialog fills them from the job and from step and schedule rows read through the agent DAO.
 * checkField copies widget state into tempJob and rebuilds the steps and sches lists. service and
 * buildDDL then hand these to the DAO together with the originally loaded orgSteps and orgSches.
 * On a successful modify, okPressed copies tempJob back into job.
 */
package com.norrolix.manager.dialog.job.sp;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobRunningStatus;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Operator;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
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
	private CaseTextViewer jobNameTv;
	private Text jobNameText;
	
	private Button enabledBtn;	
	private Combo emailOptCombo;
	private Combo netOptCombo;
	private Combo emailCondCombo;
	private Combo netCondCombo;
	private Button emailBtn;
	private Button netBtn;

	//支持远程数据中心
	private Combo dscEpInfoCombo;
    /**
     * Keys are the sequence numbers returned by databaseDao, plus -1 for the default entry, which
     * is put first. Insertion order is kept, so combo item i is the i-th map value. The map stays
     * empty when the DAO returns null or nothing, and then dscEpInfoCombo is never created.
     */
    private LinkedHashMap<Integer, String> dscEpInfoMap = new LinkedHashMap<Integer, String>(16);
    /**
     * Shown for new jobs and stored under key -1, so choosing it makes checkField set the job's
     * seqno to -1.
     */
    private final String defaultDscEpName = "<--DEFAULT-->";
	
	private Text descText;
	
	// Job Step Tab
	private JobStepTableViewer stepTv;
	/**
	 * Enables and disables the step buttons from the current selection. Handlers call it with a
	 * null event after every table change. It is assigned after the button listeners are built,
	 * which works because those listeners read it only when clicked.
	 */
	private SelectionListener stepTvListener;
	
	private Button stepUpBtn;
	private Button stepDownBtn;
	private Button stepEditBtn;
	private Button stepAddBtn;
	private Button stepDelBtn;
	
	// Job Schedule Tab
	private JobScheduleTableViewer scheTv;
	private SelectionListener scheTvListener;
	
	private Button scheAddBtn;
	private Button scheEditBtn;
	private Button scheDelBtn;
	
    private Combo raftCombo;
    private Button enableRaftBtn;
	
	private IAgentService agentService;
	private IAgentDao agentDao;
	private IDatabaseDao databaseDao;
	
	/**
	 * Filled only when showRaftPage is true. Entry i matches raftCombo item i, which initRaftPage
	 * relies on when it selects by index.
	 */
	private List<String> raftNameList = new ArrayList<String>();
	private List<Operator> operatorList;
	/**
	 * steps and sches are rebuilt from the tables by checkField. orgSteps and orgSches keep the
	 * rows loaded in initDialog, while the tables hold their clones. Both sets are passed to the
	 * DAO.
	 */
	private List<JobStep> steps;
	private List<JobStep> orgSteps;
	private List<JobSchedule> sches;
	private List<JobSchedule> orgSches;
	
	/**
	 * 1 means a new job. okPressed treats 2 as modify, and every other branch treats any value
	 * other than 1 as modify.
	 */
	private int actionType;
	
	private Job job;
	/**
	 * For a new job this is the same object as job. For a modify it is a fresh Job carrying only
	 * id, name and type, which checkField fills and okPressed copies into job after success.
	 */
	private Job tempJob;
	
	public JobDialog(Job job, int actionType)
	{
		this.agentService = ServiceLocator.getService(IAgentService.class);
		this.agentDao = DaoFactory.getDao(IAgentDao.class);
		this.databaseDao = DaoFactory.getDao(IDatabaseDao.class);
		
		this.session = SessionContext.currentSession();
		this.job = job;
		this.actionType = actionType;
		
		if (actionType == 1)
		{
			this.tempJob = job;
		}
		else
		{
			this.tempJob = new Job();
			this.tempJob.setId(job.getId());
			this.tempJob.setName(job.getName());
			this.tempJob.setType(job.getType());
		}
		
		// Loaded once. Both operator combos list these names in this order.
		this.operatorList = this.agentDao.getOperators(null, false);
		
		if (showRaftPage())
		{
		    // The leading blank entry makes index 0 mean no RAFT. The DAO names follow, and the
		    // fixed literal is always last.
		    raftNameList.add("");
            raftNameList.addAll(this.agentDao.getRaftNameList());
            raftNameList.add("RAFT_AT_ALL_SP$");
		}
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		
		StringBuilder title = new StringBuilder();
		if (actionType == 1)
		{
			title.append(Messages.getMessage("manager.dialog.job_dialog.title.new_job"));
		}
		else
		{
			title.append(Messages.getMessage("manager.dialog.job_dialog.title.modify_job", new Object[]{job.getFullName()}));
		}
		newShell.setText(title.toString());
		
		newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));
		
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.JobDialog");
	}
	
	protected Point getSize()
	{
		return new Point(1230, 760);
	}
	
	/**
	 * Page order matters: checkField calls selectPage(0), selectPage(1) and selectPage(2) for the
	 * general, step and schedule pages. Inserting a page before them would send validation errors
	 * to the wrong tab.
	 */
	protected void addPages() {
		addGeneralPage();
		addJobStepPage();
		addJobSchedulePage();
		
		if (showRaftPage())
        {
            addRaftPage();
        }
		
		addDDLPage();
	}

	private void addGeneralPage()
	{
		Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page_general"));
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 4;
		
		Label jobNameLabel = new Label(comp, SWT.NONE);
		jobNameLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.job"));
		
		// The third argument is 0 when the preference to add double quotes to object names is on,
		// and 1 otherwise.
		jobNameTv = new CaseTextViewer(comp, 
							  SWT.BORDER, 
							  ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 
									  											: 1);
		
		jobNameText = jobNameTv.getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		jobNameText.setLayoutData(gd);
		
		enabledBtn = new Button(comp, SWT.CHECK);
		enabledBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.enable"));
		enabledBtn.setSelection(true);
		
	    //根据DAMENG返回节点名称，添加选择框
        LinkedHashMap<Integer, String> result = databaseDao.getDscEpInfoMap();
        // The node combo exists only when the DAO returns entries. This is why initGeneralPage
        // checks dscEpInfoCombo for null.
        if (result != null && result.size() > 0)
        {
            // The default entry goes in before putAll so that it is the first combo item. If the
            // result also held key -1, its value would replace the default text but keep the first
            // position.
            dscEpInfoMap.put(-1, defaultDscEpName);
            dscEpInfoMap.putAll(result);
            
            Label dscEpInfoLabel = new Label(comp, SWT.NONE);
            dscEpInfoLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.dsc_ep"));
            
            dscEpInfoCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.horizontalSpan = 3;
            dscEpInfoCombo.setLayoutData(gd);
            
            for (String dscEpName : dscEpInfoMap.values())
            {
                dscEpInfoCombo.add(dscEpName);
            }
        }
	    
		Label descLabel = new Label(comp, SWT.NONE);
		descLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.job_desc"));
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.verticalIndent = 10;
		descLabel.setLayoutData(gd);
		
		descText = new Text(comp, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.verticalIndent = 10;
		gd.horizontalSpan = 3;
		gd.verticalSpan = 5;
		descText.setLayoutData(gd);
		
		Label noticeLabel = new Label(comp, SWT.NONE);
		noticeLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.notify"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		noticeLabel.setLayoutData(gd);
		
		Label emailLabel = new Label(comp, SWT.NONE);
		emailLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.email"));

		emailOptCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		emailOptCombo.setLayoutData(gd);
		// Operator and condition combos start on item 0 and disabled. The check buttons below
		// enable them, and initGeneralPage enables them for a job that already has notification
		// turned on.
		emailOptCombo.setItems(getOperatorNames());
		emailOptCombo.select(0);
		emailOptCombo.setEnabled(false);

		emailCondCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumWidth = 120;
		emailCondCombo.setLayoutData(gd);
		emailCondCombo.setItems(Property.SEND_TYPES);
		emailCondCombo.select(0);
		emailCondCombo.setEnabled(false);

		emailBtn = new Button(comp, SWT.CHECK);
		emailBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.open_email"));

		Label netLabel = new Label(comp, SWT.NONE);
		netLabel.setText(Messages.getMessage("manager.dialog.job_dialog.label.net"));

		netOptCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		netOptCombo.setLayoutData(gd);
		netOptCombo.setItems(getOperatorNames());
		netOptCombo.select(0);	
		netOptCombo.setEnabled(false);

		netCondCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.minimumWidth = 120;
		netCondCombo.setLayoutData(gd);
		netCondCombo.setItems(Property.SEND_TYPES);
		netCondCombo.select(0);
		netCondCombo.setEnabled(false);

		netBtn = new Button(comp, SWT.CHECK);
		netBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.open_net"));

		String info = Messages.getMessage("manager.dialog.job_dialog.label.info");
		Label infoLabel = new Label(comp, SWT.NONE);
		infoLabel.setText(info);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		infoLabel.setLayoutData(gd);

		// Each checkbox drives the enabled state of its own operator and condition combos, so
		// disabling the checkbox greys out the pair without clearing their choices.
		emailBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				emailOptCombo.setEnabled(emailBtn.getSelection());
				emailCondCombo.setEnabled(emailBtn.getSelection());
			}
		});
		netBtn.addSelectionListener(new SelectionAdapter()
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
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;
		
		stepTv = new JobStepTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		stepTv.getTable().setLayoutData(gd);
		
		Composite tcomp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		tcomp.setLayoutData(gd);
		gl = new GridLayout(6, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tcomp.setLayout(gl);

		// This empty label grabs the spare width, which pushes the five buttons to the right edge
		// of the row.
		Label label = new Label(tcomp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		stepUpBtn = new Button(tcomp, SWT.PUSH);
		stepUpBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_up"));

		stepDownBtn = new Button(tcomp, SWT.PUSH);
		stepDownBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_down"));

		stepEditBtn = new Button(tcomp, SWT.PUSH);
		stepEditBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_edit"));

		stepAddBtn = new Button(tcomp, SWT.PUSH);
		stepAddBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_add"));
		
		stepDelBtn = new Button(tcomp, SWT.PUSH);
		stepDelBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_delete"));
		
		// Moving a row changes its index, so the listener is re-run to recompute whether up and
		// down are still allowed.
		stepUpBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				stepTv.upAndDown(true);
				stepTvListener.widgetSelected(null);
			}
		});
		
		stepDownBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				stepTv.upAndDown(false);	
				stepTvListener.widgetSelected(null);
			}
		});
		
		// Offers JobStepDialog a blank entry plus the names of every other step, leaving out rows
		// whose name equals the selected step's name. After OK, any step whose success or failure
		// next-step used the old name is pointed at the new name, including the edited step
		// itself. For example, renaming "s1" to "s2" turns a step whose success next-step was "s1"
		// into one pointing at "s2".
		final SelectionListener stepEditListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selObjs = stepTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0) {
					return;
				}
				
				Object[] elements = stepTv.getElements();
				List<String> stepNameList = new ArrayList<String>();
				
				stepNameList.add("");
				
				for (Object obj : elements)
				{
					JobStep step = (JobStep)obj;
					if (! StringUtil.equals(step.getName(), 
							((JobStep)selObjs[0]).getName()))
					{
						stepNameList.add(step.getName());
					}
				}
				
				String oldSelStepName = ((JobStep)selObjs[0]).getName();
				
				JobStepDialog dialog = new JobStepDialog(getShell(), 
														(JobStep)selObjs[0],
														stepNameList, 
														2);
				
				if (dialog.open() == Window.OK)
				{
					JobStep modifyStep = (JobStep)selObjs[0];
					for (Object obj : elements)
					{
						JobStep step = (JobStep)obj;
						
						if (StringUtil.equals(oldSelStepName, step.getSuccNextStep()))
						{
							step.setSuccNextStep(modifyStep.getName());
						}

						if (StringUtil.equals(oldSelStepName, step.getFailNextStep()))
						{
							step.setFailNextStep(modifyStep.getName());
						}
					}
				}
				
				// Runs even on Cancel, so the table and the buttons always reflect the current row
				// contents.
				stepTv.refresh();
				stepTv.selectElement(selObjs[0]);
				stepTvListener.widgetSelected(null);
			}
		};
		stepEditBtn.addSelectionListener(stepEditListener);
		
		stepAddBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				JobStep step = new JobStep();
				// For a new job, the typed name is pushed into job before the step is bound to it,
				// so the step dialog sees the name entered so far.
				if (actionType == 1)
				{
					job.setName(StringUtil.trimToEmpty(jobNameText.getText()));
				}
				step.setJob(job);
				
				Object[] elements = stepTv.getElements();
				List<String> stepNameList = new ArrayList<String>();
				
				stepNameList.add("");
				
				for (Object obj : elements)
				{
					JobStep temp = (JobStep)obj;
					stepNameList.add(temp.getName());
				}
				
				JobStepDialog dialog = new JobStepDialog(getShell(), 
														step, 
														stepNameList, 
														1);
				
				// The new step is added to the table only on OK. A cancelled dialog leaves the
				// table unchanged.
				if (dialog.open() == Window.OK)
				{
					stepTv.add(step);
					stepTv.selectElement(step);
				}
				stepTvListener.widgetSelected(null);
			}
		});
		
		stepDelBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selObjs = stepTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0) {
					return;
				}
				
				// After deletion the previous row is selected, or row 0 when the first row was
				// removed. Deleting index 3 selects 2; deleting index 0 selects the former second
				// row, now at 0.
				int index = stepTv.indexOf(selObjs[0]);
				stepTv.remove(selObjs[0]);
				
				if ((index - 1) < 0)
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
		
		// A double-click with a row selected opens the step editor. A plain selection enables edit
		// and delete, allows up unless the row is first, and allows down unless it is last. With 3
		// rows and index 2 selected, up is enabled and down is disabled.
		stepTvListener = new SelectionAdapter()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				Object[] objs = stepTv.getSelectionElements();
				if (objs == null || objs.length == 0)
				{
					return;
				}
				stepEditListener.widgetSelected(null);
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				int selectionIndex = 0;
				
				Object[] objs = stepTv.getSelectionElements();
				if (objs != null && objs.length != 0)
				{
					selectionIndex = stepTv.indexOf(objs[0]);
					
					stepEditBtn.setEnabled(true);
					stepDelBtn.setEnabled(true);
					
					stepUpBtn.setEnabled(selectionIndex > 0);
					stepDownBtn.setEnabled(selectionIndex < stepTv.getElementCount() - 1);
				}
				else
				{
					stepUpBtn.setEnabled(false);
					stepDownBtn.setEnabled(false);
					
					stepEditBtn.setEnabled(false);
					stepDelBtn.setEnabled(false);
				}
			}
		};
		stepTv.addSelectionListener(stepTvListener);
	}
	
	private void addJobSchedulePage()
	{
		Composite comp = newPage(Messages.getMessage("manager.dialog.job_dialog.page.job_schedule"));
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;
		
		scheTv = new JobScheduleTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scheTv.getTable().setLayoutData(gd);
		
		Composite tcomp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		tcomp.setLayoutData(gd);
		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tcomp.setLayout(gl);
		
		Label label = new Label(tcomp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		scheAddBtn = new Button(tcomp, SWT.PUSH);
		scheAddBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_schedule_new"));
		
		scheEditBtn = new Button(tcomp, SWT.PUSH);
		scheEditBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_edit"));
		
		scheDelBtn = new Button(tcomp, SWT.PUSH);
		scheDelBtn.setText(Messages.getMessage("manager.dialog.job_dialog.button.job_step_delete"));
		
		scheAddBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (actionType == 1)
				{
					job.setName(StringUtil.trimToEmpty(jobNameText.getText()));
				}
				
				// The schedule dialog gets null and 1 for a new schedule, and the result is read
				// back through getSche only after OK.
				JobScheduleDialog dialog = new JobScheduleDialog(job, 
																null,
																1);
				if (dialog.open() == Window.OK)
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
				if (selObjs == null || selObjs.length == 0) {
					return;
				}
				
				// Passes the selected schedule with mode 2. On OK the table is refreshed and the
				// same row is selected again.
				JobScheduleDialog dialog = new JobScheduleDialog(job, 
																(JobSchedule)selObjs[0],
																2);
				
				if (dialog.open() == Window.OK)
				{
					scheTv.refresh();
					scheTv.selectElement(selObjs[0]);
				}
				scheTvListener.widgetSelected(null);
			}
		};
		scheEditBtn.addSelectionListener(scheEditListener);
		
		scheDelBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selObjs = scheTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0) {
					return;
				}
				
				// Uses the same rule as step deletion: select the previous row, or row 0 after
				// removing the first.
				int index = scheTv.indexOf(selObjs[0]);
				scheTv.remove(selObjs[0]);
				
				if ((index - 1) < 0)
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
		
		// Works like the step listener, but has no ordering buttons, so only edit and delete
		// depend on the selection.
		scheTvListener = new SelectionAdapter()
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
				if (objs != null && objs.length != 0)
				{
					scheEditBtn.setEnabled(true);
					scheDelBtn.setEnabled(true);
				}
				else
				{
					scheEditBtn.setEnabled(false);
					scheDelBtn.setEnabled(false);
				}
			}
		};
		scheTv.addSelectionListener(scheTvListener);
	}
	
	private void addRaftPage()
	{
		Composite comp = newPage("RAFT");
        GridLayout gl = (GridLayout) comp.getLayout();
        
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;

        gl.makeColumnsEqualWidth = false;
        gl.numColumns = 4;

        Label emailLabel = new Label(comp, SWT.NONE);
        emailLabel.setText("RAFT:");
        
        // Starts enabled on the blank item with the checkbox unchecked. initRaftPage then disables
        // the combo for jobs without a RAFT name.
        raftCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.minimumWidth = 120;
        raftCombo.setLayoutData(gd);
        raftCombo.setItems(raftNameList.toArray(new String[0]));
        raftCombo.select(0);
        raftCombo.setEnabled(true);
        
        enableRaftBtn = new Button(comp, SWT.CHECK);
        enableRaftBtn.setText(Messages.getMessage("manager.dialog.job_dialog.raft"));
        enableRaftBtn.setSelection(false);
        
        // The combo's enabled state follows the checkbox. checkField still reads the combo text
        // whatever the checkbox state.
        enableRaftBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                if (enableRaftBtn.getSelection())
                {
                    raftCombo.setEnabled(true);
                }
                else
                {
                    raftCombo.setEnabled(false);
                }
            }
        });
	}
	
	protected void initDialog() {
		// The super call runs first, then each page is filled. The RAFT page is filled only when
		// addPages also built it, which depends on showRaftPage giving the same answer both times.
		super.initDialog();
		
		initGeneralPage();
		initJobStepPage();
		initJobSchedulePage();
		
		if (showRaftPage())
        {
            initRaftPage();
        }
	}
	
	private void initGeneralPage()
	{
		// A new job keeps the widget defaults and gets only the default node text when that combo
		// exists.
		if (actionType == 1)
		{
			// 如果开启支持远程数据中心功能，设置默认值
			if (dscEpInfoCombo != null)
			{
				dscEpInfoCombo.setText(defaultDscEpName);
			}
			return;
		}

		// 编辑情况
		if (dscEpInfoCombo != null)
		{
			// If the job's seqno has no entry in the map, get returns null and the combo is left
			// empty.
			String dscEpName = dscEpInfoMap.get(job.getDscEpSeqno());
			if (dscEpName != null)
			{
				dscEpInfoCombo.setText(dscEpName);
			}
		}
		jobNameText.setText(job.getName());
		// Read-only on modify. checkField copies the name field into tempJob only when actionType
		// is 1.
		jobNameText.setEditable(false);
		
		enabledBtn.setSelection(job.isEnable());
		descText.setText(job.getDesc());
		
		if (job.isEnableEmail())
		{
			emailBtn.setSelection(true);
			emailOptCombo.setEnabled(true);
			emailCondCombo.setEnabled(true);
			if (job.getEmailOptName() != null) {
				// If the stored operator is no longer listed, indexOf returns -1 and SWT ignores
				// select(-1), leaving item 0 selected.
				emailOptCombo.select(emailOptCombo.indexOf(job.getEmailOptName()));
			}
			// The stored type is used as an item index into SEND_TYPES. checkField writes back
			// getSelectionIndex, so the mapping is symmetric.
			emailCondCombo.select(job.getEmailType());
		}
		
		if (job.isEnableNet())
		{
			netBtn.setSelection(true);
			netOptCombo.setEnabled(true);
			netCondCombo.setEnabled(true);
			if (job.getNetOptName() != null) {
				netOptCombo.select(netOptCombo.indexOf(job.getNetOptName()));
			}
			netCondCombo.select(job.getNetType());
		}
	}
	
	private void initJobStepPage()
	{
		// Restores the session captured in the constructor as the current one before querying the
		// DAO.
		SessionContext.setCurrentSession(session);
		
		stepUpBtn.setEnabled(false);
		stepDownBtn.setEnabled(false);
		stepEditBtn.setEnabled(false);
		stepDelBtn.setEnabled(false);
		
		// The table gets clones, while orgSteps keeps the loaded objects, so table edits are
		// applied to different objects than those passed to the DAO as orgSteps.
		orgSteps = agentDao.getJobSteps(job);
		for (JobStep orgStep : orgSteps)
		{
			stepTv.add((JobStep)orgStep.clone());
		}
	}
	
	private void initJobSchedulePage()
	{
		SessionContext.setCurrentSession(session);
		
		scheEditBtn.setEnabled(false);
		scheDelBtn.setEnabled(false);
		
		orgSches = agentDao.getJobSchedules(job);
		for (JobSchedule orgSche : orgSches)
		{
			scheTv.add((JobSchedule)orgSche.clone());
		}
	}
	
	private void initRaftPage()
	{
	    // Selects the first list entry that equals the job's RAFT name and ticks the checkbox. If
	    // no entry matches, the combo stays on the blank item, enabled, with the checkbox
	    // unticked. An empty RAFT name unticks the box and disables the combo.
	    if (StringUtil.isNotEmpty(job.getRaft()))
	    {
	        for (int i = 0; i < raftNameList.size(); i++)
	        {
	            if (StringUtil.equals(job.getRaft(), raftNameList.get(i)))
	            {
	                raftCombo.select(i);
	                enableRaftBtn.setSelection(true);
	                break;
	            }
	        }
	    }
	    else
	    {
	        enableRaftBtn.setSelection(false);
	        raftCombo.setEnabled(false);
	    }
	}
	
	@Override
	protected void okPressed() {
		// checkField(true) validates the fields, fills tempJob, and may ask the user to confirm
		// when the job is running. A false result keeps the dialog open.
		if (checkField(true))
		{
			Throwable t = doService();
			if (t != null)
			{
				// On failure the dialog stays open with the error shown, and job is left
				// unchanged.
				if (1 == actionType)
				{
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.job_dialog.error.job_create_fail"),
							t);
				}
				else
				{
					ExceptionDialog.showException(getShell(),
							Messages.getMessage("manager.dialog.job_dialog.error.job_modify_fail"),
							t);
				}
				return;
			}
			
			if (actionType == 2)
			{
				// Copies the edited values into the caller's job. This is not needed for a new job
				// because tempJob is job.
				job.reset(tempJob);
			}
			super.okPressed();
		}
	}

	protected void service()
	{
		// Runs before the DAO call. For new jobs it passes tempJob, which is job itself, and for
		// modify both tempJob and the original job.
		beforeService();
		
		if (1 == actionType)
		{
			agentDao.createJob(tempJob, steps, orgSteps, sches, orgSches);
		}
		else
		{
			agentDao.modifyJob(tempJob, job, steps, orgSteps, sches, orgSches);
		}
	}
	
	protected String buildDDL() {
		// With check false, no dialogs or validation run, but tempJob and the lists are still
		// filled, so the DDL reflects the widgets even when they are invalid.
		checkField(false);

		List<String> sqlList = null;
		
		if (1 == actionType)
		{
			sqlList = agentDao.buildJobCreateDDL(tempJob, steps, orgSteps, sches, orgSches);
		}
		else
		{
			sqlList = agentDao.buildJobModifyDDL(tempJob, job, steps, orgSteps, sches, orgSches);
		}
		
		if (sqlList == null || sqlList.size() == 0)
		{
			return "";
		}
		
		StringBuilder sql = new StringBuilder();
		for (String sqlText : sqlList)
		{
			// Each statement is followed by two line separators, leaving a blank line between
			// statements. A null or empty list gives "".
			sql.append(sqlText + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
		}
		
		return sql.toString();
	}
	
	/**
	 * The check flag only switches the error dialogs, the early returns and the running-job
	 * prompt. All field copying happens either way. Checks run in order: empty name, then
	 * all-digit name (new jobs only), email operator, net operator, duplicate step names,
	 * duplicate schedule names, and finally running status. An early return leaves tempJob partly
	 * updated.
	 */
	private boolean checkField(boolean check)
	{
		if (actionType == 1)
		{
			String val = StringUtil.trimToEmpty(jobNameText.getText());
			if (check && StringUtil.isEmpty(val))
			{
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.job_dialog.error.job_name_can_not_be_null"));
				selectPage(0);
				jobNameText.setFocus();
				return false;
			}
			
			if (check && StringUtil.isDigit(val))
			{
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("manager.dialog.job_dialog.error.job_name_can_not_be_digit"));
				selectPage(0);
				jobNameText.setFocus();
				return false;
			}
			tempJob.setName(val);
		}
		
		tempJob.setEnable(enabledBtn.getSelection());
		
		// 设置dscEpSeqno
		for (int dscEpSeqNo : dscEpInfoMap.keySet())
		{
			if (StringUtil.equals(dscEpInfoCombo.getText(),
					dscEpInfoMap.get(dscEpSeqNo)))
			{
				tempJob.setDscEpSeqno(dscEpSeqNo);
			}
		}

		tempJob.setDesc(StringUtil.trimToEmpty(descText.getText()));
		if (emailBtn.getSelection())
		{
			String val = StringUtil.trimToEmpty(emailOptCombo.getText());
			if (check && StringUtil.isEmpty(val))
			{
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.job_dialog.error.operator_can_not_be_null"));
				selectPage(0);
				emailOptCombo.setFocus();
				return false;
			}
			tempJob.setEnableEmail(true);
			tempJob.setEmailOptName(val);
			tempJob.setEmailType(emailCondCombo.getSelectionIndex());
		}
		else
		{
			// When a notification is off, its operator is cleared to "" and its type to 0.
			tempJob.setEnableEmail(false);
			tempJob.setEmailOptName("");
			tempJob.setEmailType(0);
		}
		
		if (netBtn.getSelection())
		{
			String val = StringUtil.trimToEmpty(netOptCombo.getText());
			if (check && StringUtil.isEmpty(val))
			{
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("manager.dialog.job_dialog.error.operator_can_not_be_null"));
				selectPage(0);
				netOptCombo.setFocus();
				return false;
			}
			tempJob.setEnableNet(true);
			tempJob.setNetOptName(val);
			tempJob.setNetType(netCondCombo.getSelectionIndex());
		}
		else
		{
			tempJob.setEnableNet(false);
			tempJob.setNetOptName("");
			tempJob.setNetType(0);
		}
		
		steps = new ArrayList<JobStep>();
		Object[] objs = stepTv.getElements();
		if (objs != null && objs.length != 0)
		{
			// Each row is compared, ignoring case, with every earlier row. For names "A", "b",
			// "a", the check at i=2 matches row 0 and selects the third row. Rows are appended in
			// table order, so the list order is the display order.
			for (int i = 0; i < objs.length; i++)
			{
				for (int j = 0; j < i; j++)
				{
					if (check && 
							StringUtil.equalsIgnoreCase(((JobStep)objs[i]).getName(), 
							((JobStep)objs[j]).getName()))
					{
						SimpleMessageDialog.openError(getShell(), 
							Messages.getMessage("manager.dialog.job_dialog.error.exist_job_step_with_the_same_name"));
						selectPage(1);
						stepTv.selectElement(objs[i]);
						stepTvListener.widgetSelected(null);
						return false;
					}
				}
				steps.add((JobStep)objs[i]);
			}
		}
		
		sches = new ArrayList<JobSchedule>();
		objs = scheTv.getElements();
		if (objs != null && objs.length != 0)
		{
			for (int i = 0; i < objs.length; i++)
			{
				for (int j = 0; j < i; j++)
				{
					if (check && 
							StringUtil.equalsIgnoreCase(((JobSchedule)objs[i]).getName(),
							((JobSchedule)objs[j]).getName()))
					{
						SimpleMessageDialog.openError(getShell(), 
							Messages.getMessage("manager.dialog.job_dialog.error.exist_job_step_with_the_same_name"));
						selectPage(2);
						scheTv.selectElement(objs[i]);
						scheTvListener.widgetSelected(null);
						return false;
					}
				}
				sches.add((JobSchedule)objs[i]);
			}
		}
		
		// The RAFT widgets exist only when that page was built. Otherwise the RAFT flag is cleared
		// and the name is set to "".
		if (raftCombo != null && enableRaftBtn != null)
        {
            String val = StringUtil.trimToEmpty(raftCombo.getText());
            
            tempJob.setEnableRaft(enableRaftBtn.getSelection());
            tempJob.setRaft(val);
        }
        else
        {
            tempJob.setEnableRaft(false);
            tempJob.setRaft("");
        }
		
		// Queried even when check is false. When checking a running job, the user's answer to the
		// confirm prompt becomes the result, so declining keeps the dialog open.
		JobRunningStatus status = agentService.getJobRunningStatus(job);
		if (check && status != null && 
				status.getStatus() == JobRunningStatus.RUNNING_STATUS_RUNNING)
		{
			return SimpleMessageDialog.openConfirm(getShell(), 
				Messages.getMessage("manager.dialog.job_dialog.confirm.job_is_running"));
		}
		
		return true;
	}
	
	/**
	 * Names appear in operatorList order, so combo index i matches operatorList entry i.
	 */
	private String[] getOperatorNames() {
		String[] names = new String[operatorList.size()];
		
		for (int i = 0; i < names.length; i++) {
			names[i] = operatorList.get(i).getName();
		}
		
		return names;
	}
	
	/**
	 * True only for a DPC session in mode 3 or 4. The constructor, addPages and initDialog each
	 * call this, and their answers must agree so that raftCombo exists before initRaftPage uses
	 * it.
	 */
	private boolean showRaftPage()
    {
        if (session.isDpc() && (session.getDpcMode() == 3 || session
                .getDpcMode() == 4))
        {
            return true;
        }
        return false;
    }
}
