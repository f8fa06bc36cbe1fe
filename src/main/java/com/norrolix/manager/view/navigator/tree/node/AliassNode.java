/*
 * Filterable grouping node for aliases, whose state is an enable flag on its Aliass object. When
 * enabled it lists every alias from IAliasDao as AliasNode children, directly or through a
 * MoreNode in paged mode. Its menu reuses one set of initialise, clear and create actions whose
 * enabled state is recomputed from the flag each time the menu is built.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.Aliass;
import com.norrolix.manager.view.navigator.tree.action.AliasCreateAction;
import com.norrolix.manager.view.navigator.tree.action.AliasEnvAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 别名类型节点，子节点
 * 
 * 
 */
public class AliassNode extends FilterableTreeNode {

    /**
     * Held as fields so the same instances are reused; their enabled state is set in
     * getSingleActions, not here.
     */
    private AliasEnvAction initAction = new AliasEnvAction(this, true);
    private AliasEnvAction clearAction = new AliasEnvAction(this, false);
    private AliasCreateAction createAction = new AliasCreateAction(this);

    public AliassNode(ITreeNode parent, Aliass aliass) {
        super(parent, aliass);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.aliass.alias"); //$NON-NLS-1$
    }

    @Override
    public boolean hasChildren() {
        // Children are shown only once the alias environment is enabled.
        return ((Aliass) nodeObject).isEnable();
    }

    @Override
    protected void initExportScriptActions() {
        super.initExportScriptActions();
        // Same five entries removed as in AliasNode, so both nodes offer the same export submenu.
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
    }
    
    @Override
    protected void doLoadChildren() {
        IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
        List<Alias> aliasList = aliasDao.getAlias();

        for (Alias alias : aliasList) {
            addChild(new AliasNode(this, alias));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
        List<Alias> aliasList = aliasDao.getAlias();

        MoreNode moreNode = new MoreNode(this, AliasNode.class, aliasList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        checkScriptActions();
        // 按别名环境是否启用决定各操作是否可用
        Aliass aliass = (Aliass) nodeObject;
        // Initialise is available only while disabled, clear and create only while enabled, so the
        // two sets never overlap.
        initAction.setEnabled(!aliass.isEnable());
        clearAction.setEnabled(aliass.isEnable());
        createAction.setEnabled(aliass.isEnable());
        return new IAction[] { initAction, clearAction, separatorAction, createAction, exportScriptMenuAction, separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }
}
