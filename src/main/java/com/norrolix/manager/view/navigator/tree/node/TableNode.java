/*
 * Tree node for one database table that builds its sub-folders and its context menus according to
 * the current user type. doLoadChildren adds the child folders for user types 0 to 3 and then, for
 * any user type, a SubTables folder when the table has sub-tables. The single-selection and
 * multi-selection menus are also chosen by getUserType and share three action fields, so an enable
 * state set while building one menu is also what the other menu shows. Through IDiagramNode the
 * node reports the TABLE diagram type and the table's schema name for ERD use.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.TablePropertyDialog;
import com.norrolix.manager.model.Columns;
import com.norrolix.manager.model.Constraints;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Indexs;
import com.norrolix.manager.model.Keys;
import com.norrolix.manager.model.ObjectPolicys;
import com.norrolix.manager.model.SubTables;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Triggers;
import com.norrolix.manager.model.erd.DiagramNodeType;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.IImpExpService;
import com.norrolix.manager.view.navigator.tree.action.AuditBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.AuditSettingAction;
import com.norrolix.manager.view.navigator.tree.action.CommentAction;
import com.norrolix.manager.view.navigator.tree.action.DataGenerateAction;
import com.norrolix.manager.view.navigator.tree.action.DependObjectAction;
import com.norrolix.manager.view.navigator.tree.action.DuplicateAction;
import com.norrolix.manager.view.navigator.tree.action.ERDAction;
import com.norrolix.manager.view.navigator.tree.action.ExportAction;
import com.norrolix.manager.view.navigator.tree.action.ImportAction;
import com.norrolix.manager.view.navigator.tree.action.LockedObjectAction;
import com.norrolix.manager.view.navigator.tree.action.OpenExportDialogAction;
import com.norrolix.manager.view.navigator.tree.action.OpenImportDialogAction;
import com.norrolix.manager.view.navigator.tree.action.PrivilegeManagerAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.manager.view.navigator.tree.action.ResetStatisticAction;
import com.norrolix.manager.view.navigator.tree.action.SnapshotAction;
import com.norrolix.manager.view.navigator.tree.action.SpaceLimitAction;
import com.norrolix.manager.view.navigator.tree.action.TableAdvancedLogAction;
import com.norrolix.manager.view.navigator.tree.action.TableBrowseAction;
import com.norrolix.manager.view.navigator.tree.action.TableColumnRebuildAction;
import com.norrolix.manager.view.navigator.tree.action.TableCreateAction;
import com.norrolix.manager.view.navigator.tree.action.TableLogicLogAction;
import com.norrolix.manager.view.navigator.tree.action.TableModifyAction;
import com.norrolix.manager.view.navigator.tree.action.TableRebuildAction;
import com.norrolix.manager.view.navigator.tree.action.TableReclaimLobAction;
import com.norrolix.manager.view.navigator.tree.action.TableSpaceMoveAction;
import com.norrolix.manager.view.navigator.tree.action.TableTruncateAction;
import com.norrolix.manager.view.navigator.tree.action.TableUsingLongRowAction;
import com.norrolix.manager.view.navigator.tree.action.TableWithDeltaAction;
import com.norrolix.manager.view.navigator.tree.action.TriggerStatusMenuAction;
import com.norrolix.manager.view.navigator.tree.action.UpdateStatisticAction;
import com.norrolix.manager.view.navigator.tree.node.trigger.TableTriggersNode;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;

public class TableNode extends ScriptableNode implements IDiagramNode{

    public TableNode(ITreeNode parent, Table table) {
        super(parent, table);
    }
    
    /**
     * These field initializers run after the super constructor returns, so `this` is the finished
     * node. The same instances are reused in getMultiActions and getSingleActionsForDba, and each
     * build resets their enable state from IImpExpService.
     */
    private ExportAction expAction = new ExportAction(this);
    private ImportAction impAction = new ImportAction(this);
    private UpdateStatisticAction updateStatisticAction = new UpdateStatisticAction(this);

    @Override
    protected void initExportScriptActions() {
        // Alter and call exports are always removed. Under a SystemTablesNode parent, the drop,
        // insert, update and delete exports are removed as well. For example, a table listed under
        // system tables keeps only the script kinds the superclass adds other than these six.
        super.initExportScriptActions();
        exportScriptMenuAction.removeAction(exportAlterScriptMenuAction);
        exportScriptMenuAction.removeAction(exportCallScriptMenuAction);
        if (getParent() instanceof SystemTablesNode) {
            exportScriptMenuAction.removeAction(exportDropScriptMenuAction);
            exportScriptMenuAction.removeAction(exportInsertScriptMenuAction);
            exportScriptMenuAction.removeAction(exportUpdateScriptMenuAction);
            exportScriptMenuAction.removeAction(exportDeleteScriptMenuAction);
        }
    }

    @Override
    protected void doLoadChildren() {
        // Any user type other than 0 to 3 adds no type-specific children. The sub-table check
        // below still runs for it.
        switch (getUserType()) {
        case 0:
            loadChildForDba();
            break;
        case 1:
            loadChildForAudit();
            break;
        case 2:
            loadChildForPolicy();
            break;
        case 3:
            loadChildForDbo();
            break;
        default:
            break;
        }

        Table table = (Table) nodeObject;
        // This runs after the switch, so the SubTables folder is always the last child. A new
        // SubTables model object is created on each load.
        if (table.hasSubTable()) {
            SubTables subTables = new SubTables();
            subTables.setTable(table);
            SubTablesNode subTablesNode = new SubTablesNode(this, subTables);
            addChild(subTablesNode);
        }
    }

    protected void loadChildForDba() {
        Table table = (Table) nodeObject;

        Columns columns = new Columns();
        columns.setTable(table);
        ColumnsNode columnsNode = new ColumnsNode(this, columns);
        addChild(columnsNode);
        // When the owning viewer is a CommonTreeViewer, only the Columns folder is added. The
        // return skips keys, constraints, triggers and indexes, but doLoadChildren can still
        // append the SubTables folder afterwards.
        if(getOwnerTreeViewerEx() instanceof CommonTreeViewer)
            return;
        Keys keys = new Keys();
        keys.setTable(table);
        KeysNode keysNode = new KeysNode(this, keys);
        addChild(keysNode);

        // constraints
        Constraints constraints = new Constraints();
        constraints.setTable(table);
        ConstraintsNode constraintsNode = new ConstraintsNode(this, constraints);
        addChild(constraintsNode);



        // The Triggers folder appears under the table only when the trigger display preference
        // equals Triggers.DISPLAY_OBJECT. Any other preference value adds nothing here.
        if (ManagerPreference.getTriggerDiaplayType() == Triggers.DISPLAY_OBJECT) {
            TableTriggersNode triggersNode = new TableTriggersNode(this, table);
            addChild(triggersNode);
        }
        
        int dbtype = table.getDbType();
        // The Indexes folder is skipped when the table's database type is 7, 9 or 12. Every other
        // value, including 0, gets it.
        if (dbtype != 7 && dbtype != 9 && dbtype != 12) {
            //Indexs
            Indexs indexs = new Indexs();
            indexs.setTable(table);
            IndexsNode indexsNode = new IndexsNode(this, indexs);
            addChild(indexsNode);
        }     
    }

    protected void loadChildForAudit() {
        Table table = (Table) nodeObject;
        Columns columns = new Columns();
        columns.setTable(table);
        ColumnsNode columnsNode = new ColumnsNode(this, columns);
        addChild(columnsNode);
    }

    protected void loadChildForPolicy() {
        Table table = (Table) nodeObject;
        Columns columns = new Columns();
        columns.setTable(table);
        ColumnsNode columnsNode = new ColumnsNode(this, columns);
        addChild(columnsNode);

        // Indexs
        Indexs indexs = new Indexs();
        indexs.setTable(table);
        IndexsNode indexsNode = new IndexsNode(this, indexs);
        addChild(indexsNode);

        // Group Policy
        ObjectPolicys objectPolicys = new ObjectPolicys();
        // The ObjectPolicys folder is scoped to the whole table: the column name is empty, the
        // object ID is the table ID, and the object type is "TABLE". Long.parseLong throws
        // NumberFormatException if the table ID is not a decimal number, which stops the rest of
        // the load.
        objectPolicys.setColName("");
        objectPolicys.setObjID(Long.parseLong(table.getId()));
        objectPolicys.setObjType("TABLE");
        ObjectPolicysNode objectPolicysNode = new ObjectPolicysNode(this, objectPolicys);
        addChild(objectPolicysNode);
    }

    protected void loadChildForDbo() {
        // User type 3 gets exactly the same child folders as type 0, including the
        // CommonTreeViewer early return.
        loadChildForDba();
    }

    @Override
    public String getCollapseImage() {
        // A table type of 2 selects the temporary-table image, and every other type uses the plain
        // table image.
        boolean isComment = ((Table) nodeObject).getTableType() == 2;
        String image = isComment ? Images.TABLE_TEMPORARY : Images.TABLE;
        return image;
    }

    @Override
    public void property() {
        // The dialog is opened on the node's Table object.
        TablePropertyDialog dialog = new TablePropertyDialog((Table) nodeObject);
        dialog.open();
    }

    @Override
    public IAction[] getMultiActions() {
        // Script actions are refreshed and the shared export/import actions are re-enabled from
        // IImpExpService before the switch. This way the returned array reflects the service's
        // current state.
        checkScriptActions();
        IImpExpService impExpService = ServiceLocator.getService(IImpExpService.class);
        expAction.setEnabled(impExpService.isExpEnable());
        impAction.setEnabled(impExpService.isImpEnable());
        switch (getUserType()) {
        case 0:
            // User type 0 gets the full multi-selection menu with statistics, ERD, drop,
            // export/import and data generation. Type 3 gets a shorter menu, and every other type
            // gets an empty array, not null.
            return new IAction[] {
            		exportScriptMenuAction,
                    separatorAction,
                    updateStatisticAction,
                    separatorAction,
                    ERDAction.createErdAction(this),
                    separatorAction,
                    dropAction,
                    separatorAction,
                    expAction,
                    impAction,
                    separatorAction,
                    new DataGenerateAction(this)
            };
        case 3:
            return new IAction[] {
                    exportScriptMenuAction,
                    separatorAction,
                    dropAction,
                    separatorAction,
                    expAction,
                    impAction
            };
        default:
            return new IAction[0];
        }
    }

    @Override
    public IAction[] getSingleActions() {
        IAction[] actions = null;
        // Unlike getMultiActions, an unknown user type returns null here. checkScriptActions is
        // called inside the per-type builders, not before the switch.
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
        // Every call builds new action objects, apart from the shared fields and inherited
        // actions. The MenuAction subclasses build their sub-entries only when getActions is
        // called.
        checkScriptActions();
        TableModifyAction modifyAction = new TableModifyAction(this);
        RenameAction renameAction = new RenameAction(this);
        MenuAction rebuildMenuAction = new MenuAction(Messages.getMessage("manager.view.navigator.tree.node.action_rebuild_option")) { //$NON-NLS-1$
            @Override
            public IAction[] getActions() {
                return new IAction[] {
                        new TableRebuildAction(TableNode.this),
                        new TableColumnRebuildAction(TableNode.this)
                        };
            }
        };
        MenuAction statisticMenuAction = new MenuAction(Messages.getMessage("manager.view.navigator.tree.node.action_statistic_option")) { //$NON-NLS-1$
            @Override
            public IAction[] getActions() {
                return new IAction[] {
                        updateStatisticAction,
                        new ResetStatisticAction(TableNode.this)
                        };
            }
        };

        TriggerStatusMenuAction triggerStatusMenuAction = new TriggerStatusMenuAction(this);

        DuplicateAction dupAction = new DuplicateAction(this);
        TableTruncateAction truncateAction = new TableTruncateAction(this);
        Table table = (Table) nodeObject;
        // The two space-move actions differ only in the last flag: false for the table move and
        // true for the LOB move.
        final TableSpaceMoveAction tsMoveAction = new TableSpaceMoveAction(this, table,
                0, false);
        final TableSpaceMoveAction tsLobMoveAction = new TableSpaceMoveAction(this, table,
                0, true);
        final TableReclaimLobAction tableReclaimLobAction = new TableReclaimLobAction(this);

        final SpaceLimitAction spaceLimitAction = new SpaceLimitAction(this);
        final TableUsingLongRowAction usingLongRowEnableAction = new TableUsingLongRowAction(this, true);
        final TableUsingLongRowAction usingLongRowDisableAction = new TableUsingLongRowAction(this, false);
        final TableWithDeltaAction withDeltaAction = new TableWithDeltaAction(this, true);
        // The logic-log and advanced-log actions get the negation of the table's current flag. For
        // example, a table with isAddLogicLog() true gets an action built with false.
        final TableLogicLogAction logicLogAction = new TableLogicLogAction(this, !table.isAddLogicLog());
        final TableAdvancedLogAction advancedLogAction = new TableAdvancedLogAction(this, !table.isAdvancedLog(), false);
        // This second advanced-log action is built with false and true, which makes it the
        // truncate entry. Its enable state is set below and again each time the advanced-log
        // submenu is opened.
        final TableAdvancedLogAction advancedLogTruncateAction = new TableAdvancedLogAction(this, false, true);
        MenuAction advanceAction = new MenuAction(Messages.getMessage("manager.view.navigator.tree.node.action_advance_option")) { //$NON-NLS-1$
            @Override
            public IAction[] getActions() {
                List<IAction> actions = new ArrayList<>();
                actions.add(tsMoveAction);
                actions.add(tsLobMoveAction);
                actions.add(tableReclaimLobAction);
                actions.add(spaceLimitAction);
                actions.add(new MenuAction(Messages.getMessage("manager.view.navigator.tree.action.table_using_long_row_action")) { //$NON-NLS-1$
                    @Override
                    public IAction[] getActions() {
                        advancedLogTruncateAction.setEnabled(table.isAdvancedLog());
                        return new IAction[] {
                            usingLongRowEnableAction,
                            usingLongRowDisableAction
                        };
                    }
                });
                actions.add(withDeltaAction);
                // supportAddLog is checked each time the advanced submenu is built, not once per
                // menu. It reads the session's database at that moment.
                if(supportAddLog())
                	actions.add(logicLogAction);
                actions.add(new MenuAction(Messages.getMessage("manager.view.navigator.tree.node.action_advanced_log_action")) { //$NON-NLS-1$
                    @Override
                    public IAction[] getActions() {
                        // The truncate entry is re-enabled from table.isAdvancedLog() just before
                        // the submenu is shown. This picks up the Table object's current flag.
                        advancedLogTruncateAction.setEnabled(table.isAdvancedLog());
                        return new IAction[] {
                                advancedLogAction,
                                advancedLogTruncateAction
                        };
                    }
                });
                return actions.toArray(new IAction[0]);
            }
        };

        IImpExpService impExpService = ServiceLocator.getService(IImpExpService.class);
        // These settings come before the table type check. A type 1 table can then override them
        // with false, so the service cannot turn them back on.
        expAction.setEnabled(impExpService.isExpEnable());
        impAction.setEnabled(impExpService.isImpEnable());

        // Each long-row entry is disabled only when the table is already in its state. A
        // getLongRow of 1 disables enable, 2 disables disable, and any other value leaves both
        // available.
        usingLongRowEnableAction.setEnabled(table.getLongRow() != 1);
        usingLongRowDisableAction.setEnabled(table.getLongRow() != 2);
        // The delta action is offered only for a huge table that is not yet with delta. The
        // logic-log action is offered only for a table that is not huge.
        withDeltaAction.setEnabled(table.isHugeTable() && !table.isWithDelta());
        logicLogAction.setEnabled(!table.isHugeTable());
        advancedLogTruncateAction.setEnabled(table.isAdvancedLog());

        // For a table type of 1, the editing, export/import, trigger-status and advanced actions
        // are disabled. They still appear in the menu.
        if (table.getType() == 1) {
            modifyAction.setEnabled(false);
            renameAction.setEnabled(false);
            dropAction.setEnabled(false);
            truncateAction.setEnabled(false);
            expAction.setEnabled(false);
            impAction.setEnabled(false);
            triggerStatusMenuAction.setEnabled(false);
            advanceAction.setEnabled(false);
        }

        OpenExportDialogAction openExportDialogAction = new OpenExportDialogAction(this);
        OpenImportDialogAction openImportDialogAction = new OpenImportDialogAction(this);
        DataGenerateAction dataGenerateAction = new DataGenerateAction(this);

        // The order of this array is the menu order. separatorAction appears at many positions
        // because it is an inherited shared instance used as a divider.
        return new IAction[] {
                new TableCreateAction(this),
                modifyAction,
                exportScriptMenuAction,
                separatorAction,
                new TableBrowseAction(this),
                separatorAction,
                rebuildMenuAction,
                separatorAction,
                statisticMenuAction,
                separatorAction,
                triggerStatusMenuAction,
                separatorAction,
                new DependObjectAction(this),
                ERDAction.createErdAction(this),
                separatorAction,
                new PrivilegeManagerAction(this),
                separatorAction,
                new CommentAction(this),
                separatorAction,
                advanceAction,
                separatorAction,
                dupAction,
                new SnapshotAction(this),
                separatorAction,
                new LockedObjectAction(this),
                separatorAction,
                renameAction,
                truncateAction,
                dropAction,
                separatorAction,
                expAction,
                impAction,
                separatorAction,
                openExportDialogAction,
                openImportDialogAction,
                separatorAction,
                dataGenerateAction,
                separatorAction,
                refreshAction,
                propertyAction
        };
    }

    @Override
    public DiagramNodeType getType() {
        return DiagramNodeType.TABLE;
    }

    @Override
    public String getSchemaName() {
        return ((Table) nodeObject).getSchemaName();
    }
    
    /**
     * This returns true only when the current session exists, holds a Database under "DATABASE",
     * and StringUtil.versionSupport accepts its server version with the arguments 8 and 98497L. A
     * null session or a missing database gives false.
     */
    private boolean supportAddLog() {
        Session session = SessionContext.currentSession();
        Database db = session != null ? (Database)session.get("DATABASE") : null;
        if(db!=null && StringUtil.versionSupport(db.getServerVersion(), 8, 98497L)){
     	   return true;
        }
        return false;
    }

    protected IAction[] getSingleActionsForAudit() {
    	IAction[] actions = null;
    	Table table = (Table) nodeObject;
        // A type 2 table gets audit setting, audit browse, refresh and properties, with no
        // TableBrowseAction. Every other type also gets TableBrowseAction.
        if (table.getType() == 2) {
        	actions = new IAction[] {
        			new AuditSettingAction(this),
        			new AuditBrowseAction(this),
        			separatorAction,
    				refreshAction,
    		        propertyAction
    		};
        }else{
        	actions = new IAction[] {
            		new AuditSettingAction(this),
            		new AuditBrowseAction(this),
        			separatorAction,
                    new TableBrowseAction(this),
                    separatorAction,
                    refreshAction,
                    propertyAction
            };
        }
        
        return actions;
    }

    protected IAction[] getSingleActionsForPolicy() {
    	IAction[] actions = null;
    	Table table = (Table) nodeObject;
        // For a type 2 table this user type sees only refresh and properties. Other table types
        // add TableBrowseAction followed by a separator.
        if (table.getType() == 2) {
        	actions = new IAction[] {
    				refreshAction,
    		        propertyAction
    		};
        }else{
        	actions = new IAction[] {
                    new TableBrowseAction(this),
                    separatorAction,
                    refreshAction,
                    propertyAction
            };
        }
        return actions;
    }

    protected IAction[] getSingleActionsForDbo() {
        // User type 3 gets exactly the user type 0 single-selection menu, including the
        // table-type-1 disabling.
        return getSingleActionsForDba();
    }

}
