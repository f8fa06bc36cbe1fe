/*
 * Lists the labels of one policy. It asks the policy DAO for the labels of the Labels object's
 * policy and wraps each one in a LabelNode, or passes the whole list to a MoreNode with LabelNode
 * as the child class for paged display. Its only context actions are label creation and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.Label;
import com.norrolix.manager.model.Labels;
import com.norrolix.manager.view.navigator.tree.action.LabelCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 策略标号列表文件夹。
 * 
 */
public class LabelsNode extends NavigatorTreeNode {

	public LabelsNode(ITreeNode parent, Labels nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.labels.label");
	}

	@Override
	protected void doLoadChildren() {
		Labels labels = (Labels) nodeObject;
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		// Adds one LabelNode per returned label, in the order the DAO returns them. An empty list
		// leaves the folder empty.
		List<Label> labelList = policyDao.getLabels(labels.getPolicy());
		for (Label label : labelList) {
			addChild(new LabelNode(this, label));
		}
	}

	protected void doLoadChildrenPaged() {
		Labels labels = (Labels) nodeObject;
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		List<Label> labelList = policyDao.getLabels(labels.getPolicy());
		MoreNode moreNode = new MoreNode(this, LabelNode.class, labelList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { new LabelCreateAction(this), separatorAction,
				refreshAction };
	}
}
