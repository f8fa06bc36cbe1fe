/*
 * Wizard page that collects the statement a job runs, held in one SQL editor. The editor is filled
 * by typing, by loading a file through the open button, or on first display from the first stored
 * step of the job being edited. Each time the page is shown it turns finishing off. The text is
 * trimmed and written into the wizard's temporary job both when the page-complete state is
 * computed and before the next page is shown; an empty text makes both fail. Going back to the
 * previous page is never blocked.
 */
package com.norrolix.manager.job.dbmsjob;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;
import com.norrolix.manager.model.JobStep;
import com.norrolix.tool.Globals;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

public class JobWhatPage extends AbstractWizardPage {

	private SqlTextViewer whatTv;
	private Button plsqlBlockViewBtn;
	/**
	 * Read only in afterCurrentPageShow, to fetch the steps of the job being edited.
	 */
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	private JobWizard wizard;
	/**
	 * Taken once from the wizard in the constructor; checkFields writes the trimmed statement into
	 * its temporary job.
	 */
	private JobMetaData metaData;
	/**
	 * Steps of the existing job as last read; only the first step's command is shown.
	 */
	private List<JobStep> orgStepList;

	public JobWhatPage(JobWizard wizard) {
		super("JOB_WHAT", Messages.getMessage("manager.job.job.label.what_title"), null);
		this.wizard = wizard;
		metaData = this.wizard.getJobMetaData();
	}

	public void lazyCreateControl(Composite parent) {
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gl.marginHeight = 0;
		gl.marginTop = 6;
		gl.marginBottom = 10;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		rootComp.setLayout(gl);

		Label sqlLabel = new Label(rootComp, SWT.NONE);
		sqlLabel.setText(Messages.getMessage("manager.job.job.label.what"));
		whatTv = new SqlTextViewer(rootComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans the two columns right of the label and four rows, and grabs spare space so the
		// editor grows with the page.
		gd.verticalSpan = 4;
		gd.horizontalSpan = 2;
		whatTv.getControl().setLayoutData(gd);

		Composite plsqlBlockViewComp = new Composite(rootComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		plsqlBlockViewComp.setLayoutData(gd);
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		plsqlBlockViewComp.setLayout(gl);
		// Empty label that takes the row's spare width, pushing the open button to the right edge.
		Label label = new Label(plsqlBlockViewComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		plsqlBlockViewBtn = new Button(plsqlBlockViewComp, SWT.PUSH);
		plsqlBlockViewBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.open"));

		plsqlBlockViewBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				String path = dialog.open();
				// A cancelled dialog returns null and leaves the editor untouched.
				if (path != null) {
					try {
						String content = "";
						// The whole file replaces the editor content; on a read failure the old
						// text stays and only an error dialog appears.
						content = FileUtil.readText(new File(path));
						whatTv.setText(content);
					} catch (IOException e1) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("manager.job.job.button.open"));
					}
				}
			}
		});
	}

	protected void validatePage() {
		setPageComplete(checkFields(false));
	}

	/**
	 * Trims the editor text; an empty result opens the error dialog, focuses the editor and
	 * returns false, otherwise the trimmed text becomes the temporary job's statement. The check
	 * flag is not read, so the dialog can open from validatePage as well as from
	 * beforeNextPageShow.
	 */
	private boolean checkFields(boolean check) {
		String val = StringUtil.trimToEmpty(whatTv.getText());
		if (StringUtil.isEmpty(val)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.job.job.error.what_can_not_be_null"));
			whatTv.setFocus();
			return false;
		}
		metaData.getTempJob().setWhat(val);
		return true;
	}

	@Override
	public void afterCurrentPageShow() {
		((JobWizard) getWizard()).setCanFinish(false);

		// The load runs only while the refresh flag is set and clears it, so later visits keep the
		// user's edits.
		if (!isNeedRefresh()) {
			return;
		}
		setNeedRefresh(false);

		// Action type 1 returns before both the step lookup and validatePage, so the editor keeps
		// its current text.
		if (metaData.getActionType() == 1)
			return;
		orgStepList = agentDao.getJobSteps(metaData.getJob());
		// With no stored steps the editor keeps its text; with several, only the first step's
		// command is used.
		if(orgStepList!=null&&orgStepList.size()>0){
			JobStep step = orgStepList.get(0);
			whatTv.setText(step.getCommand());
		}
		validatePage();
	}

	@Override
	public boolean beforePreviousPageShow() {
		return true;
	}

	@Override
	public boolean beforeNextPageShow() {
		// Stores the statement before the next page; returns false when the trimmed text is empty.
		if (!checkFields(true))
			return false;
		return true;
	}
}
