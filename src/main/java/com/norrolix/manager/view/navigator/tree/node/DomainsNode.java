/*
 * Folder node that lists the domains of one schema, fetched through IDomainDao. doLoadChildren
 * wraps each domain in a DomainNode and passes it through the inherited filtering addChild.
 * doLoadChildrenPaged hands the full list to a MoreNode instead. The export submenu drops the same
 * five entries as DomainNode, and the context menu adds create, ERD and filter actions.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.Domains;
import com.norrolix.manager.view.navigator.tree.action.DomainCreateAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class DomainsNode extends FilterableTreeNode implements ERDFolderNode {

	public DomainsNode(ITreeNode parent, Domains nodeObject) {
		super(parent, nodeObject);
	}

	public String getText() {
		return Messages.getMessage("manager.model.domains.domain");
	}

	protected void initExportScriptActions() {
		super.initExportScriptActions();
		exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
		exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
		exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
		exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
		exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
	}

	protected void doLoadChildren() {
		IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
		List<Domain> domainList = domainDao
				.getDomains(((Domains) nodeObject).getSchema());
		for (Domain domain : domainList) {
			// addChild here is FilterableTreeNode's override, so domains that fail the active
			// filter are skipped.
			addChild(new DomainNode(this, domain));
		}
	}

	@Override
	protected void doLoadChildrenPaged() {
		IDomainDao domainDao = DaoFactory.getDao(IDomainDao.class);
		List<Domain> domainList = domainDao
				.getDomains(((Domains) nodeObject).getSchema());
		// No child is added here; the unfiltered list and the DomainNode class go to a MoreNode,
		// whose property() is called at once.
		MoreNode moreNode = new MoreNode(this, DomainNode.class, domainList);
		moreNode.property();

	}

	public IAction[] getSingleActions() {
		checkScriptActions();
		return new IAction[] { new DomainCreateAction(this),
				exportScriptMenuAction,
				ERDAction.createErdAction(this), separatorAction,
				getFilterSettingAction(), getFilterRemoveAction(),
				separatorAction, refreshAction };
	}

}
