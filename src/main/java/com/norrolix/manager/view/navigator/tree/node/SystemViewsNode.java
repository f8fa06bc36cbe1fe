/*
 * Tree folder node that lists a schema's system views as ViewNode children and builds the folder's
 * context menu. Both load paths read the Schema from the SystemViews node object and call
 * IViewDao.getViews with the same arguments. The plain path adds one ViewNode per view, and the
 * paged path passes the list to a MoreNode. The menu has the trimmed export-script submenu, an ERD
 * action for this folder, the filter actions and refresh.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SystemViews;
import com.norrolix.manager.model.View;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class SystemViewsNode extends FilterableTreeNode implements ERDFolderNode {

    public SystemViewsNode(ITreeNode parent, SystemViews nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.system_views.system_view");
    }

    @Override
    protected void initExportScriptActions() {
        super.initExportScriptActions();
        // This runs after the superclass has built the submenu. It removes alter, call, drop,
        // insert, update and delete exports, and whatever else the superclass added remains.
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
    }

    @Override
    protected void doLoadChildren() {
        // The cast assumes the node object is the SystemViews passed to the constructor. The last
        // getViews argument is true only when the user type is 0 or 3, so it differs between user
        // types.
        SystemViews sysViews = (SystemViews) nodeObject;
        Schema schema = sysViews.getSchema();
        IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
        List<View> viewList = viewDao.getViews(schema, 1, null, false,
        		getUserType() == 0 || getUserType() == 3);
        for (View view : viewList) {
            ViewNode viewNode = new ViewNode(this, view);
            addChild(viewNode);
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        SystemViews sysViews = (SystemViews) nodeObject;
        Schema schema = sysViews.getSchema();
        IViewDao viewDao = DaoFactory.getDao(IViewDao.class);
        List<View> viewList = viewDao.getViews(schema, 1, null, false,
                getUserType() == 0 || getUserType() == 3);
        // Instead of adding children, the whole view list and the ViewNode class go to a MoreNode,
        // and its property() is called.
        MoreNode moreNode = new MoreNode(this, ViewNode.class, viewList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // The script actions are refreshed first because exportScriptMenuAction heads the array.
        // ERDAction.createErdAction gets this node, which implements ERDFolderNode.
        checkScriptActions();
        return new IAction [] {
                exportScriptMenuAction,
                ERDAction.createErdAction(this),
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
                };
    }

}
