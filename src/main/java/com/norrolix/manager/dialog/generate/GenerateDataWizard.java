/*
 * Runs a five-page wizard for generating data. The pages come in this order: choose connection and
 * tables, configure the generator, configure the task, review a summary, then follow progress.
 * Every page gets the same dialog ID, and disposing the wizard uses that ID to clear the generate
 * services kept for it.
 */
package com.norrolix.manager.dialog.generate;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.dialog.generate.page.ConnAndTablePage;
import com.norrolix.manager.dialog.generate.page.GenerateProgressPage;
import com.norrolix.manager.dialog.generate.page.GenerateSummaryPage;
import com.norrolix.manager.dialog.generate.page.GeneratorConfigPage;
import com.norrolix.manager.dialog.generate.page.TaskConfigPage;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;

/**
 * 数据生成器向导
 */
public class GenerateDataWizard extends CommonWizard {
	/**
	 * Ties this wizard's pages and its generate services together, and stays fixed for the
	 * wizard's whole life.
	 */
	private final String GEN_DIALOG_ID;

	public GenerateDataWizard(String genDialogID) {
		this.GEN_DIALOG_ID = genDialogID;
    	// Pages are shown in the order they are added.
    	addAllPages();
    	setWindowTitle(Messages.getMessage("manager.dialog.generate.wizard.title"));
    	this.setAboutAvailable(false);
    	this.setHelpAvailable(false);
    }
	
	
	private void addAllPages() {
		// 选择生成对象页
		addPage(new ConnAndTablePage(GEN_DIALOG_ID, "ConnAndTablePage", 
				Messages.getMessage("manager.dialog.generate.wizard.page.title.select"),
				Messages.getMessage("manager.dialog.generate.wizard.page.desc.select")));
		// 生成器配置页
		addPage(new GeneratorConfigPage(GEN_DIALOG_ID, "GeneratorConfigPage", 
				Messages.getMessage("manager.dialog.generate.wizard.page.title.generator"),
				Messages.getMessage("manager.dialog.generate.wizard.page.desc.generator")));
		// 任务配置页
		addPage(new TaskConfigPage(GEN_DIALOG_ID, "TaskConfigPage", 
				Messages.getMessage("manager.dialog.generate.wizard.page.title.task"),
				Messages.getMessage("manager.dialog.generate.wizard.page.desc.task")));
		// 生成概览页
		addPage(new GenerateSummaryPage(GEN_DIALOG_ID, "GenerateSummaryPage", 
				Messages.getMessage("manager.dialog.generate.wizard.page.title.summary"),
				Messages.getMessage("manager.dialog.generate.wizard.page.desc.summary")));
		// 生成导入进度页
		addPage(new GenerateProgressPage(GEN_DIALOG_ID, "GenerateProgressPage", 
				Messages.getMessage("manager.dialog.generate.wizard.page.title.progress"),
				Messages.getMessage("manager.dialog.generate.wizard.page.desc.progress")));
	}

    public void setHelp(Control control, String contextId) {
    	// Inside a WizardDialog, help goes through HelpSystem; in any other container, it goes
    	// through WorkbenchManager.
    	if (this.getContainer() instanceof WizardDialog) {
    		HelpSystem.setHelp(control, contextId);
    	} else {
    		WorkbenchManager.setHelp(control, contextId);
    	}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Clears the services kept under this wizard's ID after the wizard itself has been
		// disposed.
		GenerateComponentContext.getGenerateCommonService().clearGenerateServices(GEN_DIALOG_ID);
	}

	@Override
	public boolean performFinish() {
		// Always returns true, so Finish closes the wizard; no work is done in this method.
		return true;
	}

	@Override
	public boolean performCancel() {
		// Cancel is never refused.
		return true;
	}

}
