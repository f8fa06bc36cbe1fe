/*
 * Filterable folder holding the levels of one policy, fetched through the policy DAO. They are
 * shown as LevelNode children, either directly or through a paged MoreNode. Because it extends
 * FilterableTreeNode, its menu carries the filter setting and filter removal actions alongside
 * level creation and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Levels;
import com.norrolix.manager.view.navigator.tree.action.LevelCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 可用值列表文件夹。
 * 
 */
public class LevelsNode extends FilterableTreeNode {

	public LevelsNode(ITreeNode parent, Levels nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.levels.level");
	}

	@Override
	protected void doLoadChildren() {
		Levels levels = (Levels) nodeObject;
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		// Both loading paths pass the same policy and false as the second argument, so the direct
		// and paged views ask the DAO for the same set of levels.
		List<Level> levelList = policyDao.getLevels(levels.getPolicy(), false);
		for (Level level : levelList) {
			addChild(new LevelNode(this, level));
		}
	}

	protected void doLoadChildrenPaged() {
		Levels levels = (Levels) nodeObject;
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		List<Level> levelList = policyDao.getLevels(levels.getPolicy(), false);
		MoreNode moreNode = new MoreNode(this, LevelNode.class, levelList);
		moreNode.property();
	}

	public IAction[] getSingleActions() {
		return new IAction[] { new LevelCreateAction(this), separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}
}
