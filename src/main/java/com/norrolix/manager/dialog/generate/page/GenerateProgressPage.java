/*
 * Progress page of the generate wizard. It supplies the localized texts that
 * AbstractNeoProgressPage shows for the failure hint, the stop button and the generated, inserted,
 * error and finishing counts. When a run ends with success it also auto-saves the metadata of this
 * dialog id.
 */
package com.norrolix.manager.dialog.generate.page;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;

public class GenerateProgressPage extends AbstractNeoProgressPage {

	public GenerateProgressPage(String genDialogID, String pageName, String title, String description) {
		super(genDialogID, pageName, title, description);
	}

	@Override
	protected void afterTasksFinished(boolean successful) {
		// Base-class handling runs first. Only a successful run then calls autoSaveSuccessMetaData
		// for GEN_DIALOG_ID, so a failed run skips the save.
		super.afterTasksFinished(successful);
		if (successful) {
			GenerateComponentContext.getConfigService().autoSaveSuccessMetaData(GEN_DIALOG_ID);
		}
	}

	@Override
	protected String getTaskFailedHintText() {
		return Messages.getMessage("manager.dialog.generate.progress.info.task_fail");
	}

	@Override
	protected String getStopButtonText() {
		// In SWT, the "(&T)" suffix makes T the mnemonic of the stop button.
		return Messages.getMessage("manager.dialog.generate.progress.button.terminate") + "(&T)";
	}

	@Override
	protected String getSourceProgressHintText() {
		return Messages.getMessage("manager.dialog.generate.progress.info.generated");
	}

	@Override
	protected String getDestProgressHintText() {
		return Messages.getMessage("tool.import.page.progress.task_hint.inserted");
	}

	@Override
	protected String getErrorProgressHintText() {
		return Messages.getMessage("manager.dialog.generate.progress.info.error_count");
	}

	@Override
	protected String getLooseEndsHintText() {
		return Messages.getMessage("tool.import.page.progress.task_hint.finish");
	}

}
