/*
 * Holds the state shared by a two-page update-statistics wizard: the selected tree nodes, the
 * object type name, a thread count, the item list and a session, all reached through public
 * getters and setters. Finishing and cancelling only return true. dispose closes whatever session
 * was set through setSession.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;

import java.util.List;

public class UpdateStatisticWizard extends CommonWizard{
	
	protected ITreeNode[] selectedNodes;
	private String objectTypeName = "";
	private int threadNum;
	private List<UpdateStatisticWizardPage0.UpdateStatisticItem> items;//更新统计信息的表或列簇或类
	private Session session;

	public UpdateStatisticWizard(ITreeNode[] selectedNodes) {
		// The type name is the text of the first selected node's parent, so the array must hold at
		// least one node.
		objectTypeName = selectedNodes[0].getParent().getText();
		setWindowTitle(Messages.getMessage("manager.dialog.update_statistic_wizard.title", new Object[]{objectTypeName}));
		
		this.selectedNodes = selectedNodes;
		
		// Pages are added in this order.
		addPage(new UpdateStatisticWizardPage0());
		addPage(new UpdateStatisticWizardPage1());

		setAboutAvailable(false);
		setHelpAvailable(false);
	}

	public boolean performFinish() {
		// Returns true with no further work in this class.
		return true;
	}

	public boolean performCancel() {
		return true;
	}

	@Override
	public void dispose() {
		// The session is closed before the base disposal runs.
		MiscUtil.close(session);
		super.dispose();
	}
	
	public ITreeNode[] getSelectedNodes() {
		return selectedNodes;
	}

	public String getObjectTypeName() {
		return objectTypeName;
	}

	public List<UpdateStatisticWizardPage0.UpdateStatisticItem> getItems() {
		return items;
	}

	public void setItems(List<UpdateStatisticWizardPage0.UpdateStatisticItem> items) {
		this.items = items;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
	
}
