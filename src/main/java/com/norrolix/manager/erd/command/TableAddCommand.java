/*
 * Undoable drop of navigator nodes onto the diagram as tables. canExecute refuses a null or empty
 * list, an editor without a session, and any node whose session belongs to a different instance,
 * showing an error dialog in that last case. execute builds a table per node, skips those the
 * schema already contains, and places the rest in a cascade from the drop point. undo removes only
 * the tables the last execute added.
 */
package com.norrolix.manager.erd.command;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.model.TableFactory;
import com.norrolix.manager.erd.utils.SessionGuard;
import com.norrolix.manager.view.navigator.tree.node.IDiagramNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Adds tables for the given navigator nodes to the diagram; all nodes must come from the editor's instance.
 */
public class TableAddCommand extends Command {

    private final Point location;
    private final Schema schema;
    private final List<IDiagramNode> nodeList;
    /**
     * Null until the first execute; each execute replaces it with a fresh list.
     */
    private List<Table> tablesAdded;

    public TableAddCommand(Schema schema, List<IDiagramNode> nodeList, Point location) {
        this.schema = schema;
        this.nodeList = nodeList;
        this.location = location;
    }

    @Override
    public void execute() {
        tablesAdded = new ArrayList<>();

        for(int i = 0; i < nodeList.size(); i++) {
            IDiagramNode node = nodeList.get(i);
            Table me = TableFactory.createFromNode(node);

            // Membership uses Table equality. A node whose table is already present is neither
            // moved nor recorded.
            if(!schema.getTables().contains(me)) {
                // Example: a drop at (100, 50) with three new nodes places them at (100, 50),
                // (120, 80) and (140, 110). The index counts every node, so a skipped node leaves
                // a gap in the cascade.
                Point point = new Point(location.x + 20 * i, location.y + 30 * i);
                me.setDropTargetLocation(point);
                schema.addTable(me);
                tablesAdded.add(me);
            }
        }
    }

    @Override
    public void undo() {
        // Covers undo before any execute, and a run in which every table was already present.
        if (tablesAdded == null || tablesAdded.size() == 0) {
            return;
        }
        tablesAdded.forEach(schema::removeTable);
    }

    @Override
    public boolean canExecute() {
        if(nodeList == null || nodeList.size() == 0) {
            return false;
        }
        // The active workbench editor is used, not one tied to the schema. The cast needs it to be
        // a SchemaDiagramEditor, and the assert checks this only when assertions are enabled.
        IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        assert editor instanceof  SchemaDiagramEditor;
        Session session = ((SchemaDiagramEditor) editor).getSession();
        // With no session, SessionGuard.checkSession is invoked and the command is refused.
        if (session == null) {
            SessionGuard.checkSession();
            return false;
        }

        for (IDiagramNode node : nodeList) {
            // Every node must implement ISessionProvider, or this cast throws.
            ISessionProvider sessionProvider = (ISessionProvider) node;
            // The first node from another instance shows the error and stops the loop, so later
            // nodes are not checked.
            if (!SessionGuard.sessionIsfromSameInstance(sessionProvider.getSession(), session)) {
                Shell shell = ((SchemaDiagramEditor) editor).getGraphicalViewer().getControl().getShell();
                MessageDialog.openError(shell, Messages.getMessage("manager.erd.error.title"),
                        Messages.getMessage("manager.erd.error.object_from_different_instance"));
                return false;
            }
        }
        return true;

    }
}
