/*
 * Wizard page that shows the SQL for creating or changing a job, lets the user save it, and
 * performs the change through service. It keeps the JobMetaData taken from the JobWizard at
 * construction. Each time the page is shown, afterCurrentPageShow asks IAgentDao to build the
 * statements from that metadata, fills a read-only SQL viewer and marks the wizard finishable.
 * service then runs the matching create or modify call on the same DAO, with action type 1 meaning
 * create and any other value meaning modify.
 */
package com.norrolix.manager.job.spjob;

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
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 显示并保存创建或修改作业时的SQL
 */
public class SPDDLPage extends AbstractWizardPage{
	//创建或修改作业时的SQL
	protected SqlTextViewer ddlTextViewer;
	/**
	 * Resolved once per page instance; both DDL generation and execution go through this DAO.
	 */
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);
	private JobWizard wizard;
	/**
	 * Same object the wizard returned, read afresh on every show, so the SQL reflects its state at
	 * that moment.
	 */
	private JobMetaData metaData; 
	
	public SPDDLPage(JobWizard wizard) {
		super("SP_DDL", "DDL", null);
		this.wizard = wizard;
		this.metaData = wizard.getJobMetaData();
	}
	
	public void lazyCreateControl(Composite parent) {
		Composite rootComp = new Composite(parent, SWT.NONE);
		rootComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginBottom = 10;
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		gridLayout.makeColumnsEqualWidth = false;
		// Overrides the 3 columns passed to the constructor, so the viewer and the save button
		// stack in a single column.
		gridLayout.numColumns = 1;
		rootComp.setLayout(gridLayout);
		
		ddlTextViewer = new SqlTextViewer(rootComp, true);
		ddlTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Only afterCurrentPageShow sets the text; the user cannot edit it.
		ddlTextViewer.setEditable(false);
		
		Button saveButton = new Button(rootComp, SWT.PUSH);
		saveButton.setText(Messages.getMessage("tool.dialog.database_object_dialog.save1"));//保存脚本
		setButtonLayoutData(saveButton);
		GridData gridData = (GridData) saveButton.getLayoutData();
		gridData.horizontalAlignment = SWT.END;
		gridData.verticalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		saveButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				fileDialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				fileDialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				String filePath = fileDialog.open();
				if(filePath != null){
					File file = new File(filePath);
					// Overwriting an existing file needs confirmation. The default button is No,
					// and any answer other than OK_ID returns without writing.
					if(file.exists()){
						int result = SimpleMessageDialog.openCustom(getShell(), SWT.ICON_QUESTION,
								Messages.getMessage("tool.dialog.database_object_dialog.save2"), //文件选择
								filePath + Messages.getMessage("tool.dialog.database_object_dialog.exist"), //已存在，是否覆盖
								new String[]{Messages.getMessage("tool.dialog.database_object_dialog.yes"), Messages.getMessage("tool.dialog.database_object_dialog.no")}, 
								new int[]{IDialogConstants.OK_ID, IDialogConstants.NO_ID},
								IDialogConstants.NO_ID);
						if(IDialogConstants.OK_ID != result){
							return;
						}
					}
					try {
						// Writes the viewer's current text as UTF-8; an IOException is reported in
						// an error dialog.
						FileUtil.writeText(file, ddlTextViewer.getText(), "UTF-8");
					} catch (IOException e1) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("tool.dialog.database_object_dialog.saveerror"), e1);//保存脚本失败
					} 
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection behaves like a click.
				widgetSelected(e);
			}
		});
	}
	
	protected void validatePage(){
		this.setPageComplete(true);
	}
	
	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		
		List<String> sqlList = null;
		// Create passes the temp job with current and original steps and schedules, while modify
		// also passes metaData.getJob().
		if(1 == metaData.getActionType()) {
			sqlList = agentDao.buildJobCreateDDL(metaData.getTempJob(), metaData.getSteps(), metaData.getOrgSteps(), metaData.getSches(), metaData.getOrgSches());
		} else {
			sqlList = agentDao.buildJobModifyDDL(metaData.getTempJob(), metaData.getJob(), metaData.getSteps(), metaData.getOrgSteps(), metaData.getSches(), metaData.getOrgSches());
		}
		StringBuilder sql = new StringBuilder();
		if(sqlList != null && sqlList.size() > 0) {
			for(String str:sqlList) {
				// Each statement is followed by two line separators, so statements A and B render
				// as A, a blank line, B and a blank line. A null or empty list leaves the viewer
				// empty.
				sql.append(str + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
			}
		}
		
		ddlTextViewer.setText(sql.toString());
		
		((JobWizard)this.getWizard()).setCanFinish(true);
		validatePage();
	}
	
	@Override
	public boolean beforePreviousPageShow() {
		return true;
	}
	
	@Override
	public boolean beforeNextPageShow() {
		return true;
	}

	@Override
	public IWizardPage getNextPage() {
		// No page follows this one.
		return null;
	}
	
	/**
	 * 创建或修改作业
	 */
	public boolean service() {
		try {
			if(1 == metaData.getActionType()) {
				agentDao.createJob(metaData.getTempJob(), metaData.getSteps(), metaData.getOrgSteps(), metaData.getSches(), metaData.getOrgSches());
			} else {
				agentDao.modifyJob(metaData.getTempJob(), metaData.getJob(), metaData.getSteps(), metaData.getOrgSteps(), metaData.getSches(), metaData.getOrgSches());
			}
			// Only a successful call with action type 2 resets the existing job from the edited
			// temp job. A create leaves getJob() untouched.
			if(2 == metaData.getActionType()) {
				metaData.getJob().reset(metaData.getTempJob());
			}
			return true;
		} catch(Exception e) {
			if(1 == metaData.getActionType()) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.job_dialog.error.job_create_fail"), e);
			} else {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.job_dialog.error.job_modify_fail"), e);
			}
			return false;
		}
	}
}
