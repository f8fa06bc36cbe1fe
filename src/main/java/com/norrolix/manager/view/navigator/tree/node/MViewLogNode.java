/*
 * Tree node for one materialized view log, treated as a table. It reuses TableNode's role-based
 * loading and menus and supplies its own children and action lists for each role. The Dba role
 * gets column and index folders, though the index folder is left out inside a CommonTreeViewer.
 * The Policy role gets columns, indexes and a table-level ObjectPolicysNode. The Audit role gets
 * nothing, which matches hasChildren. The Dbo role reuses the Dba menu, the export menu drops
 * alter, call, insert, update and delete, and the node reports MVIEW_LOG as its diagram type and
 * takes its schema name from the log.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.MViewLogCreateAction;
import com.norrolix.manager.view.navigator.tree.action.MViewLogPurgeAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.ResetStatisticAction;
import com.norrolix.manager.view.navigator.tree.action.TableBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.TableRebuildAction;
import com.norrolix.manager.view.navigator.tree.action.UpdateStatisticAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 物化视图日志。
 * 
 */
public class MViewLogNode extends TableNode implements IDiagramNode {
    public MViewLogNode(ITreeNode parent, MViewLog nodeObject) {
        super(parent, nodeObject);
    }
    
    /**
     * Accepts a Table so that code holding Table lists can build this node, but the object must
     * really be an MViewLog, otherwise the cast throws ClassCastException.
     */
    public MViewLogNode(ITreeNode parent, Table nodeObject) {
        super(parent, (MViewLog) nodeObject);
    }

    @Override
    protected void initExportScriptActions() {
        // The base menu is built first so the entries removed below exist. Select and drop are not
        // removed here.
        super.initExportScriptActions();

        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
    }

    @Override
	public boolean hasChildren() {
		// Only user type 1, whose folder menu is the Audit list, gets false. This agrees with
		// loadChildForAudit adding nothing.
		if(this.getUserType() != 1){
			return true;
		}else{
			return false;
		}
	}

    @Override
    protected void loadChildForDba() {
        // The columns folder goes in first so it is present even when the index folder is skipped
        // below.
        Columns columns = new Columns();
        columns.setTable((MViewLog) nodeObject);
        addChild(new MViewColumnsNode(this, columns));
        // CommonTreeViewer中不显示索引文件夹
        if ((Object) getOwnerTreeViewerEx() instanceof CommonTreeViewer) {
        	return;
        }
        Indexs indexs = new Indexs();
        indexs.setTable((MViewLog) nodeObject);
        addChild(new MViewIndexsNode(this, indexs));
    }

    @Override
	protected void loadChildForAudit() {
    }
    
    @Override
    protected void loadChildForPolicy() {
        // Unlike the Dba path, this path always adds the index folder, then a third child: an
        // ObjectPolicysNode of type TABLE for the whole log. The log id must be a numeric string
        // for Long.parseLong.
        MViewLog mviewLog = (MViewLog) nodeObject;
        Columns columns = new Columns();
        columns.setTable((MViewLog) nodeObject);
        addChild(new MViewColumnsNode(this, columns));
        
        Indexs indexs = new Indexs();
        indexs.setTable((MViewLog) nodeObject);
        addChild(new MViewIndexsNode(this, indexs));

        ObjectPolicys objectPolicys = new ObjectPolicys();
        objectPolicys.setColName("");
        objectPolicys.setObjID(Long.parseLong(mviewLog.getId()));
        objectPolicys.setObjType("TABLE");
        addChild(new ObjectPolicysNode(this, objectPolicys));
    }

    public String getCollapseImage() {
        return Images.TABLE;
    }

    public String getExpandImage() {
        return this.getCollapseImage();
    }
	
    protected IAction[] getSingleActionsForDba() {
        checkScriptActions();
        return new IAction[] {
                new MViewLogCreateAction(this),
                exportScriptMenuAction, 
                separatorAction,
                new TableBrowseAction(this),
                separatorAction,
                new TableRebuildAction(this),
                separatorAction,
                new UpdateStatisticAction(this),
                new ResetStatisticAction(this),
                separatorAction,
                new DependObjectAction(this),
                ERDAction.createErdAction(this),
                separatorAction,
                new MViewLogPurgeAction(this),
                separatorAction,
                new PrivilegeManagerAction(this),
                separatorAction,
                new CommentAction(this),
                separatorAction,
                dropAction, 
                separatorAction, 
                refreshAction, 
                propertyAction };
    }

    @Override
	protected IAction[] getSingleActionsForAudit() {
        return new IAction[] { 
                new AuditSettingAction(this),
                separatorAction,
                refreshAction, 
                propertyAction };
    }
    
    @Override
    protected IAction[] getSingleActionsForPolicy() {
        return new IAction[] { 
                refreshAction, 
                propertyAction };
    }
    
    @Override
    protected IAction[] getSingleActionsForDbo() {
        return getSingleActionsForDba();
    }
	
    public DiagramNodeType getType() {
        return DiagramNodeType.MVIEW_LOG;
    }

    @Override
    public String getSchemaName() {
        return ((MViewLog) nodeObject).getSchemaName();
    }
}
