/*
 * Represents the folder of sequences under one schema in the navigator tree. Children come from
 * one ISequenceDao call, obtained from DaoFactory, that returns every sequence of the folder's
 * schema. The plain path adds one SequenceNode per sequence, while the paged path hands the whole
 * list to a MoreNode. Context actions depend on getUserType(): types 0 and 3 get create, export,
 * ERD, filter and refresh, type 2 gets filter and refresh, and any other type gets none.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.model.Sequence;
import com.norrolix.manager.model.Sequences;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.SequenceCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SequencesNode extends FilterableTreeNode implements
		ERDFolderNode {

	public SequencesNode(ITreeNode parentNode, Sequences nodeObject) {
		super(parentNode, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.sequences.sequence");
	}
	
	/**
	 * Applies the same trimming as each SequenceNode, so the folder's export menu offers the same
	 * export kinds as a single sequence.
	 */
	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);		
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
		exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
	}
	
	protected void doLoadChildren(){
		Sequences sequence = (Sequences) nodeObject;
		ISequenceDao sequenceDao = DaoFactory
				.getDao(ISequenceDao.class);
		
		// Only the schema is passed to the DAO; an empty list leaves the folder with no children.
		List<Sequence> sequenceList = sequenceDao.getSequences(sequence.getSchema());
		
		for (Sequence seq : sequenceList) {
			addChild(new SequenceNode(this, seq));
		}
	}
	
	protected void doLoadChildrenPaged(){
		Sequences sequence = (Sequences) nodeObject;
		ISequenceDao sequenceDao = DaoFactory
				.getDao(ISequenceDao.class);
		
		List<Sequence> sequenceList = sequenceDao.getSequences(sequence.getSchema());
		// No children are added here; the list and the SequenceNode class go to MoreNode, and its
		// property() call takes over from there.
		MoreNode moreNode = new MoreNode(this, SequenceNode.class, sequenceList);
		moreNode.property();
	}

	@Override
	public IAction[] getSingleActions() {
		// Stays null for type 1 and for any type the switch does not list.
		IAction[] actions = null;
		switch (getUserType()) {
		case 0:
			actions = getSingleActionsForDba();
			break;
		case 3:
			actions = getSingleActionsForDbo();
			break;
		case 1:
			actions = getSingleActionsForAudit();
			break;
		case 2:
			actions = getSingleActionsForPolicy();
			break;
		}
		return actions;
	}

	private IAction[] getSingleActionsForDba() {
		checkScriptActions();
		// Create is bound to this folder; SequenceNode passes its parent, which is this folder, so
		// both menus create into the same place.
		return new IAction[] { new SequenceCreateAction(this),
			exportScriptMenuAction,ERDAction.createErdAction(this),
				separatorAction, getFilterSettingAction(),											
				getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForAudit() {
		// 审计员
		return null;
	}

	/**
	 * Type 2 can set or remove filters and refresh, but gets no create, export or ERD entries.
	 */
	private IAction[] getSingleActionsForPolicy() {
		// 安全员
		return new IAction[] { 
				getFilterSettingAction(),											
				getFilterRemoveAction(), separatorAction, refreshAction };
	}

	private IAction[] getSingleActionsForDbo() {
		return getSingleActionsForDba();
	}

}
