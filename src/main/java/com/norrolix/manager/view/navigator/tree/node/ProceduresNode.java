/*
 * Builds the navigator folder for a schema's procedures and functions. When loading, it first adds
 * a SystemProceduresNode for the same schema. It then adds one ProcedureNode per procedure
 * returned by IProcedureDao, or in paged mode hands that list to a MoreNode. The context menu
 * depends on getUserType(). Only types 0 and 3, which share one builder, get the create action,
 * the export menu and the ERD action. The export menu loses its alter, select, insert, update and
 * delete entries and gains a call-script entry.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Procedures;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SystemProcedures;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ProcedureCreateAction;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * 存储过程与函数节点
 */
public class ProceduresNode extends FilterableTreeNode implements ERDFolderNode {

    public ProceduresNode(ITreeNode parent, Procedures nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public String getText() {
        return Messages.getMessage("manager.model.procedures.procedure");
    }

    @Override
    protected void initExportScriptActions() {
        // Superclass setup runs first so that the removals and the added call entry act on the
        // menu held in exportScriptMenuAction. Unlike ProfileNode, this class does not remove
        // separatorAction.
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportSelectScriptMenuAction);
        exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
        exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
        exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        exportScriptMenuAction.addAction(exportCallScriptMenuAction);
    }

    @Override
    protected void doLoadChildren() {
        // The cast assumes the Procedures object given to the constructor. Its schema feeds both
        // the system folder and the DAO query below.
        Procedures procedures = (Procedures) nodeObject;
        Schema schema = procedures.getSchema();

        // 系统存储过程
        SystemProcedures systemProcedures = new SystemProcedures();
        systemProcedures.setSchema(schema);
        // The system folder is added before the query runs, so it is the first child in both
        // loaders.
        addChild(new SystemProceduresNode(this, systemProcedures));

        IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
        // doLoadChildrenPaged makes this same call with the same arguments. Change both together
        // so that paged and unpaged views list the same procedures.
        List<Procedure> procedureList = procedureDao.getProcedures(schema, false, 2);

        for (Procedure procedure : procedureList) {
            addChild(new ProcedureNode(this, procedure));
        }
    }

    @Override
    protected void doLoadChildrenPaged() {
        Procedures procedures = (Procedures) nodeObject;
        Schema schema = procedures.getSchema();

        // 系统存储过程
        SystemProcedures systemProcedures = new SystemProcedures();
        systemProcedures.setSchema(schema);
        addChild(new SystemProceduresNode(this, systemProcedures));

        IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
        List<Procedure> procedureList = procedureDao.getProcedures(schema, false, 2);

        // In paged mode the procedures are not added here one by one. The list, this parent and
        // ProcedureNode.class are given to a MoreNode, and then property() is called on it.
        MoreNode moreNode = new MoreNode(this, ProcedureNode.class, procedureList);
        moreNode.property();
    }

    @Override
    public IAction[] getSingleActions() {
        // Stays null for any type other than 0 to 3, so callers receive null rather than an empty
        // menu.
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

    /**
     * This builder is protected, unlike the others, and getSingleActionsForDbo delegates to it, so
     * an override changes the type 0 and type 3 menus together. checkScriptActions runs first
     * because this is the only menu in the class that carries exportScriptMenuAction.
     */
    protected IAction[] getSingleActionsForDba() {
        checkScriptActions();
        return new IAction[]{
                new ProcedureCreateAction(this),
                exportScriptMenuAction,
                ERDAction.createErdAction(this),
                separatorAction,
                getFilterSettingAction(),
                getFilterRemoveAction(),
                separatorAction,
                refreshAction
        };

    }

    private IAction[] getSingleActionsForAudit() {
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
