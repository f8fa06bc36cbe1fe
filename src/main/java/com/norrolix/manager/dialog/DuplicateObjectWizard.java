/*
 * Runs a four-page wizard that duplicates a database object. Every page reads and writes the same
 * DuplicateObjectMetaData through getDupMetaData, which holds the source object and the sessions.
 * Finish and Cancel are handled by the last page. On dispose, the duplicate session is reset and
 * closed, and the original session becomes current again.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.DuplicateObjectMetaData;

public class DuplicateObjectWizard extends CommonWizard {
	private DuplicateObjectMetaData dupMetaData;
	private DuplicateObjectWizardPage0 page0;
	private DuplicateObjectWizardPage1 page1;
	private DuplicateObjectWizardPage2 page2;
	private DuplicateObjectWizardPage3 page3;

	public DuplicateObjectWizard(DatabaseObject srcObj) {
		dupMetaData = new DuplicateObjectMetaData();
		page0 = new DuplicateObjectWizardPage0();
		page1 = new DuplicateObjectWizardPage1();
		page2 = new DuplicateObjectWizardPage2();
		page3 = new DuplicateObjectWizardPage3();
		setWindowTitle(Messages.getMessage("manager.dialog.duplicate_object_wizard.title.object_duplicate"));
		dupMetaData.setSrcObj(srcObj);
		addPage(page0);
		addPage(page1);
		addPage(page2);
		addPage(page3);
		setAboutAvailable(false);
		setHelpAvailable(false);
		// Duplicate runs on the last page, which enables it when shown.
		setCanFinish(false);
	}

	public DuplicateObjectMetaData getDupMetaData() {
		return dupMetaData;
	}

	public boolean performFinish() {
		page3.duplicate();
		// Returning false keeps the wizard open after a duplicate, so it can be repeated; it is
		// closed by Cancel instead.
		return false;
	}

	public boolean performCancel() {
		return page3.cancel();
	}

	public void dispose() {
		try {
			// Any failure here is swallowed so super.dispose always runs, including when no
			// duplicate session exists because the first page was never left.
			ReflectUtil.executeMethod(dupMetaData.getDupSession().getConnection(), "reset");
			dupMetaData.getDupSession().close();
			// The session saved by page 0 is restored as the current one, undoing any switch made
			// while duplicating.
			SessionContext.setCurrentSession(dupMetaData.getOrgSession());
		} catch (Exception ex) {
		}
		super.dispose();
	}

}
