/*
 * Lists a schema's materialized view logs. The MView DAO returns them as Tables, and each is cast
 * to MViewLog and shown as an MViewLogNode, or the whole list goes to a MoreNode with MViewLogNode
 * as the child class for paging. getSingleActions picks one of four action lists from the user
 * type. The export-script menu loses alter, call, insert, update and delete as in MViewLogNode.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.MViewLogs;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.MViewLogCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 物化视图日志列表文件夹。
 * 
 */
public class MViewLogsNode extends FilterableTreeNode implements ERDFolderNode {

    public MViewLogsNode(ITreeNode parent, MViewLogs nodeObject) {
        super(parent, nodeObject);
    }

    @Override
	public String getText() {
		return Messages.getMessage("manager.model.m_view_logs.mview_log");
	}
    
    @Override
    protected void initExportScriptActions() {
        super.initExportScriptActions();

        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
    }

    @Override
    protected void doLoadChildren() {
        MViewLogs views = (MViewLogs) this.nodeObject;
        IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
        // Both load paths use the same arguments, null, false and true, so the direct and paged
        // listings match. Every element must be an MViewLog or the cast below throws
        // ClassCastException.
        List<Table> logList = mvDao.getMViewTables(views.getSchema(), null, false, true);
        for (Table log : logList) {
            this.addChild(new MViewLogNode(this, (MViewLog) log));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        MViewLogs views = (MViewLogs) this.nodeObject;
        IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);
		List<Table> logList = mvDao.getMViewTables(views.getSchema(), null, false, true);
        MoreNode moreNode = new MoreNode(this, MViewLogNode.class, logList);
        moreNode.property();
    }
    
    public IAction[] getSingleActions() {
        // Starts as null and stays null for any user type outside 0 to 3, so callers get null
        // rather than an empty array in that case.
        IAction[] actions = null;
        // Type 0 maps to the Dba list, 1 to Audit, 2 to Policy and 3 to Dbo, which returns the Dba
        // list again.
        switch (getUserType()) {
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
        default:
            break;
        }
        return actions;
    }
    
	protected IAction[] getSingleActionsForDba() {
        // Only the Dba list, and through it the Dbo role, carries log creation, script export and
        // the ERD action. The Audit and Policy lists get filter and refresh only.
        checkScriptActions();
		return new IAction[] { new MViewLogCreateAction(this), exportScriptMenuAction, ERDAction.createErdAction(this),
				separatorAction, getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
	}

    protected IAction[] getSingleActionsForAudit() {
        return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }

    protected IAction[] getSingleActionsForPolicy() {
        return new IAction[] { getFilterSettingAction(), getFilterRemoveAction(), separatorAction, refreshAction };
    }

    protected IAction[] getSingleActionsForDbo() {
        return getSingleActionsForDba();
    }
}
