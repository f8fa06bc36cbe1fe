/*
 * Lists public synonyms: a SystemPublicSynonymsNode first, then one SynonymNode per synonym from
 * ISynonymDao, or in paged mode a MoreNode built from that list. Menus follow getUserType(). Types
 * 0 and 3 share the builder with create and the export menu, while types 1 and 2 get only filter
 * and refresh. The export menu also drops the separator and call entries, which PublicDBLinksNode
 * keeps.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.ISynonymDao;
import com.norrolix.manager.model.PublicSynonyms;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.SystemPublicSynonyms;
import com.norrolix.manager.view.navigator.tree.action.SynonymCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 公共同义词节点
 */
public class PublicSynonymsNode extends FilterableTreeNode {

    public PublicSynonymsNode(ITreeNode parent, PublicSynonyms publicSynonyms) {
        super(parent, publicSynonyms);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.public_synonyms.public_synonyms");
    }

    @Override
    protected void initExportScriptActions() {
        // Superclass setup runs before the removals so that they apply to the menu it leaves in
        // exportScriptMenuAction.
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(separatorAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
    }

    @Override
    protected void doLoadChildren() {
        // 系统同义词
        addChild(new SystemPublicSynonymsNode(this, new SystemPublicSynonyms()));

        // The system folder added above uses a fresh SystemPublicSynonyms with no setSchema call,
        // unlike the procedures folder. It is the first child in both loaders.
        ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
        // Both loaders pass null and 2. Keep them identical so that paged and unpaged views agree.
        List<Synonym> synonyms = synonymDao.getSynonyms(null, 2);

        for (Synonym synonym : synonyms) {
            addChild(new SynonymNode(this, synonym));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        // 系统同义词
        addChild(new SystemPublicSynonymsNode(this, new SystemPublicSynonyms()));

        ISynonymDao synonymDao = DaoFactory.getDao(ISynonymDao.class);
        List<Synonym> synonyms = synonymDao.getSynonyms(null, 2);

        // In paged mode the synonyms are handed as a list to a MoreNode instead of being added
        // here, and then property() is called on it.
        MoreNode moreNode = new MoreNode(this, SynonymNode.class, synonyms);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // Returned as null for any type other than 0 to 3.
        IAction[] actions = null;
        int type = getUserType();
        switch (type) {
            case 0:
                actions = getSingleActionsForDba();
                break;
            case 1:
                actions = getSingleActionsForAudit();
                break;
            case 2:
                actions = getSingleActionsForPolicy();
                break;
            case 3:
                actions = getSingleActionsForDbo();
                break;
        }
        return actions;
    }

    private IAction[] getSingleActionsForDba() {
        // This is the only builder in the class that calls checkScriptActions, because it is the
        // one path whose menu carries exportScriptMenuAction. Type 3 reaches it through
        // getSingleActionsForDbo.
        checkScriptActions();
        return new IAction[]{
                new SynonymCreateAction(this),
                exportScriptMenuAction,
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

    private IAction[] getSingleActionsForAudit() {
        // Type 1 loses create and export and keeps only filtering and refresh. The type 2 builder
        // below returns the same items.
        return new IAction[]{
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

    private IAction[] getSingleActionsForPolicy() {
        return new IAction[]{
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };
    }

    private IAction[] getSingleActionsForDbo() {
        return getSingleActionsForDba();
    }
}
